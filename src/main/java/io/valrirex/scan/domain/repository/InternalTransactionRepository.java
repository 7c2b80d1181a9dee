package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.InternalTransaction;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * And binds tighter than Or, so the coin code check is repeated in each branch. NotNull drops
 * records whose coinCode is null or missing. The List-returning queries still take a Pageable for
 * limit and order but run no count query.
 */
public interface InternalTransactionRepository extends MongoRepository<InternalTransaction, ObjectId> {
    /**
     * 根据转出地址或转入地址筛选币种不为空的数据
     * @param from 转出地址
     * @param to 转入地址
     * @param pageable 分页
     * @return 结果
     */
    Page<InternalTransaction> findByCoinCodeNotNullAndFromAddressOrCoinCodeNotNullAndToAddress(
            String from, String to, Pageable pageable
    );

    /**
     * 筛选内部交易数据
     * @param fromAddress 转出地址
     * @param fromTimeStart 转出区间开始
     * @param fromTimeEnd 转出区间结束
     * @param toAddress 转入地址
     * @param toTimeStart 转入区间开始
     * @param toTimeEnd 转入区间结束
     * @param pageable 分页
     * @return 结果
     */
    List<InternalTransaction> findByFromAddressAndAgeBetweenOrToAddressAndAgeBetween(
            String fromAddress, String fromTimeStart, String fromTimeEnd,
            String toAddress, String toTimeStart, String toTimeEnd,
            Pageable pageable
    );

    /**
     * 根据地址链ID筛选匹配数据
     * @param from 转出地址
     * @param to 转入地址
     * @param pageable 分页
     * @return 结果
     */
    List<InternalTransaction> findByFromAddressOrToAddress(String from, String to, Pageable pageable);
}
