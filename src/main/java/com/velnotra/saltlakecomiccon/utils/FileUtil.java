package com.velnotra.saltlakecomiccon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

/**
 * Reads and writes the app's private files: objects as Gson JSON, plain strings, and bitmaps.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    public static void writeJsonObjectToDisk(String name, Context context, Object object) {
        writeStringToDisk(name, context, new Gson().toJson(object));
    }

    /**
     * Returns null when the file is absent or does not parse into the type.
     */
    public static Object readJsonObjectFromDisk(String name, Context context, Type type) {
        String json = readStringFileFromDisk(name, context);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, "Could not parse " + name, e);
            return null;
        }
    }

    public static void writeStringToDisk(String name, Context context, String string) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE), "UTF-8");
            writer.write(string);
            writer.close();
        } catch (Exception e) {
            Log.e(TAG, "Could not write " + name, e);
        }
    }

    /**
     * Returns the whole file, or null when it is absent or unreadable.
     */
    public static String readStringFileFromDisk(String name, Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(name), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
            reader.close();
            return builder.toString();
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Could not read " + name, e);
            return null;
        }
    }

    public static void deleteFile(String name, Context context) {
        context.deleteFile(name);
    }

    /**
     * path is a full file path. Returns null when there is no file or it is not an image.
     */
    public static Bitmap readBitmapFromDisk(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
