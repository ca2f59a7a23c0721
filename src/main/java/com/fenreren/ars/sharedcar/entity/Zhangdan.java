/*
 * Plain mutable holder for one bill row, with getters and setters only and no validation. infoId,
 * userId and orderId are int links that read 0 when unset. billType, payType, status, amount and
 * payTime are all strings, so callers compare or parse them.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * Bill (table user_bills).
 */
public class Zhangdan {
	private int mId;
	/**
	 * This row's own key is named infoId, where the other entity classes use id.
	 */
	private int infoId;
	private int userId;
	private int orderId;
	private String billType;
	private String amount;
	private String payType;
	private String status;
	private String payTime;

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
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

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
}
