/*
 * Builds per-block and per-month fee statistics in MongoDB. preparBlockFee walks block heights
 * from the Redis cursor lastBlockFeeheight up to the processed height. For each block it sums the
 * fees of transactions with distinct txIds, upserts a BlockFee document and advances the cursor
 * after every height. preparExportblockFee runs hourly and reads BlockFee documents back by their
 * age timestamp in 72-hour slices through getBlockFee. It rolls them up per month into
 * BlockLastMiningFee with saveBlockLastMiningFee. Redis keeps both cursors, so each run resumes
 * where the previous one stopped.
 */
package io.valrirex.scan.scheduler;

import com.mongodb.BasicDBObject;

import io.valrirex.scan.domain.entity.BlockFee;
import io.valrirex.scan.domain.entity.BlockInfo;
import io.valrirex.scan.domain.entity.BlockLastMiningFee;
import io.valrirex.scan.domain.entity.TransactionInfo;
import io.valrirex.scan.domain.repository.BlockFeeRepository;
import io.valrirex.scan.domain.repository.BlockInfoRepository;
import io.valrirex.scan.domain.repository.BlockLastMiningFeeRepository;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.DateUtil;
import io.valrirex.scan.utils.StringValueUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.internal.util.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class BlockfeeSchedule {
    private static final Logger log = LoggerFactory.getLogger(BlockfeeSchedule.class);
    @Autowired
    private RedisService redisService;
    @Autowired
    private BlockInfoRepository blockInfoRepository;
    @Autowired
    private TransactionInfoRepository transactionInfoRepository;
    @Autowired
    private BlockFeeRepository blockFeeRepository;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private BlockLastMiningFeeRepository blockLastMiningFeeRepository;

    /**
     * 从redis中读取最后处理的区块高度，逐个区块统计手续费和挖矿信息，直到已处理的最新高度
     */
    @Scheduled(fixedDelay = 1 * 60 * 1000)
    public void preparBlockFee() {
        long height = redisService.lastBlockFeeheight();
        long lastHeight = redisService.blockHeightFindProcessed();
        int index = 0;
        // At most 10000 heights are handled per run; for example, cursor 5000 and processed height
        // 30000 handle heights 5000 to 14999 and leave the rest for the next run a minute later.
        while (index < 10000 && height <= lastHeight) {
            try {
                BigDecimal totalFee = BigDecimal.ZERO;
                BlockInfo blockInfo = blockInfoRepository.findByHeight(height);
                if (blockInfo == null) {
                    //区块不存在时：距最新高度不足10000则结束本次处理，否则跳过该区块
                    if (lastHeight - height < 10000L) {
                        // The finally block still runs on this return, so the missing height is
                        // written as the cursor before the method exits.
                        return;
                    }
                    log.info("{}区块信息不存在,可能存在遗漏", height);
                    // continue also passes through finally, which is what advances height; without
                    // that step the loop would revisit the same height on every pass.
                    continue;
                }

                //同一区块中tx_id相同的多条交易（多签）只计一次
                List<TransactionInfo> transactionInfoList = transactionInfoRepository.findByBlockHeight(height);
                long totalTxHash = 0L;
                Set<String> txSet = new HashSet<>();
                if (!CollectionUtils.isEmpty(transactionInfoList)) {
                    for (TransactionInfo transactionInfo : transactionInfoList) {
                        if (transactionInfo != null) {
                            // Example: rows with txIds A, A and B give totalTxHash 2 and add only
                            // the fee of the first A row and the fee of B. A null txId counts as
                            // one more key in the set.
                            if (!txSet.contains(transactionInfo.getTxId())) {
                                // A row with a null fee still counts toward totalTxHash but adds
                                // nothing to the sum.
                                if (transactionInfo.getFee() != null) {
                                    totalFee = totalFee.add(transactionInfo.getFee());
                                }
                                totalTxHash += 1;
                                txSet.add(transactionInfo.getTxId());
                            }
                        }
                    }
                }

                //处理blockfee
                BlockFee blockFee = blockFeeRepository.findByBlockHeight(height);
                // Looking the document up first and updating the one found keeps a single BlockFee
                // per height when a height is processed again.
                if (blockFee == null) {
                    blockFee = BlockFee.builder()
                            .blockHeight(height)
                            .age(blockInfo.getCreateTime())
                            .fee(totalFee.divide(new BigDecimal("1000000000")).toPlainString())
                            .totalTxHash(totalTxHash)
                            .lastMining(blockInfo.getLastMining() == null ? "0" : blockInfo.getLastMining().toPlainString())
                            .build();
                    blockFeeRepository.save(blockFee);
                } else {
                    blockFee.setBlockHeight(height);
                    blockFee.setFee(totalFee.divide(new BigDecimal("1000000000")).toPlainString());
                    blockFee.setLastMining(blockInfo.getLastMining() == null ? "0" : blockInfo.getLastMining().toPlainString());
                    blockFee.setAge(blockInfo.getCreateTime());
                    blockFee.setTotalTxHash(totalTxHash);
                    blockFeeRepository.save(blockFee);
                }
            } catch (Exception e) {
                // Any exception, whether from a repository call or from the save, is logged and
                // the loop moves on to the next height; that block is not retried.
                log.info("{}区块挖矿和手续费信息重复维护", height);
            } finally {
                // This runs on success, skip, early return and exception alike, so the stored
                // cursor always matches the last height touched.
                redisService.setlastBlockFeeheight(height);
                index++;
                height += 1;
            }
        }

    }

    /**
     * Hourly, counted from the end of the previous run.
     */
    @Scheduled(fixedDelay = 1 * 60 * 60 * 1000)
    public void preparExportblockFee() {
        String startDate = redisService.getValueByKey(RedisService.LAST_MINING_FEE_DATE);
        // With no stored date, the age of the lowest-height BlockFee becomes the starting point;
        // an empty collection ends the run.
        if (StringHelper.isNullOrEmptyString(startDate)) {
            Query query = new BasicQuery(
                    new BasicDBObject().toJson(),
                    new BasicDBObject().toJson()).with(Sort.by(Sort.Direction.ASC, "blockHeight")).limit(1);
            BlockFee firstBlockFee = mongoTemplate.findOne(query, BlockFee.class);
            if (firstBlockFee == null) {
                return;
            }
            startDate = DateUtil.formatData(firstBlockFee.getAge(), "yyyy-MM-dd HH:mm:ss");
        }
        Calendar calendar = Calendar.getInstance();
        Date date = DateUtil.formatDate(startDate);
        calendar.setTime(date);

        Calendar nowCalendar = Calendar.getInstance();
        Date nowDate = new Date();
        nowCalendar.setTime(nowDate);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH);
        // When the start date falls in the current calendar month, the previous and current months
        // are recomputed from scratch up to now, so the partial totals keep being refreshed. The
        // stored date then becomes now, which keeps later runs in this branch until the month
        // changes.
        if (year == nowYear && month == nowMonth) {
            nowCalendar.add(Calendar.MONTH, -1);
            String firstDate = DateUtil.getFirstDay(nowCalendar.getTime());
            List<BlockFee> blockFeeList = getBlockFee(firstDate, DateUtil.formatData(nowDate, "yyyy-MM-dd HH:mm:ss"), new ArrayList<>());
            if (!CollectionUtils.isEmpty(blockFeeList)) {
                Map<String, List<BlockFee>> feeMap = new HashMap<>();
                for (BlockFee fee : blockFeeList) {
                    // Groups by the yyyyMM text of each age, so a result that spans two months
                    // yields two BlockLastMiningFee updates.
                    String key = DateUtil.formatData(fee.getAge(), "yyyyMM");
                    List<BlockFee> feeList = feeMap.get(key);
                    if (feeList == null) {
                        feeList = new ArrayList<>();
                        feeMap.put(key, feeList);
                    }
                    feeList.add(fee);
                }
                Set<Map.Entry<String, List<BlockFee>>> entrySet = feeMap.entrySet();
                for (Map.Entry<String, List<BlockFee>> entry : entrySet) {
                    // The yyyyMM key, parsed to an int, is the month key used to find the existing
                    // monthly document.
                    int monthDate = StringValueUtil.getIntValue(entry.getKey());
                    saveBlockLastMiningFee(entry.getValue(), monthDate);
                }
            }

            redisService.setValueByKey(RedisService.LAST_MINING_FEE_DATE, DateUtil.formatData(nowDate, "yyyy-MM-dd HH:mm:ss"));
        } else {
            // Catch-up path: it aggregates only the month that contains the start date, from its
            // getFirstDay value to that of the next month. It then stores that upper bound, so the
            // next hourly run moves one month forward.
            String firstDate = DateUtil.getFirstDay(date);
            calendar.add(Calendar.MONTH, 1);
            String lastDate = DateUtil.getFirstDay(calendar.getTime());
            List<BlockFee> blockFeeList = getBlockFee(firstDate, lastDate, new ArrayList<>());
            if (CollectionUtils.isEmpty(blockFeeList)) {
                // An empty month returns before the date is stored, so later runs keep retrying
                // the same month.
                return;
            }
            saveBlockLastMiningFee(blockFeeList, StringValueUtil.getIntValue(DateUtil.formatData(date, "yyyyMM")));
            redisService.setValueByKey(RedisService.LAST_MINING_FEE_DATE, lastDate);
        }


    }


    /**
     * Recursively collects BlockFee documents whose age lies in [beginTime, endTime), querying at
     * most 72 hours per call and appending to blockFeeList. For example, a 31-day range is 744
     * hours: ten 72-hour windows plus one of 24 hours, so 11 queries and a final call that returns
     * at the comparison.
     */
    public List<BlockFee> getBlockFee(String beginTime, String endTime, List<BlockFee> blockFeeList) {
        // The recursion stops once beginTime reaches or passes endTime; an empty or inverted range
        // returns the list untouched.
        if (DateUtil.compareDate(beginTime, endTime, "yyyy-MM-dd HH:mm:ss") >= 0) {
            return blockFeeList;
        }
        Date date = DateUtil.formatDate(beginTime);
        Date endDate = DateUtil.formatDate(endTime);
        Date windowEndDate = DateUtil.addHour(date, 72);
        BasicDBObject dbObject = new BasicDBObject();

        // The last window is clipped to endDate, so no document at or after endTime is read.
        if (windowEndDate.getTime() > endDate.getTime()) {
            dbObject.put("age", new BasicDBObject("$gte", DateUtil.formatDate(beginTime)).append("$lt", endDate));
            beginTime = DateUtil.formatData(endDate, "yyyy-MM-dd HH:mm:ss");
        } else {
            dbObject.put("age", new BasicDBObject("$gte", DateUtil.formatDate(beginTime)).append("$lt", windowEndDate));
            beginTime = DateUtil.formatData(windowEndDate, "yyyy-MM-dd HH:mm:ss");
        }

        Query query = new BasicQuery(dbObject.toJson(), new BasicDBObject().toJson());
        List<BlockFee> feeList = mongoTemplate.find(query, BlockFee.class);
        if (blockFeeList == null) {
            blockFeeList = new ArrayList<>();
        }
        blockFeeList.addAll(feeList);
        // The return value of the recursive call is ignored, which works because the same list
        // object is filled in place; a null list passed in was already replaced above and is what
        // gets returned.
        getBlockFee(beginTime, endTime, blockFeeList);
        return blockFeeList;
    }

    /**
     * Sums one month of BlockFee documents: the document count goes to totalBlockHeight, along
     * with the lastMining, fee and totalTxHash totals, with null fields treated as zero. It then
     * upserts the BlockLastMiningFee for that month.
     */
    private void saveBlockLastMiningFee(List<BlockFee> blockFeeList, int monthDate) {
        long totalHeight = 0L;
        BigDecimal totalFee = BigDecimal.ZERO;
        BigDecimal totalLastMining = BigDecimal.ZERO;
        long totalTxHash = 0L;
        for (BlockFee fee : blockFeeList) {
            totalHeight += 1L;
            totalLastMining = totalLastMining.add(new BigDecimal(fee.getLastMining() == null ? "0" : fee.getLastMining()));
            totalFee = totalFee.add(new BigDecimal(fee.getFee() == null ? "0" : fee.getFee()));
            totalTxHash = (fee.getTotalTxHash() == null ? 0 : fee.getTotalTxHash()) + totalTxHash;
        }
        // Only 0.2 of the summed fee is stored; for example, block fees 4 and 6 sum to 10 and are
        // saved as 2.0.
        totalFee = totalFee.multiply(new BigDecimal("0.2"));
        BlockLastMiningFee blockLastMiningFee = blockLastMiningFeeRepository.getBlockLastMiningFeeByMonth(monthDate);


        // An existing monthly document is overwritten with fresh totals rather than added to, so
        // recomputing a month gives the same result.
        if (blockLastMiningFee != null) {
            blockLastMiningFee.setTotalBlockHeight(totalHeight);
            blockLastMiningFee.setTotalFee(totalFee.toPlainString());
            blockLastMiningFee.setTotalTxhash(totalTxHash);
            blockLastMiningFee.setTotalLastMining(totalLastMining.toPlainString());
        } else {
            blockLastMiningFee = BlockLastMiningFee
                    .builder()
                    .month(monthDate)
                    .totalFee(totalFee.toPlainString())
                    .totalLastMining(totalLastMining.toPlainString())
                    .totalBlockHeight(totalHeight)
                    .totalTxhash(totalTxHash)
                    .build();
        }
        blockLastMiningFeeRepository.save(blockLastMiningFee);
    }
}
