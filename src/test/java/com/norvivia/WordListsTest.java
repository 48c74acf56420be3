/*
 * Writes small ingredient, blacklist, unit and compound lists to a temporary folder before each
 * test, then checks lookups and what close writes back to the files.
 */
package com.norvivia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordListsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File ingr, black, units, comp;
	
	@Before
	public void writeLists() throws IOException {
		ingr = write("ingr", "egg", "flour");
		black = write("black", "eggplant");
		units = write("units", "cup", "ounce");
		comp = write("comp", "all-purpose");
	}
	
	private File write(String name, String... lines) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}
	
	private static List<String> read(File f) throws IOException {
		return Files.readAllLines(f.toPath());
	}
	
	@Test
	public void missingFileAndFindUnit() {
		// A compounds file that does not exist gives an empty list instead of failing.
		WordLists wl = new WordLists(ingr, black, units, new File(tmp.getRoot(), "none"));
		assertTrue(wl.compounds().isEmpty());
		// A plural finds its singular unit, and a word that is not a unit gives null.
		assertEquals("cup", wl.findUnit("cups"));
		assertNull(wl.findUnit("large"));
	}
	
	@Test
	public void addedIngredientIsWrittenSortedWithBackup() throws IOException {
		WordLists wl = new WordLists(ingr, black, units, comp);
		// The empty string and the existing "egg" are not added. Only "butter" is new, so close
		// rewrites the file sorted and keeps the old content in a "_bk" copy.
		wl.addToIngredients("");
		wl.addToIngredients("egg");
		wl.addToIngredients("butter");
		wl.close();
		assertEquals(Arrays.asList("butter", "egg", "flour"), read(ingr));
		assertEquals(Arrays.asList("egg", "flour"), read(new File(ingr.getPath() + "_bk")));
	}
	
	@Test
	public void blacklistDropsIngredientsAndCompounds() throws IOException {
		WordLists wl = new WordLists(ingr, black, units, comp);
		// Of these four, only "thyme" reaches the file; the existing ingredient "egg", "eggnog"
		// and "all-purposely" are not written.
		wl.addToBlacklist("egg");
		wl.addToBlacklist("eggnog");
		wl.addToBlacklist("all-purposely");
		wl.addToBlacklist("thyme");
		wl.close();
		assertEquals(Arrays.asList("eggplant", "thyme"), read(black));
		assertTrue(wl.isInBlacklist("thyme"));
	}
	
	@Test
	public void nothingRewrittenWithoutAdditions() throws IOException {
		WordLists wl = new WordLists(ingr, black, units, comp);
		// Neither call adds a new word, so close leaves both files alone and makes no backup.
		wl.addToIngredients("flour");
		wl.addToBlacklist("eggs");
		wl.close();
		assertFalse(new File(ingr.getPath() + "_bk").exists());
		assertFalse(new File(black.getPath() + "_bk").exists());
	}
}
