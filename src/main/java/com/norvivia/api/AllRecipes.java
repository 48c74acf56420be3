/*
 * Builds search addresses from keywords, ingredient names and a page number, and passes them, or
 * recipe addresses, to the injected parser, which does all fetching and parsing.
 */
package com.norvivia.api;

import com.norvivia.Recipe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * Main class for communicating with the site.
 * 
 * Allows to query a recipe by the URL, or search for recipes.
 */
public class AllRecipes {
	private static final String URL = "http://norvivia.com";
	
	private AllRecipesParser parser;
	
	public AllRecipes(AllRecipesParser parser) {
		this.parser = parser;
	}
	
	public Collection<Recipe> search(String keywords, Collection<String> ingredients) throws Exception {
		return search(keywords, ingredients, 1);
	}
	/**
	 * Each ingredient is encoded before the commas are added, so a comma inside a name becomes %2C
	 * and cannot split the list; brown sugar and egg give brown+sugar,egg. A null argument leaves
	 * its parameter empty.
	 */
	public Collection<Recipe> search(String keywords, Collection<String> ingredients, int page) throws Exception {
		String encodedKeywords = "";
		StringBuilder urlIngredients = new StringBuilder();
		try {
			if(keywords != null)
				encodedKeywords = URLEncoder.encode(keywords, "UTF-8");

			if(ingredients != null)
				for(String ingr : ingredients) {
					if(urlIngredients.length() > 0)
						urlIngredients.append(",");
					urlIngredients.append(URLEncoder.encode(ingr, "UTF-8"));
				}
		} catch (UnsupportedEncodingException e) {
			// Ignore encoding error.
		}
		
		String url = String.format("%s/search/results/?wt=%s&ingincl=%s&page=%d",
				URL, encodedKeywords, urlIngredients, page);
		
		return parser.parseSearch(url);
	}
	
	public Recipe load(String url) throws Exception {
		// A null recipe asks the parser to create a new one.
		return parser.parseRecipe(url, null);
	}
	
	public Recipe load(Recipe recipe) throws Exception {
		return parser.parseRecipe(recipe.getUrl(), recipe);
	}
}
