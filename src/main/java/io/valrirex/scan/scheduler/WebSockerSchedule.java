/*
 * Every second, counted from the end of the previous run, this builds the home-page figures and
 * writes them to Redis as one JSON string under RedisService.WEBSOCKER_MAIN_DATA. It starts from
 * the map returned by valriRexManager.klinedata(). It then adds the processed block height, the
 * total transaction count and the address of the "token-basic" contract.
 */
package io.valrirex.scan.scheduler;

import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.domain.entity.Contract;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.manager.ValriRexManager;
import io.valrirex.scan.service.RedisService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * @Description: 首页数据推送到redis
 */
@Component
public class WebSockerSchedule {

    @Autowired
    private ValriRexManager valriRexManager;
    @Autowired
    private RedisService redisService;
    @Autowired
    private TransactionInfoRepository transactionInfoRepository;
    @Autowired
    MongoTemplate mongoTemplate;

    /**
    * @Description: 每隔一秒进行定时任务
    */
    @Scheduled(fixedDelay = 1000)
    public void saveMainData(){


        Map<String, Object> dataMap = new HashMap<>();
        try {
            // A failure here is only printed, so dataMap keeps the empty map from the line above
            // and the remaining figures are still written.
            dataMap = valriRexManager.klinedata();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This covers klinedata() returning null rather than throwing, so the put calls below
        // always have a map.
        if (null == dataMap)
        {
            dataMap = new HashMap<>();
        }

        //首页数据，当前区块高度
        Long blockHeight = redisService.blockHeightFindProcessed();
        // A height that Redis does not hold is written as 0 rather than left out.
        dataMap.put("blockHeight", null == blockHeight ? 0 : blockHeight.longValue());

        // 交易总数
        long txTotalCount = transactionInfoRepository.count();
            dataMap.put("txTotalCount", txTotalCount);


        //获取当前的bcb合约地址
        Contract contract = redisService.contractFindByAddressOrName("token-basic");
        if (null != contract)
        {
            // If Redis holds no "token-basic" contract, the key is simply absent from the JSON.
            dataMap.put("bcbContractAddr", contract.getAddress());
        }

        // 放入redis
        redisService.setValueByKey(RedisService.WEBSOCKER_MAIN_DATA, JSONObject.toJSONString(dataMap));
    }





}
