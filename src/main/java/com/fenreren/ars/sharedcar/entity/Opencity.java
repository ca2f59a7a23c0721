/*
 * Pairs a city name with its py string; both start null and are set and read without checks.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * City the service runs in; py is its pinyin, used in page names.
 */
public class Opencity {
	private String city;
	private String py;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}
}
