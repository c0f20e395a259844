package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velnotra.saltlakecomiccon.R;

/**
 * My schedule, favourites and search: the layout holds the SidebarFragment that does the work.
 */
public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }
}
