package net.pelsarix.lrs.Checkpoint.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a call to the server: the request itself and, for signed calls, the device's public
 * key with the nonce and the token made from it.
 */
public class RequestObject {

	/**
	 * publicKey, nonce and authToken stay unset for calls that are not signed. Only the
	 * requestObject then carries the request.
	 */
	@SerializedName("publicKey")
	public String publicKey;

	@SerializedName("nonce")
	public String nonce;

	@SerializedName("authToken")
	public String authToken;

	@SerializedName("requestObject")
	public RequestSchema requestObject;

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setRequestObject(RequestSchema requestObject) {
		this.requestObject = requestObject;
	}
}
