/*
 * Fetches a recipe as JSON from a remote API, using the id cut from the recipe's page address and
 * a bearer token from configuration. It copies title, servings, times, rating, directions and
 * ingredients into a Recipe. Ingredient lines go through IngredientParser, and the API's gram
 * weight becomes each quantity's standard value. Searches go to a JsoupParser that is created on
 * first use.
 */
package com.norvivia.api;

import com.norvivia.Configuration;
import com.norvivia.Ingredient;
import com.norvivia.IngredientParser;
import com.norvivia.Recipe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Parses recipe data from Json data.
 */
public class JsonParser implements AllRecipesParser {
	/**
	 * Used to search.
	 */
	private JsoupParser search = null;
	
	private IngredientParser ingrParser = new IngredientParser();
	private Set<String> ingrTypes;
	/**
	 * Optional types are also copied into ingrTypes below, so optional ingredients are still
	 * parsed but get no gram-based standard value.
	 */
	private Set<String> ingrOptional = new HashSet<>();
	
	{
		ingrOptional.add("OptionalIngredient");
		ingrOptional.add("OptionalHideAmounts");
		ingrTypes = new HashSet<>();
		ingrTypes.add("Normal");
		ingrTypes.add("HideAmounts");
		ingrTypes.add("WriteIn");
		ingrTypes.addAll(ingrOptional);
	}
	
	public static String recipeJson(String url) throws IOException {
		String id = idFromUrl(url);
		if(id == null) return null; // Invalid id.
		// The isMetric parameter is always sent as true; the token comes from the api.code
		// setting.
		Connection.Response resp = Jsoup.connect("https://apps.norvivia.com/v1/recipes/"+id)
			.ignoreContentType(true)
			.method(Connection.Method.GET)
			.header("Authorization", "Bearer " + Configuration.get().apiCode())
			.data("isMetric", "true")
			.execute();
		return resp.body();
	}
	
	/**
	 * Subclasses can override this to supply JSON without a network call.
	 */
	protected String loadJson(String url) throws IOException {
		return recipeJson(url);
	}

	@Override
	public Recipe parseRecipe(String url, Recipe recipe) throws IOException {
		// Create recipe holder.
		if(recipe == null)
			recipe = new Recipe(url);
		
		// Try to load json.
		String jsonstr = loadJson(url);
		// With no usable id, the recipe comes back holding only what it already had.
		if(jsonstr == null)
			return recipe;
		
		return parseJson(jsonstr, recipe);
	}
	
	public Recipe parseJson(String jsonstr, Recipe recipe) {
		// Parse json (uses org.json library).
		JSONObject obj = new JSONObject(jsonstr);
		// Each get call throws a JSONException if its key is absent or of the wrong type, so one
		// missing field aborts the whole parse.
		recipe.setName(obj.getString("title"));
		recipe.setServings(obj.getInt("servings"));
		recipe.setCookTime(obj.getInt("cookMinutes"));
		recipe.setPreparationTime(obj.getInt("prepMinutes"));
		recipe.setTotalTime(obj.getInt("readyInMinutes"));
		recipe.setStars((float) obj.getDouble("ratingAverage"));
		JSONArray jsteps = obj.getJSONArray("directions");
		ArrayList<String> steps = new ArrayList<>(jsteps.length());
		for(int i = 0; i < jsteps.length(); i++) {
			steps.add(jsteps.getJSONObject(i).getString("displayValue"));
		}
		recipe.setSteps(steps);
		
		JSONArray jingrs = obj.getJSONArray("ingredients");
		ArrayList<Ingredient> ingrs = new ArrayList<>(jingrs.length());
		for(int i = 0; i < jingrs.length(); i++) {
			JSONObject jingr = jingrs.getJSONObject(i);
			String type = jingr.getString("displayType");
			if(!ingrTypes.contains(type)) continue;
			String value = jingr.getString("displayValue");
			if(value.isEmpty()) continue;
			Ingredient ingr = ingrParser.parse(value);
			// Only set standard value for non-optional ingredients.
			float std = 0;
			if(!ingrOptional.contains(type))
				std = (float) jingr.getDouble("grams");
			// getQuantity is not null here, because the parser falls back to a NoQuantity;
			// optional ingredients keep a standard value of 0.
			ingr.getQuantity().setStandardValue(std);
			ingrs.add(ingr);
		}
		recipe.setIngredients(ingrs);
		
		return recipe;
	}
	
	/**
	 * Takes the path segment after the recipe/ marker, up to the next slash. A path ending in
	 * recipe/12345/pancakes/ yields 12345, while recipe/12345 with no trailing slash yields null.
	 */
	private static String idFromUrl(String url) {
		String begin = "norvivia.com/recipe/";
		int idx = url.indexOf(begin);
		if(idx < 0) return null;
		idx += begin.length();
		int idxEnd = url.indexOf('/', idx);
		if(idxEnd < 0) return null;
		return url.substring(idx, idxEnd);
	}

	@Override
	public Collection<Recipe> parseSearch(String url) throws Exception {
		if(search == null)
			search = new JsoupParser();
		return search.parseSearch(url);
	}
}
