// Stand-in for the WeChat Open SDK (old com.tencent.mm.sdk package), which is not served: there is
// no WeChat client or payment service here, so nothing registers and nothing is paid.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    /** Always false: there is no WeChat client to register with. */
    boolean registerApp(String appId);

    /**
     * Pays amount (yuan, as text) for the comma-joined order ids orderIds. Returns true when paid;
     * the stand-in answers false (unpaid) unless a test has called WXAPIFactory.setPaidForTest(true).
     */
    boolean pay(String orderIds, String amount);
}
