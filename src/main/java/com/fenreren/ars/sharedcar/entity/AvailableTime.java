package com.fenreren.ars.sharedcar.entity;

/**
 * Time span a car stays at a park.
 */
public class AvailableTime {
	private String park_name;
	private String enter_time;
	private String leave_time;

	public String getPark_name() {
		return park_name;
	}

	public void setPark_name(String park_name) {
		this.park_name = park_name;
	}

	public String getEnter_time() {
		return enter_time;
	}

	public void setEnter_time(String enter_time) {
		this.enter_time = enter_time;
	}

	public String getLeave_time() {
		return leave_time;
	}

	public void setLeave_time(String leave_time) {
		this.leave_time = leave_time;
	}
}
