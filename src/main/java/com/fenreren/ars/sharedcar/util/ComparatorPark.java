/*
 * Orders parks by parsing each distance string as a double.
 */
package com.fenreren.ars.sharedcar.util;

import com.fenreren.ars.sharedcar.entity.Park;

import java.util.Comparator;

/**
 * 按距离由近到远排列停车场。没有距离（空、null或不是数字）的排在最后。
 */
public class ComparatorPark implements Comparator<Park> {

	@Override
	public int compare(Park lhs, Park rhs) {
		return Double.compare(distanceOf(lhs), distanceOf(rhs));
	}

	private static double distanceOf(Park park) {
		try {
			return Double.parseDouble(park.getDistance());
		} catch (Exception e) {
			// Any parse failure, including the default "" and null, becomes the largest double, so
			// those parks sort after every numeric distance.
			return Double.MAX_VALUE;
		}
	}
}
