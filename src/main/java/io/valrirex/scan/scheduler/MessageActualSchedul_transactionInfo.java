/*
 * Every second, measured from each start, this job reads the 20 transactions with the highest
 * blockHeight and passes the page to RedisService.transactionInfoSave, logging the elapsed time.
 * Exceptions are caught in messageActualOf6x, so the schedule keeps firing.
 */
package io.valrirex.scan.scheduler;

import io.valrirex.scan.domain.entity.TransactionInfo;
import io.valrirex.scan.domain.repository.BlockInfoRepository;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.service.RedisService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class MessageActualSchedul_transactionInfo {


    private static final Logger log = LoggerFactory.getLogger(MessageActualSchedul_transactionInfo.class);


    @Autowired
    RedisService redisService;

    @Autowired
    BlockInfoRepository blockInfoRepository;
    @Autowired
    TransactionInfoRepository transactionInfoRepository;


    @Scheduled(fixedRate = 1000)
    public void messageActualOf6x() {

        try {
            Long beginTime = System.currentTimeMillis();
            transactionInfo();
            Long endTime = System.currentTimeMillis();
            log.info("获取实时交易数据耗时" + (endTime - beginTime) + "耗时");


        } catch (Exception e) {
            log.error("获取交易实时数据异常", e);
        }
    }


    public void transactionInfo() throws Exception {
        // Sorting by blockHeight descending gives the newest 20 rows; the order among rows of the
        // same block is not set here.
        Page<TransactionInfo> transactionInfoPage = transactionInfoRepository.findAll(PageRequest.of(0, 20, new Sort(Sort.Direction.DESC, "blockHeight")));
        // An empty page is skipped, so Redis is left untouched instead of being overwritten with
        // nothing.
        if(!CollectionUtils.isEmpty(transactionInfoPage.getContent())) {
            redisService.transactionInfoSave(transactionInfoPage);
        }
    }
}
