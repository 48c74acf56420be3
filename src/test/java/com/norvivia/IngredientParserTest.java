/*
 * Runs the real word lists through one shared parser and checks how each kind of ingredient line
 * is split into quantity, unit, name, code and description. The last test scales the parsed
 * quantities.
 */
package com.norvivia;

import static org.junit.Assert.*;

import com.norvivia.unit.NoQuantity;
import com.norvivia.unit.Quantity;
import com.norvivia.unit.ToTaste;

import org.junit.Test;

/**
 * Parses lines with the word lists that config.properties names, as the library does.
 */
public class IngredientParserTest {
	private IngredientParser parser = new IngredientParser();
	
	@Test
	public void sumOfNumbersWithKnownUnit() {
		// "2 1/2" is read as the sum of two numbers: 2 + 0.5 = 2.5.
		Ingredient ingr = parser.parse("2 1/2 cups all-purpose flour");
		assertEquals(2.5f, ingr.getQuantity().getValue(), 0.001f);
		// Only the prefix is checked, so either "cup" or "cups" passes.
		assertTrue(ingr.getQuantity().getUnit().startsWith("cup"));
		assertEquals("flour", ingr.getName());
		assertEquals("flour", ingr.getCode());
		// The compound word "all-purpose" stays in the description but not in the name.
		assertEquals("all-purpose flour", ingr.getDescription());
	}
	
	@Test
	public void gramsAndMillilitresAreUnits() {
		assertEquals("g", parser.parse("200 g sugar").getQuantity().getUnit());
		Ingredient ingr = parser.parse("250 ml milk");
		assertEquals("ml", ingr.getQuantity().getUnit());
		assertEquals("milk", ingr.getName());
	}
	
	@Test
	public void unknownWordStaysInDescription() {
		// "large" is not a unit, so the unit is null and the word stays in the description. The
		// name keeps the plural "eggs", while the code is the listed ingredient "egg".
		Ingredient ingr = parser.parse("3 large eggs");
		assertEquals(3f, ingr.getQuantity().getValue(), 0);
		assertNull(ingr.getQuantity().getUnit());
		assertEquals("large eggs", ingr.getDescription());
		assertEquals("eggs", ingr.getName());
		assertEquals("egg", ingr.getCode());
	}
	
	@Test
	public void secondQuantityInParentheses() {
		// The number in parentheses becomes the second quantity, and the text after the comma is
		// left out of the name.
		Ingredient ingr = parser.parse("1 (8 ounce) package cream cheese, softened");
		assertEquals("1.0 package", ingr.getQuantity().toString());
		assertEquals("8.0 ounce", ingr.getSecondQuantity().toString());
		assertEquals("cream cheese", ingr.getName());
		assertEquals("cream cheese", ingr.getCode());
		
		// Parentheses without a number give no second quantity.
		ingr = parser.parse("1 (optional) cup walnuts");
		assertNull(ingr.getSecondQuantity());
		assertEquals("1.0 cup", ingr.getQuantity().toString());
	}
	
	@Test
	public void toTaste() {
		// "to taste" alone becomes the shared ToTaste instance as the main quantity.
		Ingredient ingr = parser.parse("salt to taste");
		assertSame(ToTaste.getInstance(), ingr.getQuantity());
		assertEquals("salt", ingr.getName());
		
		// After a real quantity, "or to taste" becomes the second quantity instead.
		ingr = parser.parse("1 pinch black pepper, or to taste");
		assertEquals("1.0 pinch", ingr.getQuantity().toString());
		assertSame(ToTaste.getInstance(), ingr.getSecondQuantity());
		assertEquals("black pepper", ingr.getCode());
	}
	
	@Test
	public void longestIngredientWinsAndBlacklistIsSkipped() {
		assertEquals("cream cheese", parser.parse("1 cup cream cheese").getCode());
		// "eggplant" starts with the ingredient "egg" but is blacklisted, so it gets no code.
		Ingredient ingr = parser.parse("1 eggplant");
		assertEquals("eggplant", ingr.getName());
		assertNull(ingr.getCode());
	}
	
	@Test
	public void noNumberAndNoKnownIngredient() {
		// With no number the quantity is a NoQuantity, and with no listed ingredient the whole
		// line is the name and the code is null.
		Ingredient ingr = parser.parse("fresh thyme sprigs");
		assertTrue(ingr.getQuantity() instanceof NoQuantity);
		assertEquals("fresh thyme sprigs", ingr.getName());
		assertNull(ingr.getCode());
	}
	
	@Test
	public void scaleEveryKindOfQuantity() {
		Ingredient ingr = parser.parse("1 (8 ounce) package cream cheese");
		// Scaling by 2 turns 1 package into 2 and 8 ounces into 16.
		ingr.scale(2);
		assertEquals(2f, ingr.getQuantity().getValue(), 0);
		assertEquals(16f, ingr.getSecondQuantity().getValue(), 0);
		// No standard value set: it follows the scaled value.
		assertEquals(2f, ingr.getQuantity().getStandardValue(), 0);
		
		Quantity none = parser.parse("fresh thyme").getQuantity();
		// An explicitly set standard value is scaled too: 10 × 3 = 30.
		none.setStandardValue(10);
		none.scale(3);
		assertEquals(30f, none.getStandardValue(), 0);
		
		Ingredient salt = parser.parse("salt to taste");
		// A to-taste quantity is left as it is by scaling, and its standard value stays 0.
		salt.scale(4);
		assertEquals("to taste", salt.getQuantity().toString());
		assertEquals(0f, salt.getQuantity().getStandardValue(), 0);
	}
}
