/*
 * Checks that the two device-type helpers agree on the phone/tablet boundary at a smallest width
 * of 600dp, using Robolectric qualifiers to switch the simulated configuration.
 */
package com.rentalio.commons.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aDeviceIsATabletFrom600dpOfSmallestWidth() {
        // 599dp is one below the boundary, so the device still counts as mobile.
        RuntimeEnvironment.setQualifiers("sw599dp");
        assertTrue(Utils.IsDeviceTypeMobile(RuntimeEnvironment.getApplication()));
        assertFalse(DeviceUtils.isTablet(RuntimeEnvironment.getApplication()));

        RuntimeEnvironment.setQualifiers("sw600dp");
        assertFalse(Utils.IsDeviceTypeMobile(RuntimeEnvironment.getApplication()));
        assertTrue(DeviceUtils.isTablet(RuntimeEnvironment.getApplication()));
    }
}
