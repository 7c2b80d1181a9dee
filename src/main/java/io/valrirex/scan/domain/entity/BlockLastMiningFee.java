/*
 * Holds per-month totals in block_lastMining_fee: sums of lastMining and fee kept as strings, plus
 * block-height and transaction-hash counts, created through Lombok's builder.
 */
package io.valrirex.scan.domain.entity;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "block_lastMining_fee")
@CompoundIndexes({@CompoundIndex(name = "month", def = "{'month':-1}", unique = true)})
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class BlockLastMiningFee {
    @Id
    private ObjectId id;
    private int month;
    private String totalLastMining;
    private String totalFee;
    private long totalBlockHeight;
    private long totalTxhash;
}
