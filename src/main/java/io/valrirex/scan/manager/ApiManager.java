/*
 * Answers public API queries in one of two ways: by reading indexed blocks, transactions,
 * contracts and balances from repositories and RedisService, or by sending requests to a chain
 * node over HTTP at NodeService.baseUrl. Each public method stands alone, shares only the injected
 * collaborators, and wraps its data in an ApiResponse made of a numeric code, a payload and a
 * message. Some methods catch failures and return an ERROR response with an empty JSONObject,
 * while others throw Exception to their caller. Every node query builds a URL whose quoted
 * parameters are passed through encodeParam.
 */
package io.valrirex.scan.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.domain.bean.ResponseStatus;
import io.valrirex.scan.domain.bean.api.ApiBlockData;
import io.valrirex.scan.domain.bean.api.ApiResponse;
import io.valrirex.scan.domain.bean.api.ApiTxData;
import io.valrirex.scan.domain.bean.api.CodeEnum;
import io.valrirex.scan.domain.entity.BalanceAddress;
import io.valrirex.scan.domain.entity.BlockInfo;
import io.valrirex.scan.domain.entity.Contract;
import io.valrirex.scan.domain.entity.TransactionInfo;
import io.valrirex.scan.domain.repository.BalanceAddressRepository;
import io.valrirex.scan.domain.repository.BlockInfoRepository;
import io.valrirex.scan.domain.repository.ContractRepository;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.service.NodeService;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.HttpClient;
import io.valrirex.scan.utils.RegularValidate;
import io.valrirex.scan.utils.StringValueUtil;
import io.valrirex.scan.utils.TransferUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Spring singleton bean with no mutable state of its own beyond the injected collaborators and the
 * static logger, so concurrent calls share only those.
 */
@Service
public class ApiManager {

    private static final Logger log = LoggerFactory.getLogger(ApiManager.class);

    /**
     * Spring injects these repositories and RedisService into the fields; the node-query methods
     * further down do not use them and go straight to HTTP.
     */
    @Autowired
    BlockInfoRepository blockInfoRepository;

    @Autowired
    TransactionInfoRepository transactionInfoRepository;

    @Autowired
    ContractRepository contractRepository;

    @Autowired
    RedisService redisService;

    @Autowired
    BalanceAddressRepository balanceAddressRepository;

    //获取最新区块高度
    public ApiResponse lastBlock(){
        HashMap<String,Long> resultMap = new HashMap<>();
        // The height comes from RedisService rather than from the block table; a null height gives
        // a CODE_WRONG response instead of an exception.
        Long blockHeight = redisService.blockHeightFindlast();
        if(ObjectUtils.isEmpty(blockHeight)){
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),"请求失败",ResponseStatus.CODE_WRONG.getValue());
        }
        resultMap.put("lastblock",blockHeight);
        // The payload is a one-key map, e.g. {"lastblock": 1024}; the numeric code is parsed from
        // the string key of ResponseStatus.API.
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultMap,ResponseStatus.API.getValue());
    }

    //通过区块高度获取Hash
    public ApiResponse blockHash(Long blockNo) throws Exception {
        HashMap<String,String> resultMap = new HashMap<>();
        // The block is looked up by height and its hash is read directly; a stored block whose
        // hash is null or empty makes the method throw rather than return an error response.
        String blockHash = blockInfoRepository.findByHeight(blockNo).getHash();
        if(StringUtils.isEmpty(blockHash)){
            throw new Exception("区块Hash不存在");
        }
        resultMap.put("blockHash",blockHash);
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultMap,ResponseStatus.API.getValue());
    }

    //通过区块Hash（或高度）获取区块数据
    public ApiResponse blockData(String blockNoOrHash) throws Exception {
        try {
            BlockInfo blockInfo = null;
            // Input that RegularValidate.isNumeric accepts is treated as a height, e.g. "1200"
            // goes to findByHeight(1200); anything else, such as a hex hash, goes to findByHash.
            if(RegularValidate.isNumeric(blockNoOrHash)){
                blockInfo = blockInfoRepository.findByHeight(Long.parseLong(blockNoOrHash));
            }else {
                blockInfo = blockInfoRepository.findByHash(blockNoOrHash);
            }
            // An unknown height or hash returns null rather than an ApiResponse, so callers must
            // handle a null result.
            if(ObjectUtils.isEmpty(blockInfo)){
                return null;
            }
            ApiBlockData apiBlockData = new ApiBlockData();
            apiBlockData.setBlockHeight(blockInfo.getHeight());
            apiBlockData.setBlockHash(blockInfo.getHash());
            apiBlockData.setBlockSize(blockInfo.getSize().toString());
            apiBlockData.setBlockTime(blockInfo.getCreateTime().toString());
            apiBlockData.setChainId(blockInfo.getChainId());
            apiBlockData.setConsensusHash(blockInfo.getConsensusHash());
            apiBlockData.setValidatorsHash(blockInfo.getValidatorsHash());
            apiBlockData.setParentHash(blockInfo.getParentHash());
            apiBlockData.setProposerAddress(blockInfo.getProposerAddr());

            // Transactions are fetched by the block's stored height, not by the raw input, so the
            // hash path and the height path yield the same list.
            List<TransactionInfo> transactionInfoList = transactionInfoRepository.findByBlockHeight(blockInfo.getHeight());
            List<ApiTxData> apiTxDataList = new ArrayList<>();
            if(!CollectionUtils.isEmpty(transactionInfoList)){
                for(TransactionInfo transactionInfo : transactionInfoList) {
                    // The contract symbol is resolved from each transaction's target contract
                    // address through RedisService, one lookup per transaction.
                    Contract contract = redisService.contractFindByAddressOrName(transactionInfo.getToContractAddr());
                    ApiTxData apiTxData = new ApiTxData();
                    // Amount, gas limit, gas price and fee are each converted to a string and
                    // passed through StringValueUtil.retVal before being set.
                    apiTxData.setAmount(StringValueUtil.retVal(transactionInfo.getAmount().toString()));
                    apiTxData.setGasLimit(StringValueUtil.retVal(transactionInfo.getGasLimit().toString()));
                    apiTxData.setGasPrice(StringValueUtil.retVal(transactionInfo.getGasPrice().toString()));
                    apiTxData.set_from(transactionInfo.getFrom());
                    apiTxData.set_to(transactionInfo.getTo());
                    apiTxData.setBlockHash(blockInfo.getHash());
                    apiTxData.setBlockNumber(blockInfo.getHeight());
                    apiTxData.setContractAddr(transactionInfo.getToContractAddr());
                    apiTxData.setMethodId(transactionInfo.getMethodId());
                    apiTxData.setNonce(transactionInfo.getNonce().toString());
                    apiTxData.setTxTime(transactionInfo.getTxTime());
                    apiTxData.setTxid(transactionInfo.getTxId());
                    apiTxData.setContractName(contract.getSymbol());

                    // The fee source depends on feeType: type 2 reports the fee field, and any
                    // other type reports transactionFee.
                    if(transactionInfo.getFeeType().intValue() == 2){
                        apiTxData.setFee(StringValueUtil.retVal(transactionInfo.getFee().toString()));
                    }else{
                        apiTxData.setFee(StringValueUtil.retVal(transactionInfo.getTransactionFee().toString()));
                    }
                    // A stored status of "0" becomes "0x0", and every other value, e.g. 1 or 2,
                    // becomes "0x1".
                    apiTxData.setStatus(transactionInfo.getStatus().toString().equalsIgnoreCase("0") ? "0x0" : "0x1");
                    apiTxDataList.add(apiTxData);
                }
            }
            apiBlockData.setRecords(apiTxDataList);
            return new ApiResponse(CodeEnum.SUCCESS.getCode(), apiBlockData, CodeEnum.SUCCESS.getMessage());
        }catch (Exception e){
            e.printStackTrace();
            return new ApiResponse(CodeEnum.ERROR.getCode(), new JSONObject(), CodeEnum.ERROR.getMessage());
        }
    }

    //通过交易hash查询交易数据
    public ApiResponse txData(String txHash) throws Exception {
        try{
            // A missing transaction throws inside the try, so the catch below takes it and the
            // caller sees an ERROR response, not this message.
            TransactionInfo transactionInfo = transactionInfoRepository.findByTxId(txHash);
            if(ObjectUtils.isEmpty(transactionInfo)){
                throw new Exception("交易hash不存在");
            }
            // The block is read again by the transaction's height to supply its hash, and the
            // block number in the result is that block record's height.
            BlockInfo blockInfo = blockInfoRepository.findByHeight(transactionInfo.getBlockHeight());
            Contract contract = redisService.contractFindByAddressOrName(transactionInfo.getToContractAddr());
            ApiTxData apiTxData = new ApiTxData();
            apiTxData.setTxid(transactionInfo.getTxId());
            apiTxData.setAmount(StringValueUtil.retVal(transactionInfo.getAmount().toString()));
            apiTxData.setGasLimit(StringValueUtil.retVal(transactionInfo.getGasLimit().toString()));
            apiTxData.setGasPrice(StringValueUtil.retVal(transactionInfo.getGasPrice().toString()));
            // Unlike blockData, this method always reports the fee field, whatever the feeType.
            apiTxData.setFee(StringValueUtil.retVal(transactionInfo.getFee().toString()));
            apiTxData.setStatus(transactionInfo.getStatus().toString().equalsIgnoreCase("0") ? "0x0" : "0x1");
            apiTxData.set_from(transactionInfo.getFrom());
            apiTxData.set_to(transactionInfo.getTo());
            apiTxData.setBlockHash(blockInfo.getHash());
            apiTxData.setBlockNumber(blockInfo.getHeight());
            apiTxData.setContractAddr(transactionInfo.getToContractAddr());
            apiTxData.setMethodId(transactionInfo.getMethodId());
            apiTxData.setNonce(transactionInfo.getNonce().toString());
            apiTxData.setStatus(transactionInfo.getStatus().toString());
            apiTxData.setTxTime(transactionInfo.getTxTime());
            apiTxData.setContractName(contract.getSymbol());
            return new ApiResponse(CodeEnum.SUCCESS.getCode(), apiTxData, CodeEnum.SUCCESS.getMessage());
        }catch (Exception e){
            e.printStackTrace();
            return new ApiResponse(CodeEnum.ERROR.getCode(), new JSONObject(), CodeEnum.ERROR.getMessage());
        }
    }

    //查询交易状态
    public ApiResponse txStatus(String txHash) throws Exception {
        HashMap<String,String> resultMap = new HashMap<>();
        // Unlike blockData and txData, this method lets a missing transaction escape to the caller
        // as an exception.
        TransactionInfo transactionInfo = transactionInfoRepository.findByTxId(txHash);
        if(ObjectUtils.isEmpty(transactionInfo)){
            throw new Exception("交易Hash不存在，请校验Hash");
        }
        String status;
        // Here only status 1 maps to "0x1"; every other value, e.g. 0 or 2, maps to "0x0".
        if(transactionInfo.getStatus().intValue() == 1){
            status = "0x1";
        }else{
            status = "0x0";
        }
        resultMap.put("status",status);
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultMap,ResponseStatus.API.getValue());
    }

    //通过地址获取基础代币余额
    public ApiResponse balanceAddr(String address) throws Exception {
        HashMap<String,String> resultMap = new HashMap<>();
        try {
            String balance = "";
            // The base token is found by looking up the fixed key "token-basic" through
            // RedisService, and its contract address then keys the balance row.
            Contract contract = redisService.contractFindByAddressOrName("token-basic");
            BalanceAddress balanceAddress = balanceAddressRepository.findByAddressAndTokenAddress(address, contract.getAddress());
            // No balance row for this address and token is reported as "0".
            if(ObjectUtils.isEmpty(balanceAddress)){
                balance = "0";
            }else {
                // The balance passes through double and BigDecimal.valueOf so that toPlainString
                // avoids exponent form, e.g. a stored 1.5E-7 becomes "0.00000015".
                balance = BigDecimal.valueOf(balanceAddress.getBalanace().doubleValue()).toPlainString();
            }
            resultMap.put("addr", address);
            resultMap.put("balance", balance);
        }catch (Exception e){
            throw new Exception("解析本币余额异常");
        }
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultMap,ResponseStatus.API.getValue());
    }

    //通过地址与合约地址获取代币余额
    public ApiResponse tokenBalance(String contractAddr,String address) throws Exception {
        HashMap<String,String> resultMap = new HashMap<>();
        try {
            String balance = "";
            // The balance row is looked up by holder and the contract address as given, with no
            // base-token lookup.
            BalanceAddress balanceAddress = balanceAddressRepository.findByAddressAndTokenAddress(address, contractAddr);
            if(ObjectUtils.isEmpty(balanceAddress)){
                balance = "0";
            }else {
                // The stored balance is rendered with its own toString, without the
                // double-to-plain-string step used in balanceAddr.
                balance = balanceAddress.getBalanace().toString();
            }
            resultMap.put("addr", address);
            resultMap.put("balance", balance);
            resultMap.put("conAddr", contractAddr);
        }catch (Exception e){
            throw new Exception("解析本币余额异常");
        }
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultMap,ResponseStatus.API.getValue());
    }

    //根据合约地址或名称获取合约信息
    public ApiResponse contractDetail(String contractAddress) throws Exception {
        try {
            // Accepts either an address or a name, since RedisService resolves both; a null
            // contract or any exception leads to the ERROR response below.
            Contract contract = redisService.contractFindByAddressOrName(contractAddress);
            if(contract != null){
                return new ApiResponse(CodeEnum.SUCCESS.getCode(), contract, CodeEnum.SUCCESS.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ApiResponse(CodeEnum.ERROR.getCode(), new JSONObject(), CodeEnum.ERROR.getMessage());
    }

    //根据地址查询交易记录
    public ApiResponse txs(String address, String conAddr, Integer pageNo, Integer pageSize) throws Exception {
        try {
            List<ApiTxData> apiTxDataList = new ArrayList<>();
            // Results come newest first, sorted by blockHeight in descending order.
            Sort sort = new Sort(Sort.Direction.DESC,"blockHeight");
            // pageNo is 1-based and is shifted to Spring's 0-based page index, e.g. pageNo 1 with
            // pageSize 20 gives rows 0 to 19; pageNo 0 gives index -1, which PageRequest rejects,
            // and that ends in the ERROR response.
            Pageable pageable = PageRequest.of(pageNo - 1, pageSize,sort);
            // The derived query matches transactions on the given contract where the address is
            // either sender or recipient: (toContractAddr = conAddr and from = address) or
            // (toContractAddr = conAddr and to = address).
            List<TransactionInfo> transactionInfoList = transactionInfoRepository.findByToContractAddrAndFromOrToContractAddrAndTo(
                    conAddr, address, conAddr, address, pageable).getContent();
            if(!CollectionUtils.isEmpty(transactionInfoList)){
                for(TransactionInfo transactionInfo : transactionInfoList){
                    BlockInfo blockInfo = blockInfoRepository.findByHeight(transactionInfo.getBlockHeight());
                    Contract contract = redisService.contractFindByAddressOrName(transactionInfo.getToContractAddr());
                    // One transaction whose block or contract cannot be found aborts the whole
                    // page with the ERROR response rather than skipping that entry.
                    if(ObjectUtils.isEmpty(blockInfo) || ObjectUtils.isEmpty(contract)){
                        throw new Exception("查询交易详细异常");
                    }
                    ApiTxData apiTxData = new ApiTxData();
                    apiTxData.setAmount(StringValueUtil.retVal(transactionInfo.getAmount().toString()));
                    apiTxData.setGasLimit(StringValueUtil.retVal(transactionInfo.getGasLimit().toString()));
                    apiTxData.setGasPrice(StringValueUtil.retVal(transactionInfo.getGasPrice().toString()));
                    apiTxData.setFee(StringValueUtil.retVal(transactionInfo.getFee().toString()));
                    apiTxData.setStatus(transactionInfo.getStatus().toString().equalsIgnoreCase("0") ? "0x0" : "0x1");
                    apiTxData.set_from(transactionInfo.getFrom());
                    apiTxData.set_to(transactionInfo.getTo());
                    apiTxData.setBlockHash(blockInfo.getHash());
                    // Here the block number comes from the transaction record, while blockHash
                    // comes from the looked-up block.
                    apiTxData.setBlockNumber(transactionInfo.getBlockHeight());
                    apiTxData.setContractAddr(transactionInfo.getToContractAddr());
                    apiTxData.setMethodId(transactionInfo.getMethodId());
                    apiTxData.setNonce(transactionInfo.getNonce().toString());
                    apiTxData.setStatus(transactionInfo.getStatus().toString());
                    apiTxData.setTxTime(transactionInfo.getTxTime());
                    apiTxData.setTxid(transactionInfo.getTxId());
                    apiTxData.setContractName(contract.getSymbol());
                    apiTxDataList.add(apiTxData);
                }
            }
            // Records are wrapped under a "records" key, with no total count or page metadata.
            JSONObject obj = new JSONObject();
            obj.put("records",apiTxDataList);
            return new ApiResponse(CodeEnum.SUCCESS.getCode(), obj, CodeEnum.SUCCESS.getMessage());
        }catch (Exception e){
            e.printStackTrace();
            return new ApiResponse(CodeEnum.ERROR.getCode(), new JSONObject(), CodeEnum.ERROR.getMessage());
        }
    }

    //获取地址最新交易序列号
    public ApiResponse addressNonce(String address) throws Exception {
        HashMap<String,String> resultMap = new HashMap<>();
        // Takes the transaction with the highest nonce sent from the address and reports that
        // nonce as it is, so the value is the last nonce used, not the next one; an address that
        // has never sent anything throws.
        TransactionInfo transactionInfo  = transactionInfoRepository.findFirstByFromOrderByNonceDesc(address);
        if(ObjectUtils.isEmpty(transactionInfo)){
            throw new Exception("获取交易序列号为空");
        }
        resultMap.put("nonce",transactionInfo.getNonce().toString());
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultMap,ResponseStatus.API.getValue());
    }

    //发送交易data
    public ApiResponse broadCastData(String rawTransData) throws Exception {
        HashMap<String,String> resultMap = new HashMap<>();
        try {
            // The raw transaction is URL-encoded and placed inside literal quotes in the tx query
            // parameter of a GET to the node's broadcast_tx_commit path.
            String ret = HttpClient.request(NodeService.baseUrl+"/broadcast_tx_commit?tx=\""+encodeParam(rawTransData)+"\"","GET");
            // An empty reply is treated as a failed send.
            if(StringUtils.isEmpty(ret)){
                throw new Exception("消息发送失败");
            }
            JSONObject retObj = JSONObject.parseObject(ret);
            JSONObject resultObj = retObj.getJSONObject("result");
            // A height of zero or below means the transaction was not committed in a block; the
            // log text from the node's check_tx then becomes the exception message.
            BigInteger height = resultObj.getBigInteger("height");
            if(height.compareTo(BigInteger.ZERO) <= 0){
                JSONObject checkTx = resultObj.getJSONObject("check_tx");
                throw new Exception(checkTx.getString("log"));
            }
            // On success only the hash from the node's result is returned, under "txHash".
            String txHash = resultObj.getString("hash");
            resultMap.put("txHash",txHash);
            return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultMap,ResponseStatus.API.getValue());
        }catch (Exception e){
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

    }

    //交易体代理
    public ApiResponse proxy(String jsonStr){
        try {
            // Non-empty JSON is posted to the node base URL, and the node's JSON reply becomes the
            // payload; empty input or any error yields the ERROR response.
            if(!StringUtils.isEmpty(jsonStr)){
                JSONObject obj = HttpClient.postJson(jsonStr, NodeService.baseUrl);
                return new ApiResponse(CodeEnum.SUCCESS.getCode(), obj, CodeEnum.SUCCESS.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ApiResponse(CodeEnum.ERROR.getCode(), new JSONObject(), CodeEnum.ERROR.getMessage());
    }

    //获取地址所有代币余额
    public ApiResponse allBalance(String address) throws Exception {
        List<HashMap<String,String>> resultList = new ArrayList<>();
        Base64.Decoder decoder = Base64.getDecoder();
        try {
            // If "0x" appears anywhere in the address, the first two characters are dropped, e.g.
            // "0xab12" becomes "ab12"; only the account query below uses this stripped form.
            String _address = address.contains("0x")?address.substring(2,address.length()):address;
            // Asks the node through abci_query on path /account/ex/<address> for the account's
            // list of entries.
            String ret = HttpClient.request(NodeService.baseUrl+"/abci_query?path=\"/account/ex/"+encodeParam(_address)+"\"","GET");
            if(!StringUtils.isEmpty(ret)){
                JSONObject obj = JSONObject.parseObject(ret);
                String code = obj.getJSONObject("result").getJSONObject("response").getString("code");
                // Only a response code of "200" is processed; any other code, or an empty reply,
                // returns a success response with an empty list.
                if(code.equals("200")){
                    String value = obj.getJSONObject("result").getJSONObject("response").getString("value");
                    if(StringUtils.isEmpty(value)){
                        // An empty value throws, and the outer catch logs it and rethrows it with
                        // the same message.
                        throw new Exception("该地址不存在代币");
                    }
                    // The value is Base64-decoded and parsed as a JSON array of path-like strings.
                    JSONArray retAry = JSONArray.parseArray(new String(decoder.decode(value)));
                    if(!ObjectUtils.isEmpty(retAry)){
                        for(int i = 0; i < retAry.size(); i++){
                            String exstr = retAry.get(i).toString();
                            // Only entries containing "token" count as token holdings; the
                            // contract address is the text after the last "/", e.g.
                            // ".../token/abc" gives "abc".
                            if(exstr.contains("token")){
                                try {
                                    HashMap<String,String> hashMap = new HashMap<>();
                                    String contract = exstr.substring(exstr.lastIndexOf("/") + 1, exstr.length());
                                    // The per-token query uses the address as passed, including
                                    // any "0x" prefix; the output of TransferUtil.resultString is
                                    // parsed as JSON, and its balance field goes through
                                    // TransferUtil.changeCongToBCB.
                                    String amount = TransferUtil.resultString(HttpClient.request(NodeService.baseUrl + "/abci_query?path=\"/account/ex/" + encodeParam(address) + "/token/" + encodeParam(contract) + "\"", "GET"));
                                    hashMap.put("addr", address);
                                    hashMap.put("balance", TransferUtil.changeCongToBCB(JSONObject.parseObject(amount).getString("balance")));
                                    hashMap.put("conAddr", contract);
                                    resultList.add(hashMap);
                                }catch (Exception e){
                                    log.error("余额查询失败", e);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            log.error("获取地址所有代币余额失败",e);
            throw new Exception(e.getMessage());
        }
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultList,ResponseStatus.API.getValue());
    }

    //获取创世区块的链ID
    public ApiResponse genesisChainId(){
        HashMap<String,String> resultMap = new HashMap<>();
        try {
            // Reads chain_id from result.genesis of the node's /genesis reply; an empty reply or a
            // parse failure gives the ERROR response.
            String ret = HttpClient.request(NodeService.baseUrl + "/genesis" , "GET");
            if(!StringUtils.isEmpty(ret)){
                JSONObject retObj = JSONObject.parseObject(ret);
                String chainId = retObj.getJSONObject("result").getJSONObject("genesis").getString("chain_id");
                resultMap.put("chain_id",chainId);
                return new ApiResponse(CodeEnum.SUCCESS.getCode(), resultMap, CodeEnum.SUCCESS.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse(CodeEnum.ERROR.getCode(), new JSONObject(), CodeEnum.ERROR.getMessage());
    }

    //获取地址签订过合约列表
    public ApiResponse addressContract(String address) throws Exception {
        List<HashMap<String,String>> resultList = new ArrayList<>();
        Base64.Decoder decoder = Base64.getDecoder();
        try {
            // Runs the same account query, "0x" handling and entry filtering as allBalance, but
            // each result carries only addr and conAddr.
            String _address = address.contains("0x")?address.substring(2,address.length()):address;
            String ret = HttpClient.request(NodeService.baseUrl+"/abci_query?path=\"/account/ex/"+encodeParam(_address)+"\"","GET");
            if(!StringUtils.isEmpty(ret)){
                JSONObject obj = JSONObject.parseObject(ret);
                String code = obj.getJSONObject("result").getJSONObject("response").getString("code");
                if(code.equals("200")){
                    String value = obj.getJSONObject("result").getJSONObject("response").getString("value");
                    if(StringUtils.isEmpty(value)){
                        throw new Exception("该地址不存在代币");
                    }
                    JSONArray retAry = JSONArray.parseArray(new String(decoder.decode(value)));
                    if(!ObjectUtils.isEmpty(retAry)){
                        for(int i = 0; i < retAry.size(); i++){
                            String exstr = retAry.get(i).toString();
                            if(exstr.contains("token")){
                                try {
                                    HashMap<String,String> hashMap = new HashMap<>();
                                    String contract = exstr.substring(exstr.lastIndexOf("/") + 1, exstr.length());
                                    // This query works as a check: if the request or
                                    // TransferUtil.resultString throws, the catch below skips this
                                    // contract, so only contracts whose token query succeeds are
                                    // listed.
                                    TransferUtil.resultString(HttpClient.request(NodeService.baseUrl + "/abci_query?path=\"/account/ex/" + encodeParam(address) + "/token/" + encodeParam(contract) + "\"", "GET"));
                                    hashMap.put("addr", address);
                                    hashMap.put("conAddr", contract);
                                    resultList.add(hashMap);
                                }catch (Exception e){
                                    log.error("余额查询失败", e);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            log.error("获取地址所有代币余额失败",e);
            throw new Exception(e.getMessage());
        }
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),resultList,ResponseStatus.API.getValue());
    }

    //单个代币余额查询
    public ApiResponse addressContractBalance(String address,String contract) throws Exception {
        HashMap<String,String> hashMap = new HashMap<>();
        try {
            // Queries the node directly for one token, with no "0x" stripping and no repository
            // lookup; the result map holds only addr and balance.
            String amount = TransferUtil.resultString(HttpClient.request(NodeService.baseUrl + "/abci_query?path=\"/account/ex/" + encodeParam(address) + "/token/" + encodeParam(contract) + "\"", "GET"));
            hashMap.put("addr", address);
            hashMap.put("balance", TransferUtil.changeCongToBCB(JSONObject.parseObject(amount).getString("balance")));
        }catch (Exception e){
            // Any failure is logged and rethrown carrying only the original message.
            log.error("获取地址所有代币余额失败",e);
            throw new Exception(e.getMessage());
        }
        return new ApiResponse(Integer.parseInt(ResponseStatus.API.getKey()),hashMap,ResponseStatus.API.getValue());
    }

    /**
     * Form-encodes the value in UTF-8 for the quoted query parameters, e.g. "a b/c" becomes
     * "a+b%2Fc" and a double quote becomes %22.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
