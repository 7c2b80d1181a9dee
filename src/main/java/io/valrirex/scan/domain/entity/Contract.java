/*
 * MongoDB document in the contract collection for one token contract: its address, name, symbol
 * and initial supply in the smallest unit.
 */
package io.valrirex.scan.domain.entity;

import java.math.BigInteger;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * Neither index is unique, so the collection itself accepts more than one document with the same
 * address or name.
 */
@Document(collection = "contract")
@CompoundIndexes({@CompoundIndex(name = "address", def = "{'address':-1}"),
        @CompoundIndex(name = "name", def = "{'name':-1}")})

@Data
public class Contract {
    @Id
    private ObjectId id;
    /**
     * 合约地址
     */
    private String address;
    /**
     * 合约名称
     */
    private String name;
    /**
     * 资产符号
     */
    private String symbol;
    /**
     * 发行量（最小单位）
     */
    private BigInteger initSupply;
}
