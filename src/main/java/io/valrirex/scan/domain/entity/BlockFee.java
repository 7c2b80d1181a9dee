/*
 * Stores one per-block record in block_fee with the height, the fee and lastMining as strings, a
 * transaction-hash count and a date. The constructors are package or private, so code outside the
 * package builds instances through Lombok's builder.
 */
package io.valrirex.scan.domain.entity;

import java.util.Date;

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

@Document(collection = "block_fee")
@CompoundIndexes({@CompoundIndex(name = "age", def = "{'age':-1}"),
        @CompoundIndex(name = "blockHeight", def = "{'blockHeight':-1}", unique = true)})

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class BlockFee {
    @Id
    private ObjectId id;

    private Long blockHeight;

    private String fee;

    private String lastMining;

    private Long totalTxHash;

    private Date age;

}
