/*
 * Serves block-explorer read queries over chain data kept in MongoDB, with RedisService supplying
 * cached exchange rates, latest heights, a recent-block list, daily statistics and contract
 * lookups. Most public methods fetch entities through derived repository methods or through
 * MongoTemplate with hand-built BasicQuery JSON. They then turn each row into a display DTO whose
 * amounts pass through TransferUtil and whose times pass through DateUtil, wrapped in a Pager and
 * a ResponseResult. Private helpers do the fetching and counting that list and export paths share,
 * and return a map of count and data for callers to unpack. The literal address BCBMINE and the
 * configured contractAddress are mapped onto each other before queries, and the transaction export
 * paths refuse result sets larger than the configured maxData.
 */
package io.valrirex.scan.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import io.valrirex.scan.domain.bean.Pager;
import io.valrirex.scan.domain.bean.ResponseResult;
import io.valrirex.scan.domain.bean.ResponseStatus;
import io.valrirex.scan.domain.dto.BlockDetailDto;
import io.valrirex.scan.domain.dto.BlockListDto;
import io.valrirex.scan.domain.dto.ContractBalanceDataDto;
import io.valrirex.scan.domain.dto.ExchangeRateDto;
import io.valrirex.scan.domain.dto.MainData;
import io.valrirex.scan.domain.dto.TxDataDto;
import io.valrirex.scan.domain.dto.TxDetailDto;
import io.valrirex.scan.domain.entity.BalanceAddress;
import io.valrirex.scan.domain.entity.BlockInfo;
import io.valrirex.scan.domain.entity.BlockLastMiningFee;
import io.valrirex.scan.domain.entity.Contract;
import io.valrirex.scan.domain.entity.InternalTransaction;
import io.valrirex.scan.domain.entity.TransactionInfo;
import io.valrirex.scan.domain.repository.BalanceAddressRepository;
import io.valrirex.scan.domain.repository.BlockInfoRepository;
import io.valrirex.scan.domain.repository.ContractRepository;
import io.valrirex.scan.domain.repository.InternalTransactionRepository;
import io.valrirex.scan.domain.repository.RewardAddressRepository;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.service.ValriRexService;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.BCBAddressCheck;
import io.valrirex.scan.utils.DateUtil;
import io.valrirex.scan.utils.RegularValidate;
import io.valrirex.scan.utils.RelativeDateFormat;
import io.valrirex.scan.utils.StringValueUtil;
import io.valrirex.scan.utils.TransferUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * No method assigns a field of this bean; methods only read the injected configuration and
 * collaborators, and all persistent state lives in MongoDB and Redis, so one instance serves
 * concurrent requests.
 */
@Service
public class ValriRexManager {

    private static final Logger log = LoggerFactory.getLogger(ValriRexManager.class);

    /**
     * Comma-separated list returned by geturl; entries are split on commas only, so spaces around
     * them are kept.
     */
    @Value("${valrirex.bcbchain.urls}")
    private String bcbChainUrls;

    @Autowired
    TransactionInfoRepository transactionInfoRepository;
    @Autowired
    BlockInfoRepository blockInfoRepository;

    @Autowired
    BalanceAddressRepository balanceAddressRepository;
    @Autowired
    InternalTransactionRepository internalTransactionRepository;
    @Autowired
    RedisService redisService;
    @Autowired
    ValriRexService valriRexService;
    /**
     * Used wherever a query needs raw JSON criteria, a field projection, skip and limit anchors or
     * an $or list that the repository method names do not express.
     */
    @Autowired
    MongoTemplate mongoTemplate;
    @Autowired
    ContractRepository contractRepository;
    /**
     * Target of the BCBMINE alias in transaction queries; internal-transaction queries map in the
     * other direction, turning this address back into BCBMINE.
     */
    @Value("${valrirex.bcbchain.contractAddress}")
    private String contractAddress;

    /**
     * Prefix glued directly to the file name in getExportSql with nothing inserted between them,
     * so it has to end with its own path separator.
     */
    @Value("${valrirex.bcbchain.exportAuditsFile}")
    private String exportAuditsFile;

    @Autowired
    private RewardAddressRepository rewardAddressRepository;

    /**
     * Kept as a string and parsed with StringValueUtil.getLongValue at every check; it caps how
     * many rows an export may return.
     */
    @Value("${valrirex.bcbchain.maxData}")
    private String maxData;

    /**
     * Literal address accepted from callers in place of contractAddress; most methods compare it
     * case-insensitively, but getTransfer and search compare it case-sensitively.
     */
    private final String BCBMINE = "BCBmine";

    /**
     * Returns price, rate and money from the cached exchange rate, or the whole result of
     * TransferUtil.klinedata() when the cache has nothing. Any exception from either source is
     * replaced by a new one carrying only a fixed message, without the original as its cause.
     */
    public Map<String, Object> klinedata() throws Exception {
        Map<String, Object> map = new HashMap<>();
        try {
            ExchangeRateDto exchangeRateDto = redisService.exchangeRateFind();
            // Spring's ObjectUtils.isEmpty on a plain object is a null test, so a cached DTO whose
            // fields are null still takes the cached branch and puts those nulls into the map.
            if (ObjectUtils.isEmpty(exchangeRateDto)) {
                return TransferUtil.klinedata();
            }
            map.put("price", exchangeRateDto.getBcb_usdx());
            map.put("rate", exchangeRateDto.getRate());
            map.put("money", exchangeRateDto.getBcb_btc());
            return map;
        } catch (Exception e) {
            throw new Exception("交易行情获取失败");
        }
    }

    /**
     * Builds the header figures: processed block height from Redis, the total transaction count
     * from a full collection count on every call, and the address and symbol of the contract named
     * "token-basic". A missing contract causes a NullPointerException that the catch turns into
     * the generic failure.
     */
    public MainData MainDataManager() throws Exception {
        try {
            Long beginTime = System.currentTimeMillis();
            MainData mainData = new MainData();
            Long processed = redisService.blockHeightFindProcessed();
            mainData.setBlockHeight(processed);
            mainData.setTxTotalCount(transactionInfoRepository.count());
            Contract contract = redisService.contractFindByAddressOrName("token-basic");
            mainData.setBcbContractAddr(contract.getAddress());
            mainData.setCoinCode(contract.getSymbol());
            Long endTime = System.currentTimeMillis();
            // Elapsed milliseconds of the three lookups above, logged at info level.
            log.info("获取头数据耗时" + (endTime - beginTime) + "耗时");
            return mainData;
        } catch (Exception e) {
            log.info("请求失败:", e);
            throw new Exception("获取头数据失败");
        }
    }

    /**
     * Returns the 14-day transaction series, computed by valriRexService.txCal() only when the
     * Redis copy is empty. It adds the base token symbol under the key "coinCode" as a one-element
     * list, so every value in the map remains a List<String>.
     */
    public ResponseResult txCal() throws Exception {
        try {
            Map<String, List<String>> txCalMap = redisService.txCalMessageFind();
            if (ObjectUtils.isEmpty(txCalMap)) {
                txCalMap = valriRexService.txCal();
            }
            Contract contract = redisService.contractFindByAddressOrName("token-basic");
            // The symbol is written into whichever map was obtained, the cached one or the freshly
            // computed one.
            txCalMap.put("coinCode", Arrays.asList(contract.getSymbol()));
            return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), txCalMap, ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            log.info("请求失败:", e);
            throw new Exception("获取14天交易数据失败");
        }
    }

    /**
     * Keyset pagination over blocks in the given sort order. A first query projects only height
     * and reads the single row at the page's offset; a second query then fetches up to pageSize +
     * 1 blocks bounded by that row's height. Returns null rather than an empty list when the
     * anchor query finds nothing, which callers accept because CollectionUtils.isEmpty treats null
     * as empty. The extra row is the one blocksManager skips as index 0.
     */
    private List<BlockInfo> getBlockInfoByPage(int pageNumber, int pageSize, Sort sort, Long beginHeight, Long endHeight) {
        List<BlockInfo> blockInfoList = null;
        // Offset of the page's first row; pageNumber and pageSize must be non-null because they
        // are unboxed here.
        int offset = (pageNumber - 1) * pageSize;
        BasicDBObject dbObject = new BasicDBObject();
        // The anchor range admits endHeight + 1, one block above the requested top, while the page
        // query below caps the range at endHeight itself.
        if (!ObjectUtils.isEmpty(beginHeight) && !ObjectUtils.isEmpty(endHeight)) {
            dbObject.put("height", new BasicDBObject("$gte", beginHeight).append("$lte", endHeight + 1));
        } else if (!ObjectUtils.isEmpty(beginHeight)) {
            dbObject.put("height", new BasicDBObject("$gte", beginHeight));
        } else if (!ObjectUtils.isEmpty(endHeight)) {
            dbObject.put("height", new BasicDBObject("$lte", endHeight + 1));
        }

        BasicDBObject fieldObject = new BasicDBObject();
        fieldObject.put("height", 1);
        fieldObject.put("_id", 0);
        // The projection keeps only height and drops _id, so the anchor read returns BlockInfo
        // objects with just that field set.
        Query query = new BasicQuery(dbObject.toJson(), fieldObject.toJson());
        // Example with heights running down from 1000, pageNumber 2 and pageSize 10: offset is 10,
        // so skip 9 lands on the tenth row, height 991.
        query.with(sort).skip(offset - 1).limit(1);
        List<BlockInfo> blocks = mongoTemplate.find(query, BlockInfo.class);
        if (!blocks.isEmpty()) {
            long lastHeight = blocks.get(0).getHeight();
            Query pageQuery = new Query();
            // On the first page the anchor row is included through lte; later pages use lt, so the
            // anchor row stays out. Continuing the example above, anchor 991 with lt gives heights
            // 990 down to 980, which is eleven rows under the limit of pageSize + 1.
            if (offset == 0) {
                if (!ObjectUtils.isEmpty(beginHeight) && !ObjectUtils.isEmpty(endHeight)) {
                    // Spring's Criteria stores one value per operator, so the second lte replaces
                    // the first and the effective upper bound is lastHeight alone; the same holds
                    // in the lt branch below, where lte(endHeight) and lt(lastHeight) are separate
                    // operators and both apply.
                    pageQuery.addCriteria(Criteria.where("height").gte(beginHeight)
                            .lte(endHeight).lte(lastHeight));
                } else if (!ObjectUtils.isEmpty(beginHeight)) {
                    pageQuery.addCriteria(Criteria.where("height").gte(beginHeight).lte(lastHeight));
                } else {
                    // Without a lower bound only lastHeight limits the page; an endHeight given on
                    // its own is enforced by the anchor query only.
                    pageQuery.addCriteria(Criteria.where("height").lte(lastHeight));
                }

            } else {
                if (!ObjectUtils.isEmpty(beginHeight) && !ObjectUtils.isEmpty(endHeight)) {
                    pageQuery.addCriteria(Criteria.where("height").gte(beginHeight)
                            .lte(endHeight).lt(lastHeight));
                } else if (!ObjectUtils.isEmpty(beginHeight)) {
                    pageQuery.addCriteria(Criteria.where("height").gte(beginHeight).lt(lastHeight));
                } else {
                    pageQuery.addCriteria(Criteria.where("height").lt(lastHeight));
                }

            }
            // The sort is applied before the limit when Mongo runs the query, whatever order the
            // builder calls use.
            blockInfoList = mongoTemplate.find(pageQuery.limit(pageSize + 1).with(sort), BlockInfo.class);
        }
        return blockInfoList;
    }

    /**
     * 获取区块信息列表
     *
     * @return
     * @throws Exception
     */
    public Pager blocksManager(Integer pageNum, Integer pageSize, Long beginBlock, Long endBlock) throws Exception {
        // Short first pages come from the Redis block list, and every other request goes through
        // getBlockInfoByPage. Any exception is logged and rethrown as one generic failure,
        // including an unboxing failure when pageNum or pageSize is null on the database path.
        try {
            List<BlockListDto> blockListDtoList = new ArrayList<>();
            Pager pager = new Pager();
            //设置排序规则
            Sort sort = new Sort(Sort.Direction.DESC, "height");
            List<BlockInfo> blockInfoList;
            // Only page 1 with size 10 or 20 and no height range reads the cached list.
            if (pageNum != null
                    && pageSize != null
                    && pageNum == 1
                    && beginBlock == null
                    && endBlock == null
                    && (pageSize == 10 || pageSize == 20)) {
                blockInfoList = redisService.blockInfoFind();
            } else {
                blockInfoList = getBlockInfoByPage(pageNum, pageSize, sort, beginBlock, endBlock);
            }
            long totalCount = 0;
            int mark = 0;
            // The total is computed only when the page has rows. It counts blocks within
            // [beginBlock, endBlock] only when both bounds are set, and counts the whole
            // collection when either bound is missing.
            if (!CollectionUtils.isEmpty(blockInfoList) && blockInfoList.size() > 0) {
                //区块总数
                BasicDBObject dbObject = new BasicDBObject();
                if (!ObjectUtils.isEmpty(beginBlock) && !ObjectUtils.isEmpty(endBlock)) {
                    dbObject.append("$and", new BasicDBObject[]{new BasicDBObject("height", new BasicDBObject("$lte", endBlock)), new BasicDBObject("height", new BasicDBObject("$gte", beginBlock))});
                }
                BasicDBObject fieldObject = new BasicDBObject();
                Query query = new BasicQuery(dbObject.toJson(), fieldObject.toJson());
                totalCount = mongoTemplate.count(query, BlockInfo.class);
                Contract contract = redisService.contractFindByAddressOrName("token-basic");
                int length = blockInfoList.size();
                // Indexing the page by height lets the loop find each block's successor, the block
                // one height above it, without a database call.
                Map<Long, BlockInfo> blockInfoMap = new HashMap<>(length);
                BlockInfo blockInfo;
                for (int index = 0; index < length; ++index) {
                    blockInfo = blockInfoList.get(index);
                    blockInfoMap.put(blockInfo.getHeight(), blockInfo);
                }
                for (int index = 0; index < length; ++index) {
                    // Row 0 is fetched only to serve as the successor of row 1, so it stays in the
                    // map but is not shown.
                    if (index == 0) {
                        continue;
                    }
                    blockInfo = blockInfoList.get(index);
                    BlockListDto blockListDto = new BlockListDto();
                    blockListDto.setCoinCode(contract.getSymbol());
                    blockListDto.setBlockHeight(blockInfo.getHeight().toString());
                    blockListDto.setBlockHash(blockInfo.getHash());
                    blockListDto.setProposerAddress(blockInfo.getRewardAddr());
                    blockListDto.setTimeDesc(RelativeDateFormat.time_before(blockInfo.getCreateTime()));
                    blockListDto.setTxCount(blockInfo.getTxCount().toString());
                    // The reward and lastMining shown for a block come from the block one height
                    // above it. Example: for the row at height 989 the values are read from block
                    // 990, which is found in the map. When no successor exists, as for the newest
                    // block in the chain, both values fall back to zero.
                    long previousHeight = blockInfo.getHeight() + 1;
                    BlockInfo previousBlock = blockInfoMap.get(previousHeight);
                    if (null == previousBlock) {
                        // Only a successor outside the current page costs a repository lookup.
                        previousBlock = blockInfoRepository.findByHeight(previousHeight);
                    }
                    BigDecimal lastMine = previousBlock == null ? BigDecimal.ZERO : previousBlock.getLastMining();
                    BigDecimal reward = previousBlock == null ? BigDecimal.ZERO : previousBlock.getBlockFee();
                    // An empty blockFee becomes "0"; otherwise the plain, exponent-free string
                    // form is what changeCongToBCB receives.
                    blockListDto.setReward(TransferUtil.changeCongToBCB(ObjectUtils.isEmpty(reward) ? "0" : reward.toPlainString()));
                    blockListDto.setLastMining(lastMine == null ? BigDecimal.ZERO : lastMine);
                    blockListDtoList.add(blockListDto);
                    mark++;
                    // The cached list is not cut to the page size anywhere else, so the loop stops
                    // once 10 or 20 rows have been produced for page 1.
                    if ((pageNum == 1 && pageSize == 10 && mark == 10) || (pageNum == 1 && pageSize == 20 && mark == 20)) {
                        break;
                    }
                }
            }
            pager.setList(blockListDtoList);
            pager.setTotalCount(totalCount);
            return pager;
        } catch (Exception e) {
            log.info("请求失败:", e);
            throw new Exception("获取区块失败");
        }
    }

    /**
     * 获取区块详情
     *
     * @param blockHeightOrHash
     * @return
     */
    public Map blockDetailManager(String blockHeightOrHash) throws Exception {
        // Resolves the block, fills the detail DTO and aggregates over the block's transactions.
        // The "查询区块不存在" exception is thrown inside the try, so callers receive the generic
        // "获取区块详情失败" message instead.
        try {
            BlockDetailDto blockDetailDto = new BlockDetailDto();
            Map map = new HashMap<String, Object>();
            BlockInfo blockInfo;
            // Any input that RegularValidate.isNumeric accepts is taken as a height, never as a
            // hash; other input gets a "0x" prefix if it lacks one and is matched against the
            // stored hash.
            if (RegularValidate.isNumeric(blockHeightOrHash)) {
                blockInfo = blockInfoRepository.findByHeight(Long.parseLong(blockHeightOrHash));
            } else {
                if (!blockHeightOrHash.startsWith("0x")) {
                    blockHeightOrHash = "0x" + blockHeightOrHash;
                }
                blockInfo = blockInfoRepository.findByHash(blockHeightOrHash);
            }
            if (ObjectUtils.isEmpty(blockInfo)) {
                throw new Exception("查询区块不存在");
            }
            blockDetailDto.setBlockHash(blockInfo.getHash());
            blockDetailDto.setBlockHeight(blockInfo.getHeight());
            blockDetailDto.setBlockSize(blockInfo.getSize().toString());
            blockDetailDto.setBlockTime(blockInfo.getCreateTime().toString());
            // Seconds since the previous block; 0 for the first block, which has none.
            BlockInfo previousBlock = blockInfoRepository.findByHeight(blockInfo.getHeight() - 1);
            blockDetailDto.setIntval(previousBlock == null ? 0 : (int) ((blockInfo.getCreateTime().getTime()
                    - previousBlock.getCreateTime().getTime()) / 1000));
            blockDetailDto.setParentHash(blockInfo.getParentHash());
            blockDetailDto.setProposerAddress(blockInfo.getRewardAddr());
            blockDetailDto.setTimeDesc(RelativeDateFormat.time_before(blockInfo.getCreateTime()));
            blockDetailDto.setTimestamp(DateUtil.transferUTC(blockInfo.getCreateTime()));
            blockDetailDto.setLastMining(blockInfo.getLastMining() == null ? BigDecimal.ZERO : blockInfo.getLastMining());
            // Rows are loaded by block height, and several rows may share one txId.
            List<TransactionInfo> transactionInfoList = transactionInfoRepository.findByBlockHeight(blockInfo.getHeight());
            BigDecimal feeSum = BigDecimal.ZERO;
            if (!CollectionUtils.isEmpty(transactionInfoList)) {
                Set<String> txSet = new HashSet<>();
                for (TransactionInfo transactionInfo : transactionInfoList) {
                    // Gas used and gas limit are added once per txId, while the fee and the domain
                    // and token counters below are added for every row. Example: two rows with the
                    // same txId, gas used 100 each and fee 5 each, give gasUsed 100, feeSum 10 and
                    // a combined count of 2.
                    if (!txSet.contains(transactionInfo.getTxId())) {
                        blockDetailDto.setGasUsed(blockDetailDto.getGasUsed().add(ObjectUtils.isEmpty(transactionInfo.getGasUsed()) ? BigDecimal.ZERO : transactionInfo.getGasUsed()));
                        blockDetailDto.setGasLimit(blockDetailDto.getGasLimit().add(ObjectUtils.isEmpty(transactionInfo.getGasLimit()) ? BigDecimal.ZERO : transactionInfo.getGasLimit()));
                        txSet.add(transactionInfo.getTxId());
                    }
                    feeSum = feeSum.add(transactionInfo.getFee() == null ? BigDecimal.ZERO : transactionInfo.getFee());
                    // getIsDomain() is unboxed here, so a row without an isDomain value fails the
                    // whole request. A value of 1 counts as a domain transaction and any other
                    // value as a token transaction.
                    if (transactionInfo.getIsDomain() == 1) {
                        blockDetailDto.setDomainTxCount(blockDetailDto.getDomainTxCount() + 1);
                    } else {
                        blockDetailDto.setTokenTxCount(blockDetailDto.getTokenTxCount() + 1);
                    }
                }
            }
            // The detail reward is the sum of this block's own transaction fees, whereas
            // blocksManager shows the blockFee stored on the next block up.
            blockDetailDto.setReward(TransferUtil.changeCongToBCB(feeSum.toPlainString()));
            blockDetailDto.setCoinCode(redisService.contractFindByAddressOrName("token-basic").getSymbol());
            map.put("detail", blockDetailDto);
            // Validators are returned raw under their own key beside the DTO.
            map.put("validators", blockInfo.getValidators());
            return map;
        } catch (Exception e) {
            log.info("请求失败:", e);
            throw new Exception("获取区块详情失败");
        }
    }

    /**
     * Chooses one of three queries depending on which filters are present: none, height only, or
     * address only. When both a height and an address are given, no branch matches and null is
     * returned.
     */
    private List<TransactionInfo> getTransactionInfoList(Integer pageNum, Integer pageSize, String txaddress, Long blockHeight) {
        List<TransactionInfo> transactionInfoList = null;
        // Unfiltered paging uses an anchor. The row at offset (pageNum - 1) * pageSize in
        // descending blockHeight order supplies a height, and the page is the next pageSize rows
        // strictly below it. Example: pageNum 1, pageSize 10 and a newest row at height 500 give
        // the ten newest rows below 500, because rows at height 500 itself fall outside the $lt
        // bound.
        if (ObjectUtils.isEmpty(blockHeight) && ObjectUtils.isEmpty(txaddress)) {
            BasicDBObject fieldObj = new BasicDBObject();
            fieldObj.put("blockHeight", 1);
            fieldObj.put("id", 0);
            Query query = new BasicQuery(new BasicDBObject().toJson(), fieldObj.toJson()).
                    with(new Sort(Sort.Direction.DESC, "blockHeight")).
                    skip((pageNum - 1) * pageSize).limit(1);
            transactionInfoList = mongoTemplate.find(query, TransactionInfo.class);
            if (!transactionInfoList.isEmpty()) {
                // With limit 1 the list holds at most one element, so the last element is the
                // anchor.
                long anchorHeight = transactionInfoList.get(transactionInfoList.size() - 1).getBlockHeight();
                BasicDBObject wObj = new BasicDBObject();
                wObj.put("blockHeight", new BasicDBObject("$lt", anchorHeight));
                Query hQuery = new BasicQuery(wObj.toJson()).with(
                        new Sort(Sort.Direction.DESC, "blockHeight")
                ).limit(pageSize);
                transactionInfoList = mongoTemplate.find(hQuery, TransactionInfo.class);
            }

        } else if (StringUtils.isEmpty(txaddress) && !ObjectUtils.isEmpty(blockHeight)) {
            BasicDBObject wObj = new BasicDBObject();
            wObj.put("blockHeight", blockHeight);
            Query query = new BasicQuery(wObj.toJson()).
                    with(new Sort(Sort.Direction.DESC, "blockHeight")).
                    skip((pageNum - 1) * pageSize).limit(pageSize);
            transactionInfoList = mongoTemplate.find(query, TransactionInfo.class);
        } else if (!StringUtils.isEmpty(txaddress) && ObjectUtils.isEmpty(blockHeight)) {
            BasicDBObject wObj = new BasicDBObject();
            BasicDBList wList = new BasicDBList();
            wList.add(new BasicDBObject("txId", txaddress));
            wList.add(new BasicDBObject("to", txaddress));
            wList.add(new BasicDBObject("from", txaddress));
            wObj.put("$or", wList);
            Query query = new BasicQuery(wObj.toJson()).
                    with(new Sort(Sort.Direction.DESC, "blockHeight")).
                    skip((pageNum - 1) * pageSize).limit(pageSize);
            transactionInfoList = mongoTemplate.find(query, TransactionInfo.class);
        }

        return transactionInfoList;
    }

    /**
     * 获取交易列表
     *
     * @param pageNum
     * @param pageSize
     * @return
     * @throws Exception
     */
    public ResponseResult txsManager(Integer pageNum, Integer pageSize, String txaddress, Long blockHeight) throws Exception {
        // Normalises the paging arguments, fetches through getTransactionInfoList and formats each
        // row. Any failure, such as a null coinCode or transactionFee on a row, becomes the
        // generic list failure.
        try {
            Pager pager = new Pager();
            if (ObjectUtils.isEmpty(pageNum) || pageNum <= 0) {
                pageNum = 1;
            }
            int maxPageSize = 100;
            // A missing size or a size outside 1..100 falls back to 1, not to the maximum.
            // Example: pageSize 150 returns a single row.
            if (ObjectUtils.isEmpty(pageSize) || pageSize <= 0 || pageSize > maxPageSize) {
                pageSize = 1;
            }
            List<TransactionInfo> transactionInfoList = getTransactionInfoList(pageNum, pageSize, txaddress, blockHeight);
            long dataSize = 0;
            List<TxDataDto> txDataDtoList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(transactionInfoList) && transactionInfoList.size() > 0) {
                // The total is a full collection count only for the unfiltered listing. Filtered
                // listings report the number of rows on the current page, so their total never
                // exceeds pageSize.
                if (ObjectUtils.isEmpty(blockHeight) && ObjectUtils.isEmpty(txaddress)) {
                    Query query = new BasicQuery(new BasicDBObject().toJson());
                    dataSize = mongoTemplate.count(query, TransactionInfo.class);
                } else {
                    dataSize = transactionInfoList.size();
                }
                int mark = 0;
                Contract contract = redisService.contractFindByAddressOrName("token-basic");
                String coinCode = contract.getSymbol();
                for (TransactionInfo transactionInfo : transactionInfoList) {
                    TxDataDto txDataDto = new TxDataDto();
                    txDataDto.setTimeDesc(DateUtil.compatibleTime(transactionInfo.getTxTime()));
                    txDataDto.setTxFee(TransferUtil.changeCongToBCB(StringValueUtil.retVal(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toPlainString())));
                    txDataDto.setContractAddr(transactionInfo.getToContractAddr());
                    txDataDto.set_from(transactionInfo.getFrom());
                    txDataDto.setAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount().toPlainString()));
                    txDataDto.set_to(StringUtils.isEmpty(transactionInfo.getTo()) ? transactionInfo.getToContractAddr() : transactionInfo.getTo());
                    txDataDto.setBlockHeight(transactionInfo.getBlockHeight());
                    String fee = "";
                    // The fee text depends on feeType. No feeType uses fee with the row's coin
                    // code, 2 uses fee with the base token symbol, and any other value uses
                    // transactionFee with the row's coin code.
                    if (ObjectUtils.isEmpty(transactionInfo.getFeeType())) {
                        fee = TransferUtil.changeCongToBCB(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toPlainString()) + " " + transactionInfo.getCoinCode();
                    } else {
                        switch (transactionInfo.getFeeType()) {
                            case 2:
                                fee = TransferUtil.changeCongToBCB(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toPlainString()) + " " + coinCode;
                                break;
                            default:
                                fee = TransferUtil.changeCongToBCB(ObjectUtils.isEmpty(transactionInfo.getTransactionFee()) ? "0" : transactionInfo.getTransactionFee().toString()) + " " + transactionInfo.getCoinCode();
                                break;
                        }
                    }
                    txDataDto.setTxFee(fee);
                    // A stored coin code of "..." is replaced by the base token symbol; a null
                    // coin code throws here.
                    txDataDto.setCoinCode(transactionInfo.getCoinCode().equalsIgnoreCase("...") ? coinCode : transactionInfo.getCoinCode());
                    txDataDto.setFreeType(transactionInfo.getFeeType());
                    txDataDto.setIsDoman(transactionInfo.getIsDomain());
                    txDataDto.setMethodId(transactionInfo.getMethodId());
                    // transactionFee is dereferenced without a null check, so a row lacking it
                    // fails the request.
                    txDataDto.setTransferFee(transactionInfo.getTransactionFee().toPlainString());
                    txDataDto.setTxid(transactionInfo.getTxId());
                    txDataDtoList.add(txDataDto);
                    mark++;
                    if ((pageNum == 1 && pageSize == 10 && mark == 10) || (pageNum == 1 && pageSize == 20 && mark == 20)) {
                        break;
                    }
                }
            }
            pager.setList(txDataDtoList);
            pager.setTotalCount(dataSize);
            return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            log.info("请求失败:", e);
            throw new Exception("获取交易列表失败");
        }
    }

    /**
     * Unlike txDetail, returns one DTO for every stored row carrying this txId and runs outside
     * any try, so exceptions reach the caller unchanged. Returns null, not an empty result, when
     * no row matches. The "0x" prefix is added before matching.
     */
    public ResponseResult getTxDetail(String txHash) throws Exception {
        if (!txHash.startsWith("0x")) {
            txHash = "0x" + txHash;
        }
        List<TxDetailDto> txDetailDtoList = new ArrayList<>();
        BasicDBObject dbObject = new BasicDBObject("txId", txHash);
        Query query = new BasicQuery(dbObject.toJson(), new BasicDBObject().toJson());
        List<TransactionInfo> transactionInfoList = mongoTemplate.find(query, TransactionInfo.class);
        if (CollectionUtils.isEmpty(transactionInfoList)) {
            return null;
        }
        // One block lookup, by the first row's height, supplies the timestamp for every row; if
        // that block is missing, the timestamp line throws.
        BlockInfo blockInfo = blockInfoRepository.findByHeight(transactionInfoList.get(0).getBlockHeight());
        Contract contractBase = redisService.contractFindByAddressOrName("token-basic");
        // Read once, so every row's confirmation count uses the same tip height.
        long lastBlockHeight = redisService.blockHeightFindlast();
        for (TransactionInfo transactionInfo : transactionInfoList) {

            TxDetailDto txDetailDto = new TxDetailDto();
            txDetailDto.set_from(transactionInfo.getFrom());
            txDetailDto.set_to(transactionInfo.getTo());
            // Only these three method ids on a domain transaction put the amount into amount.
            // Every other row reports it as tokenAmount with amount "0", so the dollar value
            // computed next is for "0".
            if (("44d8ca60".equalsIgnoreCase(transactionInfo.getMethodId())
                    || "af0228bc".equalsIgnoreCase(transactionInfo.getMethodId())
                    || "b8f4b0d8".equalsIgnoreCase(transactionInfo.getMethodId())) && transactionInfo.getIsDomain() == 1) {
                txDetailDto.setAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount().toPlainString()));
            } else {
                txDetailDto.setTokenAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount().toPlainString()));
                txDetailDto.setAmount("0");
            }
            txDetailDto.setAmountDollar(TransferUtil.toDollars(txDetailDto.getAmount()));
            txDetailDto.setBlockHeight(transactionInfo.getBlockHeight());
            txDetailDto.setCoinCode(transactionInfo.getCoinCode().equalsIgnoreCase("...") ? contractBase.getSymbol() : transactionInfo.getCoinCode());
            // Confirmations are the tip height minus the row's height. Example: tip 1000 and a row
            // at 990 give 10.
            txDetailDto.setConfirmBlock(BigInteger.valueOf(lastBlockHeight - transactionInfo.getBlockHeight()));
            txDetailDto.setContractAddr(transactionInfo.getToContractAddr());
            txDetailDto.setFailLog(null);
            // A missing fee becomes "0", so the BigDecimal parse and the gas-price division below
            // always get a number.
            String fee = ObjectUtils.isEmpty(transactionInfo.getFee()) ? "0" : transactionInfo.getFee().toPlainString();
            BigDecimal feeDecimal = new BigDecimal(fee);
            if (ObjectUtils.isEmpty(transactionInfo.getFeeType())) {
                txDetailDto.setFee(TransferUtil.changeCongToBCB(fee));
                txDetailDto.setFeeDollar(TransferUtil.toDollar(feeDecimal, transactionInfo.getCoinCode()));
                txDetailDto.setFeeCoinType(transactionInfo.getCoinCode());
            } else {
                switch (transactionInfo.getFeeType()) {
                    case 2:
                        txDetailDto.setFee(TransferUtil.changeCongToBCB(fee));
                        // For feeType 2 the raw fee is multiplied by the cached bcb_usdx rate
                        // before changeCongToBCB runs, so the conversion is applied to the priced
                        // value. Example: fee 2000 and rate 0.5 pass "1000.0" to changeCongToBCB.
                        txDetailDto.setFeeDollar(TransferUtil.changeCongToBCB(feeDecimal.multiply(new BigDecimal(redisService.exchangeRateFind().getBcb_usdx())).toString()));
                        txDetailDto.setFeeCoinType(contractBase.getSymbol());
                        break;
                    default:
                        // In this default case the fee string carries the coin code itself, while
                        // the other two cases leave the coin only in feeCoinType.
                        txDetailDto.setFee(TransferUtil.changeCongToBCB(ObjectUtils.isEmpty(transactionInfo.getTransactionFee()) ? "0" : transactionInfo.getTransactionFee().toString()) + " " + transactionInfo.getCoinCode());
                        txDetailDto.setFeeDollar(TransferUtil.changeCongToBCB(TransferUtil.toDollar(transactionInfo.getTransactionFee(), transactionInfo.getCoinCode())));
                        txDetailDto.setFeeCoinType(transactionInfo.getCoinCode());

                        break;
                }
            }

            txDetailDto.setNote(ObjectUtils.isEmpty(transactionInfo.getNote()) ? "" : TransferUtil.decodeString(transactionInfo.getNote()));
            txDetailDto.setGasLimit(transactionInfo.getGasLimit());

            // Gas price is the fee divided by gas used, rounded half up to a whole number before
            // conversion; a missing or zero gasUsed gives "0" instead of dividing. Example: fee
            // 1000 and gasUsed 3 give 333.33, which rounds to 333.
            if (ObjectUtils.isEmpty(transactionInfo.getGasUsed()) || transactionInfo.getGasUsed().compareTo(BigDecimal.ZERO) == 0) {
                txDetailDto.setGasPrice("0");
            } else {
                txDetailDto.setGasPrice(TransferUtil.changeCongToBCB(feeDecimal.divide(transactionInfo.getGasUsed(), 0, BigDecimal.ROUND_HALF_UP).toPlainString()));
            }
            txDetailDto.setInputData(transactionInfo.getInputData());
            txDetailDto.setIsDoman(transactionInfo.getIsDomain());
            txDetailDto.setMethodId(transactionInfo.getMethodId());
            txDetailDto.setNewOwnerAddr(transactionInfo.getNewOwnerAddr());
            txDetailDto.setNewTokenContractAddr(transactionInfo.getNewTokenContractAddr());
            txDetailDto.setNonce(transactionInfo.getNonce());
            // outerData is rendered as readable text by preparResultData, or passed through
            // unchanged if it cannot be parsed.
            txDetailDto.setResultData(preparResultData(transactionInfo.getOuterData()));
            txDetailDto.setStatus(transactionInfo.getStatus());
            txDetailDto.setTimeDesc(DateUtil.compatibleTime(transactionInfo.getTxTime()));
            txDetailDto.setTimestamp(DateUtil.transferUTC(blockInfo.getCreateTime()));
            txDetailDto.setTxid(transactionInfo.getTxId());
            txDetailDtoList.add(txDetailDto);
        }
        return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), txDetailDtoList, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * 根据 交易hash查询交易详情
     *
     * @param txHash
     * @return
     */
    public ResponseResult txDetail(String txHash) throws Exception {
        // Single-row variant that looks the hash up with findByTxId exactly as given, with no "0x"
        // prefixing. Returns null when nothing matches and wraps every other failure in the
        // generic detail failure. It differs from getTxDetail in its two method ids, its literal
        // "BCB" coin-code fallback and its use of TransferUtil.dollars for dollar values.
        try {
            TxDetailDto txDetailDto = new TxDetailDto();
            TransactionInfo transactionInfo = transactionInfoRepository.findByTxId(txHash);
            if (ObjectUtils.isEmpty(transactionInfo)) {
                return null;
            }
            BlockInfo blockInfo = blockInfoRepository.findByHeight(transactionInfo.getBlockHeight());
            txDetailDto.set_from(transactionInfo.getFrom());
            txDetailDto.set_to(transactionInfo.getTo());
            // getMethodId() is called directly, so a row without a method id fails the request.
            if ((transactionInfo.getMethodId().equalsIgnoreCase("af0228bc")
                    || transactionInfo.getMethodId().equalsIgnoreCase("b8f4b0d8"))
                    && transactionInfo.getIsDomain() == 1) {
                txDetailDto.setAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount().toPlainString()));
            } else {
                txDetailDto.setTokenAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount().toPlainString()));
                txDetailDto.setAmount("0");
            }
            txDetailDto.setAmountDollar(TransferUtil.dollars(txDetailDto.getAmount()));
            txDetailDto.setBlockHeight(transactionInfo.getBlockHeight());
            txDetailDto.setCoinCode(transactionInfo.getCoinCode().equalsIgnoreCase("...") ? "BCB" : transactionInfo.getCoinCode());
            // The tip height is read from Redis on each call, and confirmations are the tip minus
            // the row's height.
            txDetailDto.setConfirmBlock(BigInteger.valueOf(redisService.blockHeightFindlast() - transactionInfo.getBlockHeight()));
            txDetailDto.setContractAddr(transactionInfo.getToContractAddr());
            txDetailDto.setFailLog(null);
            String fee = ObjectUtils.isEmpty(transactionInfo.getFee()) ? "0" : transactionInfo.getFee().toPlainString();
            BigDecimal feeDecimal = new BigDecimal(fee);
            if (ObjectUtils.isEmpty(transactionInfo.getFeeType())) {
                txDetailDto.setFee(TransferUtil.changeCongToBCB(fee));
                txDetailDto.setFeeDollar(TransferUtil.dollars(feeDecimal, transactionInfo.getCoinCode()));
                txDetailDto.setFeeCoinType(transactionInfo.getCoinCode());
            } else {
                switch (transactionInfo.getFeeType()) {
                    case 2:
                        txDetailDto.setFee(TransferUtil.changeCongToBCB(fee));
                        txDetailDto.setFeeDollar(TransferUtil.changeCongToBCB(feeDecimal.multiply(new BigDecimal(redisService.exchangeRateFind().getBcb_usdx())).toString()));
                        txDetailDto.setFeeCoinType(redisService.contractFindByAddressOrName("token-basic").getSymbol());
                        break;
                    default:
                        txDetailDto.setFee(TransferUtil.changeCongToBCB(ObjectUtils.isEmpty(transactionInfo.getTransactionFee()) ? "0" : transactionInfo.getTransactionFee().toString()) + " " + transactionInfo.getCoinCode());
                        txDetailDto.setFeeDollar(TransferUtil.changeCongToBCB(TransferUtil.dollars(transactionInfo.getTransactionFee(), transactionInfo.getCoinCode())));
                        txDetailDto.setFeeCoinType(transactionInfo.getCoinCode());
                        break;
                }
            }
            txDetailDto.setNote(ObjectUtils.isEmpty(transactionInfo.getNote()) ? "" : TransferUtil.decodeString(transactionInfo.getNote()));
            txDetailDto.setGasLimit(transactionInfo.getGasLimit());
            // Same whole-number gas price as in getTxDetail; a zero or missing gasUsed yields "0".
            if (ObjectUtils.isEmpty(transactionInfo.getGasUsed()) || transactionInfo.getGasUsed().compareTo(BigDecimal.ZERO) == 0) {
                txDetailDto.setGasPrice("0");
            } else {
                txDetailDto.setGasPrice(TransferUtil.changeCongToBCB(feeDecimal.divide(transactionInfo.getGasUsed(), 0, BigDecimal.ROUND_HALF_UP).toPlainString()));
            }
            txDetailDto.setInputData(transactionInfo.getInputData());
            txDetailDto.setIsDoman(transactionInfo.getIsDomain());
            txDetailDto.setMethodId(transactionInfo.getMethodId());
            txDetailDto.setNewOwnerAddr(transactionInfo.getNewOwnerAddr());
            txDetailDto.setNewTokenContractAddr(transactionInfo.getNewTokenContractAddr());
            txDetailDto.setNonce(transactionInfo.getNonce());
            txDetailDto.setResultData(preparResultData(transactionInfo.getOuterData()));
            txDetailDto.setStatus(transactionInfo.getStatus());
            txDetailDto.setTimeDesc(DateUtil.compatibleTime(transactionInfo.getTxTime()));
            txDetailDto.setTimestamp(DateUtil.transferUTC(blockInfo.getCreateTime()));
            txDetailDto.setTxid(transactionInfo.getTxId());
            return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), txDetailDto, ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            log.info("请求失败:", e);
            throw new Exception("获取交易详情失败");
        }
    }

    /**
     * Turns a JSON array of receipts into an indented, brace-delimited text block per element.
     * Each block lists coinCode when present, then name, contractAddress, every key of
     * receiptBytes, and receiptHash. Empty input is returned as is, and any parse or shape
     * failure, such as an element without receiptBytes, returns the raw input unchanged.
     */
    private String preparResultData(String resData) {
        if (StringValueUtil.isEmpty(resData)) {
            return resData;
        }
        try {
            JSONArray array = JSONArray.parseArray(resData);
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < array.size(); ++index) {
                JSONObject object = array.getJSONObject(index);
                sb.append("{\n");
                // coinCode is the only optional line; name, contractAddress and receiptHash are
                // written even when absent, appearing as the text "null".
                if (!StringValueUtil.isEmpty(object.getString("coinCode"))) {
                    sb.append("\tcoinCode: " + object.getString("coinCode") + "\n");
                }
                sb.append("\tname: " + object.getString("name") + "\n");
                sb.append("\tcontractAddress: " + object.getString("contractAddress") + "\n");
                sb.append("\treceiptBytes：\n\t{\n");
                JSONObject obj = object.getJSONObject("receiptBytes");
                // Keys come out in whatever order the parsed JSONObject iterates them.
                for (String key : obj.keySet()) {
                    sb.append("\t\t" + key + ":" + obj.getString(key) + "\n");
                }
                sb.append("\t}\n");
                sb.append("\treceiptHash: " + object.getString("receiptHash"));
                sb.append("\n}");
                sb.append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            return resData;
        }
    }

    /**
     * Summarises an address: its transaction count, its base-token balance with a dollar value,
     * and every other token balance. The address is added to a Redis set before any lookup.
     * Failures are printed and rethrown with the original exception attached as the cause.
     */
    public ResponseResult addrInfo(String address) throws Exception {
        try {
            if (BCBMINE.equalsIgnoreCase(address)) {
                address = contractAddress;
            }
            ExchangeRateDto exchangeRateDto = redisService.exchangeRateFind();
            Map retMap = new HashMap();
            redisService.addContAddressSet(address);
            // One repository count over from, to and toContractAddr, so a row matching several of
            // those fields is counted once.
            Integer count = transactionInfoRepository.countByFromOrToOrToContractAddr(address, address, address);
            retMap.put("count", count);
            String basicTokenName = "token-basic";
            Contract contract = redisService.contractFindByAddressOrName(basicTokenName);
            BalanceAddress balanceAddress = balanceAddressRepository.findByAddressAndTokenAddress(address, contract.getAddress());
            // A missing balance row, or one without temStatus, triggers a refresh through
            // valriRexService.gainAddressBalance followed by a second read. If the row is still
            // missing, the zero branch below is taken.
            if (ObjectUtils.isEmpty(balanceAddress) || ObjectUtils.isEmpty(balanceAddress.getTemStatus())) {
                //主动更新余额
                valriRexService.gainAddressBalance(address);
                balanceAddress = balanceAddressRepository.findByAddressAndTokenAddress(address, contract.getAddress());
            }
            if (!ObjectUtils.isEmpty(balanceAddress)) {
                retMap.put("dolar", exchangeRateDto.getBcb_usdx());
                // The stored balance passes through doubleValue() before formatting, so the string
                // carries only a double's precision.
                retMap.put("balance", BigDecimal.valueOf(balanceAddress.getBalanace().doubleValue()).toPlainString());
                retMap.put("balanceDollar", TransferUtil.dollars((String) retMap.get("balance"), new BigDecimal(exchangeRateDto.getBcb_usdx())));
            } else {
                // Without a balance row, the rate comes from TransferUtil.bcbUsdx() instead of the
                // cached rate, and the balance is the number 0.
                retMap.put("dolar", TransferUtil.bcbUsdx());
                retMap.put("balance", 0);
                retMap.put("balanceDollar", TransferUtil.dollars(retMap.get("balance").toString(), (BigDecimal) retMap.get("dolar")));
            }

            List<ContractBalanceDataDto> datas = new ArrayList<>();
            // All token balances of the address, including the base token, which the loop drops by
            // its contract name.
            List<BalanceAddress> balanceAddressList = balanceAddressRepository.findByAddress(address);
            if (!CollectionUtils.isEmpty(balanceAddressList)) {
                for (BalanceAddress tempBalanceAddress : balanceAddressList) {
                    ContractBalanceDataDto contractBalanceDataDto = new ContractBalanceDataDto();
                    contractBalanceDataDto.setContractAddr(tempBalanceAddress.getTokenAddress());
                    contractBalanceDataDto.setAmount(BigDecimal.valueOf(tempBalanceAddress.getBalanace().doubleValue()).toPlainString());
                    Contract tempContract = redisService.contractFindByAddressOrName(contractBalanceDataDto.getContractAddr());
                    // A balance whose contract cannot be found keeps a null name and symbol and is
                    // still listed.
                    if (!ObjectUtils.isEmpty(tempContract)) {
                        contractBalanceDataDto.setName(tempContract.getName());
                        contractBalanceDataDto.setSymbol(tempContract.getSymbol());
                    }
                    if (basicTokenName.equalsIgnoreCase(contractBalanceDataDto.getName())) {
                        continue;
                    }
                    datas.add(contractBalanceDataDto);
                }

            }
            retMap.put("coinBalances", datas);
            retMap.put("coinCode", redisService.contractFindByAddressOrName("token-basic").getSymbol());
            return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), retMap, ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("获取地址详细信息失败", e);
        }
    }

    /**
     * Sum of three separate counts: sender rows, plus recipient rows when domain is 0 or
     * toContractAddr rows otherwise. A row matching two clauses counts twice; for example, a
     * transfer from A to A adds 2 when domain is 0. domain is unboxed, so it must be non-null.
     */
    public long countTransfer(String address, Integer domain) {
        long contractCount = 0;
        long toCount = 0;
        BasicDBObject fromDbObject = new BasicDBObject();
        fromDbObject.put("from", address);
        BasicDBObject toDbObject = new BasicDBObject();
        toDbObject.put("to", address);
        BasicDBObject toContractAddrDbObject = new BasicDBObject();
        toContractAddrDbObject.put("toContractAddr", address);
        long fromCount = mongoTemplate.count(new BasicQuery(fromDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);
        if (domain == 0) {
            toCount = mongoTemplate.count(new BasicQuery(toDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);
        } else {
            contractCount = mongoTemplate.count(new BasicQuery(toContractAddrDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);

        }
        return fromCount + contractCount + toCount;
    }

    /**
     * Type 1 counts internal transactions, type 2 counts transfers by recipient, and type 3 counts
     * them by contract address; any other type returns 0.
     */
    private long getAddressCount(String address, int type) {

        long count = 0;
        if (type == 1) {
            count = countAddressInternal(address);
        } else if (type == 2) {
            count = countTransfer(address, 0);
        } else if (type == 3) {
            count = countTransfer(address, 1);
        }
        return count;
    }

    /**
     * 获取交易信息 根据地址
     *
     * @param address
     * @param pageNumber
     * @param pageSize
     * @return
     */
    private ResponseResult getTransferList(String address, Integer pageNumber, Integer pageSize, Integer domain, String beginTime, String endTime, int kind) {
        // Builds an $or of a sender clause and one second clause, counts it, and fetches the rows
        // newest block first. For domain 0 both clauses are limited to type "transfer" and the
        // second matches the recipient. For any other domain, including null, the second clause
        // matches toContractAddr with no type limit. Returns a map of count and data, or a
        // DATA_TOBIG result when kind is 1 and the count exceeds maxData.
        BasicDBList dbList = new BasicDBList();
        BasicDBObject fromDbObject = new BasicDBObject();
        BasicDBObject toDbObject = new BasicDBObject();
        BasicDBObject toContractAddrDbObject = new BasicDBObject();
        fromDbObject.put("from", address);
        List<TransactionInfo> transactionInfoList = new ArrayList<>();
        // The time range applies only when both ends are given. The converted strings are compared
        // with txTime as strings, so they must share its format.
        if (!StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime)) {
            beginTime = DateUtil.toUtcTime(beginTime);
            endTime = DateUtil.toUtcTime(endTime);
            fromDbObject.put("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
            toDbObject.put("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
            toContractAddrDbObject.put("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
        }
        if (domain != null && domain == 0) {
            fromDbObject.put("type", "transfer");
            toDbObject.put("to", address);
            toDbObject.put("type", "transfer");
            dbList.add(toDbObject);
        } else {
            toContractAddrDbObject.put("toContractAddr", address);
            dbList.add(toContractAddrDbObject);
        }
        dbList.add(fromDbObject);

        // The $or count counts each matching row once, even when both clauses match it.
        long count = mongoTemplate.count(new BasicQuery(new BasicDBObject("$or", dbList).toJson(), new BasicDBObject().toJson()), TransactionInfo.class);
        if (count > 0) {
            if (kind == 1 && count > StringValueUtil.getLongValue(maxData)) {
                return new ResponseResult("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
            }
            BasicDBObject whereDBObject = new BasicDBObject("$or", dbList);
            Query dataQuery = new BasicQuery(whereDBObject.toJson(), new BasicDBObject().toJson()).with(new Sort(Sort.Direction.DESC, "blockHeight"));
            // Null paging arguments mean no skip or limit, which exports use to fetch every row.
            if (pageNumber != null && pageSize != null) {
                long skip = (pageNumber - 1) * pageSize;
                dataQuery.skip(skip).limit(pageSize);
            }
            transactionInfoList = mongoTemplate.find(dataQuery, TransactionInfo.class);
        }
        Map<String, Object> map = new HashMap<>(2);
        map.put("count", count);
        map.put("data", transactionInfoList);
        return new ResponseResult("success", ResponseStatus.SUCCESS.getKey(), map, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * Formats getTransferList results for display, after a case-sensitive BCBMINE alias. Any
     * non-success reply from the helper still yields an empty pager with total 0 marked as
     * success, so a DATA_TOBIG reply for kind 1 reaches the caller that way.
     */
    public ResponseResult getTransfer(String address, Integer pageNumber, Integer pageSize, Integer domain, String beginTime, String endTime, int kind) {
        if (BCBMINE.equals(address)) {
            address = contractAddress;
        }
        Pager pager = new Pager();
        List<TxDataDto> txDataDtoList = new ArrayList<>();
        ResponseResult responseResult = getTransferList(address, pageNumber, pageSize, domain, beginTime, endTime, kind);
        long count = 0;
        if (ResponseStatus.SUCCESS.getKey().equalsIgnoreCase(responseResult.getCode())) {
            Map<String, Object> map = (Map<String, Object>) responseResult.getData();
            count = (Long) map.get("count");
            List<TransactionInfo> transactionInfoList = (List<TransactionInfo>) map.get("data");
            if (!CollectionUtils.isEmpty(transactionInfoList)) {
                Contract contract = redisService.contractFindByAddressOrName("token-basic");
                for (TransactionInfo transactionInfo : transactionInfoList) {
                    TxDataDto txDataDto = new TxDataDto();
                    txDataDto.setTimeDesc(DateUtil.compatibleTime(transactionInfo.getTxTime()));
                    // This default is kept when the fee branch below throws, for example on a null
                    // fee; the error is logged and the row is still listed.
                    String txFee = "0 " + contract.getSymbol();
                    try {

                        if (ObjectUtils.isEmpty(transactionInfo.getFeeType())) {
                            txFee = TransferUtil.changeCongToBCB(transactionInfo.getFee().toString()) + " " + transactionInfo.getCoinCode();
                        } else {
                            switch (transactionInfo.getFeeType()) {
                                case 2:
                                    txFee = TransferUtil.changeCongToBCB(transactionInfo.getFee().toString()) + " " + contract.getSymbol();
                                    break;
                                default:
                                    txFee = TransferUtil.changeCongToBCB(ObjectUtils.isEmpty(transactionInfo.getTransactionFee()) ? "0" : transactionInfo.getTransactionFee().toString()) + " " + transactionInfo.getCoinCode();
                                    break;

                            }
                        }
                    } catch (Exception e) {
                        log.error("交易数据txFee获取失败:", e);
                    }
                    txDataDto.setTxFee(txFee);
                    txDataDto.setContractAddr(transactionInfo.getToContractAddr());
                    txDataDto.set_from(transactionInfo.getFrom());
                    // domain is unboxed here, so it must be non-null even though getTransferList
                    // accepts null. For domain 1 the row is shown as a contract call: amount "0",
                    // the contract address as recipient, and the base symbol as coin.
                    if (domain == 1) {
                        txDataDto.setAmount("0");
                        txDataDto.set_to(transactionInfo.getToContractAddr());
                        txDataDto.setCoinCode(contract.getSymbol());
                    } else {
                        // An amount that fails to convert is shown as "0" rather than failing the
                        // page.
                        try {
                            txDataDto.setAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount().toPlainString()));
                        } catch (Exception e) {
                            txDataDto.setAmount("0");
                            log.error("交易数据amunt获取失败:", e);
                        }
                        txDataDto.set_to(StringUtils.isEmpty(transactionInfo.getTo()) ? transactionInfo.getToContractAddr() : transactionInfo.getTo());
                        txDataDto.setCoinCode(transactionInfo.getCoinCode().equalsIgnoreCase("...") ? contract.getSymbol() : transactionInfo.getCoinCode());
                    }

                    txDataDto.setBlockHeight(transactionInfo.getBlockHeight());
                    txDataDto.setFreeType(transactionInfo.getFeeType());
                    txDataDto.setIsDoman(transactionInfo.getIsDomain());
                    txDataDto.setMethodId(transactionInfo.getMethodId());
                    // Unlike fee and amount, a null transactionFee is not caught and fails the
                    // whole call.
                    txDataDto.setTransferFee(transactionInfo.getTransactionFee().toPlainString());
                    txDataDto.setTxid(transactionInfo.getTxId());
                    txDataDtoList.add(txDataDto);
                }
            }
        }
        pager.setTotalCount(count);
        pager.setList(txDataDtoList);
        return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
    }



    /**
     * Lists an address's transactions, optionally narrowed by txAddress, which is read as a block
     * height when numeric and as a txId otherwise; doman must be non-null. The total is the sum of
     * separate per-clause counts, so a row matching several clauses adds to the total more than
     * once although the page shows it once.
     */
    public ResponseResult getAddrTxs(String address, Integer pageNum, Integer pageSize, Integer doman, String txAddress) {
        if (BCBMINE.equalsIgnoreCase(address)) {
            address = contractAddress;
        }
        Pager pager = new Pager();
        List<TransactionInfo> transactionInfoList = new ArrayList<>();
        long fromCount;
        long toCount;
        long contractCount = 0;
        BasicDBList dbList = new BasicDBList();
        if (!ObjectUtils.isEmpty(txAddress)) {
            BasicDBObject fromDbObject = new BasicDBObject();
            fromDbObject.put("from", address);
            BasicDBObject toDbObject = new BasicDBObject();
            toDbObject.put("to", address);
            BasicDBObject toContractAddrDbObject = new BasicDBObject();
            toContractAddrDbObject.put("toContractAddr", address);
            if (RegularValidate.isNumeric(txAddress)) {
                long blockHeight = Long.parseLong(txAddress);
                fromDbObject.put("blockHeight", blockHeight);
                toDbObject.put("blockHeight", blockHeight);
                toContractAddrDbObject.put("blockHeight", blockHeight);
            } else {
                fromDbObject.put("txId", txAddress);
                toDbObject.put("txId", txAddress);
                toContractAddrDbObject.put("txId", txAddress);
            }
            // With doman 0 the toContractAddr clause is left out of both the query and the count.
            // With any other value it is included, and no clause gets an isDomain limit.
            if (doman == 0) {
                fromDbObject.put("isDomain", 0);
                toDbObject.put("isDomain", 0);
            } else {
                contractCount = mongoTemplate.count(new BasicQuery(toContractAddrDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);

                dbList.add(toContractAddrDbObject);
            }
            fromCount = mongoTemplate.count(new BasicQuery(fromDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);

            toCount = mongoTemplate.count(new BasicQuery(toDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);

            dbList.add(fromDbObject);
            dbList.add(toDbObject);
        } else {
            BasicDBObject fromDbObject = new BasicDBObject();
            fromDbObject.put("from", address);
            BasicDBObject toDbObject = new BasicDBObject();
            toDbObject.put("to", address);
            BasicDBObject toContractAddrDbObject = new BasicDBObject();
            toContractAddrDbObject.put("toContractAddr", address);
            // Without txAddress all three clauses are always used, each limited to isDomain 0 when
            // doman is 0.
            if (doman == 0) {
                fromDbObject.put("isDomain", 0);
                toDbObject.put("isDomain", 0);
                toContractAddrDbObject.put("isDomain", 0);
            }
            dbList.add(fromDbObject);
            dbList.add(toDbObject);
            dbList.add(toContractAddrDbObject);

            fromCount = mongoTemplate.count(new BasicQuery(fromDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);
            toCount = mongoTemplate.count(new BasicQuery(toDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);
            contractCount = mongoTemplate.count(new BasicQuery(toContractAddrDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);

        }
        long count = fromCount + contractCount + toCount;
        if (count > 0) {
            // The page is chosen by a query that projects only _id; the full documents are then
            // fetched by those ids and sorted again, because an $in match does not keep the order
            // of the id list.
            BasicDBObject fieldDBObject = new BasicDBObject("_id", 1);
            // pageNum and pageSize must be non-null; page 1 skips no rows.
            long skip = (pageNum - 1) * pageSize;
            BasicDBObject whereDBObject = new BasicDBObject("$or", dbList);
            Query dataQuery = new BasicQuery(whereDBObject.toJson(), fieldDBObject.toJson()).with(new Sort(Sort.Direction.DESC, "blockHeight"))
                    .skip(skip).limit(pageSize);
            transactionInfoList = mongoTemplate.find(dataQuery, TransactionInfo.class);

            if (!CollectionUtils.isEmpty(transactionInfoList)) {

                List<ObjectId> objectIdList = new ArrayList<>(transactionInfoList.size());
                for (TransactionInfo transactionInfo : transactionInfoList) {
                    objectIdList.add(transactionInfo.getId());
                }

                Query wQuery = new BasicQuery(new BasicDBObject("_id", new BasicDBObject("$in", objectIdList)).toJson(), new BasicDBObject().toJson())
                        .with(new Sort(Sort.Direction.DESC, "blockHeight"));

                transactionInfoList = mongoTemplate.find(wQuery, TransactionInfo.class);
            }
        }

        List<TxDataDto> txDataDtoList = new ArrayList<>();
        Contract contract = redisService.contractFindByAddressOrName("token-basic");
        for (TransactionInfo transactionInfo : transactionInfoList) {
            TxDataDto txDataDto = new TxDataDto();
            txDataDto.setTimeDesc(DateUtil.compatibleTime(transactionInfo.getTxTime()));
            // Same fee fallback as in getTransfer: a failure keeps "0 " plus the base symbol, and
            // the row is still listed.
            String txFee = "0 " + contract.getSymbol();
            try {
                if (ObjectUtils.isEmpty(transactionInfo.getFeeType())) {
                    txFee = TransferUtil.changeCongToBCB(transactionInfo.getFee().toString()) + " " + transactionInfo.getCoinCode();
                } else {
                    switch (transactionInfo.getFeeType()) {
                        case 2:
                            txFee = TransferUtil.changeCongToBCB(transactionInfo.getFee().toString()) + " " + contract.getSymbol();
                            break;
                        default:
                            txFee = TransferUtil.changeCongToBCB(ObjectUtils.isEmpty(transactionInfo.getTransactionFee()) ? "0" : transactionInfo.getTransactionFee().toString()) + " " + transactionInfo.getCoinCode();
                            break;

                    }
                }
            } catch (Exception e) {
                log.error("交易数据txFee获取失败:", e);
            }
            txDataDto.setTxFee(txFee);
            txDataDto.setContractAddr(transactionInfo.getToContractAddr());
            txDataDto.set_from(transactionInfo.getFrom());
            try {
                txDataDto.setAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount().toPlainString()));
            } catch (Exception e) {
                txDataDto.setAmount("0");
                log.error("交易数据amunt获取失败:", e);
            }
            txDataDto.set_to(StringUtils.isEmpty(transactionInfo.getTo()) ? transactionInfo.getToContractAddr() : transactionInfo.getTo());
            txDataDto.setBlockHeight(transactionInfo.getBlockHeight());
            txDataDto.setCoinCode(transactionInfo.getCoinCode().equalsIgnoreCase("...") ? contract.getSymbol() : transactionInfo.getCoinCode());

            txDataDto.setFreeType(transactionInfo.getFeeType());
            txDataDto.setIsDoman(transactionInfo.getIsDomain());
            txDataDto.setMethodId(transactionInfo.getMethodId());
            // A null transactionFee here is not caught, and this method has no outer try, so the
            // exception reaches the caller.
            txDataDto.setTransferFee(transactionInfo.getTransactionFee().toPlainString());
            txDataDto.setTxid(transactionInfo.getTxId());
            txDataDtoList.add(txDataDto);
        }
        pager.setTotalCount(count);
        pager.setList(txDataDtoList);
        return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * 按照地址和类型 查询交易
     *
     * @param address
     * @param pageNum
     * @param pageSize
     * @param doman
     * @param txAddress
     * @return
     */
    public ResponseResult addrTxs(String address, Integer pageNum, Integer pageSize, Integer doman, String txAddress) throws Exception {

        // Delegates to derived repository queries with a zero-based page index and descending
        // blockHeight. A doman value other than 0 or 1 leaves the page null, which fails further
        // down and becomes the generic failure.
        try {
            Pager pager = new Pager();
            Page<TransactionInfo> transactionInfoPage = null;
            // PageRequest.of rejects a page index below zero and a size below one, so pageNum and
            // pageSize must both be at least 1.
            Pageable pageable = PageRequest.of(pageNum - 1, pageSize, new Sort(Sort.Direction.DESC, "blockHeight"));
            if (!ObjectUtils.isEmpty(txAddress)) {
                // doman 1 searches sender, recipient and contract address with no isDomain filter.
                // doman 0 searches only sender and recipient with isDomain 0 when txAddress is
                // set, and all three fields with isDomain 0 when it is not.
                if (doman == 1) {
                    if (RegularValidate.isNumeric(txAddress)) {
                        transactionInfoPage = transactionInfoRepository.findByBlockHeightAndFromOrBlockHeightAndToOrBlockHeightAndToContractAddr(Long.parseLong(txAddress), address,
                                Long.parseLong(txAddress), address,
                                Long.parseLong(txAddress), address, pageable);
                    } else {
                        transactionInfoPage = transactionInfoRepository.findByTxIdAndFromOrTxIdAndToOrTxIdAndToContractAddr(txAddress, address,
                                txAddress, address,
                                txAddress, address, pageable);
                    }
                } else if (doman == 0) {
                    if (RegularValidate.isNumeric(txAddress)) {
                        transactionInfoPage = transactionInfoRepository.findByBlockHeightAndIsDomainAndFromOrBlockHeightAndIsDomainAndTo(
                                Long.parseLong(txAddress), 0, address,
                                Long.parseLong(txAddress), 0, address, pageable);
                    } else {
                        transactionInfoPage = transactionInfoRepository.findByTxIdAndIsDomainAndFromOrTxIdAndIsDomainAndTo(
                                txAddress, 0, address,
                                txAddress, 0, address, pageable);
                    }
                }
            } else {
                if (doman == 1) {
                    transactionInfoPage = transactionInfoRepository.findByFromOrToOrToContractAddr(address, address, address, pageable);
                } else if (doman == 0) {
                    transactionInfoPage = transactionInfoRepository.findByIsDomainAndFromOrIsDomainAndToOrIsDomainAndToContractAddr(
                            doman, address,
                            doman, address,
                            doman, address, pageable);
                }
            }
            List<TxDataDto> txDataDtoList = new ArrayList<>();
            if (!ObjectUtils.isEmpty(pageable)) {
                List<TransactionInfo> transactionInfoList = new ArrayList<>(transactionInfoPage.getContent());
                for (TransactionInfo transactionInfo : transactionInfoList) {
                    TxDataDto txDataDto = new TxDataDto();
                    txDataDto.setTimeDesc(DateUtil.compatibleTime(transactionInfo.getTxTime()));
                    if (ObjectUtils.isEmpty(transactionInfo.getFeeType())) {
                        txDataDto.setTxFee(TransferUtil.changeCongToBCB(transactionInfo.getFee().toString()) + " " + transactionInfo.getCoinCode());
                    } else {
                        switch (transactionInfo.getFeeType()) {
                            case 2:
                                // Fee type 2 is labelled with the literal " BCB" here, rather than
                                // the base contract symbol used by the other list views.
                                txDataDto.setTxFee(TransferUtil.changeCongToBCB(transactionInfo.getFee().toString()) + " BCB");
                                break;
                            default:
                                txDataDto.setTxFee(TransferUtil.changeCongToBCB(ObjectUtils.isEmpty(transactionInfo.getTransactionFee()) ? "0" : transactionInfo.getTransactionFee().toString()) + " " + transactionInfo.getCoinCode());
                                break;

                        }
                    }
                    txDataDto.setContractAddr(transactionInfo.getToContractAddr());
                    txDataDto.set_from(transactionInfo.getFrom());
                    txDataDto.setAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount().toPlainString()));
                    txDataDto.set_to(StringUtils.isEmpty(transactionInfo.getTo()) ? transactionInfo.getToContractAddr() : transactionInfo.getTo());
                    txDataDto.setBlockHeight(transactionInfo.getBlockHeight());
                    // A stored "..." falls back to the literal "BCB" as well.
                    txDataDto.setCoinCode(transactionInfo.getCoinCode().equalsIgnoreCase("...") ? "BCB" : transactionInfo.getCoinCode());
                    txDataDto.setFreeType(transactionInfo.getFeeType());
                    txDataDto.setIsDoman(transactionInfo.getIsDomain());
                    txDataDto.setMethodId(transactionInfo.getMethodId());
                    txDataDto.setTransferFee(transactionInfo.getTransactionFee().toPlainString());
                    txDataDto.setTxid(transactionInfo.getTxId());
                    txDataDtoList.add(txDataDto);
                }
            }
            pager.setList(txDataDtoList);
            // The total is the repository's own count for the same criteria.
            pager.setTotalCount(transactionInfoPage.getTotalElements());
            return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            log.info("请求失败:", e);
            throw new Exception("按照地址查询交易失败");
        }
    }

    /**
     * 内部交易
     *
     * @param address
     * @return
     */
    public long countAddressInternal(String address) {
        // Internal transactions are queried under the literal BCBMINE, so the configured contract
        // address is mapped to it, the reverse of the mapping used for transfers.
        if (contractAddress.equalsIgnoreCase(address) || BCBMINE.equalsIgnoreCase(address)) {
            address = BCBMINE;
        }
        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.put("fromAddress", address);
        BasicDBObject dbObject = new BasicDBObject();
        dbObject.put("toAddress", address);
        // Sender and recipient rows are counted separately and added, so a row sent from and to
        // the same address counts twice.
        long fromCount = mongoTemplate.count(new BasicQuery(basicDBObject.toJson(), new BasicDBObject().toJson()), InternalTransaction.class);
        long toCount = mongoTemplate.count(new BasicQuery(dbObject.toJson(), new BasicDBObject().toJson()), InternalTransaction.class);
        return fromCount + toCount;
    }

    /**
     * 内部交易列表
     *
     * @param address
     * @param pageNumber
     * @param pageSize
     * @return
     */
    private ResponseResult getInternalTransactionList(String address, Integer pageNumber, Integer pageSize, String beginTime, String endTime, int kind) {
        // Internal-transaction counterpart of getTransferList. It applies an optional time window
        // on "age", excludes type "fee" rows unless the address is a reward address, enforces the
        // export cap when kind is 1, and returns a map of count and data.
        if (BCBMINE.equalsIgnoreCase(address) || contractAddress.equalsIgnoreCase(address)) {
            address = BCBMINE;
        }
        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.put("fromAddress", address);
        BasicDBObject dbObject = new BasicDBObject();
        dbObject.put("toAddress", address);
        if (!StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime)) {
            // Both ends are rewritten into the stored age format, with zeroed fractional seconds
            // and a literal Z, so the $gte/$lte string comparison lines up.
            beginTime = DateUtil.formatData(DateUtil.dateToISODate(beginTime), "yyyy-MM-dd'T'HH:mm:ss.000000000'Z'");
            endTime = DateUtil.formatData(DateUtil.dateToISODate(endTime), "yyyy-MM-dd'T'HH:mm:ss.000000000'Z'");
            basicDBObject.put("age", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
            dbObject.put("age", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
        }
        // The reward check runs after aliasing, so for the contract address it looks up BCBMINE.
        boolean isReward = rewardAddressRepository.findByReward(address) != null;
        log.info("isReward:{}", isReward);
        // For non-reward addresses, fee rows are excluded from the counts as well as the data, so
        // the count and the rows agree.
        if (!isReward) {
            basicDBObject.put("type", new BasicDBObject("$ne", "fee"));
            dbObject.put("type", new BasicDBObject("$ne", "fee"));
        }
        long fromCount = mongoTemplate.count(new BasicQuery(basicDBObject.toJson(), new BasicDBObject().toJson()), InternalTransaction.class);
        long toCount = mongoTemplate.count(new BasicQuery(dbObject.toJson(), new BasicDBObject().toJson()), InternalTransaction.class);
        long count = fromCount + toCount;
        List<InternalTransaction> internalTransactions = new ArrayList<>();
        // A zero count skips both the cap and the row query and returns count 0 with an empty
        // list.
        if (count > 0) {
            if (kind == 1 && count > StringValueUtil.getLongValue(maxData)) {
                return new ResponseResult("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
            }
            List<BasicDBObject> dbObjectList = new ArrayList<>(2);
            dbObjectList.add(basicDBObject);
            dbObjectList.add(dbObject);
            BasicDBObject whereDBObject = new BasicDBObject("$or", dbObjectList);
            // Rows are sorted by block, newest first; null paging arguments fetch everything, as
            // exports need.
            Query query = new BasicQuery(whereDBObject.toJson(), new BasicDBObject().toJson()).with(new Sort(Sort.Direction.DESC, "block"));
            if (pageNumber != null && pageSize != null) {
                query.skip((pageNumber - 1) * pageSize).limit(pageSize);
            }
            internalTransactions = mongoTemplate.find(query, InternalTransaction.class);
        }
        Map<String, Object> map = new HashMap<>(2);
        map.put("count", count);
        map.put("data", internalTransactions);
        return new ResponseResult("success", ResponseStatus.SUCCESS.getKey(), map, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * @param address
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public ResponseResult getInterList(String address, Integer pageNumber, Integer pageSize) {
        // kind 0 skips the size cap, so the helper always returns success here. Each row's age is
        // reformatted for display and its value rendered as text, and rows sent from BCBMINE get
        // contractAddress attached. A null value on a row throws, since nothing here catches it.
        ResponseResult responseResult = getInternalTransactionList(address, pageNumber, pageSize, null, null, 0);
        Pager pager = new Pager();
        long count = 0;
        List<InternalTransaction> internalTransactions = null;
        if (ResponseStatus.SUCCESS.getKey().equalsIgnoreCase(responseResult.getCode())) {
            Map<String, Object> map = (Map<String, Object>) responseResult.getData();
            count = (Long) map.get("count");
            internalTransactions = (List<InternalTransaction>) map.get("data");
            for (InternalTransaction internalTransaction : internalTransactions) {
                internalTransaction.setAge(DateUtil.compatibleTime(internalTransaction.getAge()));
                internalTransaction.setStringValue(StringValueUtil.retVal(internalTransaction.getValue().toPlainString()));
                if (BCBMINE.equalsIgnoreCase(internalTransaction.getFromAddress())) {
                    internalTransaction.setContractAddress(contractAddress);
                }
            }
        }
        pager.setList(internalTransactions);
        pager.setTotalCount(count);
        return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * 获取内部交易
     *
     * @param address
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public ResponseResult getInternalTransaction(String address, Integer pageNumber, Integer pageSize) {
        // Simpler internal listing without a time window or fee filter. The total comes from
        // getAddressCount with type 1, the same sender-plus-recipient count. A zero total returns
        // an empty pager without querying any rows.
        if (contractAddress.equalsIgnoreCase(address) || BCBMINE.equalsIgnoreCase(address)) {
            address = BCBMINE;
        }
        Pager pager = new Pager();
        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.put("fromAddress", address);
        BasicDBObject dbObject = new BasicDBObject();
        dbObject.put("toAddress", address);
        long count = getAddressCount(address, 1);
        if (count <= 0) {
            return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
        }
        List<BasicDBObject> dbObjectList = new ArrayList<>(2);
        dbObjectList.add(basicDBObject);
        dbObjectList.add(dbObject);
        BasicDBObject whereDBObject = new BasicDBObject("$or", dbObjectList);
        // pageNumber and pageSize must be non-null; rows come newest block first.
        Query query = new BasicQuery(whereDBObject.toJson(), new BasicDBObject().toJson()).with(new Sort(Sort.Direction.DESC, "block"))
                .skip((pageNumber - 1) * pageSize).limit(pageSize);
        List<InternalTransaction> internalTransactions = mongoTemplate.find(query, InternalTransaction.class);

        for (InternalTransaction internalTransaction : internalTransactions) {
            internalTransaction.setAge(DateUtil.compatibleTime(internalTransaction.getAge()));
            internalTransaction.setStringValue(StringValueUtil.retVal(internalTransaction.getValue().toPlainString()));
            if (BCBMINE.equalsIgnoreCase(internalTransaction.getFromAddress())) {
                internalTransaction.setContractAddress(contractAddress);
            }

        }
        pager.setList(internalTransactions);
        pager.setTotalCount(count);

        return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * Repository-paged internal transactions, limited to rows with a non-null coinCode and sorted
     * by _id descending; because an ObjectId begins with its creation timestamp, this is roughly
     * newest-inserted first. No BCBMINE aliasing happens here, and an empty page leaves the pager
     * without list or total.
     */
    public ResponseResult InternalManager(String address, Integer pageNum, Integer pageSize) throws Exception {
        try {
            Pager pager = new Pager();
            Page<InternalTransaction> internalTransactionPage = internalTransactionRepository.
                    findByCoinCodeNotNullAndFromAddressOrCoinCodeNotNullAndToAddress(address, address, PageRequest.of((pageNum - 1), pageSize,
                            new Sort(Sort.Direction.DESC, "_id")));
            if (!CollectionUtils.isEmpty(internalTransactionPage.getContent())) {
                List<InternalTransaction> internalTransactionList = new ArrayList<>(internalTransactionPage.getContent());
                for (InternalTransaction internalTransaction : internalTransactionList) {
                    internalTransaction.setAge(DateUtil.compatibleTime(internalTransaction.getAge()));
                    if (BCBMINE.equalsIgnoreCase(internalTransaction.getFromAddress())) {
                        internalTransaction.setContractAddress(contractAddress);
                    }
                }
                pager.setList(internalTransactionList);
                pager.setTotalCount(internalTransactionPage.getTotalElements());
            }
            return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            log.info("请求失败:", e);
            throw new Exception("获取14天交易数据失败");
        }
    }

    /**
     * An unset or empty property yields null data rather than an empty list; the list from
     * Arrays.asList is fixed-size.
     */
    public ResponseResult geturl() {
        List<String> urlList = null;
        if (!StringValueUtil.isEmpty(bcbChainUrls)) {
            urlList = Arrays.asList(bcbChainUrls.split(","));
        }
        return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), urlList, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * 查询类型
     *
     * @param search
     * @return
     * @throws Exception
     */
    public ResponseResult search(String search) throws Exception {

        // Classifies a search term as "block", "tx", "contract" or "address", or returns null data
        // when nothing matches; an empty term throws.
        if (ObjectUtils.isEmpty(search)) {
            throw new Exception("查询条件不能为空");
        }
        // A numeric term is reported as a block without checking that such a height exists.
        if (RegularValidate.isNumeric(search)) {
            return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), "block", ResponseStatus.SUCCESS.getValue());
        } else {
            if (BCBMINE.equals(search)) {
                search = contractAddress;
            }
            // Transactions are matched on the lowercased term and then with "0x" prepended, while
            // blocks below are matched on the term in its original case.
            List<TransactionInfo> transactionInfo = transactionInfoRepository.findAllByTxId(search.toLowerCase());
            if (ObjectUtils.isEmpty(transactionInfo)) {
                transactionInfo = transactionInfoRepository.findAllByTxId("0x" + search.toLowerCase());
            }
            if (!ObjectUtils.isEmpty(transactionInfo)) {
                return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), "tx", ResponseStatus.SUCCESS.getValue());
            } else {
                Contract contract = redisService.contractFindByAddressOrName(search);
                if (ObjectUtils.isEmpty(contract)) {
                    contract = contractRepository.findByAddressOrName(search, search);
                }

                // A block-hash match wins over a contract match, even though the contract is
                // looked up first.
                BlockInfo blockInfo = blockInfoRepository.findByHash(search);
                if (ObjectUtils.isEmpty(blockInfo)) {
                    blockInfo = blockInfoRepository.findByHash("0x" + search);
                }
                if (!ObjectUtils.isEmpty(blockInfo)) {
                    return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), "block", ResponseStatus.SUCCESS.getValue());
                } else if (!ObjectUtils.isEmpty(contract)) {
                    return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), "contract", ResponseStatus.SUCCESS.getValue());
                }
                // "coinBase" in any letter case, or a string accepted by BCBAddressCheck, counts
                // as an address even if it has no transactions.
                if ("coinBase".equalsIgnoreCase(search) || BCBAddressCheck.checkAddress(search)) {
                    return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), "address", ResponseStatus.SUCCESS.getValue());
                }else {
                    return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), null, ResponseStatus.SUCCESS.getValue());
                }
            }
        }
    }

    /**
     * Builds a MySQL statement that unions headerSql with sql and writes the result to
     * exportAuditsFile + file as GBK CSV, with comma-separated, double-quoted fields and
     * newline-terminated lines. UNION removes duplicate rows, and all pieces are concatenated
     * verbatim.
     */
    private String getExportSql(String headerSql, String sql, String file) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT b.* FROM ( ").append(headerSql).append(" UNION ").append(sql).append(" )").append(" AS b ");
        builder.append(" INTO OUTFILE '").append(exportAuditsFile).append(file)
                .append("' CHARACTER SET gbk FIELDS TERMINATED BY ',' ENCLOSED BY '\"' LINES TERMINATED BY '\\n' ");
        return builder.toString();
    }

    /**
     * 查询交易地址或合约地址的交易历史记录
     *
     * @param address
     * @param beginTime
     * @param endTime
     * @param doman
     * @return
     */
    public ResponseResult exportTransfer(String address, String beginTime, String endTime, Integer doman) throws Exception {
        // Exports every matching transfer, unpaged, through getTransferList with kind 1, so a
        // DATA_TOBIG result is returned unchanged. Rows come newest block first, and fee and
        // amount strings have the coin code appended with no space between.
        ResponseResult responseResult = getTransferList(address, null, null, doman, beginTime, endTime, 1);
        List<Map<String, Object>> dataList = new ArrayList<>();
        if (ResponseStatus.SUCCESS.getKey().equals(responseResult.getCode())) {
            Map<String, Object> resultData = (Map<String, Object>) responseResult.getData();
            List<TransactionInfo> transactionList = (List<TransactionInfo>) resultData.get("data");
            Contract contractBase = redisService.contractFindByAddressOrName("token-basic");
            dataList = new ArrayList<>(transactionList.size());
            for (TransactionInfo transactionInfo : transactionList) {
                Map<String, Object> map = new HashMap<>();
                map.put("txId", transactionInfo.getTxId());
                map.put("Block", transactionInfo.getBlockHeight());
                map.put("From", StringUtils.isEmpty(transactionInfo.getFrom()) ? transactionInfo.getToContractAddr() : transactionInfo.getFrom());
                // All three fee cases format the raw fee; unlike the list views, the default case
                // does not use transactionFee.
                if (ObjectUtils.isEmpty(transactionInfo.getFeeType())) {
                    map.put("fee", TransferUtil.changeCongToBCB(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toString()) +
                            transactionInfo.getCoinCode());
                } else {
                    switch (transactionInfo.getFeeType()) {
                        case 2:
                            map.put("fee", TransferUtil.changeCongToBCB(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toString()) +
                                    contractBase.getSymbol());
                            break;
                        default:
                            map.put("fee", TransferUtil.changeCongToBCB(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toString()) +
                                    transactionInfo.getCoinCode());
                            break;
                    }
                }
                // For domain 0 the recipient and the amount with its coin are written; otherwise
                // the recipient is the contract address and the amount is "0 " plus the base
                // symbol.
                if (doman != null && doman == 0) {
                    map.put("To", StringUtils.isEmpty(transactionInfo.getTo()) ? transactionInfo.getToContractAddr() : transactionInfo.getTo());
                    map.put("amount", (ObjectUtils.isEmpty(transactionInfo.getAmount()) ?
                            "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount() == null ? "0" : transactionInfo.getAmount().toString())) +
                            (ObjectUtils.isEmpty(transactionInfo.getCoinCode()) || transactionInfo.getCoinCode().equals("...") ?
                                    contractBase.getSymbol():transactionInfo.getCoinCode())
                    );
                } else {
                    map.put("To", transactionInfo.getToContractAddr());
                    map.put("amount", StringValueUtil.appendString("0 ", contractBase.getSymbol()));
                }
                // txTime is parsed after its last character, a trailing Z, is dropped, and the
                // remaining wall-clock time is read in the server's default zone rather than UTC
                // before formatting. A txTime that is not an ISO local date-time after that cut
                // throws, and with no catch here it fails the whole export.
                ZoneId zoneId = ZoneId.systemDefault();
                LocalDateTime localDateTime = LocalDateTime.parse(transactionInfo.getTxTime().substring(0, transactionInfo.getTxTime().length() - 1));
                ZonedDateTime zdt = localDateTime.atZone(zoneId);
                map.put("txTime", DateUtil.formatData(Date.from(zdt.toInstant())));
                dataList.add(map);
            }
            return new ResponseResult("success",
                    ResponseStatus.SUCCESS.getKey(), dataList, ResponseStatus.SUCCESS.getValue());
        }
        return responseResult;
    }

    /**
     * 按照地址导出交易
     *
     * @param address
     * @param beginTime
     * @param endTime
     * @return
     * @throws Exception
     */
    public ResponseResult exportTransaction(String address, String beginTime, String endTime) throws Exception {
        // Exports all transactions that touch the address as sender, recipient or contract within
        // an optional time window. The cap is checked against each clause's count and then against
        // their sum.
        BasicDBList dbList = new BasicDBList();
        BasicDBObject fromDbObject = new BasicDBObject("from", address);
        BasicDBObject toDbObject = new BasicDBObject("to", address);
        BasicDBObject toContractAddrDbObject = new BasicDBObject("toContractAddr", address);
        if (!StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime)) {
            beginTime = DateUtil.toUtcTime(beginTime);
            endTime = DateUtil.toUtcTime(endTime);
            fromDbObject.put("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
            toDbObject.put("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
            toContractAddrDbObject.put("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
        }
        dbList.add(fromDbObject);
        dbList.add(toDbObject);
        dbList.add(toContractAddrDbObject);
        BasicDBObject whereDBObject = new BasicDBObject("$or", dbList);
        long fromCount = mongoTemplate.count(new BasicQuery(fromDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);
        // Each clause is checked on its own before the next count runs, so an oversized sender set
        // is refused without counting the others.
        if (fromCount > StringValueUtil.getLongValue(maxData)) {
            return new ResponseResult("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
        }
        long toCount = mongoTemplate.count(new BasicQuery(toDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);
        if (toCount > StringValueUtil.getLongValue(maxData)) {
            return new ResponseResult("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
        }
        long toContractAddrCount = mongoTemplate.count(new BasicQuery(toContractAddrDbObject.toJson(), new BasicDBObject().toJson()), TransactionInfo.class);
        // The sum counts a row once for each clause it matches, so the cap can refuse a set with
        // fewer distinct rows. Example: with maxData 100, 60 sender rows that are also the 60
        // recipient rows give 120, and DATA_TOBIG is returned.
        long count = fromCount + toCount + toContractAddrCount;
        if (count == 0) {
            new ResponseResult("success",
                    ResponseStatus.SUCCESS.getKey(), new ArrayList(), ResponseStatus.SUCCESS.getValue());
        }
        if (count > StringValueUtil.getLongValue(maxData)) {
            return new ResponseResult("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
        }
        BasicDBObject resObject = new BasicDBObject();
        resObject.put("blockHeight", 1);
        resObject.put("txId", 1);
        resObject.put("from", 1);
        resObject.put("to", 1);
        resObject.put("amount", 1);
        resObject.put("txAge", 1);
        resObject.put("toContractAddr", 1);
        resObject.put("coinCode", 1);
        resObject.put("fee", 1);
        resObject.put("feeType", 1);
        resObject.put("txTime", 1);
        // The projection limits each document to the listed fields, which are enough for the row
        // map below.
        Query query = new BasicQuery(whereDBObject.toJson(), resObject.toJson());
        List<TransactionInfo> allTransaction = mongoTemplate.find(query, TransactionInfo.class);

        List<Map<String, Object>> dataList = new ArrayList<>();
        if (allTransaction != null && !allTransaction.isEmpty()) {
            Contract contractBase = redisService.contractFindByAddressOrName("token-basic");
            // The query has no sort, so rows are ordered in memory with the highest blockHeight
            // first; a null blockHeight would throw in the comparator.
            Comparator<TransactionInfo> comparator = Comparator.comparing(TransactionInfo::getBlockHeight);
            Collections.sort(allTransaction, comparator.reversed());
            for (TransactionInfo transactionInfo : allTransaction) {
                Map<String, Object> map = new HashMap<>();
                map.put("txId", transactionInfo.getTxId());
                map.put("Block", transactionInfo.getBlockHeight());
                map.put("From", StringUtils.isEmpty(transactionInfo.getFrom()) ? transactionInfo.getToContractAddr() : transactionInfo.getFrom());
                map.put("To", StringUtils.isEmpty(transactionInfo.getTo()) ? transactionInfo.getToContractAddr() : transactionInfo.getTo());
                // An empty coin code or "..." is shown as the base symbol.
                map.put("amount", (ObjectUtils.isEmpty(transactionInfo.getAmount()) ? "0" : TransferUtil.changeCongToBCB(transactionInfo.getAmount() == null ? "0" : transactionInfo.getAmount().toString())) +
                        (ObjectUtils.isEmpty(transactionInfo.getCoinCode()) || transactionInfo.getCoinCode().equals("...") ? contractBase.getSymbol() : transactionInfo.getCoinCode())
                );
                if (ObjectUtils.isEmpty(transactionInfo.getFeeType())) {
                    map.put("fee", TransferUtil.changeCongToBCB(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toString()) +
                            transactionInfo.getCoinCode());
                } else {
                    switch (transactionInfo.getFeeType()) {
                        case 2:
                            map.put("fee", TransferUtil.changeCongToBCB(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toString()) +
                                    contractBase.getSymbol());
                            break;
                        default:
                            map.put("fee", TransferUtil.changeCongToBCB(transactionInfo.getFee() == null ? "0" : transactionInfo.getFee().toString()) +
                                    transactionInfo.getCoinCode());
                            break;
                    }
                }
                ZoneId zoneId = ZoneId.systemDefault();
                LocalDateTime localDateTime = LocalDateTime.parse(transactionInfo.getTxTime().substring(0, transactionInfo.getTxTime().length() - 1));
                ZonedDateTime zdt = localDateTime.atZone(zoneId);
                map.put("txTime", DateUtil.formatData(Date.from(zdt.toInstant())));
                dataList.add(map);
            }

        }
        return new ResponseResult("success",
                ResponseStatus.SUCCESS.getKey(), dataList, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * 根据地址导出内部交易
     *
     * @param address
     * @param beginTime
     * @param endTime
     * @return
     */
    public ResponseResult exportInternalList(String address, String beginTime, String endTime) {

        // Exports internal transactions through getInternalTransactionList with kind 1, so the fee
        // filter and the maxData cap apply, and DATA_TOBIG is returned unchanged.
        ResponseResult responseResult = getInternalTransactionList(address, null, null, beginTime, endTime, 1);
        List<Map<String, Object>> dataList = new ArrayList<>();
        if (ResponseStatus.SUCCESS.getKey().equalsIgnoreCase(responseResult.getCode())) {
            Map<String, Object> dataMap = (Map<String, Object>) responseResult.getData();
            Contract contractBase = redisService.contractFindByAddressOrName("token-basic");
            List<InternalTransaction> internalTransactions = (List<InternalTransaction>) dataMap.get("data");
            int size = internalTransactions.size();
            dataList = new ArrayList<>(size);
            for (int j = 0; j < size; j++) {
                // A row that fails to format, for example on a null value or age, is logged and
                // left out while the rest still export.
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("txId", internalTransactions.get(j).getParentTxHash());
                    map.put("Block", internalTransactions.get(j).getBlock());
                    map.put("From", internalTransactions.get(j).getFromAddress());
                    map.put("To", internalTransactions.get(j).getToAddress());
                    // A zero value is written as "0"; an empty or "..." coin code is replaced by
                    // the base contract's address, not its symbol.
                    map.put("amount", (internalTransactions.get(j).getValue().compareTo(BigDecimal.ZERO) == 0 ? "0" : StringValueUtil.retVal(internalTransactions.get(j).getValue().toPlainString())) +
                            (ObjectUtils.isEmpty(internalTransactions.get(j).getCoinCode()) || internalTransactions.get(j).getCoinCode().equals("...") ?
                                    contractBase.getAddress() : internalTransactions.get(j).getCoinCode()));
                    ZoneId zoneId = ZoneId.systemDefault();
                    // Same parse as in exportTransfer: the last character is dropped and the wall
                    // time is read in the server's default zone.
                    LocalDateTime localDateTime = LocalDateTime.parse(internalTransactions.get(j).getAge().substring(0, internalTransactions.get(j).getAge().length() - 1));
                    ZonedDateTime zdt = localDateTime.atZone(zoneId);
                    map.put("txTime", DateUtil.formatData(Date.from(zdt.toInstant())));
                    dataList.add(map);
                } catch (Exception e) {
                    log.error("导出异常" + JSONObject.toJSONString(internalTransactions.get(j)));
                }
            }
            return new ResponseResult("success",
                    ResponseStatus.SUCCESS.getKey(), dataList, ResponseStatus.SUCCESS.getValue());
        }

        return responseResult;
    }

    /**
     * Internal-transaction export without aliasing or a fee filter. Each direction's count is
     * checked against maxData, then their sum, and a zero total returns an empty list.
     */
    public ResponseResult exportAddressInternal(String address, String beginTime, String endTime) {

        BasicDBObject whereObject = new BasicDBObject();
        whereObject.put("fromAddress", address);
        BasicDBObject whereOrObject = new BasicDBObject();
        whereOrObject.put("toAddress", address);
        if (!StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime)) {
            beginTime = DateUtil.formatData(DateUtil.dateToISODate(beginTime), "yyyy-MM-dd'T'HH:mm:ss.000000000'Z'");
            endTime = DateUtil.formatData(DateUtil.dateToISODate(endTime), "yyyy-MM-dd'T'HH:mm:ss.000000000'Z'");
            whereObject.put("age", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
            whereOrObject.put("age", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
        }
        long fromCount = mongoTemplate.count(new BasicQuery(whereObject.toJson(), new BasicDBObject().toJson()), InternalTransaction.class);
        if (fromCount > StringValueUtil.getLongValue(maxData)) {
            return new ResponseResult("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
        }
        long toCount = mongoTemplate.count(new BasicQuery(whereOrObject.toJson(), new BasicDBObject().toJson()), InternalTransaction.class);
        if (toCount > StringValueUtil.getLongValue(maxData)) {
            return new ResponseResult("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
        }
        long count = fromCount + toCount;
        if (count == 0) {
            return new ResponseResult("success",
                    ResponseStatus.SUCCESS.getKey(), new ArrayList(), ResponseStatus.SUCCESS.getValue());
        }
        if (count > StringValueUtil.getLongValue(maxData)) {
            return new ResponseResult("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
        }
        BasicDBList wList = new BasicDBList();
        wList.add(whereObject);
        wList.add(whereOrObject);
        BasicDBObject resObject = new BasicDBObject();
        resObject.put("parentTxHash", 1);
        resObject.put("block", 1);
        resObject.put("fromAddress", 1);
        resObject.put("toAddress", 1);
        resObject.put("value", 1);
        resObject.put("age", 1);
        resObject.put("coinCode", 1);
        // Projected to the exported fields; since the query has no sort, the rows are sorted in
        // memory below by block, newest first.
        Query query = new BasicQuery(new BasicDBObject("$or", wList).toJson(), resObject.toJson());
        List<InternalTransaction> internalTransactions = mongoTemplate.find(query, InternalTransaction.class);
        List<Map<String, Object>> dataList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(internalTransactions)) {
            Collections.sort(internalTransactions, Comparator.comparing(InternalTransaction::getBlock).reversed());
            Contract contractBase = redisService.contractFindByAddressOrName("token-basic");
            for (int j = 0; j < internalTransactions.size(); j++) {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("txId", internalTransactions.get(j).getParentTxHash());
                    map.put("Block", internalTransactions.get(j).getBlock());
                    map.put("From", internalTransactions.get(j).getFromAddress());
                    map.put("To", internalTransactions.get(j).getToAddress());
                    map.put("amount", (internalTransactions.get(j).getValue().compareTo(BigDecimal.ZERO) == 0 ?
                            "0" : StringValueUtil.retVal(internalTransactions.get(j).getValue().toPlainString())) +
                            (ObjectUtils.isEmpty(internalTransactions.get(j).getCoinCode()) || internalTransactions.get(j).getCoinCode().equals("...") ?
                                    contractBase.getAddress() : internalTransactions.get(j).getCoinCode()));
                    ZoneId zoneId = ZoneId.systemDefault();
                    LocalDateTime localDateTime = LocalDateTime.parse(internalTransactions.get(j).getAge().substring(0, internalTransactions.get(j).getAge().length() - 1));
                    ZonedDateTime zdt = localDateTime.atZone(zoneId);
                    map.put("txTime", DateUtil.formatData(Date.from(zdt.toInstant())));
                    dataList.add(map);
                } catch (Exception e) {
                    log.error("导出异常" + JSONObject.toJSONString(internalTransactions.get(j)));
                }

            }
        }
        return new ResponseResult("success",
                ResponseStatus.SUCCESS.getKey(), dataList, ResponseStatus.SUCCESS.getValue());
    }


    //导出最后一块奖励记录
    public List<Map<String, Object>> exportBlockLastMiningFee(String beginTime, String endTime) {
        // The month bounds are parsed to int by StringValueUtil.getIntValue and compared
        // inclusively with the stored month field.
        BasicDBObject dbObject = new BasicDBObject();
        dbObject.put("month", new BasicDBObject("$gte", StringValueUtil.getIntValue(beginTime)).append("$lte", StringValueUtil.getIntValue(endTime)));
        Query query = new BasicQuery(dbObject.toJson(), new BasicDBObject().toJson());
        List<BlockLastMiningFee> blockFeeList = mongoTemplate.find(query, BlockLastMiningFee.class);
        // Null, not an empty list, is returned when no month matches.
        List<Map<String, Object>> dataList = null;
        if (!CollectionUtils.isEmpty(blockFeeList)) {
            dataList = new ArrayList<>();
            for (BlockLastMiningFee fee : blockFeeList) {
                Map<String, Object> map = new HashMap<>();
                map.put("month", fee.getMonth());
                map.put("totalBlock", fee.getTotalBlockHeight());
                map.put("totalTxHash", fee.getTotalTxhash());
                map.put("totalFee", fee.getTotalFee());
                map.put("totalLastMining", fee.getTotalLastMining());
                dataList.add(map);
            }
            // Orders rows by month, largest first; rows missing a month compare as equal to
            // everything. Example: months 3, 12 and 7 come out as 12, 7, 3.
            Collections.sort(dataList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    if (o1 != null && o2 != null && o1.get("month") != null && o2.get("month") != null) {
                        int month1 = StringValueUtil.getIntValue(o1.get("month").toString());
                        int month2 = StringValueUtil.getIntValue(o2.get("month").toString());
                        if (month1 == month2) {
                            return 0;
                        } else if (month1 > month2) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                }
            });
        }
        return dataList;
    }
}
