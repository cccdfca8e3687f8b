package com.dalredex.lib.model;

/**
 * A region of a billing country (a state, province or county): its code and display name.
 */
public class State {

	private String id;
	private String name;

	/**
	 * getId() gives the code, while list adapters show the name.
	 */
	public State(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The display name, as shown by list adapters.
	 */
	@Override
	public String toString() {
		return name;
	}

}
