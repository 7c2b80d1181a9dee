/*
 * Provides two services backed by the transaction and balance repositories. txCal counts
 * transactions for each of the last 14 days. gainAddressBalance reads an address's token holdings
 * from the node through ChainURLMessageService and writes one BalanceAddress row per address and
 * token, but only for contracts known to Redis. It then ensures that a row for the "token-basic"
 * contract exists.
 */
package io.valrirex.scan.service;

import io.valrirex.scan.domain.entity.BalanceAddress;
import io.valrirex.scan.domain.repository.BalanceAddressRepository;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.utils.RelativeDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * @Description: 交易统计与地址余额的处理服务
 */
@Service
public class ValriRexService {
    private final static Logger log = LoggerFactory.getLogger(ValriRexService.class);

    @Autowired
    TransactionInfoRepository transactionInfoRepository;
    @Autowired
    RedisService redisService;
    @Autowired
    ChainURLMessageService chainURLMessageService;
    @Autowired
    BalanceAddressRepository balanceAddressRepository;



   /**
   *@Description: 查询交易统计，按照日期
   */
    public Map<String,List<String>> txCal() throws Exception{
        try {
            Map<String,List<String>> map = new HashMap<>();
            // The loop below reads indexes 0 to 13, so it expects at least 14 date strings here.
            List<String> dates = RelativeDateFormat.date_before(14);
            map.put("dates",dates);
            List<String> countsList = new ArrayList<>();
            for (int i=0;i<14;i++){
                // Each day's window runs from date+"T00:00:00.000000000Z" to
                // date+"T23:59:59.999999999Z"; counts are added in the same order as dates, so the
                // two lists line up by index.
                Long count = transactionInfoRepository.countByTxTimeBetween(dates.get(i)+"T00:00:00.000000000Z",dates.get(i)+"T23:59:59.999999999Z");

                // A null count is stored as "0", so every one of the 14 slots has a value.
                if (!ObjectUtils.isEmpty(count)){
                    countsList.add(count.toString());
                }else{
                    countsList.add("0");
                }
            }
            map.put("counts",countsList);
            return map;
        }catch (Exception e){
            // The cause is logged at info level, and the caller receives only a generic message.
            log.info("请求失败:",e);
            throw new Exception("获取14天交易数据失败");
        }
    }

   /**
    * @Description: 获取地址上的余额信息
    */
    public void gainAddressBalance(String address) throws Exception{
        try {
            List<String> tokenContractList = chainURLMessageService.gainTokenContractForAddressMessage(address);

            // A null or empty list ends the method early, so the token-basic step below is skipped
            // as well.
            if (CollectionUtils.isEmpty(tokenContractList)){
                return;
            }
            /*获取地址上所有合约代币信息*/
            for(String contractAddress:tokenContractList){
                //只处理redis中存在的合约
                if(!ObjectUtils.isEmpty(redisService.contractFindByAddressOrName(contractAddress))){
                    String balance = chainURLMessageService.gainTokenBalance(address,contractAddress);
                    // An empty node reply gives null: that contract keeps its stored row, and the
                    // remaining contracts and the token-basic step still run.
                    if (balance == null) {
                        continue;
                    }
                    // An existing row for this address and token is reused, so saving updates it
                    // in place instead of adding a duplicate.
                    BalanceAddress balanceAddress = balanceAddressRepository.findByAddressAndTokenAddress(address,contractAddress);
                    if (ObjectUtils.isEmpty(balanceAddress)){
                        balanceAddress = new BalanceAddress();
                    }
                    balanceAddress.setAddress(address);
                    // The converted balance string is parsed as a double; "0" from the node
                    // becomes 0.0.
                    balanceAddress.setBalanace(Double.parseDouble(balance));
                    balanceAddress.setRecordCreateTime(new Date());
                    balanceAddress.setTokenAddress(contractAddress);
                    balanceAddress.setTemStatus(1);

                    balanceAddressRepository.save(balanceAddress);
                }
            }
            /*最后处理bcb的信息*/
           BalanceAddress balanceAddressBasic = balanceAddressRepository.findByAddressAndTokenAddress(address,redisService.contractFindByAddressOrName("token-basic").getAddress());
            // The row is created only when it is missing and starts at balance 0; an existing row
            // is never changed by this step.
            if (ObjectUtils.isEmpty(balanceAddressBasic)){
                BalanceAddress balanceAddress = new BalanceAddress();
                balanceAddress.setTokenAddress(redisService.contractFindByAddressOrName("token-basic").getAddress());
                balanceAddress.setRecordCreateTime(new Date());
                balanceAddress.setBalanace(0d);
                balanceAddress.setAddress(address);
                balanceAddress.setTemStatus(1);
                balanceAddressRepository.save(balanceAddress);
            }
        }catch (Exception e){
            // Every failure is only logged, so callers never see an exception despite the throws
            // clause.
            log.error("获取余额信息失败"+address,e);
        }
    }
}
