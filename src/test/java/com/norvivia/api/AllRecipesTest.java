/*
 * Replaces the page loader of a JsoupParser so that each requested URL is recorded and the HTML
 * comes from a map instead of the network. The tests then check search URLs, recipe and video
 * pages, search cards and the failure on a page with no title.
 */
package com.norvivia.api;

import static org.junit.Assert.*;

import com.norvivia.Recipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;

/**
 * Feeds the page parser through its loadPage seam, with pages of the site's markup.
 */
public class AllRecipesTest {
	private static final String RECIPE_URL = "http://norvivia.com/recipe/10/pie/";
	/**
	 * Four ingredient items, but the heading with data-id 0 and the "white" item are dropped,
	 * leaving two. Durations are ISO-8601 values: PT20M is 20, PT1H is 60 and PT1H20M is 80
	 * minutes. The blank direction is dropped as well.
	 */
	private static final String RECIPE_PAGE = """
			<section class="recipe-summary"><h1 class="recipe-summary__h1">Apple Pie</h1>
			<span class="rating-stars" data-ratingstars="4.5"></span></section>
			<ul><li class="checkList__line"><span class="recipe-ingred_txt added" data-id="1">2 cups flour</span></li>
			<li class="checkList__line"><span class="recipe-ingred_txt added" data-id="0">For the filling:</span></li>
			<li class="checkList__line"><span class="recipe-ingred_txt added" data-id="2">3 apples</span></li>
			<li class="checkList__line"><span class="recipe-ingred_txt added white" data-id="3">Add all</span></li></ul>
			<ul><li class="prepTime__item"><time itemprop="prepTime" datetime="PT20M"></time></li>
			<li class="prepTime__item"><time itemprop="cookTime" datetime="PT1H"></time></li>
			<li class="prepTime__item"><time itemprop="totalTime" datetime="PT1H20M"></time></li></ul>
			<ol><li class="recipe-directions__list--item">Mix.</li><li class="recipe-directions__list--item"> </li>
			<li class="recipe-directions__list--item">Bake.</li></ol>""";
	
	/**
	 * Keeps every requested URL in order, so the tests can check exactly which pages were asked
	 * for.
	 */
	private List<String> loaded = new ArrayList<>();
	private Map<String, String> pages = new HashMap<>();
	private AllRecipes site = new AllRecipes(new JsoupParser() {
		@Override
		protected Document loadPage(String url) {
			loaded.add(url);
			// A URL missing from the map gives an empty page. The URL passed as base lets relative
			// links resolve to absolute ones.
			return Jsoup.parse(pages.getOrDefault(url, ""), url);
		}
	});
	
	@Test
	public void searchBuildsTheUrl() throws Exception {
		// Spaces become "+", ingredients are joined with commas, and the page number is set. The
		// two-argument search asks for page 1, and null keywords or ingredients become empty
		// parameters.
		site.search("apple pie", Arrays.asList("egg", "brown sugar"), 2);
		site.search(null, null);
		assertEquals(Arrays.asList(
				"http://norvivia.com/search/results/?wt=apple+pie&ingincl=egg,brown+sugar&page=2",
				"http://norvivia.com/search/results/?wt=&ingincl=&page=1"), loaded);
	}
	
	@Test
	public void loadRecipePage() throws Exception {
		pages.put(RECIPE_URL, RECIPE_PAGE);
		Recipe recipe = site.load(RECIPE_URL);
		assertEquals("Apple Pie", recipe.getName());
		assertEquals(4.5f, recipe.getStars(), 0);
		assertEquals(2, recipe.getIngredients().size());
		assertEquals("apples", recipe.getIngredients().get(1).getName());
		assertEquals(20, recipe.getPreparationTime());
		assertEquals(60, recipe.getCookTime());
		assertEquals(80, recipe.getTotalTime());
		assertEquals(Arrays.asList("Mix.", "Bake."), recipe.getSteps());
	}
	
	@Test
	public void videoPageFollowsItsLink() throws Exception {
		pages.put(RECIPE_URL, RECIPE_PAGE);
		// The video page only links to the recipe, so load follows that link; the recipe ends up
		// with the recipe page URL and its data.
		pages.put("http://norvivia.com/video/7/pie/", "<div class=\"see-recipe\"><a href=\"/recipe/10/pie/\">Recipe</a></div>");
		Recipe recipe = site.load("http://norvivia.com/video/7/pie/");
		assertEquals(RECIPE_URL, recipe.getUrl());
		assertEquals("Apple Pie", recipe.getName());
	}
	
	@Test
	public void searchPageCards() throws Exception {
		// Three cards, of which the marketing card is skipped. The title is found both when the
		// link wraps the h3 and when the h3 wraps the link.
		pages.put("http://norvivia.com/search/results/?wt=pie&ingincl=&page=1", """
				<article class="grid-col--fixed-tiles"><div class="profile--recipe-card"></div>
				<h3 class="grid-col__h3--recipe-grid"><a href="/recipe/1/a/">Extra</a></h3>
				<span class="rating-stars" data-ratingstars="3.5"></span></article>
				<article class="grid-col--fixed-tiles marketing-card"><div class="profile--recipe-card"></div>
				<a href="/ad/"><h3>Ad</h3></a></article>
				<article class="grid-col--fixed-tiles"><div class="profile--recipe-card"></div>
				<a href="/recipe/2/b/"><h3>Normal</h3></a><span class="rating-stars" data-ratingstars="4"></span></article>""");
		List<Recipe> recipes = new ArrayList<>(site.search("pie", null));
		assertEquals(2, recipes.size());
		assertEquals("Extra", recipes.get(0).getName());
		assertEquals("http://norvivia.com/recipe/1/a/", recipes.get(0).getUrl());
		assertEquals(3.5f, recipes.get(0).getStars(), 0);
		assertEquals("Normal", recipes.get(1).getName());
		assertEquals("http://norvivia.com/recipe/2/b/", recipes.get(1).getUrl());
		assertEquals(4f, recipes.get(1).getStars(), 0);
	}
	
	@Test
	public void pageWithoutTitleFailsWithItsUrl() throws Exception {
		try {
			site.load(RECIPE_URL);
			fail();
		} catch(RuntimeException e) {
			assertTrue(e.getMessage().contains(RECIPE_URL));
		}
	}
}
