/*
 * Holds one recipe ingredient: up to two quantities, a matched name and code, the text without
 * amounts, and the untouched original line; scale changes the held quantities in place.
 */
package com.norvivia;

import com.norvivia.unit.Quantity;

import java.io.Serializable;

/**
 * Represents an Ingredient for a recipe.
 */
public class Ingredient implements Serializable {
	private Quantity quantity;
	private Quantity secondQuantity;
	private String name;
	private String code;
	/**
	 * Description without quantities and units.
	 */
	private String desc;
	private String fullDesc;
	
	public Ingredient(Quantity quantity, String name, String desc, String fullDesc) {
		// There is no second quantity, and the name also serves as the code.
		this(quantity, null, name, name, desc, fullDesc);
	}
	
	public Ingredient(Quantity quantity, Quantity secondQty, String name, String code, String desc, String fullDesc) {
		this.secondQuantity = secondQty;
		this.quantity = quantity;
		this.name = name;
		this.code = code;
		this.desc = desc;
		this.fullDesc = fullDesc;
	}
	
	public Ingredient(String desc) {
		// For text with no parsed amounts: there are no quantities or code, and the whole string
		// serves as the name and both descriptions.
		this(null, null, desc, null, desc, desc);
	}
	
	public Quantity getQuantity() {return quantity;}
	public Quantity getSecondQuantity() {return secondQuantity;}
	public String getName() {return name;}
	public String getCode() {return code;}
	public String getDescription() {return desc;}
	public String getFullDescription() {return fullDesc;}
	
	/**
	 * Multiplies each non-null quantity by the factor; the description strings keep their original
	 * numbers.
	 */
	public void scale(float scale) {
		if(quantity != null)
			quantity.scale(scale);
		if(secondQuantity != null)
			secondQuantity.scale(scale);
	}

	@Override
	public String toString() {
		return fullDesc;
	}
}
