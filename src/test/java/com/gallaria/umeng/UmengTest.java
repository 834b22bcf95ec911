/*
 * Checks the Umeng module against stub agents that record each call in static fields. The first
 * test checks the setup taken from settings (app key, channel, phone device type, game scenario,
 * init with the application). It then sends each message in turn and reads its effect on
 * UMGameAgent and UMADplus. Because those records are static and shared by both tests, assertions
 * read the newest entry or compare sizes instead of expecting absolute counts.
 */
package com.gallaria.umeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.gallaria.cisframework.AppTestBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UmengTest extends AppTestBase {
    private static final String UMENG = "com.gallaria.umeng";

    /**
     * Newest recorded entry; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void setUpFromSettingsAndEveryMessageReachesTheAgent() throws Exception {
        // The test sends no setup message, so these values must already be set when the test
        // starts.
        assertEquals("cis-demo-appkey", UMConfigure.appKey);
        assertEquals("cis-demo-channel", UMConfigure.channel);
        assertEquals(UMConfigure.DEVICE_TYPE_PHONE, UMConfigure.deviceType);
        assertEquals(MobclickAgent.EScenarioType.E_DUM_GAME, UMGameAgent.scenarioType);
        assertSame(RuntimeEnvironment.getApplication(), UMGameAgent.initializedWith);

        // One LogEvent reaches both agents: the game agent with its data map, and UMADplus under
        // the same event name.
        send(UMENG, "LogEvent", "name", "level_up", "data", Collections.singletonMap("level", "7"));
        assertEquals("level_up", last(UMGameAgent.events).first);
        assertEquals("7", last(UMGameAgent.events).second.get("level"));
        assertEquals("level_up", last(UMADplus.tracked).first);

        // The price is passed as the Double 4.99. The recorded payment repeats it twice around the
        // sku, and the values 1 and 20 come from no field of the message.
        send(UMENG, "LogTransection", "item", "gems", "transId", "T-1", "sku", "gems_100", "price", 4.99,
                "currencyCode", "USD");
        assertArrayEquals(new Object[]{4.99, "gems_100", 1, 4.99, 20}, last(UMGameAgent.payments));
        Map<String, Object> transaction = last(UMADplus.tracked).second;
        // The same transaction is also tracked as "Transaction" under the keys transID and
        // currencycode, spelled exactly so.
        assertEquals("Transaction", last(UMADplus.tracked).first);
        assertEquals("T-1", transaction.get("transID"));
        assertEquals("USD", transaction.get("currencycode"));

        send(UMENG, "LogException", "desc", "crash", "isFatal", true, "stackTrace", "at Game.update");
        // Description and stack trace are joined with a newline; isFatal does not show in the
        // recorded text.
        assertEquals("crash\nat Game.update", last(UMGameAgent.errors));

        // StartSession sets the profile user id, and EndSession clears it back to null.
        send(UMENG, "StartSession", "userId", "player-1");
        assertEquals("player-1", UMGameAgent.profileUserId);
        send(UMENG, "EndSession", "userId", "player-1");
        assertNull(UMGameAgent.profileUserId);

        send(UMENG, "RegistSuperProperty", "data", Collections.singletonMap("vip", "gold"));
        assertEquals("gold", UMADplus.superProperties.get("vip"));
        send(UMENG, "UnregisterSuperProperty", "keys", Arrays.asList("vip"));
        assertFalse(UMADplus.superProperties.containsKey("vip"));

        // GetSDKId is read through call, which returns a value; after SDKInit with empty data, it
        // still gives null.
        send(UMENG, "SDKInit", "data", Collections.emptyMap());
        assertNull(call(UMENG, "GetSDKId"));
    }

    @Test
    public void aTransactionWhosePriceIsNotADecimalIsDropped() throws Exception {
        // The count is taken first because the static payment list may already hold entries from
        // the other test.
        int payments = UMGameAgent.payments.size();
        // Price 5 arrives as an Integer, not a decimal, so no payment is recorded.
        send(UMENG, "LogTransection", "sku", "gems_100", "price", 5, "currencyCode", "USD");
        assertEquals(payments, UMGameAgent.payments.size());
    }
}
