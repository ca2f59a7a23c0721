/*
 * Plain mutable holder for one user's state row, with getters and setters and no checks.
 * joinStatus and wanshanFlg are string flags and accountBalance is text. Any comparison or
 * arithmetic on them happens in the caller, and unset values read as null.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * User state (table user_dynamic).
 */
public class UserDynamic {
	private int mId;
	private int userId;
	private String joinStatus;
	private String wanshanFlg;
	private String accountBalance;

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getJoinStatus() {
		return joinStatus;
	}

	public void setJoinStatus(String joinStatus) {
		this.joinStatus = joinStatus;
	}

	public String getWanshanFlg() {
		return wanshanFlg;
	}

	public void setWanshanFlg(String wanshanFlg) {
		this.wanshanFlg = wanshanFlg;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}
}
