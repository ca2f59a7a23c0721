/*
 * Holds one car's descriptive fields and its rates as a mutable bean whose getters and setters
 * read and write the fields directly, with no checks or conversion. Every String field starts as
 * the empty string, so a new object returns "" rather than null until a setter stores null. The
 * float and int fields start at 0.
 */
package com.fenreren.ars.sharedcar.entity;

public class ArsCarInfo {
	private int car_info_id;
	private String car_plates = "";
	private String car_prod_name = "";
	private String car_color = "";
	private String fuel_no = "";
	private String gearbox = "";
	private String displacement = "";
	/**
	 * Stored separately from day_per_hourStr: setting either one leaves the other unchanged, so
	 * code that fills this object must set both to keep them in agreement.
	 */
	private float day_per_hour;
	/**
	 * Unlike the other two rates, this one has no String companion field.
	 */
	private float per_km;
	private String day_per_hourStr = "";
	/**
	 * Its text form lives in all_dayStr, which, like day_per_hourStr, the class never derives from
	 * this value.
	 */
	private float all_day ;
	private String all_dayStr = "";
	private String park_name = "";
	private String zone = "";

	public int getCar_info_id() {
		return car_info_id;
	}

	public void setCar_info_id(int car_info_id) {
		this.car_info_id = car_info_id;
	}

	public String getCar_plates() {
		return car_plates;
	}

	public void setCar_plates(String car_plates) {
		this.car_plates = car_plates;
	}

	public String getCar_prod_name() {
		return car_prod_name;
	}

	public void setCar_prod_name(String car_prod_name) {
		this.car_prod_name = car_prod_name;
	}

	public String getCar_color() {
		return car_color;
	}

	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}

	public String getFuel_no() {
		return fuel_no;
	}

	public void setFuel_no(String fuel_no) {
		this.fuel_no = fuel_no;
	}

	public String getGearbox() {
		return gearbox;
	}

	public void setGearbox(String gearbox) {
		this.gearbox = gearbox;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public void setDay_per_hour(float day_per_hour) {
		this.day_per_hour = day_per_hour;
	}

	public float getDay_per_hour() {
		return day_per_hour;
	}

	public void setPer_km(float per_km) {
		this.per_km = per_km;
	}

	public float getPer_km() {
		return per_km;
	}

	public void setPark_name(String park_name) {
		this.park_name = park_name;
	}

	public String getPark_name() {
		return park_name;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getZone() {
		return zone;
	}

	public String getDay_per_hourStr() {
		return day_per_hourStr;
	}

	public void setDay_per_hourStr(String day_per_hourStr) {
		this.day_per_hourStr = day_per_hourStr;
	}

	public float getAll_day() {
		return all_day;
	}

	public void setAll_day(float all_day) {
		this.all_day = all_day;
	}

	public String getAll_dayStr() {
		return all_dayStr;
	}

	public void setAll_dayStr(String all_dayStr) {
		this.all_dayStr = all_dayStr;
	}
}
