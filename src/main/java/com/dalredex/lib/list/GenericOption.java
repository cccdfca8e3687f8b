package com.dalredex.lib.list;

/**
 * A value paired with the text shown for it, so a plain ArrayAdapter can list options by their
 * display text and hand back the value.
 * 
 * @param <T> type of the value
 */
public class GenericOption<T> {
	
	private T value;
	private String display;
	
	/**
	 * equals and hashCode are not overridden, so an option matches only itself in a list search.
	 */
	public GenericOption(T value, String display) {
		this.value = value;
		this.display = display;
	}
	
	public T getValue() {
		return value;
	}
	
	/**
	 * The display text, which is what an ArrayAdapter shows.
	 */
	@Override
	public String toString() {
		return display;
	}
	
}
