/*
 * Spring Data MongoDB repository for RewardAddress documents, keyed by ObjectId.
 */
package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.RewardAddress;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface RewardAddressRepository extends MongoRepository<RewardAddress, ObjectId> {
    /**
     * Derived equality query on the reward field; null when nothing matches.
     */
    RewardAddress findByReward(String reward);
}
