/*
 * Builds a writable index in a fresh temporary folder before each test and adds three recipes
 * parsed from ingredient lines. The tests then check ingredient search with exclusions, reader
 * release after a change, reading recipes back, and reopening the folder read-only.
 */
package com.norvivia.index;

import static org.junit.Assert.*;

import com.norvivia.Ingredient;
import com.norvivia.IngredientParser;
import com.norvivia.Recipe;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecipeIndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File folder;
	private RecipeIndex index;
	
	@Before
	public void fill() throws IOException {
		folder = tmp.newFolder("index");
		index = new RecipeIndex(folder, false);
		index.add(recipe("pancakes", "3 large eggs", "2 cups flour"));
		index.add(recipe("cookies", "1 cup butter", "2 cups flour"));
		index.add(recipe("omelette", "2 eggs", "salt to taste"));
	}
	
	private static Recipe recipe(String name, String... lines) {
		IngredientParser parser = new IngredientParser();
		Recipe recipe = new Recipe("http://norvivia.com/recipe/" + name + "/");
		recipe.setName(name);
		List<Ingredient> ingrs = new ArrayList<>();
		for(String line : lines)
			ingrs.add(parser.parse(line));
		recipe.setIngredients(ingrs);
		return recipe;
	}
	
	/**
	 * Collecting names into a set makes the checks independent of hit order.
	 */
	private static Collection<String> names(Collection<Recipe> recipes) {
		Collection<String> names = new HashSet<>();
		for(Recipe r : recipes)
			names.add(r.getName());
		return names;
	}
	
	@Test
	public void searchWithExclusions() {
		assertEquals(new HashSet<>(Arrays.asList("pancakes", "omelette")),
				names(index.search(Arrays.asList("egg"), null)));
		// Omelette has no flour yet is a hit, and cookies has flour but is dropped for its butter.
		assertEquals(new HashSet<>(Arrays.asList("pancakes", "omelette")),
				names(index.search(Arrays.asList("egg", "flour"), Arrays.asList("butter"))));
		IndexReader reader = index.getReader();
		index.add(recipe("quiche", "4 eggs"));
		// Adding a recipe releases the reader taken before it, bringing its count to 0. The next
		// search sees the new quiche as a third egg hit.
		assertEquals(0, reader.getRefCount());
		assertEquals(3, index.search(Arrays.asList("egg"), null).size());
	}
	
	@Test
	public void readBackAndReopenReadOnly() throws IOException {
		assertEquals(3, index.size());
		// Iteration starts with the first recipe added, read back with its URL, name and parsed
		// ingredients.
		Recipe first = index.iterator().next();
		assertEquals("http://norvivia.com/recipe/pancakes/", first.getUrl());
		assertEquals("pancakes", first.getName());
		assertEquals("egg", first.getIngredients().get(0).getCode());
		assertEquals(2.0f, first.getIngredients().get(1).getQuantity().getValue(), 0);
		Iterator<Collection<String>> base = index.baseIngredientIterator();
		// The base ingredients of the first recipe are its descriptions in line order.
		assertEquals(Arrays.asList("large eggs", "flour"), new ArrayList<>(base.next()));
		IndexReader reader = index.getReader();
		index.save();
		index.close();
		assertEquals(0, reader.getRefCount());
		
		// Reopening read-only shows the saved recipes, with URLs in the order they were added.
		RecipeIndex readonly = new RecipeIndex(folder, true);
		assertEquals(Arrays.asList("http://norvivia.com/recipe/pancakes/", "http://norvivia.com/recipe/cookies/",
				"http://norvivia.com/recipe/omelette/"), readonly.getAllUrls());
		int count = 0;
		for(Recipe r : readonly)
			count++;
		assertEquals(3, count);
		assertEquals(Collections.singleton("cookies"), names(readonly.search(Arrays.asList("butter"), null)));
		readonly.close();
	}
	
	@Test(expected = UncheckedIOException.class)
	public void readOnlyWithoutIndexFails() throws IOException {
		// Opening an empty folder read-only fails, because there is no index to read.
		new RecipeIndex(tmp.newFolder("empty"), true);
	}
}
