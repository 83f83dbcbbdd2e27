/*
 * Plain JUnit tests with no Android runner. They build XGSDKData.PayInfo and RoleInfo from JSON
 * text and read the parsed fields back.
 */
package com.game.xg.sanguo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** The parsing rules that sdkPay and sdkSubmitInfo rest on. */
public class XGSDKDataTest {

    /**
     * Parses through PayInfo, which takes its fields either wrapped in data or at the top level,
     * and returns only its payData.
     */
    private static XGSDKData.PayData pay(String json) throws Exception {
        return new XGSDKData.PayInfo(new JSONObject(json)).payData;
    }

    /**
     * Number fields take numbers or trimmed numeric text. Values that are out of range or not
     * integers fall back: amount to 0 (for 6.5, -5 and even the JSON number 6.0), count and ratio
     * to 1, and currencyCount to 0.
     */
    @Test
    public void payNumbersParseTrimmedTextAndFallBack() throws Exception {
        XGSDKData.PayData data = pay("{\"data\":{\"amount\":\" 600 \",\"count\":\"3\",\"ratio\":\"10\",\"currencyCount\":60}}");
        assertEquals(600, data.amount);
        assertEquals(3, data.count);
        assertEquals(10, data.ratio);
        assertEquals(60, data.currencyCount);

        data = pay("{\"amount\":\"6.5\",\"count\":\"0\",\"ratio\":\"-3\",\"currencyCount\":\"-1\"}");
        assertEquals(0, data.amount);
        assertEquals(1, data.count);
        assertEquals(1, data.ratio);
        assertEquals(0, data.currencyCount);
        assertEquals(0, pay("{\"amount\":\"-5\"}").amount);
        assertEquals(0, pay("{\"amount\":6.0}").amount);
        assertEquals("CNY", pay("{}").currency);
    }

    /**
     * A nested roleData object wins over flat role fields, and the flat fields apply when it is
     * absent. Missing values default: rolePower and partyName to -1, coinNumber and vipLevel to 0,
     * and serverId to empty. A numeric roleLevel becomes text. RoleInfo reads from data and
     * defaults type to enterGame.
     */
    @Test
    public void roleDataIsNestedOrFlatWithDefaults() throws Exception {
        assertEquals("r1", pay("{\"roleData\":{\"roleId\":\"r1\"},\"roleId\":\"flat\"}").roleData.roleId);
        XGSDKData.RoleData flat = pay("{\"roleId\":\"flat\",\"roleLevel\":12}").roleData;
        assertEquals("flat", flat.roleId);
        assertEquals("12", flat.roleLevel);
        assertEquals("-1", flat.rolePower);
        assertEquals("0", flat.coinNumber);
        assertEquals("0", flat.vipLevel);
        assertEquals("-1", flat.partyName);
        assertEquals("", flat.serverId);

        XGSDKData.RoleInfo info = new XGSDKData.RoleInfo(new JSONObject("{\"data\":{\"roleId\":\"r2\"}}"));
        assertEquals("enterGame", info.type);
        assertEquals("r2", info.roleData.roleId);
    }

    /**
     * upGrade is renamed to upgrade, login passes through unchanged, and an empty or null type
     * becomes enterGame.
     */
    @Test
    public void eventTypesMapUpGradeAndDefaultToEnterGame() {
        assertEquals("upgrade", XGSDKData.mapEventType("upGrade"));
        assertEquals("login", XGSDKData.mapEventType("login"));
        assertEquals("enterGame", XGSDKData.mapEventType(""));
        assertEquals("enterGame", XGSDKData.mapEventType(null));
    }
}
