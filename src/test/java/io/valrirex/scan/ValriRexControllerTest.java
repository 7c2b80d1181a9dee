/*
 * Drives the main explorer endpoints over HTTP against the sample chain: price, chain summary,
 * daily counts, block pages and detail, transaction lists and detail, address info and histories,
 * internal transactions, CSV exports, node URLs, search and the audit windows. Block pages are
 * first served from a cache in RedisService that MessageActualSchedul_blockInfo.blockInfo fills,
 * so the block tests call it before reading. Several tests change shared state and restore it in
 * finally blocks: the cache is emptied and then refilled, export locks are taken and released,
 * balance rows and set members written for an address are deleted, and maxData on ValriRexManager
 * is put back after a reflective swap. Refusals show up either as a message string in data, as a
 * code, or as an empty body read as null.
 */
package io.valrirex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.domain.entity.BalanceAddress;
import io.valrirex.scan.domain.repository.BalanceAddressRepository;
import io.valrirex.scan.domain.repository.BlockInfoRepository;
import io.valrirex.scan.manager.ValriRexManager;
import io.valrirex.scan.scheduler.MessageActualSchedul_blockInfo;
import io.valrirex.scan.service.RedisService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

public class ValriRexControllerTest extends ScanTestBase {

    /**
     * Used to hold export locks, empty the block cache and check the counted-address set.
     */
    @Autowired
    private RedisService redisService;
    /**
     * Its private maxData limit is swapped by reflection to trigger the too-big refusal.
     */
    @Autowired
    private ValriRexManager valriRexManager;
    /**
     * Calling blockInfo refills the block cache on demand instead of waiting for the schedule.
     */
    @Autowired
    private MessageActualSchedul_blockInfo blockInfoSchedule;
    /**
     * Lets the address-info test delete the balance rows its request stored.
     */
    @Autowired
    private BalanceAddressRepository balanceAddressRepository;
    /**
     * Reads stored create times so the block interval can be checked against them.
     */
    @Autowired
    private BlockInfoRepository blockInfoRepository;

    /**
     * Reads the blockHeight of one row as a long; fastjson's getLongValue gives 0 when the field
     * is absent.
     */
    private static long height(JSONArray list, int index) {
        return list.getJSONObject(index).getLongValue("blockHeight");
    }

    @Test
    public void priceRateAndBtcPrice() {
        // The values are compared as exact strings, so their scale matters: 20.00 would not match
        // 20.
        JSONObject data = get("/valrirex/bcb_btc_price").getJSONObject("data");
        assertEquals("0.12", data.getString("price"));
        assertEquals("20.00", data.getString("rate"));
        assertEquals("0.000003", data.getString("money"));
    }

    @Test
    public void mainData() {
        JSONObject data = get("/valrirex/mainData").getJSONObject("data");
        // The chain summary reports height 30 and 8 transactions, and names BCB as the base
        // contract address.
        assertEquals(30L, data.getLongValue("blockHeight"));
        assertEquals(8L, data.getLongValue("txTotalCount"));
        assertEquals(BCB, data.getString("bcbContractAddr"));
    }

    @Test
    public void transactionsPerDay() {
        JSONObject data = get("/valrirex/txCal").getJSONObject("data");
        // There are fourteen daily buckets. Counts arrive as strings and are summed, and the total
        // is checked with >= so the buckets may hold more than the six sample transactions.
        assertEquals(14, data.getJSONArray("dates").size());
        long counted = 0;
        for (String count : data.getJSONArray("counts").toJavaList(String.class)) {
            counted += Long.parseLong(count);
        }
        // the sample has six transactions on the days before today
        assertTrue(counted >= 6);
        assertEquals(Arrays.asList("BCB"), data.getJSONArray("coinCode").toJavaList(String.class));
    }

    @Test
    public void blockPagesFromTheCacheThenFromMongo() throws Exception {
        // Fills the cache first so that page 1 can be served from it.
        blockInfoSchedule.blockInfo();
        JSONObject first = get("/valrirex/blocks?pageNum=1&pageSize=10").getJSONObject("data");
        // totalCount is 30 but the first row is 29, so the first page runs from 29 down to 20 and
        // the second from 19 to 10.
        assertEquals(30L, first.getLongValue("totalCount"));
        JSONArray list = first.getJSONArray("list");
        assertEquals(10, list.size());
        assertEquals(29L, height(list, 0));
        assertEquals(20L, height(list, 9));
        // the reward of a block is the fee of the block above it
        assertEquals("0.00125", list.getJSONObject(0).getString("reward"));
        JSONArray second = get("/valrirex/blocks?pageNum=2&pageSize=10").getJSONObject("data").getJSONArray("list");
        assertEquals(19L, height(second, 0));
        assertEquals(10L, height(second, 9));
        // Range 3..6 is still listed from the top down: 6 first and 3 last.
        JSONArray range = get("/valrirex/blocks?pageNum=1&pageSize=5&beginBlock=3&endBlock=6").getJSONObject("data").getJSONArray("list");
        assertEquals(6L, height(range, 0));
        assertEquals(3L, height(range, range.size() - 1));
        // with only a begin height, later pages stop at it too
        JSONArray fromBegin = get("/valrirex/blocks?pageNum=2&pageSize=3&beginBlock=25").getJSONObject("data").getJSONArray("list");
        // Page 1 of size 3 holds 29, 28 and 27, so page 2 would be 26, 25 and 24; it stops at 25
        // and leaves two rows.
        assertEquals(2, fromBegin.size());
        assertEquals(25L, height(fromBegin, 1));
    }

    @Test
    public void blockPagingClampsAndTheFirstPageCache() throws Exception {
        // pageNum 0 with pageSize 150 falls back to a single row on page 1.
        assertEquals(1, get("/valrirex/blocks?pageNum=0&pageSize=150").getJSONObject("data").getJSONArray("list").size());
        // A begin height above the end height is rejected with code 400.
        assertEquals("400", get("/valrirex/blocks?pageNum=1&pageSize=10&beginBlock=9&endBlock=3").getString("code"));
        // the first page of 10 or 20 is read from the cache only
        try {
            // the block schedule refills the cache every 5 s, so a refill between the two steps is retried
            int cached = -1;
            for (int attempt = 0; attempt < 3 && cached != 0; attempt++) {
                // Overwrites the cached block list with an empty array.
                redisService.setValueByKey(RedisService.blocksInfo, "[]");
                cached = get("/valrirex/blocks?pageNum=1&pageSize=20").getJSONObject("data").getJSONArray("list").size();
            }
            // An empty list shows that the page of 20 came from the cache and not from Mongo.
            assertEquals(0, cached);
            // A page size of 4 is not served from the cache, so it still returns 4 rows after the
            // cache was emptied.
            assertEquals(4, get("/valrirex/blocks?pageNum=1&pageSize=4").getJSONObject("data").getJSONArray("list").size());
        } finally {
            // Refills the cache so that later tests see real blocks.
            blockInfoSchedule.blockInfo();
        }
    }

    @Test
    public void blockDetailByHeightOrHash() {
        // Block 26 has one domain and one token transaction, reward 0.005, gasUsed 25000 and two
        // validators.
        JSONObject data = get("/valrirex/block/26").getJSONObject("data");
        JSONObject detail = data.getJSONObject("detail");
        assertEquals(1, detail.getIntValue("domainTxCount"));
        assertEquals(1, detail.getIntValue("tokenTxCount"));
        assertEquals("0.005", detail.getString("reward"));
        assertEquals(25000, detail.getIntValue("gasUsed"));
        assertEquals(2, data.getJSONArray("validators").size());
        // intval is the gap in whole seconds between the create times of this block and the block
        // below it; block 1 has no block below and reports 0.
        long gap = blockInfoRepository.findByHeight(26L).getCreateTime().getTime() - blockInfoRepository.findByHeight(25L).getCreateTime().getTime();
        assertTrue(gap > 0);
        assertEquals(gap / 1000, detail.getLongValue("intval"));
        assertEquals(0, get("/valrirex/block/1").getJSONObject("data").getJSONObject("detail").getIntValue("intval"));
        String hash = detail.getString("blockHash");
        // The hash without its first two characters still finds block 26.
        assertEquals(26L, get("/valrirex/block/" + hash.substring(2)).getJSONObject("data").getJSONObject("detail").getLongValue("blockHeight"));
        // A height past the chain gets an error message string.
        assertEquals("获取区块详情失败", get("/valrirex/block/9999").getString("data"));
    }

    @Test
    public void transactionListModes() {
        // The unfiltered list has all eight transactions, and its first row is from block 28.
        JSONObject all = get("/valrirex/txs?pageNum=1&pageSize=10").getJSONObject("data");
        assertEquals(8L, all.getLongValue("totalCount"));
        assertEquals(28L, height(all.getJSONArray("list"), 0));
        // txAddress set to A2 gives five rows, and blockHeight 26 gives two.
        JSONArray byAddress = get("/valrirex/txs?pageNum=1&pageSize=10&txAddress=" + A2).getJSONObject("data").getJSONArray("list");
        assertEquals(5, byAddress.size());
        JSONArray byBlock = get("/valrirex/txs?pageNum=1&pageSize=10&blockHeight=26").getJSONObject("data").getJSONArray("list");
        assertEquals(2, byBlock.size());
        // fee display by feeType: 2 in the base symbol, others the transaction fee in their coin
        JSONObject tokenTx = get("/valrirex/txs?pageNum=1&pageSize=10&blockHeight=25").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // The block 25 row shows its fee as 0.5 TT, while the block 26 row shows 0.0025 BCB.
        assertEquals("0.5 TT", tokenTx.getString("txFee"));
        assertEquals("0.0025 BCB", byBlock.getJSONObject(0).getString("txFee"));
    }

    @Test
    public void transactionDetail() {
        JSONObject row = get("/valrirex/tx/" + tx("tx-1")).getJSONArray("data").getJSONObject(0);
        assertEquals("1000", row.getString("amount"));
        // amountDollar is amount times the 0.12 price: 1000 × 0.12 = 120.
        assertEquals("120", row.getString("amountDollar"));
        assertEquals("0.00125", row.getString("fee"));
        assertEquals("BCB", row.getString("feeCoinType"));
        // upper case without 0x finds the same transaction
        assertEquals(2, get("/valrirex/tx/" + tx("tx-3").substring(2).toUpperCase()).getJSONArray("data").size());
        // tx-4 carries a note and a resultData that holds receiptBytes.
        JSONObject call = get("/valrirex/tx/" + tx("tx-4")).getJSONArray("data").getJSONObject(0);
        assertEquals("0.0015", call.getString("fee"));
        assertEquals("hello", call.getString("note"));
        assertTrue(call.getString("resultData").contains("receiptBytes"));
        assertEquals("0.5 TT", get("/valrirex/tx/" + tx("tx-2")).getJSONArray("data").getJSONObject(0).getString("fee"));
        // An unknown hash gets an empty body, which is read as null.
        assertNull(rest.getForObject("/valrirex/tx/0xdead", String.class));
    }

    @Test
    public void addressInfoRefreshesBalancesFromTheNode() {
        try {
            // The balances come from the node, and the call also adds the address to
            // COUNT_ADDRESS_SET, checked here by drawing up to 1000 random members.
            JSONObject data = get("/valrirex/address/info/" + A4).getJSONObject("data");
            assertEquals("5260000.0", data.getString("balance"));
            JSONObject token = data.getJSONArray("coinBalances").getJSONObject(0);
            assertEquals("TT", token.getString("symbol"));
            assertEquals("500.0", token.getString("amount"));
            assertTrue(redisService.getRandomSet(RedisService.COUNT_ADDRESS_SET, 1000L).contains(A4));
        } finally {
            // Deletes the rows and set member the request wrote, so that later counts are
            // unaffected.
            List<BalanceAddress> rows = balanceAddressRepository.findByAddress(A4);
            balanceAddressRepository.deleteAll(rows);
            redisService.removeSetKey(RedisService.COUNT_ADDRESS_SET, A4);
        }
    }

    @Test
    public void addressTransfersOrContractCalls() {
        // doman=0 lists the five transfers, and doman=1 lists the three contract calls, whose
        // amount shows 0.
        JSONObject transfers = get("/valrirex/address/" + A1 + "?pageNum=1&pageSize=10&doman=0").getJSONObject("data");
        assertEquals(5L, transfers.getLongValue("totalCount"));
        JSONObject calls = get("/valrirex/address/" + A1 + "?pageNum=1&pageSize=10&doman=1").getJSONObject("data");
        assertEquals(3L, calls.getLongValue("totalCount"));
        assertEquals("0", calls.getJSONArray("list").getJSONObject(0).getString("amount"));
    }

    @Test
    public void internalTransactionsHideFeesUnlessReward() {
        // Only reward entries are listed: V1 has one, at 0.00125, and A1 has none.
        JSONArray reward = get("/valrirex/Internal/" + V1 + "?pageNum=1&pageSize=10").getJSONObject("data").getJSONArray("list");
        assertEquals(1, reward.size());
        assertEquals("0.00125", reward.getJSONObject(0).getString("stringValue"));
        assertEquals(0L, get("/valrirex/Internal/" + A1 + "?pageNum=1&pageSize=10").getJSONObject("data").getLongValue("totalCount"));
    }

    @Test
    public void addressTransactionsCsv() {
        List<String> lines = csv("/valrirex/export/addressTx/" + A1 + "?domain=0");
        // The header plus five rows; amount and fee are joined to the symbol, as in 5BCB and
        // 0.00125BCB.
        assertEquals(6, lines.size());
        assertTrue(lines.get(1).startsWith(tx("tx-6") + ",30," + A2 + "," + A1 + ",5BCB,0.00125BCB,"));
    }

    @Test
    public void addressExportsRefuseWhenLockedOrTooBig() {
        // Each pair is a lock key and an export URL.
        String[][] refusals = {{"exportTransaction", "/valrirex/export/addressTx/" + A1}, {"exportInternal", "/valrirex/export/addressInternal/" + A2}};
        for (String[] refusal : refusals) {
            // held as an export of the same kind holds it, and left to it
            assertTrue(redisService.lockKey(refusal[0], refusal[0], 60L));
            try {
                assertEquals("服务器繁忙,请稍后再试", get(refusal[1]).getString("data"));
                assertFalse(redisService.lockKey(refusal[0], refusal[0], 60L));
            } finally {
                redisService.releaseLock(refusal[0], refusal[0]);
            }
        }
        Object maxData = ReflectionTestUtils.getField(valriRexManager, "maxData");
        // A maxData of 0 makes any non-empty export too big, so both exports get code 501.
        ReflectionTestUtils.setField(valriRexManager, "maxData", "0");
        try {
            assertEquals("501", get("/valrirex/export/addressTx/" + A1 + "?domain=0").getString("code"));
            assertEquals("501", get("/valrirex/export/addressInternal/" + V1).getString("code"));
        } finally {
            ReflectionTestUtils.setField(valriRexManager, "maxData", maxData);
        }
    }

    @Test
    public void internalTransactionsCsv() {
        // With no rows, the export is still written with its header line.
        assertEquals(Arrays.asList("交易hash,交易区块,From,To,交易金额,交易时间"), csv("/valrirex/export/addressInternal/nobody"));
        List<String> lines = csv("/valrirex/export/addressInternal/" + A2);
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).startsWith(tx("tx-3") + ",26,BCBmine," + A2 + ",0.5BCB,"));
        // A beginTime alone is refused with a time-format message.
        assertEquals("时间格式不正确", get("/valrirex/export/addressInternal/" + A2 + "?beginTime=2026-01-01 00:00:00").getString("data"));
    }

    @Test
    public void nodeUrls() {
        // The node URL list equals the configured NODE value.
        assertEquals(Arrays.asList(NODE), get("/valrirex/url").getJSONArray("data").toJavaList(String.class));
    }

    @Test
    public void searchClassifiesInput() {
        // 26 is read as a block, a transaction hash as tx, the 0x hash as a block, token-tt as a
        // contract and A4 as an address. Changing the last character of A4 to x fails every check
        // and gives null data.
        assertEquals("block", post("/valrirex/search", "search", "26").getString("data"));
        assertEquals("tx", post("/valrirex/search", "search", tx("tx-1").substring(2).toUpperCase()).getString("data"));
        assertEquals("block", post("/valrirex/search", "search", "0x473ae6f80e73bd717a6c1afa74ede04c86236d6c1c8a6faaf5f33b80ca640d55").getString("data"));
        assertEquals("contract", post("/valrirex/search", "search", "token-tt").getString("data"));
        assertEquals("address", post("/valrirex/search", "search", A4).getString("data"));
        assertNull(post("/valrirex/search", "search", A4.substring(0, A4.length() - 1) + "x").getString("data"));
    }

    @Test
    public void auditWindowChecks() {
        String url = "/valrirex/bcbAudits?pageNumber=1&pageSize=10";
        // Both times are required. 2026-01-01 00:00:00 to 2026-01-08 00:00:01 is one second over
        // seven days and is refused, while exactly seven days passes and gets an empty body.
        assertEquals("开始时间不能为空", get(url + "&endTime=2026-01-08 00:00:00").getString("data"));
        assertEquals("结束时间不能为空", get(url + "&beginTime=2026-01-01 00:00:00").getString("data"));
        assertEquals("时间范围超过一周", get(url + "&beginTime=2026-01-01 00:00:00&endTime=2026-01-08 00:00:01").getString("data"));
        assertNull(rest.getForObject(url + "&beginTime=2026-01-01 00:00:00&endTime=2026-01-08 00:00:00", String.class));
    }

    @Test
    public void auditExportChecksItsWindowAndLock() {
        // The export checks its end time. With no times at all it passes those checks and gets an
        // empty body.
        assertEquals("结束时间格式不正确", get("/valrirex/exportBCBAudits?beginTime=2026-01-01 00:00:00").getString("data"));
        assertNull(rest.getForObject("/valrirex/exportBCBAudits", String.class));
        // The lock is held under the value test, not bcbAudits, and the export still refuses.
        assertTrue(redisService.lockKey("bcbAudits", "test", 60L));
        try {
            assertEquals("服务器繁忙,请稍后再试", get("/valrirex/exportBCBAudits").getString("data"));
        } finally {
            redisService.releaseLock("bcbAudits", "test");
        }
    }
}
