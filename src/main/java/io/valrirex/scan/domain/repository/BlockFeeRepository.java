/*
 * Spring Data MongoDB repository for BlockFee documents, keyed by ObjectId.
 */
package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.BlockFee;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface BlockFeeRepository extends MongoRepository<BlockFee, ObjectId> {
    /**
     * Derived equality query on blockHeight; null when nothing matches.
     */
    BlockFee findByBlockHeight(long blockHeight);
}
