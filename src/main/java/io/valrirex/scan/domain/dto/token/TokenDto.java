/*
 * Token details for display, with supply and balance as text, the transfer count as an Integer and
 * the market value as a BigDecimal.
 */
package io.valrirex.scan.domain.dto.token;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 代币信息
 */
@Data
public class TokenDto {
    private String tokenAddress;
    private String name;
    private String symbol;
    private String totalSupply;
    private String balance;
    /**
     * 查询类型：contract、address、tx，未指定时为contract
     */
    private String flag = "contract";
    private String holders;
    private Integer transfers;
    private BigDecimal marketValue;
}
