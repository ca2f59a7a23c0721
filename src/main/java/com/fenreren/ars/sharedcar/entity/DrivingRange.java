/*
 * Pairs two String values in public fields that default to null and can be assigned directly or
 * through the setters.
 */
package com.fenreren.ars.sharedcar.entity;

public class DrivingRange {
	public String opencity;
	public String range_name;

	public String getOpencity() {
		return opencity;
	}

	public void setOpencity(String opencity) {
		this.opencity = opencity;
	}

	public String getRange_name() {
		return range_name;
	}

	public void setRange_name(String range_name) {
		this.range_name = range_name;
	}
}
