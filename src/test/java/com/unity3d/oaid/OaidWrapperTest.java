/*
 * Checks under Robolectric that OaidWrapper.register followed by getOAID yields the identifier set
 * in the device.oaid system property.
 */
package com.unity3d.oaid;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OaidWrapperTest {

    @After
    public void clearSetting() {
        // System properties are global to the JVM, so clearing this one after each test keeps the
        // value from reaching other tests.
        System.clearProperty("device.oaid");
    }

    @Test
    public void registerThenGetOaidGivesTheDevicesOaid() {
        System.setProperty("device.oaid", "0f1e2d3c-oaid");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        OaidWrapper wrapper = new OaidWrapper();

        wrapper.register();

        assertEquals("0f1e2d3c-oaid", wrapper.getOAID());
    }
}
