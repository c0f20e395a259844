/*
 * Puts the intent's "alert" string into the push_text view of activity_show_push and ends the
 * activity from the close button's listener. A missing extra leaves the text empty.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

/**
 * Shows the text of a push message (the "alert" extra) until closed.
 */
public class ShowPushActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_push);

        ((TextView) findViewById(R.id.push_text)).setText(getIntent().getStringExtra("alert"));

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this activity ends. Nothing is returned to whatever started it.
                finish();
            }
        });
    }
}
