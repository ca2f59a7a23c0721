/*
 * Holds one cost line as five text values.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * One cost line of an order.
 */
public class TimeCostItem {
	private String itemName;
	private String itemPrice;
	private String itemCost;
	/**
	 * itemTime and itemCount have getters but no setters, so code that fills this object through
	 * its setters leaves them null.
	 */
	private String itemTime;
	private String itemCount;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public String getItemCost() {
		return itemCost;
	}

	public void setItemCost(String itemCost) {
		this.itemCost = itemCost;
	}

	public String getItemTime() {
		return itemTime;
	}

	public String getItemCount() {
		return itemCount;
	}
}
