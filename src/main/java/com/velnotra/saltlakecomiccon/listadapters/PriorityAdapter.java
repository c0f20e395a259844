/*
 * Fills list rows with priority items, reusing listrow_epic with the image area always hidden.
 * Unlike the panel and epic adapters it sends no request itself. In mode 1 the RESERVE tap hands
 * the item's queue_days and id to PriorityActivity.selectTime, which takes over picking a time.
 * Rows that do not offer RESERVE get the ribbon background instead of a button. In mode 9 a tap
 * opens ActivityPassView as a fast pass.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ActivityPassView;
import com.velnotra.saltlakecomiccon.activities.detail.PriorityActivity;
import com.velnotra.saltlakecomiccon.model.PriorityItem;

import java.util.ArrayList;

public class PriorityAdapter extends ArrayAdapter<PriorityItem> {
    private CallbackManager callbackManager;
    Boolean is_eligable;
    PriorityActivity delegate;
    int display_type;

    public PriorityAdapter(Context context, ArrayList<PriorityItem> items, int display_type, PriorityActivity delegate, Boolean is_eligable) {
        super(context, 0, items);
        this.display_type = display_type;
        this.delegate = delegate;
        this.is_eligable = is_eligable;

        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final PriorityItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        View mainView;
        if (convertView == null) {
            mainView = LayoutInflater.from(getContext()).inflate(R.layout.listrow_epic, parent, false);
        } else {
            mainView = convertView;
        }
        // Lookup view for data population
        TextView itemName = (TextView) mainView.findViewById(R.id.product_name);
        TextView itemDescription = (TextView) mainView.findViewById(R.id.product_description);
        ImageView productImage = (ImageView) mainView.findViewById(R.id.product_image);
        final Button productButton = (Button) mainView.findViewById(R.id.product_button);
        FrameLayout buttonArea = (FrameLayout) mainView.findViewById(R.id.button_area);
        FrameLayout imageArea = (FrameLayout) mainView.findViewById(R.id.image_area);

        itemName.setText(item.itemTitle);
        itemDescription.setText(item.time);
        imageArea.setVisibility(View.GONE);
        // A recycled row may come with the button area hidden; the checks below hide it again.
        buttonArea.setVisibility(View.VISIBLE);

        // Three cases: full hides the button; booked exactly false shows RESERVE; booked true or
        // null falls to the last branch, which draws the ribbon background with no button, so full
        // false with booked null shows no button.
        if (item.full) {
            buttonArea.setVisibility(View.GONE);
        } else if ((item.booked != null) && (!item.booked)) {
            productButton.setText("RESERVE");
            productButton.setBackgroundResource(R.drawable.smribbon);
            productButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (display_type == 1) {
                        productButton.setText("RESERVE");
                        // The adapter only passes the item's queue days and id; choosing a time
                        // and booking are left to the delegate.
                        delegate.selectTime(item.queue_days, item.id);
                    }
                }
            });
        } else {

            LinearLayout box = (LinearLayout) mainView.findViewById(R.id.item_background);
            box.setBackgroundResource(R.drawable.smribbon);
            buttonArea.setVisibility(View.GONE);
        }

        // Read after the booking branches, so an ineligible user sees no RESERVE whatever the
        // booking state; is_eligable must not be null.
        if (!is_eligable) { buttonArea.setVisibility(View.GONE); }

        if (display_type == 0) {
            buttonArea.setVisibility(View.GONE);
        }

        if (display_type == 2) {
            buttonArea.setVisibility(View.GONE);
            imageArea.setVisibility(View.GONE);
        }

        // Mode 3 draws every row with the ribbon background and no button, whatever booked says.
        if (display_type == 3) {
            LinearLayout box = (LinearLayout) mainView.findViewById(R.id.item_background);
            box.setBackgroundResource(R.drawable.smribbon);
            buttonArea.setVisibility(View.GONE);
        }

        if (display_type == 9) {
            LinearLayout box = (LinearLayout) mainView.findViewById(R.id.item_background);
            box.setBackgroundResource(R.drawable.smribbon);
            buttonArea.setVisibility(View.GONE);
            // Each row drawn in mode 9 clears the application's reload flag.
            MainApplication.getInstance().reload = false;
            mainView.findViewById(R.id.item_background).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ActivityPassView.class);
                    intent.putExtra("title", item.itemTitle);
                    intent.putExtra("desc", item.time);
                    // Marked as a fast pass; time_id is sent under two keys, time_id and
                    // validate_time, and the QR address depends only on user_id.
                    intent.putExtra("fast_pass", true);
                    intent.putExtra("fast_pass_text", item.time);
                    intent.putExtra("time_id", item.time_id);
                    intent.putExtra("validate_time", item.time_id);
                    intent.putExtra("qr", "https://purchase.tickets.example/SMS/generate_qr/" + MainApplication.getInstance().user_id);
                    getContext().startActivity(intent);
                }
            });
        }

        // Return the completed view to render on screen
        return mainView;
    }
}
