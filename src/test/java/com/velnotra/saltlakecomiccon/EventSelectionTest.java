/*
 * Tests of choosing an event and of the parts around it: the launcher's event picker, the
 * EventConfiguration singleton that holds the choice, the push message receiver, and
 * JSONNetworkLoader's routing of answers to listeners. The picker test plays both sides of
 * startActivityForResult by hand. It takes the intent MainGather asked for, builds
 * SelectEventActivity with it, and feeds that activity's result back to MainGather. A chosen event
 * must reach DataStore.currentEventID, MainApplication and the shared preferences together.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SelectEventActivity;
import com.velnotra.saltlakecomiccon.activities.ShowPushActivity;
import com.velnotra.saltlakecomiccon.receivers.GrowTixMessageReciever;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventSelectionTest extends AppTestCase {

    /**
     * The Robolectric application, used to read shared preferences and as EventConfiguration's
     * context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedEventReturnsToTheLauncher() throws Exception {
        final MainGather gather = Robolectric.buildActivity(MainGather.class).setup().get();
        waitForNextActivity(gather); // the forced event's loader
        // The event list arrives from the network, so the test polls until both events are in
        // before opening the picker.
        waitFor("the event list", new Callable<Boolean>() {
            public Boolean call() {
                return gather.eventList.size() == 2;
            }
        });
        gather.findViewById(R.id.select_event_button).performClick();
        // The picker must be started for a result so that its result can be routed back below.
        Intent select = shadowOf(gather).getNextStartedActivityForResult().intent;

        SelectEventActivity picker = Robolectric.buildActivity(SelectEventActivity.class, select).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.event_list);
        // populateItems creates the list's child views so that row 1 can be read and clicked.
        shadowOf(list).populateItems();
        assertEquals("Salt Lake Comic Con FanX", ((TextView) list.getChildAt(1)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());

        // Hands the picker's result code and data to MainGather the way onActivityResult would get
        // them. MainGather must then start LoadShowData for event 9120 and store the choice.
        shadowOf(gather).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent load = shadowOf(gather).getNextStartedActivity();
        assertEquals(LoadShowData.class.getName(), load.getComponent().getClassName());
        assertEquals("9120", load.getStringExtra("eventId"));
        assertEquals("9120", DataStore.currentEventID);
        assertEquals("9120", app.getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE).getString("selected_event", null));
    }

    @Test
    public void eventConfigurationKeepsTheSelection() {
        // With no stored choice, the selected event is 8839.
        assertEquals("8839", EventConfiguration.getInstance(app).getSelectedEventID());
        EventConfiguration.getInstance(app).setSelectedEventID("9120");
        assertEquals("9120", DataStore.currentEventID);
        assertEquals("9120", MainApplication.getInstance().current_event_id);

        // Resetting the singleton makes the next getInstance read the choice again, so it has to
        // come from the "selected_event" preference.
        ReflectionHelpers.setStaticField(EventConfiguration.class, "instance", null);
        assertEquals("9120", app.getSharedPreferences("com.growtix.gather", Context.MODE_PRIVATE).getString("selected_event", null));
        assertEquals("9120", EventConfiguration.getInstance(app).getSelectedEventID());
        // an event the bundled configuration lacks loads the default event's data
        assertEquals("https://feed.example/mobileApp/eventData/8839", EventConfiguration.getInstance(app).getSelectedEventDataURL());
    }

    @Test
    public void pushMessageShowsTheAlert() {
        GrowTixMessageReciever receiver = Robolectric.buildService(GrowTixMessageReciever.class).create().get();
        receiver.onMessageReceived(new RemoteMessage("app_8839", null));   // data only: no alert
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A message with text must start ShowPushActivity from the application, and that screen
        // shows the text in push_text.
        receiver.onMessageReceived(new RemoteMessage("app_8839", "Doors open at 9 am"));

        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowPushActivity.class.getName(), push.getComponent().getClassName());
        ShowPushActivity screen = Robolectric.buildActivity(ShowPushActivity.class, push).setup().get();
        assertEquals("Doors open at 9 am", ((TextView) screen.findViewById(R.id.push_text)).getText().toString());
        screen.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void networkLoaderAnswersOnlyItsContainerAndReportsHttpErrors() throws Exception {
        // Declared final so the anonymous Callable can poll its calls.
        final Listener mine = new Listener("MINE");
        Listener other = new Listener("OTHER");
        JSONNetworkLoader.getInstance().registerListener(mine);
        JSONNetworkLoader.getInstance().registerListener(other);

        // Both requests name the container "MINE", so only the listener tagged "MINE" may hear
        // about them, whichever request finishes first.
        JSONNetworkLoader.getInstance().executeGet("MINE", "missing", "https://feed.example/mobileApp/eventData/9120",
                new TypeToken<Map<String, Object>>() {}.getType());
        JSONNetworkLoader.getInstance().executeGet("MINE", "list", "https://eventcache.example/mobileApp/eventList",
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        // The two answers may come in either order, so the checks use contains rather than
        // comparing a list.
        waitFor("both answers", new Callable<Boolean>() {
            public Boolean call() {
                return mine.calls.size() == 2;
            }
        });
        // A 404 arrives as JSONError with a message starting "HTTP 404"; the list request loads a
        // two-element list.
        assertTrue(mine.calls.contains("error missing HTTP 404"));
        assertTrue(mine.calls.contains("loaded list 2"));
        assertEquals(0, other.calls.size());
    }

    /**
     * Records each callback as one string so that an assertion can match the request ID and the
     * outcome together.
     */
    private static class Listener implements JSONNetworkListener {
        final String tag;
        final List<String> calls = new ArrayList<String>();

        Listener(String tag) {
            this.tag = tag;
        }

        /**
         * Casts the payload to List, which holds for the list request here; a map payload would
         * throw ClassCastException.
         */
        public void JSONLoaded(String requestID, Object json) {
            calls.add("loaded " + requestID + " " + ((List) json).size());
        }

        public void JSONError(String requestID, String message) {
            // Keeps the first eight characters of the message, for example "HTTP 404". A message
            // shorter than eight characters would throw StringIndexOutOfBoundsException.
            calls.add("error " + requestID + " " + message.substring(0, 8));
        }

        /**
         * The tag that requests are addressed to; the listener tagged "OTHER" must get no
         * callbacks.
         */
        public String getContainerTag() {
            return tag;
        }
    }
}
