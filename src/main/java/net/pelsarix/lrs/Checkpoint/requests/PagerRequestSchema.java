package net.pelsarix.lrs.Checkpoint.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The "requestObject" of the pager list call.
 */
public class PagerRequestSchema extends RequestSchema {

	/**
	 * Sent as "productType" alongside the message fields inherited from RequestSchema.
	 */
	@SerializedName("productType")
	public String productType;

	public void setProductType(String productType) {
		this.productType = productType;
	}
}
