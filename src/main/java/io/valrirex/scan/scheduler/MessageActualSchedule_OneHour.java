/*
 * Hourly, after the previous run ends, this job computes transaction statistics with
 * ValriRexService.txCal and stores the resulting map through RedisService.txCalMessageSave.
 */
package io.valrirex.scan.scheduler;

import io.valrirex.scan.service.ValriRexService;
import io.valrirex.scan.service.RedisService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class MessageActualSchedule_OneHour {

    private static final Logger log = LoggerFactory.getLogger(MessageActualSchedule_OneHour.class);

    @Autowired
    RedisService redisService;
    @Autowired
    ValriRexService valriRexService;


    @Scheduled(fixedDelay = 60 * 60 * 1000)
    public void messageActual_OneHour() {
        try {
            txCalMessage();
        } catch (Exception e) {
            // Only a fixed message is logged and the exception itself is dropped; Redis is not
            // written for that run.
            log.error("同步失败");
        }

    }

    public void txCalMessage() throws Exception {
        Map<String, List<String>> txCalMap = valriRexService.txCal();
        redisService.txCalMessageSave(txCalMap);
    }


}
