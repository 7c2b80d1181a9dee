/*
 * Chooses a working chain node from the comma-separated valrirex.bcbchain.urls setting and
 * publishes it in the static baseUrl, which ChainURLMessageService reads. getUrl calls changeUrl,
 * which draws random indexes from 0 to 9 and probes each pick with checkUrl until one passes or
 * every candidate has failed. checkUrl remembers each URL's latest height and the time of its last
 * height increase in nodes, and rejects a node whose height has not risen within TIMEOUT.
 */
package io.valrirex.scan.service;

import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.domain.dto.NodeInfoDto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * @Description: 节点选择服务类
 */
@Service
public class NodeService {
    private final static Logger log = LoggerFactory.getLogger(NodeService.class);

    @Value("${valrirex.bcbchain.urls}")
    private String bcbChainUrls;
    @Autowired
    private ChainURLMessageService chainURLMessageService;
    /**
     * This map is kept across calls, so a node's staleness is measured across successive
     * selections and not only within one.
     */
    private Map<String, NodeInfoDto> nodes = new HashMap<>();
    @Autowired
    private RestTemplate restTemplate;
    /**
     * 120,000 ms, meaning two minutes.
     */
    private static Integer TIMEOUT = 120 * 1000;//2分钟

    public static String baseUrl;
    public static String chainId;


    public String getUrl() {
        baseUrl = changeUrl();
        return baseUrl;
    }

    public String changeUrl() {
        String[] urls = bcbChainUrls.split(",");
        int random;
        // Only the first ten entries are candidates, matching the 0–9 random range; with three
        // URLs, any draw from 3 to 9 fails the range check and is drawn again.
        Set<String> candidates = new HashSet<>(Arrays.asList(urls).subList(0, Math.min(urls.length, 10)));
        // An empty entry can never enter failedUrls, so leaving it in candidates would stop
        // containsAll from ever becoming true and the loop would not end.
        candidates.remove("");
        Set<String> failedUrls = new HashSet<>();
        // 随机挑选，直到选中一个可用节点
        do {
            // Once every candidate (the non-empty URLs among the first ten) has failed checkUrl,
            // the choice is given up; the heartbeat logs it and tries again on its next run.
            if (failedUrls.containsAll(candidates)) {
                throw new IllegalStateException("没有可用的节点：" + bcbChainUrls);
            }
            random = (int) (Math.random() * 10);
        } while (!(random >= 0 && random < urls.length && !StringUtils.isEmpty(urls[random]) && checkUrl(urls[random], failedUrls)));
        return urls[random];
    }


    /*检验节点是否正常*/
    private Boolean checkUrl(String url, Set<String> failedUrls) {
        try {
            String ret = chainURLMessageService.chainStatus(url);

            JSONObject obj = JSONObject.parseObject(ret);
            // A missing field or a failed request throws and is handled as a failure below.
            Long num = obj.getJSONObject("result").getJSONObject("sync_info").getLong("latest_block_height");

            if (!nodes.containsKey(url)) {
                // The first time a URL is seen, it is accepted and its height and time are
                // recorded.
                nodes.put(url, new NodeInfoDto(url, num, System.currentTimeMillis()));
                return true;
            }
            NodeInfoDto nodeInfoDto = nodes.get(url);
            // A higher height is progress, so the time is reset as well as the height.
            if (num.compareTo(nodeInfoDto.getLastBlockHeight()) > 0) {
                nodeInfoDto.setLastTime(System.currentTimeMillis());
                nodeInfoDto.setLastBlockHeight(num);
                nodes.put(url, nodeInfoDto);
                return true;
            }
            long last = nodeInfoDto.getLastTime();
            long now = System.currentTimeMillis();
            // Without a new block, the node is still accepted while less than TIMEOUT has passed
            // since lastTime, the time of its last new block.
            if (now - last < TIMEOUT) {
                nodeInfoDto.setLastBlockHeight(num);
                nodes.put(url, nodeInfoDto);
                return true;
            }
            log.info("节点：" + url + " 超过两分钟未产生新块，切换新节点");

        } catch (Exception e) {
            log.error("访问节点状态失败：" + url, e);
        }
        // Both an exception and a stale node end here, marking the URL as failed for this
        // selection.
        failedUrls.add(url);
        return false;
    }


}
