/*
 * Maps an ORMLite table named surveyResponse. Each row holds a generated id, a response type
 * string and an optional ErrorDetail stored as a foreign row, and it eagerly loads the Survey rows
 * linked to it. The accessors only read and write these fields.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = "surveyResponse")
public class ActiveSurveysResponse implements Serializable{
	
	private static final long serialVersionUID = -6582623980712135028L;

	public ActiveSurveysResponse() {
	}
	
	/**
	 * Stays null until ORMLite inserts the row and fills in the generated key.
	 */
	@DatabaseField(generatedId = true)
    private Integer responseActID;

	public Integer getResponseActID() {
		return responseActID;
	}

	public void setResponseActID(Integer responseActID) {
		this.responseActID = responseActID;
	}

	public ErrorDetail getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(ErrorDetail errorDetail) {
		this.errorDetail = errorDetail;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	/**
	 * Because eager is true, the linked Survey rows are loaded into this collection whenever a
	 * response is read from the table.
	 */
	@ForeignCollectionField(eager = true)
    private Collection<Survey> surveyList;

    /**
     * Only the ErrorDetail's id is stored in this column; foreignAutoCreate inserts the
     * ErrorDetail first when it has no id yet, and foreignAutoRefresh reloads its fields on read.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh =true)
    private ErrorDetail errorDetail;

    @DatabaseField
    private String responseType;


    public Collection<Survey> getSurveyList() {
		return surveyList;
	}

	public void setSurveyList(Collection<Survey> surveyList) {
		this.surveyList = surveyList;
	}
	
}
