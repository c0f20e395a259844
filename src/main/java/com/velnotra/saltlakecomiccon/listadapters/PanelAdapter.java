/*
 * Fills list rows with reservation items (panels) in the listrow_epic layout, with a
 * reserve/cancel button and mode-dependent button and image areas. In mode 1 a tap sends bookPanel
 * or unbookPanel for the current event, panel and user. Every outcome asks the ReservationActivity
 * delegate to reload its panels through getPanels instead of changing the item here. Mode 9 turns
 * the row into a link to ActivityPassView. The visibility checks run in a fixed order after the
 * button area is shown, so any one of them can hide it.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ActivityPassView;
import com.velnotra.saltlakecomiccon.activities.detail.ReservationActivity;
import com.velnotra.saltlakecomiccon.api.BadgeAPI;
import com.velnotra.saltlakecomiccon.model.ReservationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class PanelAdapter extends ArrayAdapter<ReservationItem> {
    private CallbackManager callbackManager;
    /**
     * Unboxed when read, so it must not be null; false hides the button only for unbooked panels.
     */
    Boolean is_eligable;
    /**
     * Set once per adapter; modes 0, 1, 2 and 9 are handled below.
     */
    int display_type;
    ReservationActivity delegate;

    public PanelAdapter(Context context, ArrayList<ReservationItem> panels, int display_type, ReservationActivity delegate, Boolean is_eligable) {
        super(context, 0, panels);
        this.display_type = display_type;
        this.delegate = delegate;
        this.is_eligable = is_eligable;

        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ReservationItem panel = getItem(position);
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
        final FrameLayout buttonArea = (FrameLayout) mainView.findViewById(R.id.button_area);
        final FrameLayout imageArea = (FrameLayout) mainView.findViewById(R.id.image_area);

        // Populate the data into the template view using the data object
        itemName.setText(panel.itemTitle);
        itemDescription.setText(panel.time);
        // A recycled row may come with the button area hidden; the checks below hide it again.
        buttonArea.setVisibility(View.VISIBLE);

        // Unbooked panels offer RESERVE and booked ones CANCEL; a tap does nothing outside mode 1.
        if (!panel.booked) {
            productButton.setText("RESERVE");
            productButton.setBackgroundColor(Color.parseColor("#031C37"));
            if (!is_eligable) { buttonArea.setVisibility(View.GONE); }
            productButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (display_type == 1) {
                        // The button shows the new state at once; the list rebuilt by getPanels
                        // decides what it shows next.
                        productButton.setText("CANCEL");
                        productButton.setBackgroundColor(Color.parseColor("#951004"));
                        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://purchase.tickets.example").addConverterFactory(GsonConverterFactory.create()).build();
                        BadgeAPI.ValidateBadge service = retrofit.create(BadgeAPI.ValidateBadge.class);
                        // The booking is keyed by the current event id, the panel id and the user
                        // id; the event and user ids come from MainApplication.
                        Call<List<Map>> validate = service.bookPanel(MainApplication.getInstance().current_event_id, panel.id, MainApplication.getInstance().user_id);
                        validate.enqueue(new Callback<List<Map>>() {
                            @Override
                            public void onResponse(Response<List<Map>> response, Retrofit retrofit) {
                                Log.i("APPDEBUG","RESERVING... ");
                                // getPanels is called on both success and failure, so the delegate
                                // is notified whatever the outcome.
                                delegate.getPanels();
                            }
                            @Override
                            public void onFailure(Throwable t) {
                                Log.i("APPDEBUG","FAILED TO VALIDATE BADGE - " + t.getMessage());
                                delegate.getPanels();
                            }
                        });
                    }
                }
            });
        } else {
            productButton.setText("CANCEL");
            productButton.setBackgroundColor(Color.parseColor("#951004"));
            productButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (display_type == 1) {
                        // The same early switch as above, back to RESERVE, before the reply
                        // arrives.
                        productButton.setText("RESERVE");
                        productButton.setBackgroundColor(Color.parseColor("#031C37"));
                        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://purchase.tickets.example").addConverterFactory(GsonConverterFactory.create()).build();
                        BadgeAPI.ValidateBadge service = retrofit.create(BadgeAPI.ValidateBadge.class);
                        // Cancelling uses the same three keys as booking.
                        Call<List<Map>> validate = service.unbookPanel(MainApplication.getInstance().current_event_id, panel.id, MainApplication.getInstance().user_id);
                        validate.enqueue(new Callback<List<Map>>() {
                            @Override
                            public void onResponse(Response<List<Map>> response, Retrofit retrofit) {
                                Log.i("APPDEBUG","RESERVING... ");
                                delegate.getPanels();
                            }
                            @Override
                            public void onFailure(Throwable t) {
                                Log.i("APPDEBUG","FAILED TO VALIDATE BADGE - " + t.getMessage());
                                delegate.getPanels();
                            }
                        });
                    }
                }
            });
        }

        // Mode 0 shows details only, with no button.
        if (display_type == 0) {
            buttonArea.setVisibility(View.GONE);
        }
        // Mode 1 keeps the button but drops the image area.
        if (display_type == 1) {
            imageArea.setVisibility(View.GONE);
        }
        // Mode 2 shows text only, with neither button nor image.
        if (display_type == 2) {
            buttonArea.setVisibility(View.GONE);
            imageArea.setVisibility(View.GONE);
        }
        if (display_type == 9) {
            buttonArea.setVisibility(View.GONE);
            imageArea.setVisibility(View.GONE);
            // Each row drawn in mode 9 clears the application's reload flag.
            MainApplication.getInstance().reload = false;

            mainView.findViewById(R.id.item_background).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ActivityPassView.class);
                    intent.putExtra("title", panel.itemTitle);
                    intent.putExtra("desc", panel.time);
                    intent.putExtra("fast_pass", false);
                    // fast_pass is false for panels; startTime travels as the pass text while desc
                    // gets time.
                    intent.putExtra("fast_pass_text", panel.startTime);
                    intent.putExtra("panel_id", panel.id);
                    // The QR address depends only on user_id, so every panel pass for one user
                    // carries the same code; panel_id tells the pass screen which panel it is for.
                    intent.putExtra("qr", "https://purchase.tickets.example/SMS/generate_qr/" + MainApplication.getInstance().user_id);
                    getContext().startActivity(intent);
                }
            });
        }

        // Checked last, so a full panel shows no button in any mode; for example a booked, full
        // panel in mode 1 loses its CANCEL button.
        if (panel.full) {
            buttonArea.setVisibility(View.GONE);
        }

        // Return the completed view to render on screen
        return mainView;
    }
}
