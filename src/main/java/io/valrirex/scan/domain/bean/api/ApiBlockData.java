/*
 * A block as the public API returns it, with size and time as text and the block's transactions in
 * records.
 */
package io.valrirex.scan.domain.bean.api;

import java.util.List;

import lombok.Data;

/**
 * 对外api区块数据
 */
@Data
public class ApiBlockData {
    private Long blockHeight;
    private String blockHash;
    private String blockSize;
    private String blockTime;
    private String chainId;
    private String consensusHash;
    private String validatorsHash;
    private String parentHash;
    private String proposerAddress;
    private List<ApiTxData> records;
}
