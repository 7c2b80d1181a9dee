/*
 * One token balance of an address: token address, name, symbol and the amount as text.
 */
package io.valrirex.scan.domain.dto;

import lombok.Data;

/**
 * 地址持有的单个代币余额
 */
@Data
public class ContractBalanceDataDto {
    private String contractAddr;
    private String name;
    private String symbol;
    private String amount;
}
