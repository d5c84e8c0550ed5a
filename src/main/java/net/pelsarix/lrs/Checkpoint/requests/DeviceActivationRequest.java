package net.pelsarix.lrs.Checkpoint.requests;

import com.google.gson.annotations.SerializedName;

/**
 *
 *During the very first activation of the Check Point we keep all key value, which
 * are sent to Transmitter to Initiate activation. 
*/
public class DeviceActivationRequest extends RequestSchema {
	
	@SerializedName("deviceGuid")
	public String deviceGuid;

	/**
	 * Always sent as "CHECK_POINT" unless changed after construction, because this field has no
	 * setter.
	 */
	@SerializedName("productType")
	public String productType = "CHECK_POINT";
	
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
