/*
 * Unpersisted value holding a block count with fee and lastMining totals as BigDecimal, created
 * through Lombok's builder.
 */
package io.valrirex.scan.domain.entity;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FeeVo {
    private long totalBlock;
    private BigDecimal totalfee;
    private BigDecimal totalLastMining;
}
