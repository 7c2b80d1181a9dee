/*
 * MongoDB document for one block in block_info. It holds the header hashes, proposer and reward
 * addresses, size, transaction count, fees, mining reward, validator list and block time.
 */
package io.valrirex.scan.domain.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * The height index is unique, so the collection refuses a second document with a height already
 * stored; the hash index is not unique.
 */
@Document(collection = "block_info")
@CompoundIndexes({@CompoundIndex(name = "height", def = "{'height':-1}", unique = true),
        @CompoundIndex(name = "hash", def = "{'hash':-1}")})

@Data
public class BlockInfo {
    @Id
    private ObjectId id;
    /**
     * 区块高度
     */
    private Long height;
    /**
     * 区块哈希
     */
    private String hash;
    /**
     * 父区块哈希
     */
    private String parentHash;
    private String chainId;
    private String consensusHash;
    private String validatorsHash;
    /**
     * 出块节点地址
     */
    private String proposerAddr;
    /**
     * 出块奖励地址
     */
    private String rewardAddr;
    /**
     * 区块大小
     */
    private Long size;
    /**
     * 交易数
     */
    private Long txCount;
    /**
     * 区块手续费
     */
    private BigDecimal blockFee;
    /**
     * 挖矿奖励
     */
    private BigDecimal lastMining;
    // The validator addresses are stored as an array of strings inside the block document.
    private List<String> validators;
    /**
     * 出块时间
     */
    private Date createTime;
}
