package com.tp.inappbilling.billing;

/**
 * Interface to support getting data of product, it only defines needed methods to support IAP.
 */
public interface ProductInfoSource {

	/**
	 * Grouped IAP type
	 */
	public TierCode getProductType();

	/**
	 * Product id or Product key
	 */
	public String getProductId();
	/**
	 * Text to show to user.
	 */
	public String getDisplayName();
}
