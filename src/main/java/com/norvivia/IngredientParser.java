package com.norvivia;

import com.norvivia.unit.NoQuantity;
import com.norvivia.unit.Quantity;
import com.norvivia.unit.RealQuantity;
import com.norvivia.unit.ToTaste;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a string to an ingredient.
 */
public class IngredientParser {
	/**
	 * Group 1 is one or more numbers or fractions, each followed by spaces, as in "1 3/4 ". Group
	 * 2 is an optional parenthesized part, or empty. Group 3 is the next word, the candidate unit.
	 */
	private static Pattern quantRegex = Pattern.compile("((?:\\d+(?:[/.]\\d+)? +)+)(\\(.*?\\) +|)(\\S+)");
	private WordLists wl;
	
	public IngredientParser() {
		this(new WordLists());
	}
	
	public IngredientParser(WordLists wl) {
		this.wl = wl;
	}
	
	public Ingredient parse(String desc) {
		String fullDesc = desc;
		Quantity qty = null;
		Quantity secondQty = null;
		
		// Check for quantity.
		if(!Character.isDigit(desc.charAt(0)) && desc.contains("to taste")) {
			// "To taste" ingredients do not have a quantity.
			qty = ToTaste.getInstance();
			desc = desc.replace("to taste", "").trim();
		} else {
			/*
			 * Ingredients with quantity are described by a number followed by a unit,
			 * with an optional second value and unit in parentheses.
			 */
			Matcher matcher = quantRegex.matcher(desc);
			if(matcher.find()) {
				// Group 3 may carry trailing text, as in "cups,". findUnit returns the list entry
				// it starts with, so that entry becomes the unit.
				String unit = matcher.group(3);
				if(!"g".equals(unit) && !"ml".equals(unit)) // Do not remove if unit is a real measure.
					unit = wl.findUnit(matcher.group(3));
				if(unit != null) {
					desc = desc.substring(matcher.end(0)).trim();
				} else { // Not a known unit; it is part of the description, such as in "3 large eggs".
					desc = desc.substring(matcher.end(2)).trim(); // "end(2)" includes parenthesis.
				}
				// Read first quantity and unit.
				float value = valueFromString(matcher.group(1).trim());
				// The unit is null here when group 3 was not a known unit.
				qty = new RealQuantity(value, unit);
				// Read second quantity and unit, if any.
				String secondStr = matcher.group(2).trim();
				if(!secondStr.isEmpty()) {
					// Example: "(8 ounce)" becomes "8 ounce".
					secondStr = secondStr.substring(1).replace(")", ""); // Remove "(" and ")".
					String secUnit = wl.findUnit(secondStr.replaceAll("^[\\d/. ]+", "")); // The unit follows the number.
					// When no unit is found, the second quantity stays null.
					if(secUnit != null) {
						secondStr = secondStr.replace(secUnit, "").trim();
						float secVal = valueFromString(secondStr);
						secondQty = new RealQuantity(secVal, secUnit);
					}
				} else if(desc.contains("to taste")) {
					secondQty = ToTaste.getInstance();
				}
			}
		}
		
		// Check for ingredient name.
		String ingredient = "";
		String ingCode = null;
		for(String ing : wl.ingredients()) {
			// Only entries longer than the current best are tried, so the longest entry found in
			// the text wins, whatever the set order.
			if(ing.length() > ingredient.length()) {
				int ingIdx = desc.indexOf(ing);
				// A match must start the text or follow a space. It is extended to the next space,
				// so "egg" in "eggs" yields "eggs", and that whole word is checked against the
				// blacklist.
				if(ingIdx >= 0 && (ingIdx <= 0 || desc.charAt(ingIdx-1) == ' ')) {
					int ingEnd = desc.indexOf(' ', ingIdx+ing.length());
					if(ingEnd < 0) ingEnd = desc.length();
					String tmpIngr = desc.substring(ingIdx, ingEnd);
					if(!wl.isInBlacklist(tmpIngr)) {
						ingredient = tmpIngr.replaceAll("[,;.]", ""); // Remove punctuation.
						ingCode = ing;
					}
				}
			}
		}
		// With no known name, the remaining description becomes the name and the code stays null.
		if(ingredient.isEmpty())
			ingredient = desc;
		if(qty == null)
			qty = new NoQuantity();
		return new Ingredient(qty, secondQty, ingredient, ingCode, desc, fullDesc);
	}
	
	/**
	 * Parses string values as numbers.
	 * Supports division as simple fractions.
	 * @param strValue A string containing numbers or simple fractions separated by spaces (i.e. "1" or "1 3/4").
	 * @return The sum of the parsed values.
	 */
	private float valueFromString(String strValue) {
		// Example: "1 3/4" gives 1 + 0.75 = 1.75. Parts that are not numbers add nothing.
		float value = 0;
		for(String part : strValue.split(" ")) {
			int slash = part.indexOf("/");
			if(slash > 0) {
				// Division: numerator/denominator.
				value += Float.parseFloat(part.substring(0, slash)) / Float.parseFloat(part.substring(slash+1));
			} else {
				try {
					value += Float.parseFloat(part);
				} catch(NumberFormatException e) {}
			}
		}
		return value;
	}
}
