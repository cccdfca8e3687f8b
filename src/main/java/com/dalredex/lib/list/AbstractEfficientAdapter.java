package com.dalredex.lib.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple ArrayAdapter that supports the holder pattern for efficiency and allows
 * the displayed view to be specified by a layout resource id.
 * 
 * @param <T> type of each entity contained within the array/list
 */
public abstract class AbstractEfficientAdapter<T> extends AbstractArrayAdapter<T> {
	
	/**
	 * Kept so that subclasses can reach it through getContext().
	 */
	private Context context;
	private int viewResourceId;
	private LayoutInflater inflater;
	
	public AbstractEfficientAdapter(Context context, int viewResourceId) {
		super();
		this.context = context;
		this.viewResourceId = viewResourceId;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * A recycled convertView skips inflation and prepareView(). Only views built here ever get
	 * their holder set up, and bindData() runs on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Inflated with no parent, so the list attaches the view itself.
			convertView = inflater.inflate(viewResourceId, null, false);
			prepareView(convertView);
		}

		bindData(convertView, getItem(position));
		return convertView;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * The view has just been inflated and can be saved in the holder at this point if desired.
	 * @param view
	 */
	public abstract void prepareView(View view);
	
	/**
	 * Binds the data in item to the inflated view.
	 * @param view
	 * @param item
	 */
	public abstract void bindData(View view, T item);
	
}
