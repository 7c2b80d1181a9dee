package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.ExceptionBlockRecord;

import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * GreaterThanEqual is inclusive, so a record whose nextTime equals the given time is returned.
 */
public interface ExceptionBlockRecordRepository extends MongoRepository<ExceptionBlockRecord, ObjectId> {
    /**
     * 筛选下次处理时间大于等于指定时间且为指定状态的异常处理列表
     *
     * @param status   状态
     * @param nextTime 时间
     * @return 异常处理列表
     */
    List<ExceptionBlockRecord> findAllByStatusAndNextTimeGreaterThanEqual(Integer status, Date nextTime);

    /**
     * 取出指定状态的异常处理列表
     * @param status 状态
     * @return 列表
     */
    List<ExceptionBlockRecord> findByStatus(Integer status);
}
