/*
 * Describes a survey's image by its remote URL, version, guid and an optional local file path.
 * Survey.createSurveyCollection looks the guid up in the offline image map to fill imageLocalURL.
 * If the guid is not there, it asks AppHelper to download imageURL under that guid.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class represents the JSON data received from rest service
 */
@DatabaseTable(tableName = "surveyImage")
public class SurveyImage implements Serializable {

    private static final long serialVersionUID = -6582623980712135034L;
    @DatabaseField(generatedId = true)
    private Integer imageID;
    @DatabaseField
    private String imageURL;
    @DatabaseField
    private String version;
    /**
     * Null until a local copy is known. Survey.createSurveyCollection fills it from the offline
     * image map when the guid matches.
     */
    @DatabaseField
    private String imageLocalURL;
    @DatabaseField
    private String guid;

    public Integer getImageID() {
        return imageID;
    }

    public void setImageID(Integer imageID) {
        this.imageID = imageID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImageLocalURL() {
        return imageLocalURL;
    }

    public void setImageLocalURL(String imageLocalURL) {
        this.imageLocalURL = imageLocalURL;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
