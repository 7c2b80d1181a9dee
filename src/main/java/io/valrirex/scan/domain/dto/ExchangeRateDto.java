/*
 * Holds three rates as strings, each "0.0" until set.
 */
package io.valrirex.scan.domain.dto;

import lombok.Data;

@Data
public class ExchangeRateDto {
    private String bcb_usdx = "0.0";
    private String bcb_btc = "0.0";
    private String rate = "0.0";
}
