/*
 * Plain mutable holder for one row, with getters and setters only, no validation, ints starting at
 * 0 and strings at null. userId and orderId link the row to a user and an order. money and
 * createTime stay as text, so any arithmetic or date parsing is up to the caller.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * Invoice (table invoices).
 */
public class Fapiao {
	private int mId;
	private int id;
	private int userId;
	private int orderId;
	private String money;
	private String invoiceTitle;
	private String createTime;

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
