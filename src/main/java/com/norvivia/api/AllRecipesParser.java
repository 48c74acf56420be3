package com.norvivia.api;

import com.norvivia.Recipe;

import java.util.Collection;

/**
 * Specifies methods for handle requests of data from the Allrecipes site.
 */
public interface AllRecipesParser {
	/**
	 * Loads and parses a recipe.
	 * 
	 * @param url URL to get the recipe data from.
	 * @param recipe Recipe to use, filling its data. If null a new recipe is used.
	 * @return The recipe with the added data.
	 * 
	 * @throws Exception If any error occurs.
	 */
	Recipe parseRecipe(String url, Recipe recipe) throws Exception;
	
	/**
	 * Returns the search results from the given URL.
	 * 
	 * @param url URL to get the results.
	 */
	Collection<Recipe> parseSearch(String url) throws Exception;
}
