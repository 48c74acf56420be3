/*
 * A single shared quantity meaning "to taste". Every amount, standard or scaled, is 0, scaling and
 * setting the standard value do nothing, and only the unit and text carry meaning.
 */
package com.norvivia.unit;

public class ToTaste implements Quantity {

	/**
	 * With the private constructor, getInstance is the only way to obtain one.
	 */
	private static final ToTaste inst = new ToTaste();
	
	public static ToTaste getInstance() {
		return inst;
	}
	
	private ToTaste() {}
	
	@Override
	public float getValue() {
		return 0;
	}

	@Override
	public String getUnit() {
		return "to taste";
	}

	@Override
	public float getScaled(float scale) {
		return 0;
	}

	@Override
	public void scale(float scale) {}
	
	@Override
	public String toString() {
		return "to taste";
	}

	@Override
	public float getStandardValue() {
		return 0;
	}

	@Override
	public float getStandardScaled(float scale) {
		return 0;
	}

	@Override
	public void setStandardValue(float value) {
	}

}
