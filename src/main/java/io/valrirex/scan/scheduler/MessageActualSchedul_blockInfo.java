/*
 * Every 5 seconds, measured from each start, this job reads the 21 highest blocks from
 * BlockInfoRepository and hands the page to RedisService.blockInfoSave, logging how long the run
 * took. Failures are caught in messageActualOf6x and logged, so a bad run does not stop the
 * schedule.
 */
package io.valrirex.scan.scheduler;

import io.valrirex.scan.domain.entity.BlockInfo;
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
public class MessageActualSchedul_blockInfo {


    private static final Logger log = LoggerFactory.getLogger(MessageActualSchedul_blockInfo.class);


    @Autowired
    RedisService redisService;

    @Autowired
    BlockInfoRepository blockInfoRepository;
    @Autowired
    TransactionInfoRepository transactionInfoRepository;


    @Scheduled(fixedRate = 5000)
    public void messageActualOf6x() {

        try {

            Long beginTime = System.currentTimeMillis();
            blockInfo();
            Long endTime = System.currentTimeMillis();
            log.info("获取区块实时数据耗时" + (endTime - beginTime) + "耗时");


        } catch (Exception e) {
            log.error("获取区块实时数据异常", e);
        }
    }




    public void blockInfo() throws Exception {
        // Page 0 sorted by height descending holds the newest 21 blocks.
        Page<BlockInfo> blockInfoPage = blockInfoRepository.findAll(PageRequest.of(0, 21, new Sort(Sort.Direction.DESC, "height")));
        // An empty page is not written, so Redis is left untouched for that run.
        if(!CollectionUtils.isEmpty(blockInfoPage.getContent())) {
            redisService.blockInfoSave(blockInfoPage);
        }
    }
}
