package com.velnotra.saltlakecomiccon.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.kr4lib.views.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.List;

/**
 * Shows the event map named by map_id with a marker at xMark,yMark (pixels on the map image).
 * Subclasses set their own content view and the fields in onCreate; the map is loaded in
 * onPostCreate, once they have.
 */
public class ShowOnMapActivity extends DetailViewActivity {

    private static final String TAG = "ShowOnMap";

    protected TouchImageView imageView;
    protected ExtendedViewPager viewPager;
    protected double xMark;
    protected double yMark;
    protected String map_id;
    protected String description;
    protected String booth;
    protected boolean no_map;

    // Picasso keeps only a weak reference to its target.
    private Target mapTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started directly (not as a subclass's base): own layout, position from the extras.
        if (getClass() == ShowOnMapActivity.class) {
            setContentView(R.layout.activity_show_on_map);
            imageView = (TouchImageView) findViewById(R.id.mapTouchImageView);

            xMark = getIntent().getDoubleExtra("xMark", 0);
            yMark = getIntent().getDoubleExtra("yMark", 0);
            map_id = getIntent().getStringExtra("map_id");

            setupHeader("MAP");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (!no_map) {
            loadMap();
        }
    }

    private void loadMap() {
        EventMaps eventMap = null;
        List<EventMaps> eventMaps = DataStore.getInstance(this).event_maps;
        if (eventMaps != null) {
            for (EventMaps map : eventMaps) {
                if (map.getId().equals(map_id)) {
                    eventMap = map;
                    break;
                }
            }
        }

        if (eventMap == null) {
            Log.i(TAG, "No event map with id " + map_id);
            return;
        }

        mapTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(drawMarker(bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.i(TAG, "Map image failed to load");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.with(this)
                .load(eventMap.getImageURL())
                .into(mapTarget);
    }

    /**
     * Draws a solid circle at xMark,yMark on a copy of the map.
     */
    private Bitmap drawMarker(Bitmap map) {
        Bitmap marked = map.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE53935);

        float radius = Math.max(8f, Math.max(marked.getWidth(), marked.getHeight()) / 60f);
        new Canvas(marked).drawCircle((float) xMark, (float) yMark, radius, paint);

        return marked;
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public String getTrackingName() {
        return "ShowOnMap";
    }
}
