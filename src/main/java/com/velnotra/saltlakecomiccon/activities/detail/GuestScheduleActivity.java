/*
 * Lists the schedule items of the guest found by the "guestID" extra, and finishes before any
 * layout is set if no guest is found. One ScheduleItemRow is built per item, with this activity as
 * the click listener of each row. onClick reads the item from the clicked view's tag and either
 * changes My Schedule or opens the map. A tap on a row opens the item's detail screen. onResume
 * redraws the rows to show changes made elsewhere.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule items of one guest (extra guestID). Each row adds/removes its item and shows it
 * on the map; a tap opens the item.
 */
public class GuestScheduleActivity extends DetailViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Guest guest;
    /**
     * Stays null when onCreate finishes early, which is why onResume checks it.
     */
    private ListRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String guestID = getIntent().getStringExtra("guestID");
        guest = DataStore.getInstance(this).findGuestByID(guestID);

        // Nothing below runs without a guest: no layout, no rows, no header.
        if (guest == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_guest_schedule);

        ((TextView) findViewById(R.id.guestScheduleName)).setText(guest.getFirstName() + " " + guest.getLastName());

        List<ListRow> rows = new ArrayList<>();
        for (ScheduleItem item : DataStore.getInstance(this).getGuestScheduleItems(guest)) {
            ScheduleItemRow row = new ScheduleItemRow(item);
            // The clicked view's tag must hold the ScheduleItem, because onClick casts it.
            row.setClickListener(this);
            rows.add(row);
        }

        adapter = new ListRowAdapter(this);
        adapter.setRows(rows);

        ListView listView = (ListView) findViewById(R.id.guestScheduleList);
        // Shown in place of the list when the guest has no schedule items.
        listView.setEmptyView(findViewById(R.id.guestScheduleEmpty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        setupHeader("SCHEDULES");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The item may have been added or removed on its detail screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is cast to ScheduleItem, so only the row's own views should reach this listener.
        ScheduleItem item = (ScheduleItem) v.getTag();

        if (v.getId() == R.id.addRemoveText) {
            // After the store call, the adapter is told to redraw so the row shows the item's new
            // state.
            DataStore.getInstance(this).addOrRemoveItemInMySchedule(item, this);
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.showOnMapText) {
            showOnMap(item);
        }
    }

    private void showOnMap(ScheduleItem item) {
        String mapId = item.getMapId();

        // A null map id or "0" means no location. The dialog can only be dismissed.
        if ((mapId == null) || (mapId.equals("0"))) {
            new AlertDialog.Builder(this)
                    .setTitle("Sorry")
                    .setCancelable(false)
                    .setMessage("There is not currently a map location associated with this item.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // Empty on purpose, because the OK button only needs to close the dialog.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            Intent intent = new Intent(this, ShowOnMapActivity.class);
            // ShowOnMapActivity receives the coordinates and the map id as the extras xMark, yMark
            // and map_id.
            intent.putExtra("xMark", item.getX());
            intent.putExtra("yMark", item.getY());
            intent.putExtra("map_id", mapId);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row is a ScheduleItemRow and the list has no header, so the position maps straight
        // to the adapter's row.
        ScheduleItem item = ((ScheduleItemRow) adapter.getRows().get(position)).getItem();

        Intent intent = new Intent(this, ScheduleItemDetailActivity.class);
        // The detail screen gets the item's ID under "scheduleItemID".
        intent.putExtra("scheduleItemID", item.getID());
        startActivity(intent);
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public String getTrackingName() {
        return "GuestSchedule";
    }
}
