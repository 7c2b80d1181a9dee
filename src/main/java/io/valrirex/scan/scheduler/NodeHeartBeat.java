/*
 * Every 2 seconds this job calls NodeService.getUrl and logs an error when the call throws; the
 * returned URL is not used here.
 */
package io.valrirex.scan.scheduler;

import io.valrirex.scan.service.NodeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class NodeHeartBeat {

    private static final Logger log = LoggerFactory.getLogger(NodeHeartBeat.class);

    @Autowired
    private NodeService nodeService;




    /**
     * 节点心跳  每2秒检测轮询；
     */
    @Scheduled(fixedRate = 2 * 1000)
    public void heartbeat() throws Exception {
        String baseUrl="";
        try {
            baseUrl = nodeService.getUrl();

        } catch (Exception e) {

            // If getUrl throws, the assignment never happened, so baseUrl is still empty in this
            // message.
            log.error("节点" + baseUrl + "访问异常，切换到其他节点：", e);

        }

    }





}
