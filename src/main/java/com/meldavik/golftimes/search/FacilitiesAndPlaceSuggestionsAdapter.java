/*
 * Turns a search text into the rows of a location picker list. When the text is blank, the rows
 * are a current-location entry and then, if any history exists, a history header followed by the
 * saved facility and place entries. Otherwise the rows are a facilities header with up to three
 * facilities (all of them once expanded) and a places header with every place. search() cancels
 * any pending lookups and starts two background tasks, one per list. Each task's success replaces
 * its list and rebuilds the flat row list, which getCount, getItem and getView read.
 */
package com.meldavik.golftimes.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalredex.lib.app.BackgroundTask;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.LocationSuggestion;
import com.dalredex.lib.places.PlaceSuggestion;
import com.dalredex.lib.places.PlacesManager;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.model.LocationHistory;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesAndPlaceSuggestionsAdapter extends BaseAdapter {

	private static final String TAG = "FacilitiesPlaceAdapter";
	
	/**
	 * Number of facility rows shown before the header's button expands the section.
	 */
	private static final int FACILITIES_MAX_COLLAPSED = 3;
	/**
	 * Also passed to the engine as the lookup limit, so an expanded section shows at most this
	 * many facilities.
	 */
	private static final int FACILITIES_MAX_EXPANDED = 10;
	
	public enum ItemType {
		CURRENT_LOCATION, LOCATION_HISTORY_HEADER, FACILITIES_HEADER, PLACES_HEADER, FACILITY_ITEM, PLACE_ITEM
	}

	/**
	 * Pairs a row kind with its payload; header rows carry a null payload.
	 */
	public static class ItemContainer {
		private ItemType itemType;
		private Object item;

		public ItemContainer(ItemType itemType, Object item) {
			this.itemType = itemType;
			this.item = item;
		}

		public ItemType getItemType() {
			return itemType;
		}
		
		public Object getItem() {
			return item;
		}

	}
	
	private Context context;
	private LocationHistory locationHistory;
	private GolfEngine golfEngine;
	private PlacesManager placesManager;
	private LayoutInflater inflater;
	/**
	 * Flat row list, rebuilt from scratch on each change, whose indexes are the list positions.
	 */
	private List<ItemContainer> itemContainers = new ArrayList<ItemContainer>();
	private List<PlaceSuggestion> placeSuggestions = new ArrayList<PlaceSuggestion>();
	private List<FacilitySuggestion> facilitySuggestions = new ArrayList<FacilitySuggestion>();
	private boolean facilitiesExpanded;
	/**
	 * Starts true so the first build, in the constructor, shows the current location and history.
	 */
	private boolean defaultQuery = true;
	/**
	 * Held so the next search can cancel it; each callback sets the field back to null.
	 */
	private BackgroundTask<List<FacilitySuggestion>> facilitiesTask;
	private BackgroundTask<List<PlaceSuggestion>> placesTask;

	public FacilitiesAndPlaceSuggestionsAdapter(Context context, LocationHistory locationHistory, GolfEngine golfEngine) {
		this.context = context;
		this.locationHistory = locationHistory;
		this.golfEngine = golfEngine;
		inflater = LayoutInflater.from(context);
		placesManager = PlacesManager.getInstance();
		// Builds the first rows without notifying observers, since none are registered on a new
		// adapter.
		rebuildItemContainers(false);
	}
	
	@Override
	public int getCount() {
		return itemContainers.size();
	}

	@Override
	public Object getItem(int position) {
		return itemContainers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across rebuilds.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per enum value, so a recycled view always comes from a row of the same
		// kind and matches the layout chosen in getView.
		return ItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		ItemContainer itemContainer = (ItemContainer)getItem(position);
		return itemContainer.getItemType().ordinal();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemContainer itemContainer = (ItemContainer)getItem(position);
		View view;
		switch (itemContainer.getItemType()) {
		case CURRENT_LOCATION:
			view = getUsableView(convertView, R.layout.current_location_item);
			break;
		case LOCATION_HISTORY_HEADER:
			view = getUsableView(convertView, R.layout.location_history_list_header);
			break;
		case FACILITIES_HEADER:
			view = getUsableView(convertView, R.layout.facilities_list_header);
			Button facilitiesButton = (Button)view.findViewById(R.id.facilitiesExpander);
			int facilityCount = facilitySuggestions.size();
			// Example: with 7 facilities, collapsed, the button shows a label built from 7 and is
			// visible; with 3 or fewer, or once expanded, it turns INVISIBLE and keeps its space.
			if (!facilitiesExpanded && facilityCount > FACILITIES_MAX_COLLAPSED) {
				String facilitiesButtonTitle = context.getString(R.string.golfCoursesResultCount, facilityCount);
				facilitiesButton.setText(facilitiesButtonTitle);
				facilitiesButton.setVisibility(View.VISIBLE);
				// The listener is set again on every bind, so a recycled header row acts on this
				// adapter's current state.
				facilitiesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						facilitiesExpanded = true;
						// Rebuilding with facilitiesExpanded set replaces the header's rows with
						// the full facility list, and the header rebinds with its button hidden.
						rebuildItemContainers();
					}
				});
			} else {
				facilitiesButton.setVisibility(View.INVISIBLE);
			}
			break;
		case PLACES_HEADER:
			view = getUsableView(convertView, R.layout.places_list_header);
			break;
		case FACILITY_ITEM:
			// Facility and place rows share this layout, and its root is cast to TextView.
			view = getUsableView(convertView, R.layout.places_item);
			FacilitySuggestion facilitySuggestion = (FacilitySuggestion)itemContainer.getItem();
			((TextView) view).setText(facilitySuggestion.getDescription());
			break;
		case PLACE_ITEM:
			view = getUsableView(convertView, R.layout.places_item);
			PlaceSuggestion placeSuggestion = (PlaceSuggestion)itemContainer.getItem();
			((TextView) view).setText(placeSuggestion.getName());
			break;
		default:
			view = null;
			Log.e(TAG, "Unknown item type in getView: " + itemContainer.itemType);
		}
		return view;
	}

	public void search(String searchText) {
		if (placesTask != null) {
			placesTask.cancel();
		}
		if (facilitiesTask != null) {
			facilitiesTask.cancel();
		}
		// Null or whitespace-only text counts as the default query. For example, "  " trims to
		// length 0.
		defaultQuery = (searchText == null) || (searchText.trim().length() == 0);
		if (defaultQuery) {
			// Clearing the lists here stops old results from reappearing until a later non-blank
			// search returns.
			placeSuggestions.clear();
			facilitySuggestions.clear();
		} else {
			searchForPlaces(searchText);
			searchForFacilities(searchText);
		}
		// Every new search starts with the facilities section collapsed.
		facilitiesExpanded = false;
		rebuildItemContainers();
	}

	private View getUsableView(View convertView, int viewResourceId) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(viewResourceId, null, false);
		}
		return view;
	}

	private void rebuildItemContainers() {
		rebuildItemContainers(true);
	}

	private void rebuildItemContainers(boolean notifyDataSetChanged) {
		itemContainers.clear();
		if (defaultQuery) {
			// The current-location row is built again on each rebuild, with a literal name and a
			// null second argument.
			PlaceSuggestion currentLocationSuggestion = new PlaceSuggestion("Current Location", null, true);
			itemContainers.add(new ItemContainer(ItemType.CURRENT_LOCATION, currentLocationSuggestion));
			int locationHistoryItemCount = locationHistory.getItemCount();
			if (locationHistoryItemCount > 0) {
				itemContainers.add(new ItemContainer(ItemType.LOCATION_HISTORY_HEADER, null));
				for (LocationSuggestion locationSuggestion : locationHistory.getItems()) {
					// History entries that are neither facility nor place suggestions get no row.
					if (locationSuggestion instanceof FacilitySuggestion) {
						itemContainers.add(new ItemContainer(ItemType.FACILITY_ITEM, locationSuggestion));
					} else if (locationSuggestion instanceof PlaceSuggestion) {
						itemContainers.add(new ItemContainer(ItemType.PLACE_ITEM, locationSuggestion));
					}
				}
			}
		} else {
			int availableFacilityCount = facilitySuggestions.size();
			if (availableFacilityCount > 0) {
				itemContainers.add(new ItemContainer(ItemType.FACILITIES_HEADER, null));
				// Example: 7 facilities give 3 rows while collapsed and 7 rows once expanded.
				int visibleFacilityCount = facilitiesExpanded ? availableFacilityCount : Math.min(availableFacilityCount, FACILITIES_MAX_COLLAPSED);
				for (int i = 0; i < visibleFacilityCount; i++) {
					FacilitySuggestion facilitySuggestion = facilitySuggestions.get(i);
					itemContainers.add(new ItemContainer(ItemType.FACILITY_ITEM, facilitySuggestion));
				}
			}
			if (placeSuggestions.size() > 0) {
				itemContainers.add(new ItemContainer(ItemType.PLACES_HEADER, null));
				for (PlaceSuggestion placeSuggestion : placeSuggestions) {
					itemContainers.add(new ItemContainer(ItemType.PLACE_ITEM, placeSuggestion));
				}
			}
		}
		if (notifyDataSetChanged) {
			notifyDataSetChanged();
		}
	}

	private void searchForPlaces(final String searchText) {
		// The two lookups finish independently, so the list can rebuild twice per search, once for
		// each set of results.
		placesTask = new BackgroundTask<List<PlaceSuggestion>>() {
			@Override
			public List<PlaceSuggestion> runBackgroundTask() throws Exception {
				return placesManager.listSuggestions(searchText);
			}

			@Override
			public void onSuccess(List<PlaceSuggestion> result) {
				placeSuggestions.clear();
				// A null places result empties the section instead of failing.
				if (result != null) {
					placeSuggestions.addAll(result);
				}
				rebuildItemContainers();
				placesTask = null;
			}

			@Override
			public void onError(Exception e) {
				// On error the previous place suggestions stay in the list, because a non-blank
				// search does not clear them first.
				Log.w(TAG, "Error querying for course names", e);
				placesTask = null;
			}

			@Override
			public void onCancel() {
				placesTask = null;
			}
		};
		placesTask.execute();
	}

	private void searchForFacilities(final String searchText) {
		facilitiesTask = new BackgroundTask<List<FacilitySuggestion>>() {
			@Override
			public List<FacilitySuggestion> runBackgroundTask() throws Exception {
				return golfEngine.findFacilitySuggestions(searchText, FACILITIES_MAX_EXPANDED);
			}

			@Override
			public void onSuccess(List<FacilitySuggestion> result) {
				facilitySuggestions.clear();
				facilitySuggestions.addAll(result);
				rebuildItemContainers();
				facilitiesTask = null;
			}

			@Override
			public void onError(Exception e) {
				Log.w(TAG, "Error querying for facility names", e);
				facilitiesTask = null;
			}

			@Override
			public void onCancel() {
				facilitiesTask = null;
			}
		};
		facilitiesTask.execute();
	}

}
