/*
 * Maps a wallet_snapshot document that records an amount for a token address or coin code at a
 * creation time. Lombok generates only getters and setters here, so equality falls back to object
 * identity.
 */
package io.valrirex.scan.domain.entity;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Document(collection = "wallet_snapshot")
@CompoundIndexes({@CompoundIndex(name = "recordCreateTime", def = "{'recordCreateTime':-1}"),
        @CompoundIndex(name = "tokenAddress", def = "{'tokenAddress':-1}"),
        @CompoundIndex(name = "coinCode", def = "{'coinCode':-1}"),
        @CompoundIndex(name = "recordCreateTime", def = "{'recordCreateTime':-1}")})
public class TokenHolder {
    @Id
    private ObjectId id;
    private Date recordCreateTime;
    private String tokenAddress;
    private String coinCode;
    // amount and createTime are strings, unlike recordCreateTime, so they are stored as given with
    // no numeric or date conversion.
    private String amount;
    private String createTime;
}
