package com.dalredex.lib.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ArrayAdapter for displaying static views.
 * 
 * Each static view is represented by a layout resource id.
 * All the layouts are inflated when the adapter is constructed.
 * Then the call to getView() returns the inflated view for the 
 * position (ignoring the convertView parameter) instead of calling inflate().
 */
public class StaticViewAdapter extends AbstractArrayAdapter<Integer> {
	
	/**
	 * Indexed by position. One view for each layout resource, built once in the constructor.
	 */
	private View[] views;
	private Context context;

	/**
	 * Construct a StaticViewAdapter from an Array of layout resource id's.
	 * @param layoutResources
	 */
	public StaticViewAdapter(Integer[] layoutResources, Context context) {
		super(layoutResources);
		this.context = context;
		buildAllViews(layoutResources);
	}
	
	public View getView(int position) {
		return views[position];
	}
	
	/**
	 * convertView is ignored. The same view instance is always returned for a position, so
	 * recycling never mixes layouts.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position);
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Every layout is inflated up front, in the same order as layoutResources. The array size
	 * matches the adapter's item count.
	 */
	private void buildAllViews(Integer[] layoutResources) {
		LayoutInflater inflater = LayoutInflater.from(context);
		int size = layoutResources.length;
		views = new View[size];
		
		for (int i = 0; i < size; i++) {
			views[i] = inflater.inflate(layoutResources[i], null, false);
		}
	}
	
}
