/*
 * Mutable, serializable holder for one recipe, whose URL is fixed at construction while parsers
 * fill every other field through the setters.
 */
package com.norvivia;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a recipe: its data and its ingredients. Times are in minutes.
 */
public class Recipe implements Serializable {
	private String url;
	private String name;
	private int servings;
	private int cookTime;
	private int preparationTime;
	private int totalTime;
	private float stars;
	private List<Ingredient> ingredients;
	private List<String> steps;
	
	/**
	 * Only the URL is set here; until a parser runs, name, ingredients and steps are null and the
	 * numbers are zero.
	 */
	public Recipe(String url) {
		this.url = url;
	}
	
	public String getUrl() {return url;}
	public String getName() {return name;}
	public int getServings() {return servings;}
	public int getCookTime() {return cookTime;}
	public int getPreparationTime() {return preparationTime;}
	public int getTotalTime() {return totalTime;}
	public float getStars() {return stars;}
	public List<Ingredient> getIngredients() {return ingredients;}
	public List<String> getSteps() {return steps;}
	
	public void setName(String name) {this.name = name;}
	public void setServings(int servings) {this.servings = servings;}
	public void setCookTime(int cookTime) {this.cookTime = cookTime;}
	public void setPreparationTime(int preparationTime) {this.preparationTime = preparationTime;}
	public void setTotalTime(int totalTime) {this.totalTime = totalTime;}
	public void setStars(float stars) {this.stars = stars;}
	/**
	 * The list is stored as given, so later changes by the caller show through getIngredients.
	 */
	public void setIngredients(List<Ingredient> ingredients) {this.ingredients = ingredients;}
	public void setSteps(List<String> steps) {this.steps = steps;}
}
