package com.dalredex.lib.list;

/**
 * A GenericOption subclass that represents an integer numeric value option.
 * 
 * Examples:
 * 
 * <p>The value type is 1 and the description is "1".</p>
 * To instantiate this scenario use the constructor with the int parameter.
 * <code>NumericOption numOne = new NumericOption(1)</code>
 * 
 * <p>The value type is 1 and the description is first because we want a human readable
 * description of the option.</p>
 * To instantiate this scenario use the constructor with int and String parameters.
 * <code>NumericOption numFirst = new NumericOption(1, "first")</code>
 */

public class NumericOption extends GenericOption<Integer> {

	/**
	 * The value defaults to 0 with a null display.
	 */
	public NumericOption() {
		this(0, null);
	}
	
	/**
	 * The display is the decimal text of the value, so 7 shows as "7".
	 */
	public NumericOption(int value) {
		this(value, Integer.toString(value));
	}
	
	public NumericOption(int value, String display) {
		super(value, display);
	}
	
}
