/*
 * Plain mutable holder for one car park, with snake_case names kept as they stand. Coordinates and
 * distance are text. ComparatorPark parses distance to sort parks, so distance must hold a plain
 * number once it is set.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * Car park from the park list. distance starts as "" and is set only once the user's
 * position is known.
 */
public class Park {
	private int id;
	private String park_name;
	private String address;
	private String latitude;
	private String longtitude;
	private int free_car_num;
	/**
	 * remark and total_num have setters but no getters here, so they can be filled but not read
	 * back through this class.
	 */
	private String remark;
	/**
	 * Starts as "" rather than null; ComparatorPark treats it as having no distance and sorts it
	 * last.
	 */
	private String distance = "";
	private int total_num;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPark_name() {
		return park_name;
	}

	public void setPark_name(String park_name) {
		this.park_name = park_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public int getFree_car_num() {
		return free_car_num;
	}

	public void setFree_car_num(int free_car_num) {
		this.free_car_num = free_car_num;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}
}
