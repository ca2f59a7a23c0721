/*
 * Plain mutable holder for one card row: every field has a getter and a setter, none validates,
 * and unset fields stay 0 or null. Text values such as cardNo, validatyPeroid and quata are kept
 * exactly as given.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * Credit card (table credit). state "1" is bound, "0" unbound.
 */
public class Credit {
	private int mId;
	private int id;
	private int userId;
	private String bank;
	private String cardNo;
	private String validatyPeroid;
	private String quata;
	/**
	 * Compared as text, so a caller must pass the string "1" or "0", not a number; null is neither
	 * state.
	 */
	private String state;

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

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getValidatyPeroid() {
		return validatyPeroid;
	}

	public void setValidatyPeroid(String validatyPeroid) {
		this.validatyPeroid = validatyPeroid;
	}

	public String getQuata() {
		return quata;
	}

	public void setQuata(String quata) {
		this.quata = quata;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
