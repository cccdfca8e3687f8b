package com.dalredex.lib.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A BaseAdapter over a list of items; subclasses supply getView().
 * 
 * @param <T> type of each entity contained within the array/list
 */
public abstract class AbstractArrayAdapter<T> extends BaseAdapter {
	
	/**
	 * Held as given, never copied; setItems() and clear() replace it rather than change it.
	 */
	private List<T> items;
	
	public AbstractArrayAdapter() {
		this(new ArrayList<T>());
	}
	
	public AbstractArrayAdapter(T[] items) {
		// Arrays.asList is a fixed-size view backed by the array: later writes to the array show
		// through, but observers are not notified.
		this(Arrays.asList(items));
	}
	
	public AbstractArrayAdapter(List<T> items) {
		this.items = items;
	}
	
	/**
	 * Replaces all items and notifies observers.
	 */
	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the adapter and notifies observers.
	 */
	public void clear() {
		// A new list rather than clearing the old one, so a list the caller passed in is never
		// emptied.
		setItems(new ArrayList<T>());
	}
	
	@Override
	public int getCount() {
		// items must be non-null; setItems(null) makes this throw.
		return items.size();
	}
	
	@Override
	public T getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
		return items.get(position);
	}
	
	/**
	 * The id is the position.
	 */
	@Override
	public long getItemId(int position) {
		// Ids follow positions, so they change whenever items move.
		return position;
	}
	
}
