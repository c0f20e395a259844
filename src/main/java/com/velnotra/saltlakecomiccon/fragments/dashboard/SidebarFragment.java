/*
 * Shows the user's saved schedule and favorites, and a search mode that matches typed text against
 * schedule item titles, guest names and exhibit names held in DataStore. Each text change refills
 * three result lists kept in fields, and setupSearchResults turns them into rows for three
 * adapters. Three tab buttons choose which result list is visible, and the clear button returns to
 * the saved lists. Row clicks map the list position back to a model object and open its detail
 * activity. Other buttons log out or reload the event's data.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.CompactScheduleItemRow;
import com.velnotra.saltlakecomiccon.listrows.text.GuestStripeTextRow;
import com.kr4.kr4lib.listrows.TitleRow;
import com.velnotra.saltlakecomiccon.listrows.text.VendorStripeTextRow;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are bound in onCreateView, but the saved-list rows are built in onResume through setup(),
 * so both adapters are empty until the fragment first resumes.
 */
public class SidebarFragment extends Fragment {

	View rootView;
	private ListView myScheduleList;
	private ListView myFavoritesList;
	private ListView scheduleResultsList;
	private ListView guestResultsList;
	private ListView exhibitResultsList;

	LinearLayout searchOptions;
	Button search_1;
	Button search_2;
	Button search_3;
	/**
	 * Set to 1, 2 or 3 by the tab buttons for schedule, guest and exhibit results; 1 matches the
	 * schedule result list that a tap on the search box shows.
	 */
	int search_mode = 1;
	
	private ListRowAdapter myScheduleListAdapter;
	private ListRowAdapter myFavoritesListAdapter;
	private ListRowAdapter scheduleResultsListAdapter;
	private ListRowAdapter guestResultsListAdapter;
	private ListRowAdapter exhibitResultsListAdapter;

	private Button reloadData;
	private Button clearButton;
	TextView myScheduleLabel;
	TextView myFavoritesLabel;
	public TextView searchBox;
	/**
	 * Filled by the text watcher and read by setupSearchResults and the guest and exhibit click
	 * handlers; index n in each list is row n in its adapter.
	 */
	ArrayList<ScheduleItem> scheduleResults;
	ArrayList<Guest> guestResult;
	ArrayList<Exhibit> exhibitResult;


	SharedPreferences prefs;
	MainApplication mainApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sidebar, container, false);
		myScheduleList = (ListView) rootView.findViewById(R.id.myScheduleList);
		myFavoritesList = (ListView) rootView.findViewById(R.id.myFavoritesList);
		searchOptions = (LinearLayout) rootView.findViewById(R.id.searchOptions);
		search_1 = (Button) rootView.findViewById(R.id.search_1);
		search_2 = (Button) rootView.findViewById(R.id.search_2);
		search_3 = (Button) rootView.findViewById(R.id.search_3);
		reloadData = (Button) rootView.findViewById(R.id.reloadData);
		scheduleResultsList = (ListView) rootView.findViewById(R.id.mySearchResults);
		guestResultsList = (ListView) rootView.findViewById(R.id.guestSearchResults);
		exhibitResultsList = (ListView) rootView.findViewById(R.id.vendorSearchResults);
		clearButton = (Button) rootView.findViewById(R.id.clearButton);		
		myScheduleLabel = (TextView) rootView.findViewById(R.id.myScheduleLabel);
		myFavoritesLabel = (TextView) rootView.findViewById(R.id.myFavoritesLabel);
		searchBox = (TextView) rootView.findViewById(R.id.searchBox);

		scheduleResults = new ArrayList<>();
		guestResult = new ArrayList<>();
		exhibitResult = new ArrayList<>();

		// The "selected_event" key in these preferences is removed on logout.
		prefs = getActivity().getSharedPreferences("com.growtix.gather",
				Context.MODE_PRIVATE);
		mainApplication = (MainApplication) getActivity().getApplication();

		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden first; reset() then returns to the saved-list layout.
				InputMethodManager inputMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				scheduleResults.clear();
				guestResult.clear();
				exhibitResult.clear();
				// reset() sets the text to "", which fires afterTextChanged with empty text, and
				// that call empties all three result adapters.
				reset();
			}
		});

		search_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				search_mode = 1;
				// resetButtons greys all three tabs and hides all three result lists, so only the
				// tab picked here ends up highlighted and visible.
				resetButtons();
				search_1.setBackgroundColor(Color.parseColor("#333333"));
				scheduleResultsList.setVisibility(View.VISIBLE);
			}
		});
		search_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				search_mode = 2;
				resetButtons();
				search_2.setBackgroundColor(Color.parseColor("#333333"));
				guestResultsList.setVisibility(View.VISIBLE);
			}
		});
		search_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				search_mode = 3;
				resetButtons();
				search_3.setBackgroundColor(Color.parseColor("#333333"));
				exhibitResultsList.setVisibility(View.VISIBLE);
			}
		});

		myFavoritesListAdapter = new ListRowAdapter(getActivity());
		myFavoritesList.setAdapter(myFavoritesListAdapter);
		myFavoritesList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				favoriteClicked(position);
			}
		});

		myScheduleListAdapter = new ListRowAdapter(getActivity());
		myScheduleList.setAdapter(myScheduleListAdapter);
		myScheduleList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				scheduleItemClicked(position);
			}
		});

		scheduleResultsListAdapter = new ListRowAdapter(getActivity());
		scheduleResultsList.setAdapter(scheduleResultsListAdapter);
		scheduleResultsList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				scheduleSearchItemClicked(position);
			}
		});

		guestResultsListAdapter = new ListRowAdapter(getActivity());
		guestResultsList.setAdapter(guestResultsListAdapter);
		guestResultsList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				guestSearchItemClicked(position);
			}
		});
		exhibitResultsListAdapter = new ListRowAdapter(getActivity());
		exhibitResultsList.setAdapter(exhibitResultsListAdapter);
		exhibitResultsList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				exhibitSearchItemClicked(position);
			}
		});

		// A tap switches to the search layout before any text is typed, showing the schedule
		// results list and the tab buttons.
		rootView.findViewById(R.id.searchBox).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				myScheduleLabel.setVisibility(View.GONE);
				myFavoritesLabel.setVisibility(View.GONE);

				scheduleResultsList.setVisibility(View.VISIBLE);

				myScheduleList.setVisibility(View.GONE);
				myFavoritesList.setVisibility(View.GONE);
				reloadData.setVisibility(View.GONE);
				searchOptions.setVisibility(View.VISIBLE);
			}
		});

		// Only afterTextChanged does work; the full search runs again on every keystroke.
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Results are cleared before matching, so each pass reflects only the current
				// text.
				scheduleResults.clear();
				guestResult.clear();
				exhibitResult.clear();

				// Empty or whitespace-only text just empties the result adapters; the layout stays
				// in search mode until clear is pressed.
				if(searchBox.getText().toString().trim().length() == 0) {
					setupSearchResults(getActivity());
				}
				else {
					// searchOptions being GONE means the saved-list layout is showing, for example
					// when text changes without a tap, so search mode is switched on here.
					if(searchOptions.getVisibility() == View.GONE) {
						myScheduleLabel.setVisibility(View.GONE);
						myFavoritesLabel.setVisibility(View.GONE);

						scheduleResultsList.setVisibility(View.VISIBLE);

						myScheduleList.setVisibility(View.GONE);
						myFavoritesList.setVisibility(View.GONE);
						reloadData.setVisibility(View.GONE);
						searchOptions.setVisibility(View.VISIBLE);
					}


					List<ScheduleDay> schedule = DataStore.getInstance(getActivity()).getFullSchedule();
					if(schedule != null && schedule.size() > 0) {
						if(schedule != null && schedule.size() > 0) {
							for (ScheduleDay day: schedule) {
								List<ScheduleItem> items = day.getItems();
								for(ScheduleItem item: items) {
									// Case-insensitive substring match on the untrimmed text:
									// "pan" matches "Panel A", but " pan" with a leading space
									// does not match "Panel A".
									if(item.getTitle().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
										scheduleResults.add(item);
									}
								}
							}
						}
					}

					// Guests and exhibits are matched on getName(), the same value later shown in
					// their result rows.
					List<Guest> guests = DataStore.getInstance(getActivity()).getGuests();
					if(guests != null && guests.size() > 0) {
						if(guests != null && guests.size() > 0) {
							for (Guest guestItem: guests) {
								if(guestItem.getName().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
									guestResult.add(guestItem);
								}
							}
						}
					}

					List<Exhibit> exhibits = DataStore.getInstance(getActivity()).getExhibits();
					if(exhibits != null && exhibits.size() > 0) {
						if(exhibits != null && exhibits.size() > 0) {
							for (Exhibit exhibitItem: exhibits) {
								if(exhibitItem.getName().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
									exhibitResult.add(exhibitItem);
								}
							}
						}
					}

					setupSearchResults(getActivity());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		Button unload = (Button) rootView.findViewById(R.id.unload_button);
		// Only the label changes when there is no user id; the click handler below is the same
		// either way.
		if(MainApplication.getInstance().user_id == null) unload.setText("LOGIN");
		rootView.findViewById(R.id.unload_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// When a map image exists, DataStore is cleaned up and the image is recycled, then
				// the field is set to null so no later code reaches the recycled image.
				if(DataStore.getInstance(getActivity()).mapImage != null) {
					DataStore.getInstance(getActivity()).cleanup();
					DataStore.getInstance(getActivity()).mapImage.recycle();
					DataStore.getInstance(getActivity()).mapImage = null;
				}

				// Clears the stored event choice and the user data, then logs out of the Facebook
				// SDK session. The shared application object gets its flags set before the hosting
				// activity finishes.
				prefs.edit().remove("selected_event").apply();
				UserStore.getInstance(getActivity()).resetUserData(getActivity());
				UserStore.clearPreviousUserID(getContext());
				mainApplication.user = null;
				mainApplication.guest = false;
				mainApplication.pending_logout = true;
				LoginManager.getInstance().logOut();
				getActivity().finish();
			}
		});
		rootView.findViewById(R.id.reloadData).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Style and show data are reset before LoadShowData starts with the current event
				// id from DataStore.
				EventStyleStore.getInstance(getActivity()).resetStyleData(getActivity());
				DataStore.getInstance(getActivity()).clear();
				startActivity(LoadShowData.intent(getActivity(), DataStore.getInstance(getActivity()).currentEventID));
			}
		});

		return rootView;
	}

	/**
	 * Resets all three tabs to the unselected colour and hides every result list; callers then
	 * show the one they want.
	 */
	public void resetButtons() {
		search_1.setBackgroundColor(Color.parseColor("#222222"));
		search_2.setBackgroundColor(Color.parseColor("#222222"));
		search_3.setBackgroundColor(Color.parseColor("#222222"));
		scheduleResultsList.setVisibility(View.GONE);
		guestResultsList.setVisibility(View.GONE);
		exhibitResultsList.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		setup();
	}

	/**
	 * Restores the saved-list layout. Setting the text to "" also empties the result adapters
	 * through the text watcher.
	 */
	public void reset() {
		searchBox.setText("");
		
		myScheduleLabel.setVisibility(View.VISIBLE);
		myFavoritesLabel.setVisibility(View.VISIBLE);
		reloadData.setVisibility(View.VISIBLE);
		scheduleResultsList.setVisibility(View.GONE);
		guestResultsList.setVisibility(View.GONE);
		exhibitResultsList.setVisibility(View.GONE);
		myScheduleList.setVisibility(View.VISIBLE);
		myFavoritesList.setVisibility(View.VISIBLE);
		searchOptions.setVisibility(View.GONE);
	}

	public void setup() {
		setupMyScheduleList(getActivity());
		setupMyFavoritesList(getActivity());
	}

	/**
	 * The row order built here, an optional guests title and guest rows followed by an optional
	 * vendors title and vendor rows, is the layout that favoriteClicked relies on to turn a
	 * position back into an index.
	 */
	private void setupMyFavoritesList(Activity activity) {
		boolean wasSet = false;
		List<ListRow> rowData = new ArrayList<>();

		List<Guest> guests = DataStore.getInstance(activity).getMyGuests();
		List<Exhibit> exhibits = DataStore.getInstance(activity).getMyExhibits();

		if(guests != null && guests.size() > 0) {
			wasSet = true;
			rowData.add(new TitleRow("Favorite Guests"));
			for(Guest guest : guests) {
				// Favorites show first and last name, while search results show getName().
				rowData.add(new GuestStripeTextRow(guest.getFirstName() + " " + guest.getLastName()));
			}
		}

		if(exhibits != null && exhibits.size() > 0) {
			wasSet = true;
			rowData.add(new TitleRow("Favorite Vendors"));
			for (Exhibit exhibit : exhibits) {
				rowData.add(new VendorStripeTextRow(exhibit.getName()));
			}
		}

		// When there are no favorites, the list holds one title row, which does nothing when
		// clicked because favoriteClicked only handles stripe rows.
		if(!wasSet) {
			rowData.add(new TitleRow("No Favorited Items"));
		}

		myFavoritesListAdapter.setRows(rowData);
	}

	/**
	 * Builds one row per result with no title or placeholder rows, so an empty result list gives
	 * an empty adapter and positions map directly onto the result lists.
	 */
	private void setupSearchResults(Activity activity) {
		List<ListRow> scheduleRowData = new ArrayList<>();

		if(scheduleResults != null) {
			if(scheduleResults != null && scheduleResults.size() > 0) {
				for(ScheduleItem scheduleItem: scheduleResults) {
					scheduleRowData.add(new CompactScheduleItemRow(scheduleItem));
				}
			}
		}
		scheduleResultsListAdapter.setRows(scheduleRowData);

		List<ListRow> guestRowData = new ArrayList<>();

		if(guestResult != null) {
			if(guestResult != null && guestResult.size() > 0) {
				for(Guest item: guestResult) {
					guestRowData.add(new GuestStripeTextRow(item.getName()));
				}
			}
		}

		guestResultsListAdapter.setRows(guestRowData);

		List<ListRow> exhibitRowData = new ArrayList<>();

		if(exhibitResult != null) {
			if(exhibitResult != null && exhibitResult.size() > 0) {
				for(Exhibit item: exhibitResult) {
					exhibitRowData.add(new VendorStripeTextRow(item.getName()));
				}
			}
		}

		exhibitResultsListAdapter.setRows(exhibitRowData);
	}

	/**
	 * Adds a date title row before each day's items. Days with null or empty item lists are
	 * skipped entirely, and a single placeholder title row is shown when no day has items.
	 */
	private void setupMyScheduleList(Activity activity) {
		boolean wasSet = false;
		List<ListRow> rowData = new ArrayList<>();

		// Reads getMySchedule() through getActivity() rather than the activity parameter.
		List<ScheduleDay> schedule = DataStore.getInstance(getActivity()).getMySchedule();

		if(schedule != null && schedule.size() > 0) {

			for(ScheduleDay day: schedule) {

				List<ScheduleItem> items = day.getItems();
				if(items == null || items.size() <= 0) continue;

				wasSet = true;
				rowData.add(new TitleRow(day.getDateAsString()));

				for(ScheduleItem item: items) {
					rowData.add(new CompactScheduleItemRow(item));
				}
			}
		}

		if(!wasSet) {
			rowData.add(new TitleRow("No Items In Your Schedule"));
		}

		myScheduleListAdapter.setRows(rowData);
	}

	/**
	 * Title rows in the saved schedule are ignored; only CompactScheduleItemRow carries an item,
	 * and its id is passed to the detail screen.
	 */
	private void scheduleItemClicked(int index) {
		List<ListRow> rowData = myScheduleListAdapter.getRows();
		ListRow row = rowData.get(index);

		if(row instanceof CompactScheduleItemRow) {
			ScheduleItem item = ((CompactScheduleItemRow)row).getItem();
			Intent i = new Intent(getActivity(), ScheduleItemDetailActivity.class);
			i.putExtra("scheduleItemID", item.getID());
			startActivity(i);
		}
	}
	/**
	 * The instanceof check matches the one in scheduleItemClicked, though the schedule results
	 * list holds only CompactScheduleItemRow rows.
	 */
	private void scheduleSearchItemClicked(int index) {
		List<ListRow> rowData = scheduleResultsListAdapter.getRows();
		ListRow row = rowData.get(index);

		if(row instanceof CompactScheduleItemRow) {
			ScheduleItem item = ((CompactScheduleItemRow)row).getItem();
			Intent i = new Intent(getActivity(), ScheduleItemDetailActivity.class);
			i.putExtra("scheduleItemID", item.getID());
			startActivity(i);
		}
	}
	/**
	 * No row-type check is needed because the guest results adapter has exactly one row per entry
	 * in guestResult.
	 */
	private void guestSearchItemClicked(int index) {
		Guest guest = guestResult.get(index);

		Intent guestIntent = new Intent(getActivity(), GuestDetailActivity.class);
		guestIntent.putExtra("guestID", guest.getId());
		startActivity(guestIntent);
	}
	private void exhibitSearchItemClicked(int index) {
		Exhibit exhibit = exhibitResult.get(index);

		Intent exhibitIntent = new Intent(getActivity(), ExhibitDetailActivity.class);
		// The whole Exhibit is passed as an object extra, so this only compiles while Exhibit is
		// Serializable or Parcelable.
		exhibitIntent.putExtra("exhibit", exhibit);
		startActivity(exhibitIntent);
	}


	/**
	 * Turns a favorites position back into an index in the lists from getMyGuests and
	 * getMyExhibits. This works only while those lists have the same size and order as when
	 * setupMyFavoritesList built the rows.
	 */
	private void favoriteClicked(int index) {
		List<Guest> guests = DataStore.getInstance(getActivity()).getMyGuests();
		List<Exhibit> exhibits = DataStore.getInstance(getActivity()).getMyExhibits();

		List<ListRow> rowData = myFavoritesListAdapter.getRows();
		ListRow row = rowData.get(index);

		if(row instanceof GuestStripeTextRow) {
			// The guests title is row 0, so position 1 is guest 0, position 2 is guest 1, and so
			// on.
			Guest guest = guests.get(index - 1);

			Intent guestIntent = new Intent(getActivity(), GuestDetailActivity.class);
			guestIntent.putExtra("guestID", guest.getId());
			startActivity(guestIntent);

		} else if(row instanceof VendorStripeTextRow) {
			int indexStart = 0;

			// Skip the vendors title row and, if present, the guests title row and guest rows
			indexStart = index - 1 - (guests != null && guests.size() > 0 ? 1 + guests.size() : 0);

			Exhibit exhibit = exhibits.get(indexStart);

			Intent exhibitIntent = new Intent(getActivity(), ExhibitDetailActivity.class);
			exhibitIntent.putExtra("exhibit", exhibit);
			startActivity(exhibitIntent);
		}
	}
}
