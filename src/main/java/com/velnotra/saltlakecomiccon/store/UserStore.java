/*
 * Loads and saves the current User as JSON, with one shared instance per process. The live User is
 * kept on MainApplication rather than in this class. The file name follows
 * MainApplication.user_id, and a separate file remembers the previous user id.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.lang.reflect.Type;

public class UserStore {

    private static UserStore instance;

    private Context context;

    public static UserStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStore(context);
        }
        return instance;
    }

    private UserStore(Context context) {
        this.context = context;
        // Runs only once, at the first getInstance, using whatever user_id is set at that moment.
        loadUserFromDisk(context);
    }

    // static methods for storing stuff without instances

    public static String getPreviousUserID(Context context) {
        return FileUtil.readStringFileFromDisk("PreviousUserID.txt", context);
    }

    public static void setPreviousUserID(String previous_id, Context context) {
        FileUtil.writeStringToDisk("PreviousUserID.txt",context, previous_id);
    }

    public static void clearPreviousUserID(Context context) {
        // Clearing the id also switches later load and save calls to the shared user.txt file.
        MainApplication.getInstance().user_id = null;
        FileUtil.deleteFile("PreviousUserID.txt", context);
    }

    public User loadUserFromDisk(Context context) {
        Type userType = new TypeToken<User>() {}.getType();
        User user = (User) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, userType);
        if (user != null) {
            // A missing or unreadable file leaves MainApplication.user as it was.
            MainApplication.getInstance().user = user;
            return user;
        } else {
            return null;
        }
    }

    public void saveUser(Context context) {
        User user = MainApplication.getInstance().user;
        FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, user);
    }

    public void resetUserData(Context context) {
        FileUtil.deleteFile(getMyDataFilename(), context);
    }

    public String getMyDataFilename() {
        // Example: user_id "42" gives user_42.txt. Set the id before loading or saving, or the
        // data goes to user.txt.
        if (MainApplication.getInstance().user_id != null) {
            return "user_"+ MainApplication.getInstance().user_id + ".txt";
        } else {
            return "user.txt";
        }
    }

    // Handy Getters

    public User getUser() {
        if (MainApplication.getInstance().user == null) {
            // Creates an empty User on first use, so callers never receive null.
            MainApplication.getInstance().user = new User();
        }
        return MainApplication.getInstance().user;
    }

}
