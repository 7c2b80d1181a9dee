/*
 * Maps each document of the MongoDB reward_address collection to a Lombok data class with an
 * ObjectId key and one string field.
 */
package io.valrirex.scan.domain.entity;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

@Document(collection = "reward_address")
@Data
public class RewardAddress {
    /**
     * Spring Data stores this field as the document's _id.
     */
    @Id
    private ObjectId id;
    /**
     * 奖励地址
     */
    private String reward;
}
