/*
 * One exported token transfer row; unlike the list row, the quantity is a BigDecimal and the block
 * is text.
 */
package io.valrirex.scan.domain.dto.token;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 代币交易导出行
 */
@Data
public class TokenTransfer {
    private String txId;
    private String block;
    private String fromAddr;
    private String toAddr;
    private BigDecimal quantity;
    private String coinCode;
    private String transferTime;
}
