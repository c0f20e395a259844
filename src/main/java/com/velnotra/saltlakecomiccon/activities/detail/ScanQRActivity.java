/*
 * Shows a full-screen ZBar camera scanner and returns the first decoded code to the activity that
 * started it. onCreate builds the scanner view and, on Android 6.0 and later, asks for the camera
 * permission under request code 1. onRequestPermissionsResult then either rebuilds the view and
 * starts the camera or closes the screen. onResume and onPause start and stop the camera, and
 * handleResult puts the decoded text in the "QR" extra and finishes with RESULT_OK.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.kr4.simpleqrscanner.zbar.BarcodeFormat;
import com.kr4.simpleqrscanner.zbar.Result;
import com.kr4.simpleqrscanner.zbar.ZBarScannerView;

import java.util.ArrayList;
import java.util.List;

public class ScanQRActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    private static final String TAG = "ScanTicketActivity";

    private ZBarScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setupScannerView();

        // Runtime permission checks exist only from API 23 (M); on older versions the install-time
        // grant applies and onResume starts the camera directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // camera permission granted, start scanning
                    Log.i("APPDEBUG", "CAMERA PERMISSION APPROVED");
                    // A fresh scanner view replaces the one built in onCreate, so the result
                    // handler and camera must be set on this new instance.
                    setupScannerView();
                    mScannerView.setResultHandler(this);
                    mScannerView.startCamera();

                } else {

                    // without the camera there is nothing to scan
                    Toast.makeText(this, "Permission denied to use camera", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Builds a new ZBarScannerView and makes it the entire content view; each call discards the
     * previous view, so mScannerView always refers to the one on screen.
     */
    public void setupScannerView(){
        // Programmatically initialize the scanner view
        mScannerView = new ZBarScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.getFormatById(64));

        // Set the scanner view as the content view
        setContentView(mScannerView);
        Log.i("APPDEBUG", "SETUP SCANNER VIEW");
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, rawResult.getContents()); // Prints scan results
        Log.v(TAG, rawResult.getBarcodeFormat().getName()); // Prints the scan format (qrcode, pdf417 etc.)

        // The launching intent is reused as the result intent, so any extras it already carried go
        // back along with the scanned text.
        Intent return_data = getIntent();
        return_data.putExtra("QR", rawResult.getContents());

        // Set result
        setResult(RESULT_OK, return_data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the menu key so it gets no further handling while the
            // scanner is open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
