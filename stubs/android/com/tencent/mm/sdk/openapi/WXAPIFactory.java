// Stand-in for the WeChat Open SDK (old com.tencent.mm.sdk package), which is not served: gives an
// IWXAPI that registers nothing and pays nothing, unless a test says payments succeed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private static volatile boolean paidForTest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean pay(String orderIds, String amount) {
                return paidForTest;
            }
        };
    }

    /** For tests only (main code never calls it): makes every later pay() answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
