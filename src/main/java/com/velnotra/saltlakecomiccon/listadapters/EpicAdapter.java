/*
 * Fills list rows with epic products: a title, a start line, an optional image and an
 * attach/remove button whose effect depends on display_type. In mode 1 a tap sends a book or
 * remove request through BadgeAPI.ValidateBadge for the current MainApplication user. On a
 * successful reply it flips the product's attached flag. Every reply or failure then calls
 * notifyDataSetChanged, so getView redraws the row from that flag. Mode 0 hides the button. Mode 9
 * hides it and makes the row open ActivityPassView with the product's QR code; getView also
 * rewrites product.startTime, which that pass screen reads.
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
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ActivityPassView;
import com.velnotra.saltlakecomiccon.api.BadgeAPI;
import com.velnotra.saltlakecomiccon.model.EpicProduct;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class EpicAdapter extends ArrayAdapter<EpicProduct> {
    private CallbackManager callbackManager;
    /**
     * Set once per adapter, so every row, recycled or fresh, takes the same mode branches; the
     * code acts on modes 0, 1 and 9.
     */
    int display_type;
    ListView delegate;

    public EpicAdapter(Context context, ArrayList<EpicProduct> products, int display_type, ListView delegate) {
        super(context, 0, products);
        this.display_type = display_type;
        this.delegate = delegate;

        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final EpicProduct product = getItem(position);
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

        itemName.setText(product.itemTitle);

        // With timeSlot 3 and groupStartTime "10:00" the line reads "Group 3 @ 10:00"; a timeSlot
        // of 0 or less keeps startTime as it is.
        Log.i("APPDEBUG","time slot:" + product.timeSlot + " group start:" + product.groupStartTime + " start:" + product.startTime);
        String event_start = product.startTime;
        if (product.timeSlot > 0) {
            event_start = "Group " + product.timeSlot + " @ " + product.groupStartTime;
        }
        // The display line is written back into startTime so the mode-9 pass screen shows the same
        // text; repeated getView calls give the same result because the group form is built from
        // groupStartTime, not startTime.
        product.startTime = event_start;

        itemDescription.setText(event_start);
        // itemProductType must not be null here; autograph rows hide the epic icon and all others
        // show it, so a recycled row is always reset.
        if (product.itemProductType.equals("AUTOGRAPH")) {
            mainView.findViewById(R.id.epic_icon).setVisibility(View.GONE);
        } else {
            mainView.findViewById(R.id.epic_icon).setVisibility(View.VISIBLE);
        }
        // An empty imageURL skips the load and clears a recycled row's image. imageURL must not be
        // null.
        if (!product.imageURL.equals("")) {
            Picasso.with(getContext()).load(product.imageURL).into(productImage);
        } else {
            Picasso.with(getContext()).cancelRequest(productImage);
            productImage.setImageDrawable(null);
        }

        // attached picks the button: REMOVE when attached, ATTACH otherwise; outside mode 1 a tap
        // does nothing.
        if (product.attached) {
            productButton.setText("REMOVE");
            productButton.setBackgroundResource(R.drawable.smribbon);
            productButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (display_type == 1) {
                        // The label changes before the reply arrives; the redraw after the reply
                        // sets it again from attached, so a rejected or failed request brings the
                        // old label back.
                        productButton.setText("ATTACH");
                        // A Retrofit client with Gson conversion is built on each tap, and the
                        // reply body is typed as a list of maps.
                        Retrofit growtix_validate = new Retrofit.Builder().baseUrl("https://purchase.tickets.example").addConverterFactory(GsonConverterFactory.create()).build();
                        BadgeAPI.ValidateBadge apiValidate = growtix_validate.create(BadgeAPI.ValidateBadge.class);
                        // Removal is keyed by the MainApplication user_id and the product id.
                        Call<List<Map>> validate = apiValidate.removeEpicProduct(MainApplication.getInstance().user_id, product.id);
                        validate.enqueue(new Callback<List<Map>>() {
                            @Override
                            public void onResponse(Response<List<Map>> response, Retrofit retrofit) {
                                Log.i("APPDEBUG","RESERVING... ");
                                // onResponse runs for any HTTP reply, including error statuses.
                                // Only an accepted removal is recorded, so the row's next tap
                                // attaches again; the redraw shows the recorded state.
                                if (response.isSuccess()) product.attached = false;
                                notifyDataSetChanged();
                            }
                            @Override
                            public void onFailure(Throwable t) {
                                // A network failure leaves attached unchanged, so the redraw
                                // restores the REMOVE label.
                                Log.i("APPDEBUG","FAILED TO VALIDATE BADGE - " + t.getMessage());
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        } else {
            productButton.setText("ATTACH");
            productButton.setBackgroundColor(Color.parseColor("#031C37"));
            productButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (display_type == 1) {
                        productButton.setText("REMOVE");
                        Retrofit growtix_validate = new Retrofit.Builder().baseUrl("https://purchase.tickets.example").addConverterFactory(GsonConverterFactory.create()).build();
                        BadgeAPI.ValidateBadge apiValidate = growtix_validate.create(BadgeAPI.ValidateBadge.class);
                        // Booking uses the same two keys as removal.
                        Call<List<Map>> validate = apiValidate.bookEpicProduct(MainApplication.getInstance().user_id, product.id);
                        validate.enqueue(new Callback<List<Map>>() {
                            @Override
                            public void onResponse(Response<List<Map>> response, Retrofit retrofit) {
                                Log.i("APPDEBUG","RESERVING... ");
                                // Mirrors the removal path: only a successful reply marks the
                                // product attached.
                                if (response.isSuccess()) product.attached = true;
                                notifyDataSetChanged();
                            }
                            @Override
                            public void onFailure(Throwable t) {
                                Log.i("APPDEBUG","FAILED TO VALIDATE BADGE - " + t.getMessage());
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }

        // In mode 0 rows are read-only and show no button.
        if (display_type == 0) {
            buttonArea.setVisibility(View.GONE);
        }

        if (display_type == 9) {
            // Each row drawn in mode 9 clears the application's reload flag.
            MainApplication.getInstance().reload = false;
            buttonArea.setVisibility(View.GONE);
            // The tap target is the row background, since the button area is hidden in this mode.
            mainView.findViewById(R.id.item_background).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ActivityPassView.class);
                    intent.putExtra("title", product.itemTitle);
                    // desc carries the startTime rewritten above, so a grouped product's pass
                    // shows its group line.
                    intent.putExtra("desc", product.startTime);
                    intent.putExtra("fast_pass",false);
                    intent.putExtra("fast_pass_text", "");
                    // Autograph passes add an extra query parameter to the QR address, which is
                    // otherwise built from barCode alone.
                    if ("AUTOGRAPH".equals(product.itemProductType)) {
                        intent.putExtra("qr", "https://qr.example/qrcode/" + product.barCode + "?l=pen");
                    } else {
                        intent.putExtra("qr", "https://qr.example/qrcode/" + product.barCode);
                    }
                    getContext().startActivity(intent);
                }
            });
        }

        // Return the completed view to render on screen
        return mainView;
    }
}
