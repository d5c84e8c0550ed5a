/*
 * Holds one device-activation reply for ORMLite storage: an optional error detail, a response type
 * string and a required DeviceActivationResponseBody. The error and the body are stored as foreign
 * rows that ORMLite reloads automatically when this row is queried. The copy constructor and the
 * accessors let callers duplicate or fill an instance before it is persisted.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class for mapping JSON REST service response
 *
 */
@DatabaseTable(tableName = "deviceActivationReponse")
public class DeviceActivationResponse implements Serializable {

	private static final long serialVersionUID = -6582623980712135029L;
	@DatabaseField(generatedId = true)
	private Integer responseActID;
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private ErrorDetail errorDetail;
	@DatabaseField
	private String responseType;
	/**
	 * Declared not-null, so a body must be set before this response is inserted. On load,
	 * auto-refresh follows at most three nested foreign levels.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
	private DeviceActivationResponseBody returnObject;

	public DeviceActivationResponse () {
	}
	/**
	 * Shallow copy that shares the same error and body objects. It leaves responseActID null, so
	 * the copy has no row id of its own.
	 */
	public DeviceActivationResponse (DeviceActivationResponse response) {

		errorDetail = response.errorDetail;
		responseType = response.responseType;
		returnObject = response.returnObject; 

	}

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

	public DeviceActivationResponseBody getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(DeviceActivationResponseBody returnObject) {
		this.returnObject = returnObject;
	}
	@Override
	public String toString() {
		return "DeviceActivationResponse{" +
				"responseActID=" + responseActID +
				", errorDetail=" + errorDetail +
				", responseType='" + responseType + '\'' +
				", returnObject=" + returnObject +
				'}';
	}
}
