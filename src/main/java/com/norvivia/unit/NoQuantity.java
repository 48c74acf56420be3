/*
 * Quantity with no amount in its own unit. getValue and getScaled give 0 and getUnit gives null,
 * while a separately set standard value is kept, scaled, and shown in grams when positive.
 */
package com.norvivia.unit;

public class NoQuantity implements Quantity {
	
	private float std;

	@Override
	public float getValue() {
		return 0;
	}

	@Override
	public float getStandardValue() {
		return std;
	}

	@Override
	public void setStandardValue(float value) {
		std = value;
	}

	@Override
	public String getUnit() {
		return null;
	}

	@Override
	public float getScaled(float scale) {
		return 0;
	}

	@Override
	public float getStandardScaled(float scale) {
		return std * scale;
	}

	@Override
	public void scale(float scale) {
		std *= scale;
	}
	
	@Override
	public String toString() {
		return std > 0 ? "(" + std + " g)" : "";
	}

}
