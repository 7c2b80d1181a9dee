/*
 * MongoDB document in internal_transaction for one value movement inside a parent transaction,
 * with its sender, receiver, amount, coin code, type and time.
 */
package io.valrirex.scan.domain.entity;

import java.math.BigDecimal;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * fromAddress and toAddress each get their own descending, non-unique index, so a lookup by either
 * side of a movement can use an index.
 */
@Document(collection = "internal_transaction")
@CompoundIndexes({@CompoundIndex(name = "fromAddress", def = "{'fromAddress':-1}"),
        @CompoundIndex(name = "toAddress", def = "{'toAddress':-1}")})

@Data
public class InternalTransaction {
    @Id
    private ObjectId id;
    /**
     * 父交易hash
     */
    private String parentTxHash;
    /**
     * 区块高度
     */
    private Long block;
    private String fromAddress;
    private String toAddress;
    private BigDecimal value;
    private String coinCode;
    /**
     * 类型（fee为手续费）
     */
    private String type;
    /**
     * 交易时间，与交易的txTime同格式
     */
    private String age;
    // Display only, filled before the list is returned.
    @Transient
    private String stringValue;
    // @Transient keeps this field out of the stored document, as it does for stringValue.
    @Transient
    private String contractAddress;
}
