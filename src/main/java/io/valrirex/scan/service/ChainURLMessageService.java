/*
 * Issues HTTP GETs through RestTemplate to a chain node's REST endpoints and returns either the
 * raw response text or values decoded from it. Apart from chainStatus(String), every method builds
 * its URL from the static NodeService.baseUrl, so it targets whichever node NodeService last
 * selected; that field must be set before these calls. The abci_query methods read
 * result.response.value and pass it through TransferUtil.decodeString before parsing it. Failures
 * are logged and rethrown as a plain Exception.
 */
package io.valrirex.scan.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.utils.TransferUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/*
* 请求链上接口基础服务类
*
* */
@Service
public class ChainURLMessageService {
    private final static Logger log = LoggerFactory.getLogger(ChainURLMessageService.class);

    @Autowired
    RestTemplate restTemplate;
    /*
    * 查询节点状态，返回区块基本信息
    * */
    public String chainStatus(String url) throws Exception{
        try{
            // This overload takes the URL explicitly, which lets NodeService.checkUrl probe a
            // candidate before it becomes baseUrl.
            return restTemplate.getForObject(new StringBuffer(url).append("/status").toString(),String.class);
        }catch (Exception e){
            log.error("查询区块基本信息失败，节点不可用:",e);
            throw new Exception("查询区块基本信息失败，节点不可用:"+ e.getMessage());
        }
    }
    /*
    * 查询节点状态，返回区块基本信息
    * */
    public String chainStatus(Long timeStamp) throws Exception{
        try{
            // The timestamp is appended verbatim as the time query parameter, and the raw status
            // JSON is returned unparsed.
            return restTemplate.getForObject(new StringBuffer(NodeService.baseUrl).append("/status?time=").append(timeStamp).toString(),String.class);
        }catch (Exception e){
            log.error("查询区块基本信息失败，节点不可用:",e);
            throw new Exception("查询区块基本信息失败，节点不可用:"+ e.getMessage());
        }
    }

   /*获取创始区块信息*/
    public String chainGenesis() throws Exception{
        try{
            return restTemplate.getForObject(new StringBuffer(NodeService.baseUrl).append("/genesis").toString(),String.class);
        }catch (Exception e){
            log.error("获取创始区块信息失败:",e);
            throw new Exception("获取创始区块信息失败"+ e.getMessage());
        }
    }

    /*查询代币信息*/
    public String TokenMessage(String contractAddr) throws Exception{
        try {
            //查询代币信息
            String tokenMessage = restTemplate.getForObject(
                    new StringBuffer(NodeService.baseUrl).append("/abci_query").append("?path=\"/token/").append(contractAddr).append("\"").toString(), String.class);
            JSONObject obj = JSONObject.parseObject(tokenMessage);
            // A reply without result or response throws a NullPointerException here, which the
            // catch below wraps as an Exception.
            return TransferUtil.decodeString(obj.getJSONObject("result").getJSONObject("response").getString("value"));
        }catch (Exception e){
            log.error("查询代币信息失败:",e);
            throw new Exception("查询代币信息失败:"+e.getMessage());
        }
    }

    /*查询区块内交易信息*/
    public String BlockTransactionInto(BigInteger blockHeight) throws Exception{
        try {
            //查询区块信息
            return restTemplate.getForObject(
                    new StringBuffer(NodeService.baseUrl).append("/block").append("?height=").append(blockHeight.toString()).toString(), String.class);
        }catch (Exception e){
            log.error("查询区块信息失败:",e);
            throw new Exception("查询区块信息失败:"+e.getMessage());
        }
    }

   /*查询区块交易收据信息*/
    public String BlockTransactionOuterData(BigInteger blockHeight) throws Exception{
        try {
            //查询区块交易收据
            return restTemplate.getForObject(
                    new StringBuffer(NodeService.baseUrl).append("/block_results?height=").append(blockHeight.toString()).toString(), String.class);
        }catch (Exception e){
            log.error("查询区块交易收据信息失败:",e);
            throw new Exception("查询区块交易收据信息失败:"+e.getMessage());
        }
    }
    /*
* 校验合约是否为联合钱包地址或者为联合钱包合约但未设置代币手续费
* */
    public Boolean checkJointPurse(String contractAddr) throws  Exception{
        try{
            String ret = restTemplate.getForObject(
                    new StringBuffer(NodeService.baseUrl).append("/abci_query?path=").append("\"/unitedtoken/"+contractAddr+"/fee\"").toString(), String.class);
            // An empty reply is reported as false rather than thrown.
            if (StringUtils.isEmpty(ret)) {
                log.error("节点不可用！");
                return false;
            }
            JSONObject obj = JSONObject.parseObject(ret);
            // An empty value means no fee is set and gives true; a non-empty value falls through
            // to the false at the end.
            if (StringUtils.isEmpty(obj.getJSONObject("result").getJSONObject("response").getString("value"))){
                return true;
            }
        }catch(Exception e){
            log.error("校验该合约是否为联合钱包地址或为联合钱包合约但未设置代币手续费失败:",e);
            throw new Exception("校验该合约是否为联合钱包地址或为联合钱包合约但未设置代币手续费失败:"+e.getMessage());

        }
        return false;
    }

    /*
    * 获取该地址上的代币信息
    * */
    public List<String> gainTokenContractForAddressMessage(String address) throws Exception{
        try{
            String ret = restTemplate.getForObject(
                    new StringBuffer(NodeService.baseUrl).append("/abci_query?path=\"/account/ex/").append(address).append("\"").toString(), String.class);
            // The method returns null in three cases: an empty reply, an empty value (falling
            // through to the final return) and an empty decoded array.
            if (StringUtils.isEmpty(ret)) {
                return null;
            }
            String contractMessage = JSONObject.parseObject(ret).getJSONObject("result").getJSONObject("response").getString("value");
            if (!StringUtils.isEmpty(contractMessage)){
                // The decoded value is parsed as a JSON array with one entry per item held by the
                // account.
                JSONArray tokenContractJSONArray = JSONArray.parseArray(TransferUtil.decodeString(contractMessage));
                List<String> resultList = new ArrayList<>();
                if (ObjectUtils.isEmpty(tokenContractJSONArray)){
                    return null;
                }
                /*解析存储合约地址*/
                for (int i=0;i<tokenContractJSONArray.size();i++){
                    String exstr = tokenContractJSONArray.get(i).toString();
                    // Only entries containing "token" are kept, cut after the last '/'; for
                    // example, "x/token/abc" yields "abc".
                    if (exstr.contains("token")){
                        resultList.add(exstr.substring(exstr.lastIndexOf("/")+1,exstr.length()));
                    }
                }
                return resultList;
            }
        }catch(Exception e){
            log.error("获取地址"+address+"代币信息异常",e);
            // Unlike the other methods, the rethrown message leaves out the cause's message; the
            // cause itself is only logged.
            throw new Exception("获取地址"+address+"代币信息异常");
        }
        return null;
    }

   /*获取代币地址上的余额信息*/
    public String gainTokenBalance(String address,String contract) throws Exception{
        try{
            String ret = restTemplate.getForObject(
                    new StringBuilder(NodeService.baseUrl).append("/abci_query?path=\"/account/ex/").append(address).append("/token/").append(contract).append("\"").toString(), String.class);
            if (StringUtils.isEmpty(ret)) {

                return null;
            }
            String balanceMessage = JSONObject.parseObject(ret).getJSONObject("result").getJSONObject("response").getString("value");
            if (!StringUtils.isEmpty(balanceMessage)){
                // The decoded value is parsed as a JSON object, and its "balance" field is
                // converted by TransferUtil.changeCongToBCB.
                String balance = JSONObject.parseObject(TransferUtil.decodeString(balanceMessage)).getString("balance");
              return TransferUtil.changeCongToBCB(balance);//单位转换
            }else{
                // A missing value gives "0", which differs from the null returned for an empty
                // reply; ValriRexService skips null but stores "0".
                return "0";//没有该代币的余额信息
            }
        }catch(Exception e){
            log.error("获取"+ address+ "在合约"+contract+"余额异常",e);
            throw new Exception("获取"+ address+ "在合约"+contract+"余额异常");
        }

    }

}
