/*
 * Mutable holder for one in-app product's settings: its store SKU, names, icon, credit multiplier,
 * consumable flag, developer payload and a paid flag that the billing code changes as purchases
 * are confirmed or consumed. Setters store values as given, with no checks.
 */
package com.welberex.biglib.payments;

public class ProductInfo {

	private String mName;
	private double mCreditMultiplier;
	private int mIcon;
	private boolean mConsumable;
	/**
	 * Set true after a purchase is validated or restored and false after a successful consume; the
	 * purchase flow refuses a product already marked paid.
	 */
	private boolean mIsPaid;
	private String mSku;
	private String mDisplayName;
	/**
	 * Starts as the empty string rather than null, so the payload check can call equals on it even
	 * when no payload was configured.
	 */
	private String mPayloads = "";
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public double getCreditMultiplier() {
		return mCreditMultiplier;
	}
	
	public void setCreditMultiplier(double multiplier) {
		this.mCreditMultiplier = multiplier;
	}
	
	public int getIcon() {
		return mIcon;
	}
	
	public void setIcon(int icon) {
		this.mIcon = icon;
	}
	
	public boolean isConsumable() {
		return mConsumable;
	}
	
	public void setConsumable(boolean consumable) {
		this.mConsumable = consumable;
	}
	
	public boolean isPaid() {
		return mIsPaid;		
	}
	
	public void setIsPaid(boolean isPaid) {
		this.mIsPaid = isPaid;
	}
	
	public String getSku() {
		return mSku;
	}
	public void setSku(String sku) {
		this.mSku = sku;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	/**
	 * @return the mPayloads
	 */
	public String getPayloads() {
		return mPayloads;
	}

	/**
	 * @param mPayloads the mPayloads to set
	 */
	public void setPayloads(String mPayloads) {
		this.mPayloads = mPayloads;
	}

}
