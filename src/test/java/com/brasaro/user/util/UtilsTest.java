/*
 * Checks phone-number validation in Utils.isMobileNO, the countdown text from Utils.formatDuring,
 * and AddActivityUtil.finishAll finishing every registered activity.
 */
package com.brasaro.user.util;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOneAndThreeToNine() {
        assertTrue(Utils.isMobileNO("13800000001"));
        assertTrue(Utils.isMobileNO("19912345678"));
        // A second digit of 2 is refused, as are numbers of 10 or 12 digits and one containing a
        // letter.
        assertFalse(Utils.isMobileNO("12800000001"));
        assertFalse(Utils.isMobileNO("1380000000"));
        assertFalse(Utils.isMobileNO("138000000012"));
        assertFalse(Utils.isMobileNO("1380000000a"));
    }

    @Test
    public void countDownShowsSecondsThenMinutesAndPaddedSeconds() {
        // 59999 ms is shown as 59 seconds, so a remainder below one second is dropped rather than
        // rounded up.
        assertEquals("59秒", Utils.formatDuring(59999));
        // 65000 ms is 1 minute and 5 seconds, and the seconds are padded to two digits once
        // minutes appear.
        assertEquals("1分05秒", Utils.formatDuring(65000));
    }

    @Test
    public void finishAllFinishesEveryRegisteredScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        AddActivityUtil.addActivity(first);
        AddActivityUtil.addActivity(second);

        AddActivityUtil.finishAll();

        // isFinishing reports true once finishAll has called finish on each registered activity.
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
