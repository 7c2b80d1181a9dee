/*
 * One holder list row, like the export row but with an id; amount and share are text.
 */
package io.valrirex.scan.domain.dto.token;

import lombok.Data;

/**
 * 持有人列表行
 */
@Data
public class HoldersDto {
    private String id;
    private String address;
    private String amount;
    /**
     * 持有百分比
     */
    private String holders;
}
