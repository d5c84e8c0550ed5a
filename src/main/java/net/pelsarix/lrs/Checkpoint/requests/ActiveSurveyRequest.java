/*
 * A request body that Gson writes with the JSON keys deviceGuid and activationCode, on top of
 * whatever RequestSchema adds.
 */
package net.pelsarix.lrs.Checkpoint.requests;

import com.google.gson.annotations.SerializedName;

public class ActiveSurveyRequest extends RequestSchema {
	
	@SerializedName("deviceGuid")
	public String deviceGuid;

	@SerializedName("activationCode")
	public String activationCode;
	
	
	public String getDeviceGUId() {
		return deviceGuid;
	}

	public void setDeviceGUID(String device_guid) {
		this.deviceGuid = device_guid;
	}

	
	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

}
