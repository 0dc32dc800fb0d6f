/*
 * Tests the RongCloud signature helper, and that fetch in both the RongCloud and market models
 * reports a failure to the callback when the request data is null.
 */
package com.zalrador.market.model;

import com.zalrador.library.http.IHttpCallBack;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RongCloudModelTest {

    @Test
    public void signatureIsLowerCaseHexSha1OfSecretNonceAndTimestamp() {
        // printf %s 'campus-market-secret201611071700000000000' | sha1sum
        assertEquals("7da652217d031d31eb13018fa0adffba1484e324",
                RongCloudModel.getSignature("campus-market-secret", "20161107", "1700000000000"));
    }

    @Test
    public void fetchWithoutRequestDataReportsAFailure() {
        // Both kinds of outcome are recorded, so an unexpected success also fails the count check.
        final List<String> failures = new ArrayList<>();
        IHttpCallBack callBack = new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                failures.add("success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status and the body are recorded together, so the comparison covers both.
                failures.add(statusCode + " " + new String(responseBody));
            }
        };
        new RongCloudModel(callBack).fetch(RongCloudModel.GET_TOKEN, RuntimeEnvironment.getApplication(), null);
        // The market model goes through the same null-data path.
        new MarketModel(callBack).fetch(MarketModel.GET_FRIEND_LIST, RuntimeEnvironment.getApplication(), null);

        assertEquals(2, failures.size());
        // The expected failure has status 0 and body "0:no request data".
        assertEquals("0 0:no request data", failures.get(0));
        // Both models must report exactly the same failure.
        assertEquals(failures.get(0), failures.get(1));
    }
}
