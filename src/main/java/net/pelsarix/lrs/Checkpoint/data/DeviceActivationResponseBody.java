/*
 * Holds the payload of a device-activation reply: key strings, device and space identifiers,
 * status, account name and name, plus a required link to a Space row. ORMLite stores each
 * annotated field as a column and reloads the Space on query. The copy constructor and the
 * accessors let callers clone or fill an instance before it is persisted.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "deviceActivationResponseBody")
public class DeviceActivationResponseBody implements Serializable {
	private static final long serialVersionUID = -6582623980712135030L;
	/**
	 * Row id that ORMLite generates on insert; it stays null until then, and the copy constructor
	 * does not carry it over.
	 */
	@DatabaseField(generatedId = true)
	private Integer actReponseID;
    @DatabaseField
    private String publicKey;
    @DatabaseField
    private String deviceGuid;
    @DatabaseField
    private String privateKey;
    @DatabaseField
    private String status;
    @DatabaseField
    private String spaceGuid;
    @DatabaseField
    private String accountname;
    @DatabaseField
    private String name;
    /**
     * Not-null foreign column, so a Space must be set before insert. On load, ORMLite refreshes it
     * automatically, following at most three nested foreign levels.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private Space space;

    /**
     * Builds a one-line debug string from every field, including the key strings, and embeds the
     * Space's own toString.
     */
    @Override
    public String toString() {
        return "DeviceActivationResponseBody{" +
                "actReponseID=" + actReponseID +
                ", publicKey='" + publicKey + '\'' +
                ", deviceGuid='" + deviceGuid + '\'' +
                ", privateKey='" + privateKey + '\'' +
                ", status='" + status + '\'' +
                ", spaceGuid='" + spaceGuid + '\'' +
                ", accountname='" + accountname + '\'' +
                ", name='" + name + '\'' +
                ", space=" + space +
                '}';
    }
    /**
     * ORMLite needs a no-argument constructor to build the objects for the rows it reads.
     */
    public DeviceActivationResponseBody() {

    }
    /**
     * Field-by-field shallow copy of everything except actReponseID. The Space reference is
     * shared, not duplicated, so inserting the copy creates a new body row that points at the same
     * Space.
     */
    public DeviceActivationResponseBody(DeviceActivationResponseBody reponseBody) {

        this.publicKey = reponseBody.publicKey ;
        this.deviceGuid = reponseBody.deviceGuid ;
        this.privateKey = reponseBody.privateKey ;
        this.status = reponseBody.status ;
        this.spaceGuid = reponseBody.spaceGuid ;
        this.accountname = reponseBody.accountname ;
        this.name = reponseBody.name ;
        this.space = reponseBody.space ;

    }

    public Integer getActReponseID() {
        return actReponseID;
    }

    public void setActReponseID(Integer actReponseID) {
        this.actReponseID = actReponseID;
    }
    public String getPublicKey() {
        return publicKey;
    }
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
    public String getDeviceGuid() {
        return deviceGuid;
    }
    public void setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }
    public String getPrivateKey() {
        return privateKey;
    }
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getSpaceGuid() {
        return spaceGuid;
    }
    public void setSpaceGuid(String spaceGuid) {
        this.spaceGuid = spaceGuid;
    }
    public String getAccountname() {
        return accountname;
    }
    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Space getSpace() {
        return space;
    }
    public void setSpace(Space space) {
        this.space = space;
    }
}
