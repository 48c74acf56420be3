/*
 * Feeds one fixed API response to the JSON parser and checks the recipe fields, which ingredient
 * entries are kept, and where the gram weights go.
 */
package com.norvivia.api;

import static org.junit.Assert.*;

import com.norvivia.Ingredient;
import com.norvivia.Recipe;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JsonParserTest {
	/**
	 * The heading and the empty entry are dropped, leaving three ingredients. The gram weight of a
	 * normal entry becomes its standard value, while the optional entry's weight is not used.
	 */
	private static final String JSON = """
			{"title": "Pancakes", "servings": 4, "prepMinutes": 5, "cookMinutes": 15, "readyInMinutes": 20,
			"ratingAverage": 4.5, "directions": [{"displayValue": "Mix."}, {"displayValue": "Cook."}],
			"ingredients": [{"displayValue": "2 cups flour", "displayType": "Normal", "grams": 250},
			{"displayValue": "For the topping:", "displayType": "Heading", "grams": 0},
			{"displayValue": "", "displayType": "Normal", "grams": 0},
			{"displayValue": "1 cup walnuts", "displayType": "OptionalIngredient", "grams": 120},
			{"displayValue": "salt to taste", "displayType": "HideAmounts", "grams": 2}]}""";
	
	@Test
	public void loadThroughTheApi() throws Exception {
		AllRecipes site = new AllRecipes(new JsonParser() {
			@Override
			protected String loadJson(String url) {
				return JSON;
			}
		});
		Recipe recipe = site.load("http://norvivia.com/recipe/1/pancakes/");
		assertEquals("http://norvivia.com/recipe/1/pancakes/", recipe.getUrl());
		assertEquals("Pancakes", recipe.getName());
		assertEquals(4, recipe.getServings());
		assertEquals(5, recipe.getPreparationTime());
		assertEquals(15, recipe.getCookTime());
		assertEquals(20, recipe.getTotalTime());
		assertEquals(4.5f, recipe.getStars(), 0);
		assertEquals(Arrays.asList("Mix.", "Cook."), recipe.getSteps());
	}
	
	@Test
	public void gramsAndSkippedIngredients() {
		// Calls parseJson directly, without any loading, on a placeholder recipe.
		List<Ingredient> ingrs = new JsonParser().parseJson(JSON, new Recipe("u")).getIngredients();
		assertEquals(3, ingrs.size());
		assertEquals(250f, ingrs.get(0).getQuantity().getStandardValue(), 0);
		// Optional: no grams, so the standard value falls back to the value.
		assertEquals("walnuts", ingrs.get(1).getName());
		// With no gram weight, the standard value equals the parsed value of 1 cup.
		assertEquals(1f, ingrs.get(1).getQuantity().getStandardValue(), 0);
		assertEquals("salt", ingrs.get(2).getName());
	}
	
	@Test
	public void urlWithoutRecipeIdIsNotRequested() throws Exception {
		Recipe recipe = new Recipe("http://norvivia.com/video/7/pie/");
		// A video URL has no recipe id, so parseRecipe returns the same object unfilled.
		assertSame(recipe, new JsonParser().parseRecipe(recipe.getUrl(), recipe));
		assertNull(recipe.getName());
	}
}
