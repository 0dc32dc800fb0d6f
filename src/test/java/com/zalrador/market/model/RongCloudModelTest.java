package com.zalrador.market.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RongCloudModelTest {

    @Test
    public void signatureIsLowerCaseHexSha1OfSecretNonceAndTimestamp() {
        // printf %s 'campus-market-secret201611071700000000000' | sha1sum
        assertEquals("7da652217d031d31eb13018fa0adffba1484e324",
                RongCloudModel.getSignature("campus-market-secret", "20161107", "1700000000000"));
    }
}
