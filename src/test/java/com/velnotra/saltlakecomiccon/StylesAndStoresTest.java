/*
 * Checks two app classes under Robolectric. The first is how EventStyle reads colours and optional
 * texts from a parsed style document. The second is how BadgeStore rejects a repeated product id,
 * keeps its badges and its active choice across a fresh instance, and clears that choice on
 * removal.
 */
package com.velnotra.saltlakecomiccon;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.Gson;
import com.velnotra.saltlakecomiccon.model.Badge;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.BadgeStore;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StylesAndStoresTest extends AppTestCase {

    private static EventStyle style(String consumerApp) {
        // Wraps the given ConsumerApp fields in a minimal style document with a fixed title, false
        // flags and empty icon and badge lists, so only colours and texts differ between cases.
        String json = "{\"ConsumerApp\": {\"title\": \"Show\", \"SOCIAL_REQUIRED\": false, \"SOCIAL_LOGIN\": false,"
                + " \"USER_LOGIN\": false, \"rounded_icons\": false, \"icon_background\": false, " + consumerApp + "},"
                + " \"ConsumerAppIcon\": [], \"BadgeQueue\": [], \"ad_unit\": {\"exists\": false},"
                + " \"location_required\": false}";
        // Gson reads into Map.class as nested maps and lists, the shape handed to EventStyle.
        return new EventStyle(new Gson().fromJson(json, Map.class));
    }

    @Test
    public void styleColoursAndOptionalFields() {
        EventStyle full = style("\"color_1\": \"rgb(196, 32, 48)\", \"color_2\": \"rgb(18,42,92)\","
                + " \"background_color\": \"rgb(0, 0, 0)\", \"text_color\": \"rgb(10, 20, 30)\", \"incentive_text\": \"Earn points\"");
        assertEquals(Color.rgb(196, 32, 48), full.primaryColor);
        assertEquals(Color.rgb(18, 42, 92), full.secondaryColor);
        assertEquals(Color.BLACK, full.backgroundColor);
        assertEquals(Color.rgb(10, 20, 30), full.textColor);
        assertEquals("Earn points", full.incentive_text);

        // Empty, "none" and missing colour values are expected to fall back to black for the two
        // main colours and white for text.
        EventStyle bare = style("\"color_1\": \"\", \"color_2\": \"none\", \"background_color\": \"rgb(1, 2, 3)\", \"text_color\": \"\"");
        assertEquals(Color.BLACK, bare.primaryColor);
        assertEquals(Color.BLACK, bare.secondaryColor);
        assertEquals(Color.WHITE, bare.textColor);
        assertNull(bare.incentive_text);
        assertEquals(Color.WHITE, style("\"color_1\": \"\", \"color_2\": \"\", \"background_color\": \"\"").textColor);
    }

    private static Badge badge(String productId, String capacity) {
        Badge badge = new Badge(new Gson().fromJson("{\"PanelQueue\": {\"product_id\": \"" + productId
                + "\", \"name\": \"Pass\", \"fast_pass_capacity\": \"" + capacity + "\", \"entitlements\": \"1\"}}", Map.class));
        badge.setShortKey(productId);
        // The id is the product id's hash, so setActiveBadge can name this badge by
        // "7002".hashCode().
        badge.id = productId.hashCode();
        return badge;
    }

    @Test
    public void badgeStoreSkipsDuplicatesAndKeepsTheActiveBadge() {
        Context context = RuntimeEnvironment.getApplication();
        BadgeStore store = BadgeStore.getInstance(context);
        assertTrue(store.addBadge(badge("7001", "3"), context));
        // The same product id with another capacity is rejected, and the first copy's "3" is what
        // must survive the reload.
        assertFalse(store.addBadge(badge("7001", "9"), context));
        assertTrue(store.addBadge(badge("7002", ""), context));
        store.setActiveBadge("7002".hashCode(), context);

        // Clearing the singleton field makes getInstance build a new store, so the reads below
        // must come from what the store saved, not from the old object.
        ReflectionHelpers.setStaticField(BadgeStore.class, "instance", null);
        store = BadgeStore.getInstance(context);
        assertEquals(2, store.getBadges(context).size());
        assertEquals("3", store.getBadges(context).get(0).fast_pass_capacity);
        Badge active = store.getActiveBadge(context);
        assertEquals("7002", active.getShortKey());
        // This badge was added with an empty capacity, which the test expects to read back as
        // null.
        assertNull(active.fast_pass_capacity);

        store.removeBadge(1, context);
        assertNull(store.getActiveBadge(context));
        assertEquals("0", FileUtil.readStringFileFromDisk("ACTIVEBADGE.txt", context));
    }
}
