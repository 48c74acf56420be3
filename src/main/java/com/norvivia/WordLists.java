package com.norvivia;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

/**
 * Hold lists of words used to classify and parse ingredients, units, etc.
 * The lists can be accessed and customized with the methods
 * 
 * Adds of words are also persisted on close.
 */
public class WordLists implements Closeable {
	private Set<String> units;
	private Set<String> ingr;
	private Set<String> comp;
	private Set<String> black;
	/**
	 * Use to hold new blacklist entries until it is closed.
	 */
	private Set<String> newBlack = null;
	// Files from which the sets were loaded.
	private File ingrFile, blackFile;
	
	private boolean newIngr = false;
	
	public WordLists() {
		this(new File(Configuration.get().wordsIngredients()),
				new File(Configuration.get().wordsNoIngredients()),
				new File(Configuration.get().wordsUnits()),
				new File(Configuration.get().wordsCompounds()));
	}
	
	public WordLists(File ingrFile, File blackFile, File unitFile, File compFile) {
		this.ingrFile = ingrFile;
		this.blackFile = blackFile;
		// A missing file yields an empty set, not an error.
		units = fileToSet(unitFile);
		comp = fileToSet(compFile);
		ingr = fileToSet(ingrFile);
		black = fileToSet(blackFile);
	}
	
	/////////////// Units ///////////////
	public Set<String> units() {return units;}
	/**
	 * Finds if a given word starts with a unit.
	 * @return The word for the unit, or null if it is not a known unit.
	 */
	public String findUnit(String word) {
		// When several units are prefixes of the word, which one is returned depends on set
		// iteration order.
		return find(units, word);
	}
	
	
	/////////////// Ingredients ///////////////
	public Set<String> ingredients() {return ingr;}
	/**
	 * Adds an ingredient to the list.
	 * 
	 * This change is only persisted upon closing the object.
	 */
	public void addToIngredients(String word) {
		// Empty and duplicate words are ignored. Only a real addition marks the ingredient file
		// for rewriting.
		if(word.isEmpty() || ingr.contains(word))
			return;
		newIngr |= ingr.add(word);
	}
	
	/////////////// Compounds ///////////////
	public Set<String> compounds() {return comp;}
	public boolean isCompound(String word) {return comp.contains(word);}
	
	
	/////////////// Blacklist ///////////////
	public Set<String> blacklist() {return black;}
	public boolean isInBlacklist(String word) {return black.contains(word);}
	/**
	 * Adds a word to the blacklist.
	 * 
	 * This change is only persisted upon closing the object.
	 */
	public void addToBlacklist(String word) {
		if(word.isEmpty() || black.contains(word))
			return;
		// Additions are held apart so close() can filter them first. isInBlacklist does not see
		// them before then.
		if(newBlack == null)
			newBlack = new HashSet<>();
		newBlack.add(word);
	}
	
	private static Set<String> fileToSet(File file) {
		HashSet<String> set = new HashSet<>();
		// A missing file gives an empty set, and blank lines are skipped.
		if(!file.exists())
			return set;
		
		Scanner s;
		try {
			s = new Scanner(file);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		while(s.hasNextLine()) {
			String line = s.nextLine();
			if(!line.isEmpty())
				set.add(line);
		}
		
		s.close();
		return set;
	}
	
	private static void setToFile(Set<String> set, File file) throws IOException {
		// The old file is copied to "<path>_bk", replacing any earlier backup.
		if(file.exists()) { // Backup old file.
			Files.copy(file.toPath(), new File(file.getAbsolutePath()+"_bk").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		
		PrintWriter w = new PrintWriter(file);
		
		// Words are written sorted, one per line.
		for(String word : new TreeSet<>(set))
			w.println(word);

		w.close();
	}
	
	private static String find(Set<String> set, String word) {
		for(String w : set) {
			if(word.startsWith(w))
				return w;
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		// The ingredient file is rewritten only when something was added.
		if(newIngr)
			setToFile(ingr, ingrFile);
		// Candidates equal to, or starting with, a compound or an ingredient are dropped. The
		// blacklist file is rewritten only if any candidates remain.
		if(newBlack != null) {
			// Remove words that already exist from newBlack.
			newBlack.removeAll(ingr);
			newBlack.removeAll(comp);
			
			Iterator<String> it = newBlack.iterator();
			
			blacklistLoop:
			while(it.hasNext()) {
				String bw = it.next();
				// If word starts with a compound, ignore it.
				for(String c : comp) {
					if(bw.startsWith(c)) {
						it.remove();
						continue blacklistLoop;
					}
				}
				// If word starts with an ingredient, ignore it.
				for(String ing : ingr) {
					if(bw.startsWith(ing)) {
						it.remove();
						continue blacklistLoop;
					}
				}
			}
			
			if(!newBlack.isEmpty()) {
				black.addAll(newBlack);
				setToFile(black, blackFile);
			}
		}
	}
}
