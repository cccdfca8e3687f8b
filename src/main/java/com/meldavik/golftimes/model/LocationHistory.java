package com.meldavik.golftimes.model;

import android.content.Context;
import android.util.Log;

import com.dalredex.lib.model.LocationSuggestion;
import com.dalredex.lib.util.StreamUtil;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class holds a list of recently used location selections.
 */
public class LocationHistory {

  private static final String TAG = "LocationHistory";
  private static final String STORAGE_FILE_NAME = "LocationHistory.dat";
  /**
   * Oldest entries beyond three are dropped on each add.
   */
  private static final int MAX_ITEM_COUNT = 3;

  private Context context;
  /**
   * Newest first; order is the display order and is what gets persisted.
   */
  private List<LocationSuggestion> items = new ArrayList<LocationSuggestion>();


  /**
   * Constructor: Load any existing location history.
   */
  public LocationHistory(Context context) {
    this.context = context;
    // A missing file means an empty history, not an error.
    if (context.getFileStreamPath(STORAGE_FILE_NAME).exists()) {
      load();
    }
  }

  /**
   * Returns a count of items in the history.
   */
  public int getItemCount() {
    return items.size();
  }

  /**
   * Returns an unmodifiable list of items in the history.
   * <p>
   * Note that the list is not thread-safe.
   * Modifications may be attempted while calling code is iterating the list.
   */
  public List<LocationSuggestion> getItems() {
    // A read-only view, not a copy; later adds show through and can break an iteration in
    // progress.
    return Collections.unmodifiableList(items);
  }

  public LocationSuggestion getItemAtIndex(int index) {
    return items.get(index);
  }

  /**
   * Adds a new item to the history.
   * <p>
   * If a duplicate item exists in the history, it is removed and this
   * new item becomes the 1st in the list.
   * If this would create a list that exceeds the maximum size, the last item is removed.
   */
  public void addItem(LocationSuggestion item) {
    // Relies on LocationSuggestion.equals to find the duplicate.
    items.remove(item); // This will remove any duplicate
    // Trims to MAX_ITEM_COUNT - 1 before insert: with 3 items, index 3 removes the last, leaving
    // 2, then the add makes 3.
    for (int index = getItemCount(); index >= MAX_ITEM_COUNT; index--) {
      items.remove(index - 1);
    }
    items.add(0, item);
    // Every change writes the whole list at once.
    store();
  }


  public void clear() {
    items.clear();
    store();
  }




  //
  // Private methods

  private void load() {
    InputStream fileStream = null;
    ObjectInputStream stream = null;
    try {
      try {
        // A corrupt or incompatible file is logged and ignored, leaving the history empty.
        fileStream = context.openFileInput(STORAGE_FILE_NAME);
        stream = new ObjectInputStream(fileStream);
        @SuppressWarnings("unchecked")
        ArrayList<LocationSuggestion> storedItems = (ArrayList<LocationSuggestion>) stream.readObject();
        // Appends rather than replaces; only called from the constructor, when items is still
        // empty.
        if (storedItems != null) {
          items.addAll(storedItems);
        }
      } catch (Exception e) {
        Log.e(TAG, "Failed to load location history", e);
      }
    } finally {
      // Runs even when the open itself failed, so close must accept null.
      StreamUtil.close(stream);
      StreamUtil.close(fileStream);
    }
  }


  private void store() {
    ObjectOutputStream stream = null;
    try {
      try {
        // Overwrites the previous file in full; a failed write is only logged, and the in-memory
        // list still holds the change.
        stream = new ObjectOutputStream(context.openFileOutput(STORAGE_FILE_NAME, Context.MODE_PRIVATE));
        stream.writeObject(items);
        stream.flush();
      } catch (Exception e) {
        Log.e(TAG, "Failed to store location history", e);
      }
    } finally {
      StreamUtil.close(stream);
    }
  }

}
