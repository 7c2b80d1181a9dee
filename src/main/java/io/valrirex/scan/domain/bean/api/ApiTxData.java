/*
 * One transaction as the public API returns it, alone or inside ApiBlockData.records; amount, gas
 * values, fee, nonce, status and time are all kept as text.
 */
package io.valrirex.scan.domain.bean.api;

import lombok.Data;

/**
 * 对外api交易数据
 */
@Data
public class ApiTxData {
    private String txid;
    private Long blockNumber;
    private String blockHash;
    private String _from;
    private String _to;
    private String contractAddr;
    private String contractName;
    private String amount;
    private String gasLimit;
    private String gasPrice;
    private String fee;
    private String nonce;
    private String methodId;
    private String status;
    private String txTime;
}
