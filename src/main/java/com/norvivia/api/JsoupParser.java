/*
 * Scrapes recipe pages and search result pages with jsoup CSS selectors. parseRecipe loads a page
 * and follows a video page's link to its recipe. It then reads the name, star rating, ingredient
 * lines (each through IngredientParser), ISO 8601 durations and direction steps into a Recipe.
 * parseSearch turns each result card into a Recipe with only an address, a name and, when present,
 * a rating.
 */
package com.norvivia.api;

import com.norvivia.Ingredient;
import com.norvivia.IngredientParser;
import com.norvivia.Recipe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses recipe data from a parsed Html website structure.
 */
public class JsoupParser implements AllRecipesParser {
	/**
	 * Matches ISO 8601 durations with optional hours and minutes: PT1H30M gives 1*60+30 = 90
	 * minutes.
	 */
	private static final Pattern timeRegex = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?");
	
	protected IngredientParser ingrParser = new IngredientParser();
	
	/**
	 * Overridable so subclasses can supply a parsed document without a network call.
	 */
	protected Document loadPage(String url) throws IOException {
		return Jsoup.connect(url).get();
	}

	@Override
	public Recipe parseRecipe(String url, Recipe recipe) throws IOException {
		// Any failure inside is rethrown as a RuntimeException naming the address, including a
		// null element from a selector with no match or a number that cannot be parsed.
		try {
			Document doc = loadPage(url);
			
			// Check if it is a video page, and redirect to recipe.
			if(url.contains("/video/")) {
				// The recursive call passes the same recipe, so a newly created one carries the
				// linked address. Without a button, the video page itself is parsed.
				Element button = doc.select(".see-recipe > a").first();
				if(button != null)
					return parseRecipe(button.absUrl("href"), recipe);
			}
			
			// Create recipe holder.
			if(recipe == null)
				recipe = new Recipe(url);
			
			// Read name.
			recipe.setName(doc.select(".recipe-summary__h1").first().text());
			
			// Read score.
			Element starEl = doc.select(".recipe-summary .rating-stars").first();
			recipe.setStars(Float.parseFloat(starEl.attr("data-ratingstars")));
			
			// Read ingredients.
			Elements ingrTags = doc.select(".checkList__line .recipe-ingred_txt.added:not(.white):not([data-id=0])");
			ArrayList<Ingredient> ingrs = new ArrayList<>(ingrTags.size());
			for(Element el : ingrTags) {
				ingrs.add(ingrParser.parse(el.text()));
			}
			recipe.setIngredients(ingrs);
			
			// Read times.
			Elements timeTags = doc.select(".prepTime__item *[itemprop]");
			for(Element el : timeTags) {
				String timestr = el.attr("datetime");
				Matcher m = timeRegex.matcher(timestr);
				// Durations that do not match are skipped; a bare PT still matches and sets 0.
				if(m.matches()) {
					int time = 0;
					if(m.group(1) != null)
						time += Integer.parseInt(m.group(1)) * 60;
					if(m.group(2) != null)
						time += Integer.parseInt(m.group(2));
					String type = el.attr("itemprop");
					// itemprop values other than these three are ignored.
					if("totalTime".equals(type)) {
						recipe.setTotalTime(time);
					} else if("prepTime".equals(type)) {
						recipe.setPreparationTime(time);
					} else if("cookTime".equals(type)) {
						recipe.setCookTime(time);
					}
				}
			}
			
			// Read steps.
			Elements stepTags = doc.select(".recipe-directions__list--item");
			ArrayList<String> steps = new ArrayList<>(stepTags.size());
			for(Element el : stepTags) {
				String s = el.text().trim();
				// Items with only whitespace are dropped so they do not become empty steps.
				if(!s.isEmpty())
					steps.add(s);
			}
			recipe.setSteps(steps);
			
			return recipe;
		} catch (Exception e) {
			throw new RuntimeException("Error reading " + url, e);
		}
	}

	@Override
	public Collection<Recipe> parseSearch(String url) throws IOException {
		Document doc = loadPage(url);
		Elements profiles = doc.select(".grid-col--fixed-tiles:not(.marketing-card) > .profile--recipe-card");
		ArrayList<Recipe> recipes = new ArrayList<>(profiles.size());
		for(Element el : profiles) {
			Element block = el.parent();
			// Read name and URL.
			Element title = block.select(".grid-col--fixed-tiles > a > h3").first();
			Recipe recipe;
			// A normal card has its heading inside a link; otherwise the alternate heading link
			// supplies both the address and the name.
			if(title != null) {
				// Normal item.
				Element link = title.parent();
				recipe = new Recipe(link.absUrl("href"));
				recipe.setName(title.text());
			} else {
				// Extra item.
				title = block.select(".grid-col__h3--recipe-grid > a").first();
				// Get url and name.
				recipe = new Recipe(title.absUrl("href"));
				recipe.setName(title.text());
			}
			recipes.add(recipe);
			
			// Read score.
			Element rating = block.select(".rating-stars").first();
			// Cards without a rating element leave the recipe's stars unset.
			if(rating != null) {
				recipe.setStars(Float.parseFloat(rating.attr("data-ratingstars")));
			}
		}
		return recipes;
	}
}
