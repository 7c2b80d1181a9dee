/*
 * Calls the scheduled jobs directly against the running application and checks what each leaves in
 * Redis or MongoDB. The jobs cover node choice, the latest blocks and transactions, exchange
 * rates, fourteen-day counts, front-page data, address counts, block fees with their monthly
 * export, and the daily holder snapshot. Only the per-block fees are left to their own schedule
 * and awaited by polling. Tests that change a bean field by reflection restore it in a finally
 * block, because the beans are shared with the other tests.
 */
package io.valrirex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.domain.dto.NodeInfoDto;
import io.valrirex.scan.domain.entity.BlockFee;
import io.valrirex.scan.domain.entity.BlockInfo;
import io.valrirex.scan.domain.entity.BlockLastMiningFee;
import io.valrirex.scan.domain.entity.Contract;
import io.valrirex.scan.domain.entity.TokenHolder;
import io.valrirex.scan.domain.entity.TransactionInfo;
import io.valrirex.scan.domain.repository.BlockFeeRepository;
import io.valrirex.scan.domain.repository.BlockInfoRepository;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.scheduler.AddressCountSchedule;
import io.valrirex.scan.scheduler.BlockfeeSchedule;
import io.valrirex.scan.scheduler.MessageActualSchedul_blockInfo;
import io.valrirex.scan.scheduler.MessageActualSchedul_klinedata;
import io.valrirex.scan.scheduler.MessageActualSchedul_transactionInfo;
import io.valrirex.scan.scheduler.MessageActualSchedule_OneHour;
import io.valrirex.scan.scheduler.NodeHeartBeat;
import io.valrirex.scan.scheduler.TokenHolderSnapshotSchedul;
import io.valrirex.scan.scheduler.WebSockerSchedule;
import io.valrirex.scan.service.ChainURLMessageService;
import io.valrirex.scan.service.NodeService;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.DateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.test.util.ReflectionTestUtils;

public class SchedulerTest extends ScanTestBase {

    @Autowired
    private RedisService redisService;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private BlockInfoRepository blockInfoRepository;
    @Autowired
    private BlockFeeRepository blockFeeRepository;
    @Autowired
    private TransactionInfoRepository transactionInfoRepository;
    @Autowired
    private NodeService nodeService;
    @Autowired
    private NodeHeartBeat nodeHeartBeat;
    @Autowired
    private ChainURLMessageService chainURLMessageService;
    @Autowired
    private MessageActualSchedul_blockInfo blockInfoSchedule;
    @Autowired
    private MessageActualSchedul_transactionInfo transactionInfoSchedule;
    @Autowired
    private MessageActualSchedul_klinedata klinedataSchedule;
    @Autowired
    private MessageActualSchedule_OneHour oneHourSchedule;
    @Autowired
    private WebSockerSchedule webSockerSchedule;
    @Autowired
    private AddressCountSchedule addressCountSchedule;
    @Autowired
    private BlockfeeSchedule blockfeeSchedule;
    @Autowired
    private TokenHolderSnapshotSchedul snapshotSchedule;

    @Test
    public void heartbeatPicksALiveNode() throws Exception {
        // Clearing the static baseUrl shows that the heartbeat itself sets it again.
        NodeService.baseUrl = null;
        nodeHeartBeat.heartbeat();
        assertEquals(NODE, NodeService.baseUrl);
    }

    @Test
    public void aNodeThatDoesNotAnswerIsPassedOver() {
        // bcbChainUrls is a comma-separated list read by changeUrl; the port 1 entry is put first,
        // and each of five picks must still land on NODE.
        Object urls = ReflectionTestUtils.getField(nodeService, "bcbChainUrls");
        ReflectionTestUtils.setField(nodeService, "bcbChainUrls", "http://127.0.0.1:1," + NODE);
        try {
            for (int i = 0; i < 5; i++) {
                assertEquals(NODE, nodeService.changeUrl());
            }
        } finally {
            // Restores the list so the heartbeat and the other tests see the configured nodes
            // again.
            ReflectionTestUtils.setField(nodeService, "bcbChainUrls", urls);
        }
    }

    @Test(timeout = 30000)
    public void aNodeWithoutNewBlocksIsDroppedTwoMinutesAfterItsLastOne() {
        // a node service of its own, so the running heartbeat does not touch its state
        NodeService service = new NodeService();
        // This instance is not a Spring bean, so the fields changeUrl uses are set by hand.
        ReflectionTestUtils.setField(service, "chainURLMessageService", chainURLMessageService);
        ReflectionTestUtils.setField(service, "bcbChainUrls", NODE);
        @SuppressWarnings("unchecked")
        Map<String, NodeInfoDto> nodes = (Map<String, NodeInfoDto>) ReflectionTestUtils.getField(service, "nodes");
        // 90 seconds ago is within the two minutes named by the test, so the node must still be
        // chosen.
        long lastBlock = System.currentTimeMillis() - 90 * 1000;
        // A height of Long.MAX_VALUE cannot be exceeded, so the node never counts as having a
        // newer block and lastTime must stay unchanged, as the next assertion checks.
        nodes.put(NODE, new NodeInfoDto(NODE, Long.MAX_VALUE, lastBlock));
        assertEquals(NODE, service.changeUrl());
        assertEquals(lastBlock, nodes.get(NODE).getLastTime());
        // Moving lastTime back another 60 seconds makes it 150 seconds old, past two minutes, so
        // changeUrl has no node left and must throw IllegalStateException.
        nodes.put(NODE, new NodeInfoDto(NODE, Long.MAX_VALUE, lastBlock - 60 * 1000));
        try {
            service.changeUrl();
            fail("a stale node was chosen");
        } catch (IllegalStateException e) {
            // no node left to choose
        }
    }

    @Test
    public void latestBlocksIntoRedis() throws Exception {
        // The cached list must hold 21 blocks with height 30 first, and its hash must equal that
        // of the stored block 30.
        blockInfoSchedule.blockInfo();
        List<BlockInfo> blocks = redisService.blockInfoFind();
        assertEquals(21, blocks.size());
        assertEquals(30L, blocks.get(0).getHeight().longValue());
        assertEquals(blockInfoRepository.findByHeight(30L).getHash(), blocks.get(0).getHash());
    }

    @Test
    public void latestTransactionsIntoRedis() throws Exception {
        // Eight cached transactions, led by block 30, must agree with the cached total of 8.
        transactionInfoSchedule.transactionInfo();
        List<TransactionInfo> transactions = redisService.transactionInfoFind();
        assertEquals(8, transactions.size());
        assertEquals(30L, transactions.get(0).getBlockHeight().longValue());
        assertEquals(8L, redisService.transactionInfoTotalFind().longValue());
    }

    @Test
    public void exchangeRatesIntoRedis() throws Exception {
        // Blanking the cached rate first makes the assertions read a value written by this
        // klinedata run.
        redisService.setValueByKey(RedisService.exchangeRate, "");
        klinedataSchedule.klinedata();
        assertEquals("0.12", redisService.exchangeRateFind().getBcb_usdx());
        assertEquals("0.000003", redisService.exchangeRateFind().getBcb_btc());
        assertEquals("20.00", redisService.exchangeRateFind().getRate());
    }

    @Test
    public void fourteenDayCountsIntoRedis() throws Exception {
        // Blanking txCal first makes the assertions read what this run of txCalMessage wrote.
        redisService.setValueByKey(RedisService.txCal, "");
        oneHourSchedule.txCalMessage();
        JSONObject txCal = JSONObject.parseObject(redisService.getValueByKey(RedisService.txCal));
        List<String> dates = txCal.getJSONArray("dates").toJavaList(String.class);
        long expected = 0;
        // The expected total is recomputed from the stored transactions whose txTime date, its
        // first 10 characters, is among the returned dates, so the result does not depend on the
        // day of the run.
        for (TransactionInfo transaction : transactionInfoRepository.findAll()) {
            expected += dates.contains(transaction.getTxTime().substring(0, 10)) ? 1 : 0;
        }
        long counted = 0;
        for (String count : txCal.getJSONArray("counts").toJavaList(String.class)) {
            counted += Long.parseLong(count);
        }
        // At least 6 sample transactions must fall inside the window, and the per-day counts must
        // add up to exactly that number.
        assertTrue(expected >= 6);
        assertEquals(expected, counted);
    }

    @Test
    public void frontPageDataIntoRedis() {
        // The front-page entry must show height 30, 8 transactions, the BCB contract address and
        // the 0.12 price.
        webSockerSchedule.saveMainData();
        JSONObject data = JSONObject.parseObject(redisService.getValueByKey(RedisService.WEBSOCKER_MAIN_DATA));
        assertEquals(30L, data.getLongValue("blockHeight"));
        assertEquals(8L, data.getLongValue("txTotalCount"));
        assertEquals(BCB, data.getString("bcbContractAddr"));
        assertEquals("0.12", data.getString("price"));
    }

    @Test
    public void queuedAddressesAreCounted() {
        // Queues A1; after counting, three counts stored under 0, 1 and 2 must read 3, 1 and 5,
        // and A1 must have left the queue.
        redisService.addContAddressSet(A1);
        addressCountSchedule.countAddressSchedule();
        assertEquals(3L, redisService.getAddressCount(A1, 0));
        assertEquals(1L, redisService.getAddressCount(A1, 1));
        assertEquals(5L, redisService.getAddressCount(A1, 2));
        // Drawing up to 1000 distinct members returns the whole set when it is smaller, so A1
        // would show if still queued.
        assertFalse(redisService.getRandomSet(RedisService.COUNT_ADDRESS_SET, 1000L).contains(A1));
    }

    @Test
    public void blockFeesThenMonthlyTotalsThenTheirExport() throws Exception {
        // per-block fees are kept by the schedule itself, from the start of the program
        for (int i = 0; i < 60 && blockFeeRepository.findByBlockHeight(30L) == null; i++) {
            // Polls every half second, at most 60 times or about 30 seconds, until the fee row for
            // block 30 exists.
            Thread.sleep(500);
        }
        BlockFee fee = blockFeeRepository.findByBlockHeight(26L);
        // Block 26's fee is compared as decimal text, with its one transaction in totalTxHash.
        assertEquals("0.0025", fee.getFee());
        assertEquals(1L, fee.getTotalTxHash().longValue());
        assertEquals(30, blockFeeRepository.count());

        // The date key and the monthly rows are reset, so the monthly rows checked below come only
        // from the five calls that follow.
        redisService.setValueByKey(RedisService.LAST_MINING_FEE_DATE, "");
        mongoTemplate.remove(new Query(), BlockLastMiningFee.class);
        // After these five calls the export must hold every month that has a stored block.
        for (int i = 0; i < 5; i++) {
            blockfeeSchedule.preparExportblockFee();
        }
        Set<String> months = new TreeSet<>();
        // The TreeSet sorts the yyyyMM months, so its first element is the earliest.
        for (BlockInfo block : blockInfoRepository.findAll()) {
            months.add(DateUtil.formatData(block.getCreateTime(), "yyyyMM"));
        }
        // The range runs from the first moment of the earliest month up to now.
        String begin = DateUtil.dateFromate(months.iterator().next(), "yyyyMM", "yyyy-MM-dd HH:mm:ss");
        List<String> lines = csv("/valrirex/export/blockFee?beginTime=" + begin + "&endTime=" + DateUtil.formatData(new Date(), "yyyy-MM-dd HH:mm:ss"));
        assertEquals("月份,区块总数,总交易数,总交易手续费,总挖矿手续费", lines.get(0));
        // One header line plus one line per month, and every month cell must be one of the
        // collected months.
        assertEquals(months.size() + 1, lines.size());
        long blocks = 0;
        long txs = 0;
        BigDecimal fees = BigDecimal.ZERO;
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",");
            assertTrue(months.contains(cells[0]));
            blocks += Long.parseLong(cells[1]);
            txs += Long.parseLong(cells[2]);
            fees = fees.add(new BigDecimal(cells[3]));
        }
        // The monthly rows together must hold all 30 blocks and 7 transactions.
        assertEquals(30L, blocks);
        assertEquals(7L, txs);
        // a fifth of the 0.01025 paid in fees
        assertEquals(0, fees.compareTo(new BigDecimal("0.00205")));
    }

    @Test
    public void dailyHolderSnapshot() {
        // Today's TT rows are removed first, so only rows written by this run are counted.
        Query today = new Query(Criteria.where("createTime").is(DateUtil.formatData(new Date(), "yyyy-MM-dd")).and("coinCode").is("TT"));
        mongoTemplate.remove(today, TokenHolder.class);
        // a token listed first without any balance rows yet leaves the holders of the others in
        Contract unheld = new Contract();
        unheld.setAddress("bcbtestUnheld");
        unheld.setSymbol("UH");
        mongoTemplate.save(unheld);
        // symbol is a comma-separated list, and UH is placed first so the job meets the token
        // without balance rows before TT.
        Object symbol = ReflectionTestUtils.getField(snapshotSchedule, "symbol");
        ReflectionTestUtils.setField(snapshotSchedule, "symbol", "UH," + symbol);
        try {
            snapshotSchedule.createTokenHolderSnapshot();
        } finally {
            // Restoring the list and deleting the extra contract keeps this change away from the
            // other tests.
            ReflectionTestUtils.setField(snapshotSchedule, "symbol", symbol);
            mongoTemplate.remove(unheld);
        }
        List<TokenHolder> rows = mongoTemplate.find(today, TokenHolder.class);
        // Three TT holders are expected, with A1 holding 9750.0.
        assertEquals(3, rows.size());
        JSONArray amounts = new JSONArray();
        for (TokenHolder row : rows) {
            amounts.add(row.getTokenAddress() + ":" + row.getAmount());
        }
        assertTrue(amounts.contains(A1 + ":9750.0"));
    }
}
