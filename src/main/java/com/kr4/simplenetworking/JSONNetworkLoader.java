/*
 * Runs HTTP requests asynchronously through one shared OkHttp client and parses each answer with
 * Gson into the type the caller passes. Results and errors alike are posted to the main thread.
 * They go to the listeners whose getContainerTag equals the request's tag, and those listeners are
 * chosen when the answer arrives, not when the request was sent. Listeners register and unregister
 * themselves, and they tell their requests apart by the requestID echoed back to them.
 */
package com.kr4.simplenetworking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared loader: requests run on OkHttp's threads, the JSON answer is parsed with Gson and handed,
 * on the main thread, to every listener registered at that moment whose container tag matches
 * the request's.
 */
public class JSONNetworkLoader {

    private static final String TAG = "JSONNetworkLoader";

    /**
     * Created lazily by getInstance, whose synchronization keeps two threads from each building
     * one.
     */
    private static JSONNetworkLoader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Guarded by its own lock, because it is read in the main-thread delivery and changed by
     * register and unregister calls.
     */
    private final List<JSONNetworkListener> listeners = new ArrayList<JSONNetworkListener>();

    public static synchronized JSONNetworkLoader getInstance() {
        if (instance == null) {
            instance = new JSONNetworkLoader();
        }
        return instance;
    }

    public void registerListener(JSONNetworkListener listener) {
        synchronized (listeners) {
            // Registering twice is harmless: the listener is stored once, so it is called once per
            // answer.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterListener(JSONNetworkListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns at once; the answer arrives later through the listeners under containerTag.
     */
    public void executeGet(String containerTag, String requestID, String url, Type type) {
        Request request = new Request.Builder().url(url).build();
        execute(containerTag, requestID, request, type);
    }

    /** Posts params as a form; the answer is parsed as a JSON object. */
    public void executePost(String containerTag, String requestID, String url, Map<String, String> params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // Gson maps a JSON object onto this type as nested maps and lists, so listeners receive a
        // Map keyed by the top-level field names.
        execute(containerTag, requestID, request, new TypeToken<Map<String, Object>>() {}.getType());
    }

    private void execute(final String containerTag, final String requestID, Request request, final Type type) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, requestID + " failed: " + e);
                deliverError(containerTag, requestID, e.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check so the error message can carry the
                // server's text, e.g. "HTTP 401: " followed by the body.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    deliverError(containerTag, requestID, "HTTP " + response.code() + ": " + body);
                    return;
                }
                Object result;
                try {
                    // A body that is not valid JSON for type is reported to listeners as an error
                    // instead of being thrown on OkHttp's thread.
                    result = gson.fromJson(body, type);
                } catch (JsonParseException e) {
                    deliverError(containerTag, requestID, "Invalid JSON: " + e.getMessage());
                    return;
                }
                deliverLoaded(containerTag, requestID, result);
            }
        });
    }

    private void deliverLoaded(final String containerTag, final String requestID, final Object result) {
        // Posting to the main looper lets listeners touch views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (JSONNetworkListener listener : listenersFor(containerTag)) {
                    listener.JSONLoaded(requestID, result);
                }
            }
        });
    }

    private void deliverError(final String containerTag, final String requestID, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (JSONNetworkListener listener : listenersFor(containerTag)) {
                    listener.JSONError(requestID, message);
                }
            }
        });
    }

    /** A copy, so a listener may unregister while being called. */
    private List<JSONNetworkListener> listenersFor(String containerTag) {
        // A tag with no registered listener yields an empty list, and the answer is dropped.
        List<JSONNetworkListener> matching = new ArrayList<JSONNetworkListener>();
        synchronized (listeners) {
            for (JSONNetworkListener listener : listeners) {
                if (containerTag.equals(listener.getContainerTag())) {
                    matching.add(listener);
                }
            }
        }
        return matching;
    }
}
