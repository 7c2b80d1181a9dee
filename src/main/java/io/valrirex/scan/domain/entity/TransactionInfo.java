/*
 * Holds one blockchain transaction as a MongoDB document in the transaction_info collection, with
 * its block position, parties, amounts, gas figures, status and token-creation details. Field
 * names become document keys, and a unique compound index guards against storing the same record
 * twice.
 */
package io.valrirex.scan.domain.entity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so two
 * instances are equal only when all fields match, id included.
 */
@Data
@Document(collection = "transaction_info")
@CompoundIndexes({
        // Because the index is unique, inserting a second document with the same key values fails
        // with a duplicate-key error once the index exists.
        @CompoundIndex(name = "txBlock", def = "{'txId':-1,'blockHeight':-1,'number':-1}", unique = true)
})
public class TransactionInfo<T> {
    // Maps to MongoDB's _id; when left null, an ObjectId is assigned on insert.
    @Id
    private ObjectId id;
    /**
     * 区块高度
     */
    private Long blockHeight;
    /**
     * 交易Id
     */
    private String txId;
    /**
     * 交易的TxIndex
     */
    private Integer txIndex;
    /**
     * 交易的From
     */
    private String from;
    /**
     * 交易的To
     */
    private String to;
    /**
     * 交易的ToContractAddr
     */
    private String toContractAddr;
    /**
     * 交易的Amount
     */
    private BigDecimal amount;
    /**
     * coin_code
     */
    private String coinCode;
    /**
     * 交易的Fee
     */
    private BigDecimal fee;
    /**
     * GasPrice
     */
    private BigDecimal gasPrice;
    /**
     * GasLimit
     */
    private BigDecimal gasLimit;
    /**
     * GasUsed
     */
    private BigDecimal gasUsed;
    /**
     * 交易的Status
     */
    private Integer status;
    /**
     * 交易的Nonce
     */
    private Integer nonce;
    /**
     * 交易附加信息
     */
    private String note;
    /**
     * 是否创建Token
     */
    private Boolean isCreateToken;
    /**
     * 新Token的合约地址
     */
    private String newTokenContractAddr;

    /***
     * Token合约拥有者
     */
    private String newOwnerAddr;
    /**
     * 是否是域账号
     */
    private Integer isDomain;

    // Stored as a String, unlike recordCreateTime, so no date conversion happens on mapping.
    private String txTime;
    private String methodId;
    private String inputData;
    private String outerData;
    private Integer feeType;
    /**
     * 交易费用
     */
    private BigDecimal transactionFee;
    /**
     * 记录创建时间
     */
    private Date recordCreateTime;
    private Integer repairStatus;
    private String type;

}
