/*
 * Quantity holding an amount in a named unit, plus an optional standard value that falls back to
 * the raw amount while it is 0.
 */
package com.norvivia.unit;

public class RealQuantity implements Quantity {
	
	private float value;
	private float std = 0;
	private String unit;
	
	public RealQuantity(float value, String unit) {
		this.value = value;
		this.unit = unit;
	}
	
	@Override
	public float getValue() {
		return value;
	}

	@Override
	public float getStandardValue() {
		// A standard value of 0 means unset: with value 2 and std 0 this gives 2, and with std 500
		// it gives 500.
		return std == 0 ? value : std;
	}

	@Override
	public void setStandardValue(float value) {
		std = value;
	}
	
	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public float getScaled(float scale) {
		return value * scale;
	}
	
	@Override
	public float getStandardScaled(float scale) {
		return getStandardValue() * scale;
	}

	@Override
	public void scale(float scale) {
		value = getScaled(scale);
		// Scaling both keeps an unset standard value at 0, so it keeps falling back to the scaled
		// amount.
		std *= scale;
	}

	@Override
	public String toString() {
		if (unit == null) {
			return value + "";
		}
		return value + " " + unit;
	}
}
