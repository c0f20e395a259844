/*
 * Builds its screen from the extras getIntent packs: the title, the cancel button's label, the
 * choices and an optional current value that starts checked. The ScheduleItem passed as tag is
 * kept only to be handed back in the result intent. That lets the caller match a result to the
 * item it opened the picker for.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;

import java.util.ArrayList;

/**
 * Lets the user pick one of a list of strings. A pick returns RESULT_OK with SELECTED_VALUE;
 * cancel and Back return RESULT_CANCELED. Both hand back the TAG item.
 */
public class PickerActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String SELECTED_VALUE = "SELECTED_VALUE";
    public static final String TAG = "TAG";

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CANCEL_TEXT = "cancelText";
    private static final String EXTRA_CHOICES = "choices";
    private static final String EXTRA_SELECTED = "selected";

    /**
     * Read back from the TAG extra and returned unchanged in every result.
     */
    private ScheduleItem tag;
    private ArrayList<String> choices;

    /**
     * tag travels as a Serializable extra, matching the getSerializableExtra cast in onCreate;
     * selected may be null or absent from choices.
     */
    public static Intent getIntent(Context context, ScheduleItem tag, String title, String cancelText, ArrayList<String> choices, String selected) {
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra(TAG, tag);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CANCEL_TEXT, cancelText);
        intent.putStringArrayListExtra(EXTRA_CHOICES, choices);
        intent.putExtra(EXTRA_SELECTED, selected);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        Intent intent = getIntent();
        tag = (ScheduleItem) intent.getSerializableExtra(TAG);
        choices = intent.getStringArrayListExtra(EXTRA_CHOICES);

        ((TextView) findViewById(R.id.pickerTitle)).setText(intent.getStringExtra(EXTRA_TITLE));

        Button cancelButton = (Button) findViewById(R.id.pickerCancelButton);
        cancelButton.setText(intent.getStringExtra(EXTRA_CANCEL_TEXT));
        cancelButton.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.pickerList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, choices));
        listView.setOnItemClickListener(this);

        // indexOf returns -1 when the selected value is null or not among the choices, and then no
        // row starts checked. For example, selected "B" in [A, B, C] checks row 1.
        int selectedIndex = choices.indexOf(intent.getStringExtra(EXTRA_SELECTED));
        if (selectedIndex >= 0) {
            listView.setItemChecked(selectedIndex, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // position indexes choices directly, because the adapter shows that same list in order.
        data.putExtra(SELECTED_VALUE, choices.get(position));
        data.putExtra(TAG, tag);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        cancel();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back always sets the canceled result with the tag before
        // finishing.
        cancel();
    }

    private void cancel() {
        Intent data = new Intent();
        data.putExtra(TAG, tag);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
