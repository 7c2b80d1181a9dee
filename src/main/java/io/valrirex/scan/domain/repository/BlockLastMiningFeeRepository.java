/*
 * Spring Data MongoDB repository for BlockLastMiningFee documents, with a lookup by month.
 */
package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.BlockLastMiningFee;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface BlockLastMiningFeeRepository extends MongoRepository<BlockLastMiningFee, ObjectId> {
    /**
     * The get...By prefix derives a query just as find...By does; null when nothing matches.
     */
    BlockLastMiningFee getBlockLastMiningFeeByMonth(int month);
}
