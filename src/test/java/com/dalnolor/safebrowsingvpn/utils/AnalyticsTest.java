/*
 * Checks under Robolectric that GlobalDataHolder caches one tracker per tracker name. It also
 * checks that three Utility tracking calls, for a screen view, an event and a purchase, leave
 * exactly three log lines under the tag Tracker, in call order, each naming what was tracked.
 */
package com.dalnolor.safebrowsingvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eachTrackerIsMadeOnceFromItsConfigurationAndSendsTheHits() {
        Context context = RuntimeEnvironment.getApplication();
        GlobalDataHolder holder = GlobalDataHolder.GetInstance(context);
        // assertSame, not assertEquals: the second call must return the first call's instance
        // rather than build a new tracker.
        assertSame(holder.getTracker(GlobalDataHolder.TrackerName.GLOBAL_TRACKER, context),
                holder.getTracker(GlobalDataHolder.TrackerName.GLOBAL_TRACKER, context));

        Utility.trackThings("PurchaseScreen", context);
        Utility.trackEvents("begin_checkout", new String[]{"InAppClicked"});
        Utility.logPurchaseEvent(39.99, "com.dalnolor.kpsb.android.unlimited.license", "inapp-product", "usd", context);

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // Indexes 0 to 2 follow the order of the three calls above, so nothing else in this test
        // may log under this tag.
        assertEquals(3, hits.size());
        assertTrue(hits.get(0).msg.contains("screen PurchaseScreen"));
        assertTrue(hits.get(1).msg.startsWith("would send to UA-XXXXXXXX-X"));
        assertTrue(hits.get(1).msg.contains("begin_checkout"));
        assertTrue(hits.get(2).msg.contains("revenue=39.99"));
    }
}
