/*
 * Holds one contact row as plain mutable fields with getters and setters and no checks. Every
 * field starts at 0 or null until it is set. mId and id are kept as separate values, and userId
 * ties the row to a user.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * Emergency contact (table contact).
 */
public class Contact {
	private int mId;
	private int id;
	private int userId;
	private String name;
	private String tel;
	private String relationship;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
}
