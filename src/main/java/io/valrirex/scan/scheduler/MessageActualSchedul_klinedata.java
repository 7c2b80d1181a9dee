/*
 * Once a minute, measured from each start, this job fetches market data through
 * TransferUtil.klinedata, copies three values into an ExchangeRateDto and stores it with
 * RedisService.exchangeRateSave. Any exception, including a failed fetch, is caught and logged by
 * messageActualOf6x, and nothing is saved for that run.
 */
package io.valrirex.scan.scheduler;

import io.valrirex.scan.domain.dto.ExchangeRateDto;
import io.valrirex.scan.domain.repository.BlockInfoRepository;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.TransferUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class MessageActualSchedul_klinedata {


    private static final Logger log = LoggerFactory.getLogger(MessageActualSchedul_klinedata.class);


    @Autowired
    RedisService redisService;

    @Autowired
    BlockInfoRepository blockInfoRepository;
    @Autowired
    TransactionInfoRepository transactionInfoRepository;


    @Scheduled(fixedRate = 60000)
    public void messageActualOf6x() {

        try {
            Long beginTime = System.currentTimeMillis();
            klinedata();
            Long endTime = System.currentTimeMillis();
            log.info("获取实时数据耗时" + (endTime - beginTime) + "耗时");


        } catch (Exception e) {
            log.error("实时汇率获取异常", e);
        }
    }


    public void klinedata() throws Exception {
        Map<String,Object> klineDataMap = TransferUtil.klinedata();
        ExchangeRateDto exchangeRateDto = new ExchangeRateDto();
        // The map keys price, money and rate feed bcb_usdx, bcb_btc and rate. A missing key yields
        // null and toString throws, so the DTO is saved only when all three values are present.
        exchangeRateDto.setBcb_usdx(klineDataMap.get("price").toString());
        exchangeRateDto.setBcb_btc(klineDataMap.get("money").toString());
        exchangeRateDto.setRate(klineDataMap.get("rate").toString());
        redisService.exchangeRateSave(exchangeRateDto);
    }
}
