/*
 * The last block height seen from one node URL and the millisecond time it was recorded.
 */
package io.valrirex.scan.domain.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 节点最近一次检测到的高度与时间
 */
@Data
@AllArgsConstructor
public class NodeInfoDto {
    private String url;
    private Long lastBlockHeight;
    private long lastTime;
}
