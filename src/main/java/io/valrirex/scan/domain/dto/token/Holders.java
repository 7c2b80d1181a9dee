/*
 * One exported holder row, with the amount and the share kept as text.
 */
package io.valrirex.scan.domain.dto.token;

import lombok.Data;

/**
 * 持有人导出行
 */
@Data
public class Holders {
    private String address;
    private String amount;
    /**
     * 持有百分比
     */
    private String holders;
}
