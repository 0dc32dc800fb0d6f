package com.zalrador.library.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyConfigTest {

    // MyConfig is static and outlives a test, so the keys are put back afterwards.
    private Map<String, String> saved;

    @Before
    public void save() {
        saved = new HashMap<>(MyConfig.getConfigMap());
    }

    @After
    public void restore() {
        MyConfig.getConfigMap().clear();
        MyConfig.getConfigMap().putAll(saved);
    }

    @Test
    public void initReadsTheShippedUpconfigIntoTheRequestKeys() {
        for (String key : new String[]{"hostname", "rongCloudHost", "rongGetUserToken", "App-Key", "Nonce", "Secret"}) {
            MyConfig.setSelfDefineKV(key, "stale");
        }

        // Clears the "already read" flag and runs init again on the app's res/xml/upconfig.xml.
        MyConfig.reSetConfigTAG(RuntimeEnvironment.getApplication(), null);

        assertEquals("http://127.0.0.1:18089/index.php/Api/Index/index.html", MyConfig.getConfig("hostname"));
        assertEquals("http://127.0.0.1:18089/user/getToken.json", MyConfig.getRongUrlByName("rongGetUserToken"));
        assertEquals("campus-market-key", MyConfig.getConfig("App-Key"));
        assertEquals("20161107", MyConfig.getConfig("Nonce"));
        assertEquals("campus-market-secret", MyConfig.getConfig("Secret"));
    }
}
