/*
 * Searches the site for keywords and ingredients taken from the arguments, loads and prints the
 * full data of each hit, and adds to the index only the hits whose URL it did not already hold.
 * After saving, it searches the index for the same ingredients and prints the matches before
 * closing it.
 */
import com.norvivia.Ingredient;
import com.norvivia.Recipe;
import com.norvivia.api.AllRecipes;
import com.norvivia.api.JsonParser;
import com.norvivia.api.JsoupParser;
import com.norvivia.index.RecipeIndex;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Searches the site, loads each hit through the chosen parser, adds the new ones to the index that
 * config.properties names, and searches the index for the given ingredients.
 * Arguments: json|html KEYWORDS [INGREDIENT...]
 */
public class SiteExample {
	public static void main(String[] args) throws Exception {
		AllRecipes site = new AllRecipes("json".equals(args[0]) ? new JsonParser() : new JsoupParser());
		// Ingredients are the arguments from index 2 on; with exactly two arguments the list is
		// empty, and with fewer than two the argument lookups throw.
		List<String> ingredients = Arrays.asList(args).subList(2, args.length);
		RecipeIndex index = new RecipeIndex(false);
		// The URL set is read once before the loop, and recipes added during the loop are not put
		// into it.
		Collection<String> urls = index.getAllUrls();
		
		for(Recipe recipe : site.search(args[1], ingredients)) {
			System.out.println(recipe.getName() + ", " + recipe.getStars() + " stars, " + recipe.getUrl());
			// Search hits carry only name, stars and URL; load fills in servings, times and
			// ingredients before they are printed.
			site.load(recipe);
			System.out.printf("  serves %d, preparation %d min, cooking %d min, total %d min, %.1f stars%n",
					recipe.getServings(), recipe.getPreparationTime(), recipe.getCookTime(),
					recipe.getTotalTime(), recipe.getStars());
			for(Ingredient ingr : recipe.getIngredients()) {
				System.out.println("  " + ingr.getQuantity().getValue() + " | " + ingr.getQuantity().getUnit()
						+ " | " + ingr.getSecondQuantity() + " | " + ingr.getName());
			}
			if(!urls.contains(recipe.getUrl()))
				index.add(recipe);
		}
		// Saving before the index search makes the recipes just added part of what it searches.
		index.save();
		
		System.out.println("Index hits for " + ingredients + ":");
		for(Recipe recipe : index.search(ingredients, null))
			System.out.println("  " + recipe.getName() + ", " + recipe.getUrl());
		index.close();
	}
}
