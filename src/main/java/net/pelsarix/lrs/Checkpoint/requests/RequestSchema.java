package net.pelsarix.lrs.Checkpoint.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The "requestObject" of a request. The manager page call fills its message fields; the
 * subclasses add the fields of the other calls. Null fields are sent as null.
 */
public class RequestSchema {

	@SerializedName("msgFrom")
	public String msgFrom;

	/**
	 * Kept as a string and neither formatted nor checked here, so the caller must give the form
	 * the server expects.
	 */
	@SerializedName("msgTimestamp")
	public String msgTimestamp;

	@SerializedName("msgText")
	public String msgText;

	/**
	 * Calls that name a space set this field. Fields nobody sets remain null.
	 */
	@SerializedName("spaceGuid")
	public String spaceGuid;

	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}

	public void setMsgTimestamp(String msgTimestamp) {
		this.msgTimestamp = msgTimestamp;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public void setSpaceGuid(String spaceGuid) {
		this.spaceGuid = spaceGuid;
	}
}
