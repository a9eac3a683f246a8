/*
 * Holds one order's identifier, extension string and product ID, all given to the constructor. It
 * also holds a goAdss string and a cutgo flag that starts false. Each field can be read and
 * replaced through its accessors.
 */
package com.u8.sdk.verify;

public class UOrder {
	
	private String order;
	
	//扩展字段
	private String extension;

	private String productID;
	
	/**
	 * The constructor does not set this, so it stays null until setGoAdss is called.
	 */
	private String goAdss;
	
	private boolean cutgo = false;
	
	
	public UOrder(String order, String extension, String product) {
		this.order = order;
		this.extension = extension;
		this.productID = product;
	}
	
	
	public boolean isCutgo() {
		return cutgo;
	}

	public void setCutgo(boolean cutgo) {
		this.cutgo = cutgo;
	}

	public String getExtension() {
		return extension;
	}

	public String getGoAdss() {
		return goAdss;
	}

	public String getOrder() {
		return order;
	}
	
	public String getProductID(){
		return productID;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setGoAdss(String goAdss) {
		this.goAdss = goAdss;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setProductID(String productID){
		this.productID = productID;
	}
	
}
