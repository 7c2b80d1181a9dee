/*
 * Reads the holder list for the token symbol set in valrirex.bcbchain.symbol through TokenManager
 * and hands it to createTokenHolder to be stored. An empty symbol or an empty list writes nothing.
 */
package io.valrirex.scan.scheduler;

import io.valrirex.scan.domain.entity.TokenHolder;
import io.valrirex.scan.manager.TokenManager;
import io.valrirex.scan.utils.StringValueUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 拍摄持币地址快照(每天12:00)
 */
@Component
public class TokenHolderSnapshotSchedul {


    private static final Logger log = LoggerFactory.getLogger(TokenHolderSnapshotSchedul.class);

    @Autowired
    private TokenManager tokenManager;

    @Value("${valrirex.bcbchain.symbol}")
    private String symbol;


    /**
     * Spring cron fields are second, minute, hour, day, month and weekday; with no zone attribute,
     * the server's default time zone applies.
     */
    @Scheduled(cron = "0 0 12 * * ?")
    public void createTokenHolderSnapshot() {
        // An empty property value turns the job into a no-op without an error.
        if (StringValueUtil.isEmpty(symbol)) {
            return;
        }
        List<TokenHolder> tokenHolderList = tokenManager.getHolderList(symbol);
        if (!CollectionUtils.isEmpty(tokenHolderList)) {
            log.info("TokenHolderSnapshotSchedul size：{}",tokenHolderList.size());
            tokenManager.createTokenHolder(tokenHolderList);
        }
    }

}
