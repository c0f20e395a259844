/*
 * Application subclass that keeps process-wide state in public fields and sets up shared services.
 * attachBaseContext installs MultiDex before anything else runs. onCreate stores the instance for
 * getInstance, logs the Firebase push token and installs a Picasso singleton backed by an OkHttp
 * disk cache. It also provides an MD5 hex helper and a method that posts a notification reopening
 * MainActivity.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velnotra.saltlakecomiccon.model.User;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends MultiDexApplication {
    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        GLOBAL_TRACKER,
    }

    public List<String> completed_goals;
    public int point_total;
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    static MainApplication myMainRef;
    /**
     * Starts as "158"; MainGather overwrites it on every resume.
     */
    public String current_event_id = "158";
    public String total_reservations;
    public String user_id;
    public Boolean pending_logout = false;
    public Boolean guest = false;
    public Boolean upgraded = false;
    public String event_name;
    public int current_section = 1;
    public String total_priority;
    public Boolean reload = false;
    public Bitmap logo_image;
    public User user;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    public static MainApplication getInstance() {
        return myMainRef;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the text's bytes in the default charset, or
     * null if the MD5 algorithm is unavailable.
     */
    public String MD5(String text) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, and dropping the first keeps a
                // zero-padded pair; byte 0x0A gives 0x10A, which becomes "10a" and then "0a", and
                // byte -1 gives 0x1FF, which becomes "ff".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }

    @Override
    public void onCreate() {
        // Assigned before any other setup so getInstance already works during the rest of
        // onCreate.
        myMainRef = this;
        super.onCreate();
        Log.d("GROWTIXPUSHTOKEN", "Firebase Token: " + FirebaseInstanceId.getInstance().getToken());

        //Picasso config
        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE as the cache size leaves the downloader's disk cache with no practical
        // limit.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        built.setIndicatorsEnabled(false);
        built.setLoggingEnabled(true);
        // Picasso accepts a singleton only before its first use, so this must run before any image
        // load.
        Picasso.setSingletonInstance(built);

        // Starts empty on each process start; nothing here saves or restores it.
        completed_goals = new ArrayList();

        enablePermissions();

    }

    private Boolean locationPermissions = false;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 200: {
                Log.i("Permissions", "CHECKING FOR PERMISSIONS");
                // Only request code 200 is handled: the first grant result sets
                // locationPermissions, and then enablePermissions runs again.
                locationPermissions = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                enablePermissions();
                break;
            }
        }
    }

    public void enablePermissions() {


    }

    public void showNotification(String title, String text) {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse and refresh the same
        // pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0,
                new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // Adds the default sound on top of the built notification.
        notification.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed ID 1 makes every new notification replace the one before it.
        notificationManager.notify(1, notification);
    }
}
