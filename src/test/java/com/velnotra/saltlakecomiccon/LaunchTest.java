package com.velnotra.saltlakecomiccon;

import android.content.Intent;

import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherLoadsTheEventAndOpensTheSpringboard() throws Exception {
        MainGather gather = Robolectric.buildActivity(MainGather.class).setup().get();
        Intent load = waitForNextActivity(gather);
        assertEquals(LoadShowData.class.getName(), load.getComponent().getClassName());

        LoadShowData loader = Robolectric.buildActivity(LoadShowData.class, load).setup().get();
        Intent next = waitForNextActivity(loader);
        assertEquals(SpringBoardActivity.class.getName(), next.getComponent().getClassName());
    }
}
