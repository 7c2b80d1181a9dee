/*
 * Holds one block-list row; every field except lastMining is a String, with no defaults, so unset
 * fields stay null.
 */
package io.valrirex.scan.domain.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class BlockListDto {
    private String blockHeight;
    private String proposerAddress;
    private String reward;
    private String timeDesc;
    private String blockHash;
    private String txCount;
    private BigDecimal lastMining;
    private String coinCode;
}
