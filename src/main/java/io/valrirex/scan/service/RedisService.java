/*
 * Wraps the Redis component with typed reads and writes for the explorer's cached state: block
 * heights, contracts looked up by address or name, the exchange rate, 14-day statistics, the
 * latest block and transaction pages with their totals, per-address counters, an address set and
 * export locks. Values are stored as strings, and objects and lists are serialized to JSON with
 * fastjson and parsed back on read. Most readers catch every exception, log it and return a
 * default (0, 1 or null), so a caller cannot tell a missing key from a failed read. The
 * exchange-rate, statistics, block and transaction savers instead rethrow failures as a checked
 * Exception.
 */
package io.valrirex.scan.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.component.Redis;
import io.valrirex.scan.domain.dto.ExchangeRateDto;
import io.valrirex.scan.domain.entity.BlockInfo;
import io.valrirex.scan.domain.entity.Contract;
import io.valrirex.scan.domain.entity.TransactionInfo;
import io.valrirex.scan.domain.repository.BlockInfoRepository;
import io.valrirex.scan.utils.StringValueUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class RedisService {
    private final static Logger log = LoggerFactory.getLogger(RedisService.class);
    /**
     * Client behind every Redis call in this class; the methods here only add key naming, JSON
     * conversion and error handling on top of it.
     */
    @Autowired
    Redis redis;
    @Autowired
    BlockInfoRepository blockInfoRepository;

    /**
     * A contract key is this prefix with the address or name appended, so looking up "abc" reads
     * "tbcbscan:contracts:abc".
     */
    public static String REDIS_CONTRACT_PREFIX = "tbcbscan:contracts:";

    /**
     * Both height keys are used exactly as written, trailing colon included, with nothing
     * appended.
     */
    public static String REDIS_LAST_HEIGHT = "valrirex:block:lastHeight:";

    public static String REDIS_PROCESSED_HEIGHT = "valrirex:block:height:";

    /**
     * The exchange-rate and statistics entries each sit under a single fixed key and are replaced
     * as a whole on every save.
     */
    public static String exchangeRate = "valrirex:actualMessage:exchangeRate";
    public static String txCal = "tbcbscan:actualMessage:txCal";
    /**
     * blockInfoSave writes the block list under blocksInfo and the page total under
     * blocksInfoTotal; the transaction pair below works the same way.
     */
    public static String blocksInfo = "valrirex:actualMessage:blockInfo";
    public static String blocksInfoTotal = "valrirex:actualMessage:blockInfoCount";
    public static String transactionInfo = "valrirex:actualMessage:transactionInfo";
    public static String transactionInfoTotal = "valrirex:actualMessage:transactionInfoCount";


    /**
     * Read by lastBlockFeeheight and written by setlastBlockFeeheight, used as written with
     * nothing appended.
     */
    public static String LAST_MINING_FEE_HEIGHT = "valrirex:block:lastMiningFeeHeight:";
    public static String LAST_MINING_FEE_DATE = "valrirex:block:lastMiningFeeDate";

    /**
     * A single hash holding every per-address counter, with fields named by counter type and
     * address.
     */
    public static String VALRIREX_ADDRESS_COUNT="valrirex:address:count";
    /**
     * A single set filled by addContAddressSet; the key is used as written even though it ends in
     * a colon.
     */
    public static String COUNT_ADDRESS_SET="valrirex:address:count:set:";

    /**
     * Prepended to the caller's key by both lockKey and releaseLock, so both must be given the
     * same key to address the same entry.
     */
    public static String LOCK_EXPORT = "lock:export:";

    public static String WEBSOCKER_MAIN_DATA = "valrirex:websocker:maindata";

    /**
     * 获取key值
     */
    public String getValueByKey(String key) {
        // Stays null when the read throws, so a failed read and an absent key look the same to the
        // caller.
        String value = null;
        try {
            value = redis.get(key);
        } catch (Exception e) {
            log.warn("从redis中读取{}失败", key);
        }
        return value;
    }


    /**
     * 重新设置key值
     */
    public void setValueByKey(String key,String value) {
        try {
            // A failed write is only logged, so the caller never learns that it failed.
            redis.set(key,value);
        } catch (Exception e) {
            log.warn("从redis中设置{}失败", key);
        }
    }

    /**
     * 根据地址获取合约数据
     */
    public Contract contractFindByAddressOrName(String addressOrName) {
        try {
            // Any failure, whether in the read or in the JSON parse into Contract, is logged with
            // the name and results in null.
            String value = redis.get(REDIS_CONTRACT_PREFIX + addressOrName);
            return JSON.parseObject(value, Contract.class);
        } catch (Exception e) {
            log.warn("从redis中读取contract（" + addressOrName + "）失败：" + e.getMessage());
            return null;
        }
    }


    /**
     * 最近统计手续费、挖矿信息的区块高度
     */

    public Long lastBlockFeeheight() {
        // The default is 1 rather than 0, so with no stored value the fee and mining statistics
        // restart from height 1.
        long height = 1;
        try {
            String value = redis.get(LAST_MINING_FEE_HEIGHT);
            if (!StringUtils.isEmpty(value)) {
                // A non-numeric stored value throws NumberFormatException, which is caught and
                // leaves the default of 1.
                height = Long.parseLong(value);
            }
        } catch (Exception e) {
            log.warn("区块手续费、挖矿信息高度：", e);
        }
        return height;
    }

    /**
     * 保存最近统计手续费、挖矿信息的区块高度
     */
    public void setlastBlockFeeheight(long height) {
        try {
            redis.set(LAST_MINING_FEE_HEIGHT, String.valueOf(height));
        } catch (Exception e) {
            log.warn("区块手续费、挖矿信息高度：", e);
        }
    }

    /**
     * 获取最新区块高度
     */
    public Long blockHeightFindlast() {
        // Returns 0 when the key is empty, unreadable or not a number.
        long height = 0;
        try {
            String value = redis.get(REDIS_LAST_HEIGHT);
            if (!StringUtils.isEmpty(value)) {
                height = Long.parseLong(value);
            }
        } catch (Exception e) {
            log.warn("获取最新区块高度异常：", e);
        }
        return height;
    }

    /**
     * 获取已处理区块最高高度
     */
    public Long blockHeightFindProcessed() {
        // Same fallback as blockHeightFindlast, with 0 returned on any failure, but read from the
        // processed-height key.
        Long height = 0L;
        try {
            String value = redis.get(REDIS_PROCESSED_HEIGHT);
            if (!StringUtils.isEmpty(value)) {
                height = Long.parseLong(value);
            }
        } catch (Exception e) {
            log.warn("获取最新区块高度异常：" + e);
        }
        return height;
    }


    /**
     * 保存汇率相关值
     *
     * @param exchangeRateDto
     */
    public void exchangeRateSave(ExchangeRateDto exchangeRateDto) throws Exception {
        try {
            // The DTO is stored as a single JSON object and replaces any earlier value.
            redis.set(exchangeRate, JSONObject.toJSONString(exchangeRateDto));
        } catch (Exception e) {
            log.error("保存汇率相关值异常", e);
            throw new Exception("保存汇率相关值异常" + e.getMessage());
        }
    }

    /**
     * 获取汇率相关值
     *
     * @return
     */
    public ExchangeRateDto exchangeRateFind() throws Exception {
        ExchangeRateDto exchangeRateDto = null;
        try {
            // Although the method declares Exception, every failure here is logged and null is
            // returned instead of being thrown.
            exchangeRateDto = JSON.parseObject(redis.get(exchangeRate), ExchangeRateDto.class);
        } catch (Exception e) {
            log.error("获取汇率相关值异常", e);
            return null;
        }
        return exchangeRateDto;
    }

    /**
     * 保存14天统计数据值
     */
    public void txCalMessageSave(Map<String, List<String>> txCalMap) throws Exception {
        try {
            // The map is stored as a JSON object; txCalMessageFind only reads it back if it
            // contains "counts" and "dates" keys.
            redis.set(txCal, JSONArray.toJSONString(txCalMap));
        } catch (Exception e) {
            log.error("保存14天统计数据值", e);
            throw new Exception("保存14天统计数据值" + e.getMessage());
        }
    }

    /**
     * 获取14天统计数据值
     */
    public Map<String, List<String>> txCalMessageFind() throws Exception {
        try {
            Map<String, List<String>> resultMap = new HashMap<>();
            // The stored object must have both "counts" and "dates"; if either is missing, get
            // returns null and toString throws, which ends in the catch and returns null.
            Map<String, Object> txCalMap = JSONObject.parseObject(redis.get(txCal));
            List<String> count = JSONObject.parseArray(txCalMap.get("counts").toString(), String.class);
            List<String> dates = JSONObject.parseArray(txCalMap.get("dates").toString(), String.class);
            resultMap.put("counts", count);
            resultMap.put("dates", dates);
            return resultMap;
        } catch (Exception e) {
            log.error("获取14天统计数据值", e);
            return null;
        }
    }


    /**
     * 获取近20条区块数据
     */
    public List<BlockInfo> blockInfoFind() {
        try {
            // Any failure in reading or parsing the stored array is logged and gives null rather
            // than an empty list.
            return JSONObject.parseArray(redis.get(blocksInfo).toString(), BlockInfo.class);
        } catch (Exception e) {
            log.error("获取近20条区块数据失败", e);
            return null;
        }
    }

    /**
     * 保存近20条区块数据
     *
     * @param blockInfoPage 区块分页数据
     */
    public void blockInfoSave(Page<BlockInfo> blockInfoPage) throws Exception {
        try {
            // The two writes are separate; if the second one fails, the new list stays stored
            // beside the old total before the exception is rethrown.
            redis.set(blocksInfo, JSONObject.toJSONString(blockInfoPage.getContent()));
            // fastjson writes a long as plain digits, so a total of 1234 is stored as "1234".
            redis.set(blocksInfoTotal, JSONObject.toJSONString(blockInfoPage.getTotalElements()));
        } catch (Exception e) {
            log.error("保存近20条区块数据失败", e);
            throw new Exception("保存近20条区块数据失败" + e.getMessage());
        }
    }

    /**
     * 获取近20条交易数据
     */
    public List<TransactionInfo> transactionInfoFind() {
        try {
            // Same read path as blockInfoFind, but the stored array is parsed into TransactionInfo
            // elements.
            return JSONObject.parseArray(redis.get(transactionInfo).toString(), TransactionInfo.class);
        } catch (Exception e) {
            log.error("获取近20条区块数据失败", e);
            return null;
        }
    }

    /**
     * Parses the total written by transactionInfoSave; a missing or non-numeric value gives null,
     * not 0.
     */
    public Long transactionInfoTotalFind() {
        try {
            return Long.parseLong(redis.get(transactionInfoTotal));
        } catch (Exception e) {
            log.error("获取近20条区块数据失败", e);
            return null;
        }
    }

    /**
     * 保存近20条交易数据
     *
     * @param transactionInfoPage 交易页面数据
     */
    public void transactionInfoSave(Page<TransactionInfo> transactionInfoPage) throws Exception {
        try {
            // The total is written before the list, the reverse of blockInfoSave, so a failure on
            // the list write leaves a new total beside the old list.
            redis.set(transactionInfoTotal, transactionInfoPage.getTotalElements() + "");
            redis.set(transactionInfo, JSONObject.toJSONString(transactionInfoPage.getContent()));
        } catch (Exception e) {
            log.error("保存近20条区块数据失败", e);
            throw new Exception("保存近20条区块数据失败" + e.getMessage());
        }
    }


    /**
     * 加锁操作
     * @param key
     * @param requestId
     * @param time
     * @return
     */
    public boolean lockKey(String key,String requestId,long time){

           // The key "abc" becomes "lock:export:abc"; the result comes straight from the
           // component's lockKey.
           return redis.lockKey(LOCK_EXPORT+key,requestId,time);


    }

    /**
     * 释放锁
     * @param key
     * @param requestId
     */

    public void releaseLock(String key,String requestId){
        // The same prefix is added here as in lockKey, so callers pass the unprefixed key to both.
        redis.releaseLock(LOCK_EXPORT+key,requestId);
    }


    /**
     * 添加到set表中
     * @param address
     */
    public void addContAddressSet(String address){
        // Every address goes into the one COUNT_ADDRESS_SET set, with no per-caller suffix.
        redis.sSet(COUNT_ADDRESS_SET,address);
    }

    /**
     * 获取随机的set数据
     * @param key
     * @param dataSize
     * @return
     */
    public Set<String> getRandomSet(String key,long dataSize){
        // Unlike addContAddressSet, the key is taken as given, so callers wanting that set must
        // pass COUNT_ADDRESS_SET themselves.
        return redis.sRandomGet(key,dataSize);
    }

    /**
     *
     * @param type 0：普通交易个数 1：内部真数 2：代币数 3：合约数
     * @param count
     */
    public void addAddressCount(String address,long count,int type){
        // The type picks a field prefix, and the field is built by StringValueUtil.appendString
        // from that prefix and the address; a type outside 0 to 3 writes nothing.
        if(type==0){
            redis.hmSet(VALRIREX_ADDRESS_COUNT,StringValueUtil.appendString("transfer:",address),String.valueOf(count));
        }else if(type==1){
            redis.hmSet(VALRIREX_ADDRESS_COUNT,StringValueUtil.appendString("internal:",address),String.valueOf(count));
        }else if(type==2){
            redis.hmSet(VALRIREX_ADDRESS_COUNT,StringValueUtil.appendString("coinTransfer:",address),String.valueOf(count));
        }else if(type==3){
            redis.hmSet(VALRIREX_ADDRESS_COUNT,StringValueUtil.appendString("contractTransfer:",address),String.valueOf(count));
        }
    }

    /**
     * 获取地址的统计数据
     * @param address
     * @return
     */
    public long getAddressCount(String address,int type){
        // Starts at "0" so a type outside 0 to 3 skips every branch and the method returns the
        // conversion of "0".
        String count="0";
        if(type==0){
            count=redis.hmGet(VALRIREX_ADDRESS_COUNT,StringValueUtil.appendString("transfer:",address));
        }else if(type==1){
            count=redis.hmGet(VALRIREX_ADDRESS_COUNT,StringValueUtil.appendString("internal:",address));
        }else if(type==2){
            count=redis.hmGet(VALRIREX_ADDRESS_COUNT,StringValueUtil.appendString("coinTransfer:",address));
        }else if(type==3){
            count=redis.hmGet(VALRIREX_ADDRESS_COUNT,StringValueUtil.appendString("contractTransfer:",address));
        }
        // The string from the hash, or "0", becomes a long through StringValueUtil.getLongValue;
        // no exception handling surrounds this method.
        return StringValueUtil.getLongValue(count);
    }


    public Long removeSetKey(String key,String...value){
        // Works on any set key and passes the values through as a varargs array; the count comes
        // straight from the component.
        return redis.setRemove(key,value);
    }

}
