/*
 * Plain mutable holder for one row, with getters and setters only and no checks. points is a plain
 * int, so whether a deduction is stored as a positive count with its type or as a negative number
 * is left to whoever fills it.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * Points record (table user_points). type "1" is a reward, "2" and "3" are deductions.
 */
public class Jifen {
	private int mId;
	private int id;
	private int userId;
	private String notes;
	/**
	 * Text, so compare with the strings "1", "2" or "3".
	 */
	private String type;
	private int points;
	private String addTime;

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

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
