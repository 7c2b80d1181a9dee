/*
 * Carries a block height, total transaction count, contract address and coin code, with no
 * defaults.
 */
package io.valrirex.scan.domain.dto;

import lombok.Data;

@Data
public class MainData {
    private Long blockHeight;
    private Long txTotalCount;
    private String bcbContractAddr;
    private String coinCode;
}
