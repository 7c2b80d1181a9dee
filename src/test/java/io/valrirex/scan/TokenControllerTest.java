/*
 * Exercises the token endpoints over HTTP through the inherited get and csv helpers, checking
 * listings, token and per-address info, holder shares, transfers, balances, CSV exports and wallet
 * snapshots against fixed sample data. Each test reads the JSON with fastjson and compares fields
 * of the data object, or the data string when a request is refused. The lock tests take an export
 * lock themselves through RedisService and release it in a finally block, so a failed assertion
 * does not leave the lock held for later tests. transferExportChecksItsTimes swaps the manager's
 * maxData field by reflection and puts the read value back afterwards.
 */
package io.valrirex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.manager.TokenManager;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.DateUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

public class TokenControllerTest extends ScanTestBase {

    /**
     * Used to take and release export locks directly, in the same way a running export would hold
     * them.
     */
    @Autowired
    private RedisService redisService;
    /**
     * Its private maxData field is swapped by reflection to force the too-many-rows refusal.
     */
    @Autowired
    private TokenManager tokenManager;

    /** A window around the sample snapshot of yesterday, before any snapshot taken today. */
    private static String snapshotWindow() {
        // Begin is now minus 2 * 86400000 ms and end is now minus 3600000 ms; at noon today the
        // window runs from noon two days ago to 11:00 today, so a snapshot from within the last
        // hour falls outside it.
        long now = System.currentTimeMillis();
        return "&beginTime=" + DateUtil.formatData(new Date(now - 2 * 86400000L), "yyyy-MM-dd HH:mm:ss")
                + "&endTime=" + DateUtil.formatData(new Date(now - 3600000L), "yyyy-MM-dd HH:mm:ss");
    }

    @Test
    public void tokenListWithSupplyAndSearch() {
        JSONObject data = get("/token/tokens?pageNo=1&pageSize=10").getJSONObject("data");
        // With no search filter, totalCount covers the whole sample: two rows.
        assertEquals(2, data.getLongValue("totalCount"));
        // search=tt narrows the list, and its first row carries totalSupply as the plain string
        // 10000.
        JSONObject tt = get("/token/tokens?pageNo=1&pageSize=10&search=tt").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("10000", tt.getString("totalSupply"));
        // a page size over 100 falls back to one row per page
        assertEquals(1, get("/token/tokens?pageNo=0&pageSize=500").getJSONObject("data").getJSONArray("list").size());
    }

    @Test
    public void tokenInfoForTheTokenAndForAnAddress() {
        JSONObject data = get("/token/info/token-tt").getJSONObject("data");
        // compareTo is used for marketValue so that a different scale, such as 5000.00 against
        // 5000, still counts as equal.
        assertEquals("3", data.getString("holders"));
        assertEquals(4, data.getIntValue("transfers"));
        assertEquals(0, data.getBigDecimal("marketValue").compareTo(new BigDecimal("5000")));
        // With extra set to A1 the response is flagged address, and its transfers and balance are
        // limited to that value: 2 transfers and balance 9750.0.
        JSONObject address = get("/token/info/" + TT + "?extra=" + A1).getJSONObject("data");
        assertEquals("address", address.getString("flag"));
        assertEquals(2, address.getIntValue("transfers"));
        assertEquals("9750.0", address.getString("balance"));
        // An unknown extra gets an error message string in data instead of an object.
        assertEquals("地址不存在，请查证", get("/token/info/" + TT + "?extra=nobody").getString("data"));
        // a transaction id has no balance row but is still taken
        assertEquals("tx", get("/token/info/" + TT + "?extra=" + tx("tx-5")).getJSONObject("data").getString("flag"));
    }

    @Test
    public void holdersWithShareOfSupply() {
        JSONArray list = get("/token/holder/list?tokenAddress=" + TT + "&pageNo=1&pageSize=10").getJSONObject("data").getJSONArray("list");
        // The holders field holds the share of supply with four decimals: 9750 of the 10000 supply
        // gives 97.5000%, and 240 gives 2.4000%.
        assertEquals(A1, list.getJSONObject(0).getString("address"));
        assertEquals("97.5000%", list.getJSONObject(0).getString("holders"));
        assertEquals("2.4000%", list.getJSONObject(1).getString("holders"));
    }

    @Test
    public void transfersOfTheTokenAndOfOneAddress() {
        JSONArray list = get("/token/transfer/list?tokenAddress=" + TT + "&pageNo=1&pageSize=10").getJSONObject("data").getJSONArray("list");
        // All four transfers come back, and the first row is from block 28 with amount 5.
        assertEquals(4, list.size());
        assertEquals(28L, list.getJSONObject(0).getLongValue("blockHeight"));
        assertEquals("5", list.getJSONObject(0).getString("amount"));
        JSONObject mine = get("/token/transfer/list?tokenAddress=" + TT + "&pageNo=1&pageSize=10&extra=" + A1).getJSONObject("data");
        assertEquals(2, mine.getJSONArray("list").size());
        // A beginTime without an endTime is refused with a message string rather than a page.
        assertEquals("结束时间不能为空", get("/token/transfer/list?tokenAddress=" + TT + "&pageNo=1&pageSize=10&beginTime=2026-01-01 00:00:00").getString("data"));
    }

    @Test
    public void addressBalance() {
        assertEquals("9750.0", get("/token/balance?tokenAddress=" + TT + "&address=" + A1).getString("data"));
        // No balance row gives the string 0, not an error.
        assertEquals("0", get("/token/balance?tokenAddress=" + TT + "&address=nobody").getString("data"));
    }

    @Test
    public void holdersCsv() {
        List<String> lines = csv("/token/exportTokenHodler?tokenAddress=" + TT);
        // Rows follow the header with a zero-based index. The percentages match the holder list:
        // 10 of 10000 gives 0.1000%.
        assertEquals(Arrays.asList("序号,持有者地址,持有者数量,持有者百分比",
                "0," + A1 + ",9750.0,97.5000%", "1," + A3 + ",240.0,2.4000%", "2," + A2 + ",10.0,0.1000%"), lines);
    }

    @Test
    public void exportsAreRefusedWhileTheirLockIsHeldAndLeaveItToItsHolder() {
        // Each row holds a lock key, a URL and the expected data. The third row sends dates
        // without a time and still gets the busy message, which shows the lock is checked before
        // the time format.
        String[][] refusals = {
                {"exportTokenHodler", "/token/exportTokenHodler?tokenAddress=" + TT, "服务器繁忙,请稍后再试"},
                {"exportTokenTransaction", "/token/exportTransaction?tokenAddress=" + TT, "服务器繁忙,请稍后再试"},
                {"exportTokenTransaction", "/token/exportTransaction?tokenAddress=" + TT + "&beginTime=2026-01-01&endTime=2026-01-02", "开始时间日期格式不正确"}};
        for (String[] refusal : refusals) {
            // held as an export of the same kind holds it
            assertTrue(redisService.lockKey(refusal[0], refusal[0], 60L));
            try {
                assertEquals(refusal[2], get(refusal[1]).getString("data"));
                // The lock is still held after the refusal, so the refused request did not release
                // a lock it never took.
                assertFalse(redisService.lockKey(refusal[0], refusal[0], 60L));
            } finally {
                redisService.releaseLock(refusal[0], refusal[0]);
            }
        }
    }

    @Test
    public void transfersCsv() {
        List<String> lines = csv("/token/exportTransaction?tokenAddress=" + TT);
        // The header plus one line per transfer gives 4 + 1 = 5. The first row is index, hash,
        // height 28, from, to, then the amount joined to its symbol as 5TT.
        assertEquals(5, lines.size());
        assertTrue(lines.get(1).startsWith("0," + tx("tx-5") + ",28," + A3 + "," + A1 + ",5TT,"));
    }

    @Test
    public void transferExportChecksItsTimes() {
        String url = "/token/exportTransaction?tokenAddress=" + TT;
        assertEquals("开始时间不能为空", get(url + "&endTime=2026-01-01 00:00:00").getString("data"));
        assertEquals("开始时间日期格式不正确", get(url + "&beginTime=2026-01-01&endTime=2026-01-02").getString("data"));
        // 2026-01-01 to 2026-01-17 spans 16 days and is refused with code 502 rather than a
        // message.
        JSONObject tooLong = get(url + "&beginTime=2026-01-01 00:00:00&endTime=2026-01-17 00:00:00");
        assertEquals("502", tooLong.getString("code"));
        // maxData is set to the string 3, below the four transfers, so the export is refused with
        // code 501. The old value is restored in finally so other tests see the configured limit.
        Object maxData = ReflectionTestUtils.getField(tokenManager, "maxData");
        ReflectionTestUtils.setField(tokenManager, "maxData", "3");
        try {
            assertEquals("501", get(url).getString("code"));
        } finally {
            ReflectionTestUtils.setField(tokenManager, "maxData", maxData);
        }
    }

    @Test
    public void walletSnapshots() {
        // Two BCB snapshot rows fall inside the window.
        JSONObject data = get("/token/tokenSnapshot?coinCode=BCB" + snapshotWindow()).getJSONObject("data");
        assertEquals(2, data.getLongValue("totalCount"));
        // The snapshot amount is 9750 without the .0 that the balance queries return.
        JSONObject row = get("/token/tokenSnapshot?coinCode=TT" + snapshotWindow()).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(A1, row.getString("tokenAddress"));
        assertEquals("9750", row.getString("amount"));
    }

    @Test
    public void snapshotSymbols() {
        // The distinct snapshot symbols come back as BCB then TT.
        assertEquals(Arrays.asList("BCB", "TT"), get("/token/snapshotCoinCode").getJSONArray("data").toJavaList(String.class));
    }

    @Test
    public void snapshotCsv() {
        List<String> lines = csv("/token/exportTokenSnapshot?coinCode=TT" + snapshotWindow());
        assertEquals(2, lines.size());
        // One row after the header, ending with address, symbol and amount.
        assertTrue(lines.get(1).endsWith("," + A1 + ",TT,9750"));
    }
}
