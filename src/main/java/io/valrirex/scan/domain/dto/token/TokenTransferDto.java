/*
 * One token transfer list row, with the block height as a Long and the amount and time description
 * as text.
 */
package io.valrirex.scan.domain.dto.token;

import lombok.Data;

/**
 * 代币交易列表行
 */
@Data
public class TokenTransferDto {
    private String txid;
    private Long blockHeight;
    private String fromAddr;
    private String toAddr;
    private String amount;
    private String timeDesc;
}
