/*
 * Holds the data for one block's detail view; Lombok's @Data generates accessors, equals, hashCode
 * and toString.
 */
package io.valrirex.scan.domain.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class BlockDetailDto {

    private Long blockHeight;
    private String blockHash;
    /**
     * Counters and gas amounts start at zero, so an unset value reads as zero rather than null.
     */
    private Integer domainTxCount = 0;
    private Integer tokenTxCount = 0;
    private String parentHash;
    private BigDecimal gasLimit = BigDecimal.ZERO;
    private String blockTime;
    private String timestamp;
    private String timeDesc;
    private BigDecimal gasUsed = BigDecimal.ZERO;
    private String proposerAddress;
    private String blockSize;
    private Integer intval;  /** 이전 블록과의 시간 **/
    private String reward;
    private BigDecimal lastMining = BigDecimal.ZERO;
    private String coinCode;

}
