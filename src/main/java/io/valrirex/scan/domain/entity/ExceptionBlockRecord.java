/*
 * MongoDB document in exception_block_record that holds a processing status and the next time to
 * process it; no index is declared.
 */
package io.valrirex.scan.domain.entity;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

@Document(collection = "exception_block_record")
@Data
public class ExceptionBlockRecord {
    @Id
    private ObjectId id;
    /**
     * 处理状态
     */
    private Integer status;
    /**
     * 下次处理时间
     */
    private Date nextTime;
}
