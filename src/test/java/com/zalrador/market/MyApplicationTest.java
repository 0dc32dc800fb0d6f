/*
 * Checks that connecting to IM in a fresh application, with nothing else set up, stores a false
 * connection status in ACache.
 */
package com.zalrador.market;

import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void connectWithoutTokenRecordsNotConnected() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.connect();

        // The check is for Boolean.FALSE rather than null, so the status must actually be written.
        assertEquals(Boolean.FALSE, ACache.get(app).getAsObject(Constants.IM_CONNECTION_STATUS));
    }
}
