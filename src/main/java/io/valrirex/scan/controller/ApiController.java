/*
 * Exposes blockchain query and broadcast endpoints under /api; each one passes its path or request
 * parameters to the injected ApiManager and returns that manager's ApiResponse unchanged. The
 * controller builds no results itself. It only trims or checks some inputs and fills in paging
 * defaults. It also turns any Exception from the manager into an ApiResponse holding the
 * CODE_WRONG key parsed to an int, the exception message and the CODE_WRONG value, so callers get
 * an error body rather than an HTTP failure. Both proxy endpoints reach the same ApiManager.proxy
 * method: one with a raw parameter, one with a re-serialized JSON body.
 */
package io.valrirex.scan.controller;

import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.domain.bean.ResponseStatus;
import io.valrirex.scan.domain.bean.api.ApiResponse;
import io.valrirex.scan.domain.bean.api.RpcBean;
import io.valrirex.scan.manager.ApiManager;
import io.valrirex.scan.utils.RegularValidate;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "对外api接口")
@RestController
@RequestMapping("/api")
public class ApiController {
	/**
	 * Records failures before they are converted into responses; broadCastData and proxy convert
	 * without logging.
	 */
	private static final Logger log = LoggerFactory.getLogger(ApiController.class);
	/**
	 * Field-injected; every handler below calls exactly one method on it and adds nothing to a
	 * successful result.
	 */
	@Autowired
	private ApiManager apiManager;
	
	/**
	 * The Swagger annotations only feed generated documentation; flags such as required=true on
	 * the parameters below are not enforced at runtime.
	 */
	@ApiOperation(value = "3.1获取网络的当前最新区块高度")
	@RequestMapping(value = "/v1/blocks/lastblock", method = RequestMethod.GET)
	public ApiResponse lastBlock(){
		// Any Exception from the manager is caught and returned as a CODE_WRONG response; the same
		// pattern repeats in every handler.
		try {
			return apiManager.lastBlock();
		} catch (Exception e) {
			log.error("获取网络的当前最新区块高度失败", e);
			// getKey() must hold a numeric string, otherwise parseInt throws inside this catch
			// block and the exception escapes the handler.
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}

	@ApiOperation(value="3.2获取指定区块高度的区块Hash")
	@ApiImplicitParam(name="blockNo",value="区块高度",required=true,dataType="int",paramType="path")
	@RequestMapping(value = "/v1/blocks/blockhash/{blockNo}", method = RequestMethod.GET)
	public ApiResponse blockHash(@PathVariable Long blockNo) throws Exception {
		try {
			// The Long is turned back into text and passed to RegularValidate.isNumeric; the
			// manager is called only when that check passes.
			if(RegularValidate.isNumeric(blockNo.toString().trim())){
				return apiManager.blockHash(blockNo);
			}
			// A rejected height gets a fixed invalid-parameter message, and ApiManager is never
			// called.
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),"参数不合法",ResponseStatus.CODE_WRONG.getValue());
		} catch (Exception e) {
			log.error("获取指定区块高度的区块Hash失败", e);
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}
	
	@ApiOperation(value="3.3获取指定区块高度/区块Hash的区块数据")
	@ApiImplicitParam(name="blockNoOrHash",value="区块高度/区块hash",required=true,dataType="String",paramType="path")
	@RequestMapping(value = "/v1/blocks/blockdata/{blockNoOrHash}", method = RequestMethod.GET)
	public ApiResponse blockData(@PathVariable String blockNoOrHash) throws Exception {
		try {
			// Nothing here tells a height from a hash; the single trimmed string goes to the
			// manager as it is.
			return apiManager.blockData(blockNoOrHash.trim());
		} catch (Exception e) {
			log.error("获取指定区块高度/区块Hash的区块数据失败", e);
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}
	
	@ApiOperation(value = "3.4获取txHash的交易数据")
    @ApiImplicitParam(name = "txHash", value = "交易哈希", required = true, dataType = "String", paramType = "path")
    @RequestMapping(value = "/v1/txs/data/{txHash}", method = RequestMethod.GET)
    public ApiResponse txData(@PathVariable String txHash) {
        try {
            // Unlike blockData, the hash is forwarded without trimming.
            return apiManager.txData(txHash);
        } catch (Exception e) {
            log.error("获取txHash的交易数据失败", e);
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }
    
    @ApiOperation(value = "3.5获取txHash的交易状态")
    @ApiImplicitParam(name = "txHash", value = "交易哈希", required = true, dataType = "String", paramType = "path")
    @RequestMapping(value = "/v1/txs/status/{txHash}", method = RequestMethod.GET)
    public ApiResponse txStatus(@PathVariable String txHash) {
        try {
            return apiManager.txStatus(txHash);
        } catch (Exception e) {
            log.error("获取txHash的交易状态失败", e);
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }
    
    @ApiOperation(value = "3.6获取地址本币余额")
    @ApiImplicitParam(name="address",value="地址",required=true,dataType="String",paramType="path")
    @RequestMapping(value = "/v1/addrs/balance/{address}", method = RequestMethod.GET)
    public ApiResponse balanceAddr(@PathVariable String address) {
        try {
            return apiManager.balanceAddr(address);
        } catch (Exception e) {
            log.error("获取地址本币余额失败", e);
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }
    
    @ApiOperation(value = "3.7获取地址指定代币余额")
    @ApiImplicitParams({
    	@ApiImplicitParam(name="contractAddr",value="合约地址",required=true,dataType="String",paramType="path") ,
    	@ApiImplicitParam(name="address",value="地址",required=true,dataType="String",paramType="path")
    })
    @RequestMapping(value = "/v1/addrs/token_balance/single/{contractAddr}/{address}", method = RequestMethod.GET)
    public ApiResponse tokenBalance(@PathVariable String contractAddr,@PathVariable String address) {
        try {
            return apiManager.tokenBalance(contractAddr, address);
        } catch (Exception e) {
            log.error("获取地址指定代币余额失败", e);
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }
    
    /**
     * getParameter reads the value from either the query string or a form-encoded POST body.
     */
    @ApiOperation(value = "3.8发送交易数据")
    @ApiImplicitParam(name="rawTransData",value="交易数据",required=true,dataType="String",paramType="query")
    @RequestMapping(value = "/v1/txs/broadcast_raw_data", method = RequestMethod.POST)
    public ApiResponse broadCastData(HttpServletRequest request) {
        try {
            // A missing rawTransData parameter reaches the manager as null.
            String rawTransData = request.getParameter("rawTransData");
            return apiManager.broadCastData(rawTransData);
        } catch (Exception e) {
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }
    
	@ApiOperation(value="3.9区块RPC接口代理-Proxy")
	@ApiImplicitParam(name="jsonStr",value="json串",required=true,dataType="String",paramType="query")
	@RequestMapping(value = "/v1/proxy", method = RequestMethod.POST)
	public ApiResponse proxy(HttpServletRequest request) throws Throwable{
		try {
			// The JSON arrives as plain text in a parameter and is forwarded unparsed; if the
			// parameter is absent, null is passed.
			String jsonStr = request.getParameter("jsonStr");
			return apiManager.proxy(jsonStr);
		} catch (Exception e) {
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}
	
	@ApiOperation(value="3.10获取某地址nonce")
	@ApiImplicitParam(name="address",value="地址",required=true,dataType="String",paramType="path")
	@RequestMapping(value="/v1/addrs/nonce/{address}",method=RequestMethod.GET)
	public ApiResponse addressNonce(@PathVariable String address){
		try {
			return apiManager.addressNonce(address);
		} catch (Exception e) {
			log.error("获取某地址nonce失败", e);
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}
	
	@ApiOperation(value="3.11获取智能合约的详细信息")
	@ApiImplicitParam(name="contractAddress",value="合约地址",required=true,dataType="String",paramType="path")
	@RequestMapping(value="/v1/contract/{contractAddress}",method=RequestMethod.GET)
	public ApiResponse contractDetail(@PathVariable String contractAddress)throws Exception{
		try {
			return apiManager.contractDetail(contractAddress);
		} catch (Exception e) {
			log.error("获取智能合约的详细信息失败", e);
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}
	
	@ApiOperation(value = "3.12获取某地址的交易记录")
    @ApiImplicitParams({
        @ApiImplicitParam(name = "address", value = "地址", required = true, dataType = "String", paramType = "path"),
        @ApiImplicitParam(name = "conAddr", value = "合约地址", dataType = "String", paramType = "query"),
        @ApiImplicitParam(name = "page", value = "页码", dataType = "int", paramType = "query"),
        @ApiImplicitParam(name = "count", value = "数量", dataType = "int", paramType = "query")})
    @RequestMapping(value = "/v1/txs/{address}", method = RequestMethod.GET)
    public ApiResponse txs(@PathVariable String address,HttpServletRequest request) {
        try {
            // Optional contract filter, passed through unchecked and possibly null.
            String conAddr = request.getParameter("conAddr");
            String pageNo = request.getParameter("page");
            String pageSize = request.getParameter("count");
            // Defaults are page 1 with 10 entries; for example page=abc&count=20 gives no=1 and
            // size=20.
            Integer no = 1;
            Integer size = 10;
            // A value replaces its default only when it is non-empty and isNumeric accepts it. If
            // isNumeric accepts a string beyond int range, such as 99999999999, parseInt throws
            // NumberFormatException and the catch below answers.
            if(!StringUtils.isEmpty(pageNo)&&RegularValidate.isNumeric(pageNo)){
                no= Integer.parseInt(pageNo);
            }
            if(!StringUtils.isEmpty(pageSize)&&RegularValidate.isNumeric(pageSize)){
                size= Integer.parseInt(pageSize);
            }
            return apiManager.txs(address, conAddr, no, size);
        } catch (Exception e) {
            log.error("获取某地址的交易记录失败", e);
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }
	
	@ApiOperation(value = "3.13获取某地址所有代币余额")
    @ApiImplicitParam(name="address",value="地址",required=true,dataType="String",paramType="path")
    @RequestMapping(value = "/v1/address/allbalance/{address}", method = RequestMethod.GET)
    public ApiResponse allBalance(@PathVariable String address) {
        try {
            return apiManager.allBalance(address);
        } catch (Exception e) {
            log.error("获取某地址所有代币余额失败", e);
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()), e.getMessage(), ResponseStatus.CODE_WRONG.getValue());
        }
    }
	
	@ApiOperation(value="3.14区块RPC接口代理-Proxy-json直传")
	@RequestMapping(value = "/v1/proxy2", method = RequestMethod.POST)
	public ApiResponse proxy_2(@RequestBody RpcBean rpc) throws Throwable{
		try {
			return apiManager.proxy(JSONObject.toJSONString(rpc));
		} catch (Exception e) {
			log.error("区块RPC接口代理-Proxy-json直传失败", e);
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}


    @ApiOperation(value="3.15 获取创世chainid")
    @RequestMapping(value = "/v1/genesis/chainid", method = RequestMethod.POST)
    public ApiResponse genesisChainId() throws Throwable{
        try {
            return apiManager.genesisChainId();
        } catch (Exception e) {
            log.error("查询地址所有代币失败", e);
            return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
        }
    }

	@ApiOperation(value="3.16 查询地址所有代币")
    @ApiImplicitParam(name="address",value="地址",required=true,dataType="String",paramType="path")
    @RequestMapping(value = "/v1/address/contract/{address}", method = RequestMethod.GET)
	public ApiResponse addressContract(@PathVariable String address) throws Exception{
		try {
			return apiManager.addressContract(address);
		} catch (Exception e) {
			log.error("查询地址所有代币失败", e);
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}
	
	@ApiOperation(value="3.17 查询地址代币余额")
    @ApiImplicitParams({
		@ApiImplicitParam(name="address",value="地址",required=true,dataType="String",paramType="path"),
		@ApiImplicitParam(name="contract",value="合约地址",dataType="String",paramType="path") })
		@RequestMapping(value = "/v1/balance/{address}/{contract}", method = RequestMethod.GET)
	public ApiResponse addressContractBalance(@PathVariable String address,@PathVariable String contract) throws Exception{
		try {
			return apiManager.addressContractBalance(address,contract);
		} catch (Exception e) {
			log.error("查询地址代币余额失败", e);
			return new ApiResponse(Integer.parseInt(ResponseStatus.CODE_WRONG.getKey()),e.getMessage(),ResponseStatus.CODE_WRONG.getValue());
		}
	}
}
