/*
 * Serves the block explorer's HTTP API under /valrirex. Each handler trims or clamps its request
 * values, hands the work to ValriRexManager and wraps the outcome in a ResponseResult; a caught
 * exception becomes a CODE_WRONG reply that carries the exception message. The CSV export handlers
 * share one order of steps: check the time bounds, take a Redis lock named after the export, fetch
 * rows from the manager, stream them through ExportCSVUtil into the servlet response, and return
 * null because the body is already written. auditDateCheck holds the format and range rule shared
 * by the two audit endpoints.
 */
package io.valrirex.scan.controller;

import io.valrirex.scan.domain.bean.ResponseResult;
import io.valrirex.scan.domain.bean.ResponseStatus;
import io.valrirex.scan.domain.repository.RewardAddressRepository;
import io.valrirex.scan.manager.ValriRexManager;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.DateUtil;
import io.valrirex.scan.utils.ExportCSVUtil;
import io.valrirex.scan.utils.StringValueUtil;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The only state shared across requests is the set of Redis lock keys that the export handlers
 * take and release through RedisService.
 */
@Api("主链前端接口")
@RestController
@RequestMapping("/valrirex")
public class ValriRexController {
    private  static  final  Logger log = LoggerFactory.getLogger(ValriRexController.class);

    @Autowired
    private ValriRexManager valriRexManager;
    @Autowired
    RedisService redisService;
    @Autowired
    private MongoTemplate mongoTemplate;

    @Value("${valrirex.bcbchain.contractAddress}")
    private String contractAddress;
    @Value("${valrirex.bcbchain.maxData}")
    private String maxData;

    @Autowired
    private RewardAddressRepository rewardAddressRepository;

    private final  String BCBMINE = "BCBmine";


    /**
     * Passes the manager's klinedata result through as the data of a SUCCESS reply; a failure is
     * logged with its stack trace and reported as CODE_WRONG.
     */
    @ApiOperation(value = "bcb-btc价格")
    @RequestMapping(value = "/bcb_btc_price", method = RequestMethod.GET)
    public ResponseResult bcb_btc_price() {
        try {
            return new ResponseResult("success", ResponseStatus.SUCCESS.getKey(), valriRexManager.klinedata(), ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            log.error("获取bcb价格失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * The method declares Exception, but the catch handles every exception, so callers only ever
     * get a ResponseResult. Unlike most handlers here, it does not log the failure.
     */
    @ApiOperation(value = "首页头数据")
    @RequestMapping(value = "/mainData", method = RequestMethod.GET)
    public ResponseResult mainData() throws Exception {
        try {
            return new ResponseResult("success", ResponseStatus.SUCCESS.getKey(), valriRexManager.MainDataManager(), ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * The manager builds the whole ResponseResult itself, so a success reply is returned unchanged
     * and only a thrown exception is wrapped here.
     */
    @ApiOperation("交易统计信息")
    @RequestMapping(value = "/txCal", method = RequestMethod.GET)
    public ResponseResult txCal() {
        try {
            return valriRexManager.txCal();
        } catch (Exception e) {
            log.error("交易统计信息失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * Lists blocks page by page, optionally limited to a range of block heights. Both range bounds
     * are optional and can be given independently.
     */
    @ApiOperation("获取区块数据")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageNum", value = "页码", required = true, dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "每页数", required = true, dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "beginBlock", value = "查询起始区块", required = true, dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "查询结束区块", required = true, dataType = "int", paramType = "query")
    })
    @RequestMapping(value = "/blocks", method = RequestMethod.GET)
    public ResponseResult blocks(@RequestParam("pageNum") Integer pageNum,
                                 @RequestParam("pageSize") Integer pageSize,
                                 @RequestParam(value = "beginBlock", required = false) Long beginBlock,
                                 @RequestParam(value = "endBlock", required = false) Long endBlock
    ) {
        try {
            // ObjectUtils.isEmpty on a Long is true only for null, so the order check runs only
            // when both bounds are present. For example, beginBlock 500 with endBlock 100 gets a
            // DATA_WRONG reply; a single bound is passed through unchecked.
            if (!ObjectUtils.isEmpty(beginBlock) && !ObjectUtils.isEmpty(endBlock) && (beginBlock.compareTo(endBlock) > 0)) {
                return new ResponseResult("error", ResponseStatus.DATA_WRONG.getKey(), "beginBlock:" + beginBlock + "  endBlock" + endBlock, ResponseStatus.DATA_WRONG.getValue());
            }
            if (pageNum == null || pageNum <= 0) {
                pageNum = 1;
            }
            // An out-of-range size falls back to 1, not to the limit. For example, pageSize 150 or
            // 0 becomes 1, while 100 stays 100.
            int maxPageSize = 100;
            if (pageSize == null || pageSize <= 0 || pageSize > maxPageSize) {
                pageSize = 1;
            }
            return new ResponseResult("success", ResponseStatus.SUCCESS.getKey(), valriRexManager.blocksManager(pageNum, pageSize, beginBlock, endBlock), ResponseStatus.SUCCESS.getValue());

        } catch (Exception e) {
            log.error("获取区块数据失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * The path segment may be a block height or a block hash; the manager decides which one it is.
     */
    @ApiOperation(value = "区块详情")
    @ApiImplicitParam(name = "blockHeightOrHash", value = "区块高度/hash", required = true, dataType = "String", paramType = "path")
    @RequestMapping(value = "/block/{blockHeightOrHash}", method = RequestMethod.GET)
    public ResponseResult blockDetail(@PathVariable String blockHeightOrHash) throws Exception {
        try {
            // Trimming only a non-empty value keeps trim from being called on null; surrounding
            // spaces would otherwise reach the manager's lookup.
            if (!StringUtils.isEmpty(blockHeightOrHash)) {
                blockHeightOrHash = blockHeightOrHash.trim();
            }
            return new ResponseResult("success", ResponseStatus.SUCCESS.getKey(), valriRexManager.blockDetailManager(blockHeightOrHash), ResponseStatus.SUCCESS.getValue());
        } catch (Exception e) {
            log.error("获取区块详情失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * The page values are passed to the manager as received. Unlike blocks, this handler does not
     * clamp them, and blockHeight narrows the listing when it is supplied.
     */
    @ApiOperation(value = "获取交易数据")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageNum", value = "页码", required = true, dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "每页数", required = true, dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "txAddress", value = "交易Hash或者地址", dataType = "int", paramType = "query")
    })
    @RequestMapping(value = "/txs", method = RequestMethod.GET)
    public ResponseResult txs(@RequestParam("pageNum") Integer pageNum, @RequestParam("pageSize") Integer pageSize, @RequestParam(value = "txAddress", required = false) String txAddress,@RequestParam(value = "blockHeight",required = false)Long blockHeight) {
        try {
            // ObjectUtils.isEmpty treats null and "" alike, so only a real value is trimmed.
            if (!ObjectUtils.isEmpty(txAddress)) {
                txAddress = txAddress.trim();
            }
            return valriRexManager.txsManager(pageNum, pageSize, txAddress,blockHeight);
        } catch (Exception e) {
            log.error("获取交易");
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    @ApiOperation(value = "交易详情")
    @ApiImplicitParam(name = "txHash", value = "交易hash", required = true, dataType = "String", paramType = "path")
    @RequestMapping(value = "/tx/{txHash}", method = RequestMethod.GET)
    public ResponseResult txDetail(@PathVariable String txHash) throws Exception {
        try {
            if (!StringUtils.isEmpty(txHash)) {
                txHash = txHash.trim();
            }
            // The manager receives the hash trimmed and in lower case, so mixed-case input reaches
            // it in a single form.
            return valriRexManager.getTxDetail(txHash.toLowerCase());
        } catch (Exception e) {
            log.error("获取交易详情失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    @ApiOperation(value = "获取地址信息")
    @ApiImplicitParam(name = "address", value = "地址", required = true, dataType = "String", paramType = "path")
    @RequestMapping(value = "/address/info/{address}", method = RequestMethod.GET)
    public ResponseResult addrInfo(@PathVariable String address) throws Exception {
        try {
            // Path variables are always bound here, so trim is applied unconditionally to strip
            // spaces pasted around the address.
            address = address.trim();
            return valriRexManager.addrInfo(address);
        } catch (Exception e) {
            log.error("获取地址信息失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * Lists an address's transfers page by page; doman selects which kind of transfer the manager
     * returns.
     */
    @ApiOperation(value = "根据地址获取交易数据")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "address", value = "地址", required = true, dataType = "String", paramType = "path"),
            @ApiImplicitParam(name = "doman", value = "是否为代币：1获取全部该地址交易 0、获取该地址的代币交易", dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "txAddress", value = "区块高度或者交易hash", dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "pageNum", value = "页码", dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "数量", dataType = "int", paramType = "query")
    })
    @RequestMapping(value = "/address/{address}", method = RequestMethod.GET)
    public ResponseResult addrTxs(@PathVariable String address,
                                  @RequestParam("pageNum") Integer pageNum,
                                  @RequestParam("pageSize") Integer pageSize,
                                  @RequestParam("doman") Integer doman,@RequestParam(value = "txAddress",required = false)String txAddress) throws Exception {
        try {
            // Same page clamping as blocks. For example, pageSize 101 becomes 1 and pageNum -3
            // becomes 1.
            int maxPageSize = 100;
            if (pageSize == null || pageSize > maxPageSize || pageSize <= 0) {
                pageSize = 1;
            }
            if (pageNum == null || pageNum <= 0) {
                pageNum = 1;
            }
            // The two nulls and the trailing 0 fill the manager's remaining getTransfer
            // parameters.
            return valriRexManager.getTransfer(address, pageNum, pageSize, doman,null,null,0);
        } catch (Exception e) {
            log.error("根据地址获取交易数据失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(),e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * Lists an address's internal transfers; paging follows the same clamping rule as addrTxs.
     */
    @ApiOperation(value = "根据地址获取内部转账数据")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "address", value = "地址", required = true, dataType = "String", paramType = "path"),
            @ApiImplicitParam(name = "pageNum", value = "页码", dataType = "int", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "数量", dataType = "int", paramType = "query")
    })
    @RequestMapping(value = "/Internal/{address}", method = RequestMethod.GET)
    public ResponseResult addrInternalTxs(@PathVariable String address,
                                  @RequestParam("pageNum") Integer pageNum,
                                  @RequestParam("pageSize") Integer pageSize){
        try {
            int maxPageSize = 100;
            if (pageSize == null || pageSize <= 0 || pageSize > maxPageSize) {
                pageSize = 1;
            }
            if (pageNum == null || pageNum <= 0) {
                pageNum = 1;
            }
            return valriRexManager.getInterList(address, pageNum, pageSize);
        } catch (Exception e) {
            log.error("根据地址获取交易数据失败");
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * Streams an address's transfers as a CSV download. The optional time bounds and domain are
     * handed to the manager, which does any further validation.
     */
    @ApiOperation(value = "根据地址导出用户代币交易csv导出")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "address", value = "账户地址", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "beginTime", value = "开始时间", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "endTime", value = "结束时间", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "doman", value = "0:代币交易 1:合约调用", dataType = "int", paramType = "query"),
    })
    @RequestMapping(value = "/export/addressTx/{address}", method = RequestMethod.GET)
    public ResponseResult exportTxForAddress(HttpServletResponse response, @PathVariable("address") String address, @RequestParam(value = "beginTime", required = false) String beginTime, @RequestParam(value = "endTime", required = false) String endTime,@RequestParam(value = "domain",required = false) Integer domain ) {
        // Starts false so the finally block releases the key only after lockKey actually granted
        // it.
        boolean isLock = false;
        try {
            // When another export of this kind holds the key, lockKey returns false and this
            // request gets the busy reply instead of running a second export.
            isLock = redisService.lockKey("exportTransaction", "exportTransaction", 600L);
            if (!isLock) {
                return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), "服务器繁忙,请稍后再试", ResponseStatus.CODE_WRONG.getValue());
            }
            String sTitle = "交易hash,交易区块,From,To,交易金额,交易手续费,交易时间";
            String fName = address + "_tx_";
            // The header row and the map keys both list seven comma-separated columns in matching
            // order, so a column added to one must be added to the other.
            String mapKey = "txId,Block,From,To,amount,fee,txTime";

            ResponseResult responseResult = valriRexManager.exportTransfer(address,  beginTime, endTime,domain);
            // A non-success reply from the manager, such as one for bad time input, is returned
            // as-is; the finally block still releases the lock.
            if (!ResponseStatus.SUCCESS.getKey().equals(responseResult.getCode())) {
                return responseResult;
            }
            // The manager's data is cast unchecked to a list of row maps; any other shape would
            // fail at runtime and end in the outer catch.
            List<Map<String, Object>> dataList = (List) responseResult.getData();
            // try-with-resources closes the response stream once the CSV is written, and closing
            // it is what sends the completed body.
            try (OutputStream os = response.getOutputStream()) {
                ExportCSVUtil.responseSetProperties(fName, response);
                ExportCSVUtil.doExport(dataList, sTitle, mapKey, os);
                // Dropping the reference lets the row list be collected while the request
                // finishes.
                dataList = null;
            } catch (Exception e) {
                // The CSV failure is rethrown with the original cause so the outer catch logs it
                // and the lock is still released.
                throw new Exception("生成csv文件失败", e);
            }
        } catch (Exception e) {
            log.error("导出代币交易失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        } finally {
            // Releasing in finally keeps a failed or early-returning export from holding the key
            // until its 600L timeout runs out. A request refused by the lock leaves it to its holder.
            if (isLock) {
                redisService.releaseLock("exportTransaction", "exportTransaction");
            }
        }
        // The CSV has already been written to the response, so no ResponseResult body is produced
        // here.
        return null;
    }

    /**
     * Streams an address's internal transfers as CSV, in the same way as exportTxForAddress but
     * under its own lock key, with six columns and without the fee column.
     */
    @ApiOperation(value = "根据地址导出用户内部交易csv导出")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "address", value = "账户地址", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "beginTime", value = "开始时间", required = false, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "endTime", value = "结束时间", required = false, dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/export/addressInternal/{address}", method = RequestMethod.GET)
    public ResponseResult exportAddressInternal(HttpServletResponse response, @PathVariable("address") String address, @RequestParam(value = "beginTime", required = false) String beginTime, @RequestParam(value = "endTime", required = false) String endTime) {

        List<Map<String, Object>> dataList = null;
        boolean isLock = false;
        try {
            // The two checks require both time bounds or neither. A single bound is rejected
            // before any lock is taken, so a bad request never holds the key.
            if (StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime)) {
                return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), "时间格式不正确", ResponseStatus.CODE_WRONG.getValue());
            }
            if (!StringUtils.isEmpty(beginTime) && StringUtils.isEmpty(endTime)) {
                return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), "时间格式不正确", ResponseStatus.CODE_WRONG.getValue());
            }
            // A separate key from the transaction export means the two kinds of export can run at
            // the same time.
            isLock = redisService.lockKey("exportInternal", "exportInternal", 600L);
            if (!isLock) {
                return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), "服务器繁忙,请稍后再试", ResponseStatus.CODE_WRONG.getValue());
            }
            String sTitle = "交易hash,交易区块,From,To,交易金额,交易时间";
            String fName = address + "_internalTx_";
            String mapKey = "txId,Block,From,To,amount,txTime";
            ResponseResult responseResult = valriRexManager.exportInternalList(address, beginTime, endTime);
            if (!ResponseStatus.SUCCESS.getKey().equals(responseResult.getCode())) {
                return responseResult;
            }
            // Assigned to the outer variable, not declared inside the block, so the reference can
            // be cleared once streaming ends.
            dataList = (List) responseResult.getData();
            try (OutputStream os = response.getOutputStream()) {
                ExportCSVUtil.responseSetProperties(fName, response);
                ExportCSVUtil.doExport(dataList, sTitle, mapKey, os);
                dataList = null;
            } catch (Exception e) {
                // Wrapped so the outer catch logs the failure and the finally block releases the
                // key.
                throw new Exception("生成csv文件失败", e);
            }
        } catch (Exception e) {
            log.error("导出内部交易失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        } finally {
            if (isLock) {
                redisService.releaseLock("exportInternal", "exportInternal");
            }
        }
        return null;
    }

    /**
     * Exports monthly block and fee totals for a time window as CSV. Unlike the other exports, it
     * takes no lock and lets a CSV write failure propagate out of the handler.
     */
    @ApiOperation("根据时间进行区块费用导出")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "beginTime", value = "开始时间(UTC时间)", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "endTime", value = "结束时间(UTC时间)", required = true, dataType = "String", paramType = "query")

    })
    @RequestMapping(value = "/export/blockFee", method = RequestMethod.GET)
    public ResponseResult exportBlockLastMiningFee(@RequestParam("beginTime") String beginTime, @RequestParam("endTime") String endTime, HttpServletResponse response) throws Exception {
        // Both parameters are required by Spring, but an empty string still reaches this point;
        // either bound empty falls through to the time-format error below.
        if (!StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime)) {
            // Each full timestamp is passed through DateUtil.dateFromate with the full timestamp
            // pattern and the year-month pattern, so the manager receives month keys rather than
            // instants.
            beginTime = DateUtil.dateFromate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyyMM");
            endTime = DateUtil.dateFromate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyyMM");

            String sTitle = "月份,区块总数,总交易数,总交易手续费,总挖矿手续费";
            String fName = "blocklastmingfee_";
            // Five header columns map in order to five row keys, one row per month.
            String mapKey = "month,totalBlock,totalTxHash,totalFee,totalLastMining";
            List<Map<String, Object>> dataList = valriRexManager.exportBlockLastMiningFee(beginTime, endTime);
            try (OutputStream os = response.getOutputStream()) {
                ExportCSVUtil.responseSetProperties(fName, response);
                ExportCSVUtil.doExport(dataList, sTitle, mapKey, os);
                return null;
            } catch (Exception e) {
                // No outer catch exists here, so this exception leaves the handler through its
                // throws clause.
                throw new Exception("生成csv文件失败", e);
            }

        }
        // Reached only when a bound is empty, because a successful export returns inside the try.
        return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), "时间格式不正确", ResponseStatus.CODE_WRONG.getValue());
    }

    @ApiOperation(value = "配置节点信息")
    @RequestMapping(value = "/url", method = RequestMethod.GET)
    public ResponseResult getUrl() {
        // No try block: an exception from the manager propagates out of this handler.
        return valriRexManager.geturl();
    }

    @ApiOperation("检索")
    @ApiImplicitParam(name = "search", value = "检索数据", required = true, dataType = "String", paramType = "query")
    @RequestMapping(value = "/search", method = RequestMethod.POST)
    public ResponseResult search(@RequestParam("search") String search) {
        // Bound as a request parameter on a POST; trim runs before the manager works out what kind
        // of key the text is.
        try {
            search = search.trim();
            return valriRexManager.search(search);
        } catch (Exception e) {
            log.error("按照合约/交易Hash/地址/区块高度搜索失败",e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    @ApiOperation("BCB审计记录查询")
    @RequestMapping(value = "/bcbAudits",method = RequestMethod.GET)
    public ResponseResult getBCBAuditsRecord(@RequestParam(value = "beginTime",required = false)String beginTime,
                                             @RequestParam(value = "endTime",required = false) String endTime ,
                                             @RequestParam("pageNumber") int pageNumber,
                                             @RequestParam("pageSize")int pageSize){
        // The first two checks reject a single bound, each with a message naming the bound that is
        // missing. Only when both are present does auditDateCheck run its format and range rule.
        if (StringValueUtil.isEmpty(beginTime) && !StringValueUtil.isEmpty(endTime)){
            return new ResponseResult("error",ResponseStatus.CODE_WRONG.getKey(),"开始时间不能为空",ResponseStatus.CODE_WRONG.getValue());
        }
        if (!StringValueUtil.isEmpty(beginTime) && StringValueUtil.isEmpty(endTime)){
            return new ResponseResult("error",ResponseStatus.CODE_WRONG.getKey(),"结束时间不能为空",ResponseStatus.CODE_WRONG.getValue());
        }
        if (!StringValueUtil.isEmpty(beginTime) && !StringValueUtil.isEmpty(endTime)){
            String message = auditDateCheck(beginTime,endTime);
            if(!"success".equals(message)){
                return new ResponseResult("error",ResponseStatus.CODE_WRONG.getKey(),message,ResponseStatus.CODE_WRONG.getValue());
            }
        }

        return null;
    }

    /**
     * Exports audit records for a time window; with no bounds at all, it uses a default window
     * covering the last seven days.
     */
    @ApiOperation("BCB审计记录导出")
    @RequestMapping(value = "/exportBCBAudits",method = RequestMethod.GET)
    public ResponseResult exportBCBAuditsRecord(@RequestParam(value = "beginTime",required = false)String beginTime, @RequestParam(value = "endTime",required = false) String endTime) {
        // With neither bound given, the window runs from 00:00:00 seven days back to 23:59:59
        // today. The format patterns fix those time parts as literal text.
        if (StringValueUtil.isEmpty(beginTime) && StringValueUtil.isEmpty(endTime)) {
            Date date = new Date();
            beginTime = DateUtil.formatData(DateUtil.addDate(date, -7), "yyyy-MM-dd 00:00:00");
            endTime = DateUtil.formatData(date, "yyyy-MM-dd 23:59:59");
        } else {
            // Any other combination, including a single bound, goes through auditDateCheck, and a
            // non-success message becomes the error reply.
            String message = auditDateCheck(beginTime, endTime);
            if(!"success".equals(message)){
                return new ResponseResult("error",ResponseStatus.CODE_WRONG.getKey(),message,ResponseStatus.CODE_WRONG.getValue());
            }
        }
        // The audit export uses its own lock key, so it never waits on the transaction or internal
        // exports.
        boolean isLock = redisService.lockKey("bcbAudits","bcbAudits",600L);
        if (!isLock){
            return  new ResponseResult("error",ResponseStatus.CODE_WRONG.getKey(),"服务器繁忙,请稍后再试",ResponseStatus.CODE_WRONG.getValue());
        }

        redisService.releaseLock("bcbAudits", "bcbAudits");
        return null;
    }

    /**
     * Returns "success" or an error message, not a boolean, so callers compare with "success" and
     * pass any other text back to the client. Both bounds must match yyyy-MM-dd HH:mm:ss before
     * the range test runs.
     */
    private String auditDateCheck(String beginTime, String endTime) {
        if (!DateUtil.isDate(beginTime, "yyyy-MM-dd HH:mm:ss")) {
            return "开始时间格式不正确";
        }
        if (!DateUtil.isDate(endTime, "yyyy-MM-dd HH:mm:ss")) {
            return "结束时间格式不正确";
        }
        // The begin time is moved seven days forward, and both dates are formatted with the same
        // pattern before DateUtil.compareDate compares them. A negative comparison yields the
        // over-a-week message; other results pass the check.
        Date beginDate = DateUtil.addDate(DateUtil.formatDate(beginTime), + 7);
        Date endDate = DateUtil.formatDate(endTime);
        if (DateUtil.compareDate(DateUtil.formatData(beginDate, "yyyy-MM-dd HH:mm:ss"), DateUtil.formatData(endDate, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss") < 0) {
            return "时间范围超过一周";
        }
        return "success";

    }
}
