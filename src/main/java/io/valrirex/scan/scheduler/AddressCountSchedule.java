/*
 * Every minute after the previous run ends, this job takes a batch of addresses from the Redis set
 * COUNT_ADDRESS_SET. It recounts three totals for each address through ValriRexManager and writes
 * each one into Redis with addAddressCount. It then removes the batch from the set. Each of the
 * three counts runs in its own try block, so a failed count is logged and the other two are still
 * stored.
 */
package io.valrirex.scan.scheduler;

import io.valrirex.scan.manager.ValriRexManager;
import io.valrirex.scan.service.RedisService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class AddressCountSchedule {
    private static final Logger log = LoggerFactory.getLogger(AddressCountSchedule.class);

    @Autowired
    private RedisService redisService;

    @Autowired
    private ValriRexManager valriRexManager;


    @Scheduled(fixedDelay = 1 * 60 * 1000)
    public void countAddressSchedule() {


        // getRandomSet is asked for 100 members, which caps the work of one run; the remaining
        // addresses wait for later runs.
        Set<String> addressSet = redisService.getRandomSet(RedisService.COUNT_ADDRESS_SET, 100L);

        if (ObjectUtils.isEmpty(addressSet)) {
            return;
        }

        for (String address : addressSet) {
            try {
                long count = valriRexManager.countTransfer(address, 1);
                // The third argument picks the slot: 0 for the count logged as contract calls, 1
                // for internal transactions and 2 for token transfers.
                redisService.addAddressCount(address, count, 0);
            } catch (Exception e) {
                log.error("统计合约调用总条数失败{}", address);
            }

            try {
                long count = valriRexManager.countAddressInternal(address);
                redisService.addAddressCount(address, count, 1);
            } catch (Exception e) {
                log.error("统计内部交易总条数失败{}", address);
            }

            try {
                long count = valriRexManager.countTransfer(address, 0);
                redisService.addAddressCount(address, count, 2);
            } catch (Exception e) {
                log.error("统计地址代币交易总条数失败{}", address);
            }
        }

        String[] arr = addressSet.toArray(new String[addressSet.size()]);

        // Removal happens after the loop and covers every address in the batch, including those
        // whose counts failed, so a failed address is not retried unless it is added to the set
        // again.
        redisService.removeSetKey(RedisService.COUNT_ADDRESS_SET, arr);


    }


}
