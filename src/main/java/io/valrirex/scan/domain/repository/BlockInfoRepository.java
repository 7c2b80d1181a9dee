package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.BlockInfo;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;

public interface BlockInfoRepository extends MongoRepository<BlockInfo, ObjectId> {
    /**
     * 根据高度获取区块信息
     *
     * @param height 区块高度
     * @return 区块信息
     */
    BlockInfo findByHeight(Long height);

    /**
     * 根据哈希获取区块信息
     *
     * @param hash 哈希
     * @return 结果
     */
    BlockInfo findByHash(String hash);

    /**
     * 根据区间获取区块信息
     *
     * @param startHeight 起始高度
     * @param endHeight   结束高度
     * @param pageable    分页请求
     * @return 区块信息
     */
    Page<BlockInfo> findByHeightBetween(Long startHeight, Long endHeight, Pageable pageable);

    /**
     * 根据高度小于等于获取区块信息
     *
     * @param height   小于等于值
     * @param pageable 分页请求
     * @return 区块信息
     */
    @Query("{'height':{$lte:?0}}")
    List<BlockInfo> findByHeightOrLessThan(long height, Pageable pageable);
}
