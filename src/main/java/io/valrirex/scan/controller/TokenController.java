/*
 * Serves the token pages of the explorer under /token: listings, details, balances, wallet
 * snapshots and three CSV downloads. The read endpoints parse and clamp paging values, hand
 * everything to TokenManager and return its ResponseResult unchanged. Each export fetches rows
 * from TokenManager, copies every row into a map keyed by the names in its mapKey string, and lets
 * ExportCSVUtil set the download headers and stream the CSV into the response. The holder and
 * transfer exports first take a RedisService lock that their finally block releases, and most
 * failures come back as a CODE_WRONG ResponseResult carrying the exception message.
 */
package io.valrirex.scan.controller;

import io.valrirex.scan.domain.bean.ResponseResult;
import io.valrirex.scan.domain.bean.ResponseStatus;
import io.valrirex.scan.domain.dto.token.Holders;
import io.valrirex.scan.domain.dto.token.TokenTransfer;
import io.valrirex.scan.domain.entity.Contract;
import io.valrirex.scan.domain.entity.TokenHolder;
import io.valrirex.scan.manager.TokenManager;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.DateUtil;
import io.valrirex.scan.utils.ExportCSVUtil;
import io.valrirex.scan.utils.StringValueUtil;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 合约tokens 接口
 */
@Api(value = "tokens接口模块")
@RestController
@RequestMapping("/token")
public class TokenController {

    private static final Logger log = LoggerFactory.getLogger(TokenController.class);

    @Autowired
    private TokenManager tokenManager;

    /**
     * Used for two things: the export locks and the lookup of a contract by address or token name.
     */
    @Autowired
    RedisService redisService;

    /**
     * Comma-separated list of coin codes, split and returned as-is by getSnapshotCoinCode.
     */
    @Value("${valrirex.bcbchain.symbol}")
    private String symbol;

    /**
     * 合约列表
     */
    @ApiOperation(value = "合约列表数据(分页，检索)")
    @ApiImplicitParams({
            // Swagger metadata only: the method reads the values itself from the raw request, so
            // nothing here enforces "required".
            @ApiImplicitParam(name = "pageNo", value = "页码", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "每页数量", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "search", value = "检索", dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/tokens", method = RequestMethod.GET)
    public ResponseResult tokens(HttpServletRequest request) throws Exception {

        //页码
        Integer pageNo = Integer.parseInt(request.getParameter("pageNo"));
        //分页大小
        Integer pageSize = Integer.parseInt(request.getParameter("pageSize"));

        // parseInt above throws NumberFormatException for a missing or non-numeric value, and the
        // method does not catch it. Out-of-range sizes fall back to 1, not to 100: for example 0
        // or 500 becomes 1, while 100 is kept.
        if (pageSize > 100 || pageSize <= 0) {
            pageSize = 1;
        }

        // Only a lower bound is applied, so a page past the end is passed on unchanged.
        if (pageNo <= 0) {
            pageNo = 1;
        }

        // Optional, so this may be null when the query has no search value.
        String search = request.getParameter("search");

        return tokenManager.tokens(pageNo, pageSize, search);
    }

    /**
     * 合约基本信息
     */
    @ApiOperation(value = "合约基本信息")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "tokenAddress", value = "合约地址", required = true, dataType = "String", paramType = "path"),
            @ApiImplicitParam(name = "extra", value = "附加数据", dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/info/{tokenAddressOrName}", method = RequestMethod.GET)
    public ResponseResult tokenInfo(@PathVariable String tokenAddressOrName, @RequestParam(required = false) String extra) throws Exception {
        // Any exception from the manager is logged and turned into a CODE_WRONG result whose
        // message is the exception's, so the client gets an error body instead of a failed
        // request.
        try {
            return tokenManager.tokenInfo(tokenAddressOrName, extra);
        } catch (Exception e) {
            log.error("合约基本信息", e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    @ApiOperation(value = "合约持有holders")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageNo", value = "页码", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "每页数量", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "tokenAddress", value = "合约地址", required = true, dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/holder/list", method = RequestMethod.GET)
    public ResponseResult holderList(HttpServletRequest request) throws Exception {
        //合约地址
        String tokenAddress = request.getParameter("tokenAddress");
        //页码
        Integer pageNo = Integer.parseInt(request.getParameter("pageNo"));
        //分页大小
        Integer pageSize = Integer.parseInt(request.getParameter("pageSize"));

        // Same clamping as in tokens: sizes outside 1..100 become 1 and non-positive pages become
        // 1.
        if (pageSize > 100 || pageSize <= 0) {
            pageSize = 1;
        }

        if (pageNo <= 0) {
            pageNo = 1;
        }

        // tokenAddress is not checked here and is null when the parameter is absent.
        return tokenManager.holderList(tokenAddress, pageNo, pageSize);
    }

    /**
     * 合约交易
     */
    @ApiOperation(value = "合约交易")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageNo", value = "页码", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "每页数量", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "tokenAddress", value = "合约地址", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "extra", value = "附加数据(检索,点击地址)", dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/transfer/list", method = RequestMethod.GET)
    public ResponseResult transferList(HttpServletRequest request) throws Exception {
        //合约地址
        String tokenAddress = request.getParameter("tokenAddress");
        //合约附加数据
        String extra = request.getParameter("extra");
        //页码
        Integer pageNo = Integer.parseInt(request.getParameter("pageNo"));
        //分页大小
        Integer pageSize = Integer.parseInt(request.getParameter("pageSize"));

        // Same clamping as in tokens; the extra value is passed on as given, possibly null.
        if (pageSize > 100 || pageSize <= 0) {
            pageSize = 1;
        }

        if (pageNo <= 0) {
            pageNo = 1;
        }

        // 开始时间
        String beginTime = request.getParameter("beginTime");
        // 结束日期
        String endTime = request.getParameter("endTime");
        // Unlike exportTransaction, the time values are not format-checked or paired here; they go
        // to the manager raw and may be null.
        return tokenManager.transferList(tokenAddress, extra, pageNo, pageSize, beginTime, endTime);
    }

    /**
     * 合约地址余额
     */
    @ApiOperation(value = "合约地址余额")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "tokenAddress", value = "合约地址", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "address", value = "地址", required = true, dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/balance", method = RequestMethod.GET)
    public ResponseResult balance(HttpServletRequest request) throws Exception {
        //合约地址
        String tokenAddress = request.getParameter("tokenAddress");
        //地址
        String address = request.getParameter("address");
        // Neither value is validated here; both go to the manager as read, possibly null.
        return tokenManager.addressTokenBalance(tokenAddress, address);
    }

    /**
     * 代币持有者csv导出
     */
    @ApiOperation(value = "代币持有者csv导出")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "tokenAddress", value = "合约地址", required = true, dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/exportTokenHodler", method = RequestMethod.GET)
    public ResponseResult exportTokenHodler(HttpServletRequest request, HttpServletResponse response, @RequestParam("tokenAddress") String tokenAddress) throws Exception {
        // Starts false so that the finally block releases the lock only when this request actually
        // acquired it.
        boolean isLock = false;
        try {
            //redis分布式锁
            isLock = redisService.lockKey("exportTokenHodler", "exportTokenHodler", 600L);
            // The lock key is a fixed string that does not include tokenAddress, so only one
            // holder export runs at a time for all tokens. Other requests get the busy result at
            // once instead of waiting.
            if (!isLock) {
                return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), "服务器繁忙,请稍后再试", ResponseStatus.CODE_WRONG.getValue());
            }
            List<Map<String, Object>> dataList = null;
            //根据合约地址或者TokensName获取合约实例
            Contract contract = redisService.contractFindByAddressOrName(tokenAddress);
            //导出标题
            String sTitle = "序号,持有者地址,持有者数量,持有者百分比";

            //文件名
            String fName = contract.getSymbol() + "_holders_";

            //导出csv文件,字段
            String mapKey = "id,address,amount,holder";

            dataList = new ArrayList<Map<String, Object>>();

            // Rows come from the manager in the order it returns them; that order becomes the file
            // order.
            List<Holders> holdersList = tokenManager.queryHoldersCSVManager(tokenAddress);

            // A null or empty list returns null before any header or byte is written, so the
            // client receives an empty response rather than a CSV with only a title row.
            if (CollectionUtils.isEmpty(holdersList)) {
                return null;
            }

            Map<String, Object> map = null;
            // The id column is the zero-based list index, so three holders are numbered 0, 1 and
            // 2. The map keys must match the names in mapKey, which pick and order the columns
            // under sTitle.
            for (int i = 0; i < holdersList.size(); i++) {
                map = new HashMap<>();
                map.put("id", i);
                map.put("address", holdersList.get(i).getAddress());
                map.put("amount", holdersList.get(i).getAmount());
                map.put("holder", holdersList.get(i).getHolders());
                dataList.add(map);
            }

            // Headers are set before doExport writes anything, because a servlet response cannot
            // change headers once it is committed; try-with-resources closes the stream after the
            // export.
            try (OutputStream os = response.getOutputStream()) {
                // 设置响应头及文件名
                ExportCSVUtil.responseSetProperties(fName, response);
                // 导出CSV
                ExportCSVUtil.doExport(dataList, sTitle, mapKey, os);
                // The CSV already fills the response body, so no ResponseResult is returned.
                return null;
            } catch (Exception e) {
                // Wraps the write failure so the outer catch reports "生成csv文件失败" as the message
                // instead of the lower-level one.
                throw new Exception("生成csv文件失败", e);
            }
        } catch (Exception e) {
            log.info("导出数据失败", e);
            // For a failed CSV write, e.getMessage() is the wrapper's message, not the cause's.
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        } finally {
            // Runs on every exit from the outer try, including the empty-list return and a failed
            // CSV write. A request refused by the lock leaves it to the request that holds it.
            if (isLock) {
                redisService.releaseLock("exportTokenHodler", "exportTokenHodler");
            }
        }
    }

    /**
     * 代币交易数据csv导出
     */
    @ApiOperation(value = "代币交易数据csv导出")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "tokenAddress", value = "合约地址", required = true, dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/exportTransaction", method = RequestMethod.GET)
    public ResponseResult exportTransaction(HttpServletRequest request, HttpServletResponse response
            , @RequestParam("tokenAddress") String tokenAddress, @RequestParam(value = "beginTime", required = false) String beginTime
            , @RequestParam(value = "endTime", required = false) String endTime) throws Exception {
        boolean isLock = false;
        try {

            //检索添加时间格式判断
            if (!StringValueUtil.isEmpty(beginTime) && !DateUtil.isDate(beginTime, "yyyy-MM-dd HH:mm:ss")) {
                // A non-empty time must parse with the exact pattern yyyy-MM-dd HH:mm:ss; an empty
                // one skips this check.
                return new ResponseResult("error", ResponseStatus.DATA_WRONG.getKey(), "开始时间日期格式不正确", ResponseStatus.DATA_WRONG.getValue());
            }

            if (!StringValueUtil.isEmpty(endTime) && !DateUtil.isDate(endTime, "yyyy-MM-dd HH:mm:ss")) {
                return new ResponseResult("error", ResponseStatus.DATA_WRONG.getKey(), "结束时间日期格式不正确", ResponseStatus.DATA_WRONG.getValue());
            }

            //搜索 开始和结束必须同时填写
            if (StringValueUtil.isEmpty(beginTime) && !StringValueUtil.isEmpty(endTime)) {
                // Times must come in pairs: both empty passes on to the manager, but only endTime
                // given fails here and only beginTime given fails below.
                return new ResponseResult("error", ResponseStatus.DATA_WRONG.getKey(), "开始时间不能为空", ResponseStatus.DATA_WRONG.getValue());
            }

            if (!StringValueUtil.isEmpty(beginTime) && StringValueUtil.isEmpty(endTime)) {
                return new ResponseResult("error", ResponseStatus.DATA_WRONG.getKey(), "结束时间不能为空", ResponseStatus.DATA_WRONG.getValue());
            }

            //redis分布式锁
            isLock = redisService.lockKey("exportTokenTransaction", "exportTokenTransaction", 600L);
            // All input checks run before the lock is taken, so rejected requests never hold it.
            // The key differs from the holder export's, so one holder export and one transfer
            // export can run at the same time.
            if (!isLock) {
                return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), "服务器繁忙,请稍后再试", ResponseStatus.CODE_WRONG.getValue());
            }
            //根据合约地址或者TokensName获取合约实例
            Contract contract = redisService.contractFindByAddressOrName(tokenAddress);
            //导出标题
            String sTitle = "序号,交易hash,区块高度,From,To,Quantity,交易时间";

            //文件名
            String fName = contract.getSymbol() + "_transfer_";

            //导出csv文件,字段
            String mapKey = "id,txId,Block,From,To,Quantity,transferTime";

            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

            ResponseResult responseResult = tokenManager.queryTokenTransferCSVManager(tokenAddress, beginTime, endTime);

            // A non-success result from the manager is returned to the client unchanged, and the
            // finally block still releases the lock.
            if (!ResponseStatus.SUCCESS.getKey().equals(responseResult.getCode())) {
                return responseResult;
            }

            // The data is cast without a check; if it is not a list of TokenTransfer, the
            // resulting exception is caught below and becomes a CODE_WRONG result.
            List<TokenTransfer> tokenTransferList = (List<TokenTransfer>) responseResult.getData();
            Map<String, Object> map = null;

            for (int i = 0; i < tokenTransferList.size(); i++) {
                map = new HashMap<>(7);
                map.put("id", i);
                map.put("txId", tokenTransferList.get(i).getTxId());
                map.put("Block", tokenTransferList.get(i).getBlock());
                map.put("From", tokenTransferList.get(i).getFromAddr());
                map.put("To", tokenTransferList.get(i).getToAddr());
                // toPlainString writes the amount without exponent notation, and the contract
                // symbol is appended directly with no separator.
                map.put("Quantity", tokenTransferList.get(i).getQuantity().toPlainString() + contract.getSymbol());
                map.put("transferTime", tokenTransferList.get(i).getTransferTime());
                dataList.add(map);
            }

            // Same header-then-stream order as in the holder export; the stream is closed when the
            // block exits.
            try (OutputStream os = response.getOutputStream()) {
                // 设置响应头及文件名
                ExportCSVUtil.responseSetProperties(fName, response);
                // 导出CSV
                ExportCSVUtil.doExport(dataList, sTitle, mapKey, os);
                return null;
            } catch (Exception e) {
                throw new Exception("生成csv文件失败", e);
            }
        } catch (Exception e) {
            // Covers lookup failures, the bad cast and the wrapped CSV failure alike, and unlike
            // the holder export it logs nothing.
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        } finally {
            // Releases only a lock this request acquired; requests rejected by validation or by a
            // busy lock skip this.
            if (isLock) {
                redisService.releaseLock("exportTokenTransaction", "exportTokenTransaction");
            }
        }
    }

    @ApiOperation(value = "用户钱包账户快照")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "beginTime", value = "开始时间", dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "endTime", value = "结束时间", dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "address", value = "币种地址", dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "coinCode", value = "币种CODE", dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "pageNumber", value = "页码", required = true, dataType = "Integer", paramType = "query"),
            @ApiImplicitParam(name = "pageSize", value = "大小", required = true, dataType = "Integer", paramType = "query")
    })
    @RequestMapping(value = "/tokenSnapshot", method = RequestMethod.GET)
    public ResponseResult tokenSnapshot(@RequestParam(value = "beginTime", required = false) String beginTime
            , @RequestParam(value = "endTime", required = false) String endTime
            , @RequestParam(value = "address", required = false) String address
            , @RequestParam("coinCode") String coinCode
            , @RequestParam(value = "pageNumber", required = false) Integer pageNumber
            , @RequestParam(value = "pageSize", required = false) Integer pageSize) {

        try {
            // pageNumber and pageSize are optional and may be null; unlike the other paged
            // endpoints, no clamping happens here.
            return tokenManager.getTokenSnapshot(beginTime, endTime, address, coinCode, pageNumber, pageSize);
        } catch (Exception e) {
            log.error("钱包账户快照获取失败", e);
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

    /**
     * 用户钱包账户币种信息
     */
    @ApiOperation(value = "用户钱包账户币种信息")
    @RequestMapping(value = "/snapshotCoinCode", method = RequestMethod.GET)
    public ResponseResult getSnapshotCoinCode() {

        // Splits the configured list on commas, so a value of "A,B" returns ["A","B"] as a
        // fixed-size list.
        return new ResponseResult("ok", ResponseStatus.SUCCESS.getKey(), Arrays.asList(symbol.split(",")), ResponseStatus.SUCCESS.getValue());
    }

    @ApiOperation(value = "用户钱包账户快照导出")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "beginTime", value = "开始时间", dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "endTime", value = "结束时间", dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "address", value = "币种地址", dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "coinCode", value = "币种CODE", dataType = "String", paramType = "query")
    })
    @RequestMapping(value = "/exportTokenSnapshot", method = RequestMethod.GET)
    public ResponseResult exportTokenSnapshot(HttpServletResponse response
            , @RequestParam(value = "beginTime", required = false) String beginTime
            , @RequestParam(value = "endTime", required = false) String endTime
            , @RequestParam(value = "address", required = false) String address
            , @RequestParam("coinCode") String coinCode) {

        try {
            // Unlike the other two exports, this one takes no lock, so several snapshot exports
            // may run at once.
            List<TokenHolder> tokenHolderList = tokenManager.exportTokenHolder(beginTime, endTime, address, coinCode);

            // An empty or null result returns null without headers or body, the same as in the
            // holder export.
            if (CollectionUtils.isEmpty(tokenHolderList)) {
                return null;
            }
            //文件名
            String fName = coinCode + "_snapshot_";

            //导出标题
            String sTitle = "快照日期,钱包地址,币种,账户余额";

            //导出csv文件,字段
            String mapKey = "createTime,address,coinCode,amount";

            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
            // No id column here; the address column is filled from each holder's token address.
            for (TokenHolder tokenHolder : tokenHolderList) {
                Map<String, Object> map = new HashMap<>();
                map.put("createTime", tokenHolder.getCreateTime());
                map.put("address", tokenHolder.getTokenAddress());
                map.put("coinCode", tokenHolder.getCoinCode());
                map.put("amount", tokenHolder.getAmount());
                dataList.add(map);
            }

            // Headers are set before any CSV bytes are written, and the stream is closed on exit.
            try (OutputStream os = response.getOutputStream()) {
                // 设置响应头及文件名
                ExportCSVUtil.responseSetProperties(fName, response);
                // 导出CSV
                ExportCSVUtil.doExport(dataList, sTitle, mapKey, os);
                return null;
            } catch (Exception e) {
                throw new Exception("生成csv文件失败", e);
            }
        } catch (Exception e) {
            log.error("钱包账户快照获取失败", e);
            // Reached for manager failures and for the wrapped CSV failure, which is logged and
            // returned with the message "生成csv文件失败".
            return new ResponseResult("error", ResponseStatus.CODE_WRONG.getKey(), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }

}
