/*
 * Loads key-value settings from config.properties once, on the first call to get(), then serves
 * each setting through an accessor that returns the raw string.
 */
package com.norvivia;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads configuration.
 * The configuration is set on the file "config.properties".
 */
public class Configuration {
	/**
	 * Volatile so a thread that sees a non-null reference in the unsynchronized check also sees
	 * the fully loaded properties.
	 */
	private static volatile Configuration inst = null;
	private Properties prop;
	
	public static Configuration get() {
		if(inst == null) {
			synchronized (Configuration.class) {
				if(inst == null)
					inst = new Configuration();
			}
		}
		return inst;
	}
	
	private Configuration() {
		prop = new Properties();
		try {
			// The relative path resolves against the process working directory. A missing or
			// unreadable file makes get() throw, and inst stays null so the next call tries again.
			FileReader r = new FileReader(new File("config.properties"));
			prop.load(r);
			r.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String index() {return prop.getProperty("index");}
	public String wordsIngredients() {return prop.getProperty("words.ingredients");}
	public String wordsNoIngredients() {return prop.getProperty("words.no_ingredients");}
	public String wordsUnits() {return prop.getProperty("words.units");}
	public String wordsCompounds() {return prop.getProperty("words.compounds");}
	public String apiCode() {return prop.getProperty("api.code");}
}
