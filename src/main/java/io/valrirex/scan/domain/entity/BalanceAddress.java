/*
 * Maps one document in the balance_address collection, holding a Double balance for an address and
 * token address together with a status and creation time.
 */
package io.valrirex.scan.domain.entity;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

@Document(collection = "balance_address")
@CompoundIndexes({@CompoundIndex(name = "indexBalance", def = "{'balanace':-1}"),
                  @CompoundIndex(name = "indexAddress", def = "{'address':-1}"),
                  @CompoundIndex(name = "indexToken", def = "{'tokenAddress':-1}")
})

@Data
public class BalanceAddress {

    @Id
    private ObjectId id;
    private String address;
    private String tokenAddress;
    private Double balanace;
    private Integer temStatus;
    private Date recordCreateTime;
    
}
