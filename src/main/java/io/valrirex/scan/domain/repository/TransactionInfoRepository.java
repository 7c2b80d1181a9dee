package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.TransactionInfo;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface TransactionInfoRepository extends MongoRepository<TransactionInfo, ObjectId> {
    /**
     * 获取指定时间内的交易数
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @return 交易数
     */
    Long countByTxTimeBetween(String startTime, String endTime);

    /**
     * 获取指定区块下的交易信息
     *
     * @param blockHeight 区块高度
     * @return 交易列表
     */
    List<TransactionInfo> findByBlockHeight(Long blockHeight);

    /**
     * 根据指定区块下的交易信息获取分页数据
     * @param blockHeight 区块高度
     * @param pageable 分页请求
     * @return 分页数据
     */
    Page<TransactionInfo> findByBlockHeight(Long blockHeight, Pageable pageable);

    /**
     * 按交易id, to, from等字段筛选交易
     *
     * @param txId     交易id
     * @param to       转入地址
     * @param from     转出地址
     * @param pageable 分页请求
     * @return 分页数据
     */
    Page<TransactionInfo> findByTxIdOrToOrFrom(String txId, String to, String from, Pageable pageable);

    /**
     * 对指定字段进行筛选获取分页数据
     *
     * @param from          转出地址
     * @param to            转入地址
     * @param toContractAddr 合约地址链ID
     * @param pageable      分页请求
     * @return 分页数据
     */
    Page<TransactionInfo> findByFromOrToOrToContractAddr(String from, String to, String toContractAddr, Pageable pageable);

    /**
     * 对指定字段筛选获取数据
     *
     * @param txId 交易链ID
     * @return 结果
     */
    TransactionInfo findByTxId(String txId);

    /**
     * 对指定字段筛选获取数据
     *
     * @param txId 交易链ID
     * @return 结果
     */
    List<TransactionInfo> findAllByTxId(String txId);

    /**
     * 获取符合条件的交易总数
     *
     * @param from          转出地址
     * @param to            转入地址
     * @param toContractAddr 合约地址链ID
     * @return 交易总数
     */
    Integer countByFromOrToOrToContractAddr(String from, String to, String toContractAddr);

    /**
     * 对指定区块内的地址获取该地址的交易列表
     *
     * @param height1      区块高度
     * @param from         转出地址
     * @param height2      区块高度
     * @param to           转入地址
     * @param height3      区块高度
     * @param contractAddr 合约地址链ID
     * @param pageable     分页请求
     * @return 结果
     */
    Page<TransactionInfo> findByBlockHeightAndFromOrBlockHeightAndToOrBlockHeightAndToContractAddr(Long height1, String from,
                                                                                                   Long height2, String to,
                                                                                                   Long height3, String contractAddr,
                                                                                                   Pageable pageable);

    /**
     * 对指定交易hash内获取特定地址的交易列表
     *
     * @param txId1        交易hash
     * @param from         转出地址
     * @param txId2        交易hash
     * @param to           转入地址
     * @param txId3        交易hash
     * @param contractAddr 合约地址链ID
     * @param pageable     分页请求
     * @return 结果
     */
    Page<TransactionInfo> findByTxIdAndFromOrTxIdAndToOrTxIdAndToContractAddr(String txId1, String from,
                                                                              String txId2, String to,
                                                                              String txId3, String contractAddr,
                                                                              Pageable pageable);

    /**
     * 对指定区块根据类型筛选获取交易列表
     *
     * @param blockHeight1 区块高度
     * @param isDomain1    交易类型
     * @param from         转出地址
     * @param blockHeight2 区块高度
     * @param isDomain2    交易类型
     * @param to           转入地址
     * @param pageable     分页请求
     * @return 结果
     */
    Page<TransactionInfo> findByBlockHeightAndIsDomainAndFromOrBlockHeightAndIsDomainAndTo(Long blockHeight1, Integer isDomain1, String from,
                                                                                           Long blockHeight2, Integer isDomain2, String to,
                                                                                           Pageable pageable);

    /**
     * 对指定交易hash筛选获取交易列表
     *
     * @param txId1    交易链ID
     * @param isDomain1 交易类型
     * @param from     转出地址
     * @param txId2    交易链ID
     * @param isDomain2 交易类型
     * @param to       转入地址
     * @param pageable 分页请求
     * @return 结果
     */
    Page<TransactionInfo> findByTxIdAndIsDomainAndFromOrTxIdAndIsDomainAndTo(String txId1, Integer isDomain1, String from,
                                                                              String txId2, Integer isDomain2, String to,
                                                                              Pageable pageable);

    /**
     * 根据交易类型筛选获取分页数据
     * @param isDomain1      交易类型
     * @param from           转出地址
     * @param isDomain2      交易类型
     * @param to             转入地址
     * @param isDomain3      交易类型
     * @param toContractAddr 合约地址链ID
     * @param pageable       分页请求
     * @return 结果
     */
    Page<TransactionInfo> findByIsDomainAndFromOrIsDomainAndToOrIsDomainAndToContractAddr(
        Integer isDomain1, String from,Integer isDomain2, String to, Integer isDomain3, String toContractAddr, Pageable pageable);

    /**
     * 根据合约地址链ID和地址链ID获取数量
     * @param toContractAddr 合约地址链ID
     * @param from 转出地址
     * @return 结果
     */
    Integer countByToContractAddrAndFromOrToContractAddrAndTo(String toContractAddr, String from, String toContractAddrForTo, String to);

    /**
     * 根据合约地址链ID获取数量
     * @param toContractAddr 合约地址链ID
     * @return 结果
     */
    Integer countByToContractAddr(String toContractAddr);

    /**
     * 根据合约地址链ID获取分页数据
     * @param toContractAddr toContract 合约地址链ID
     * @param pageable        分页请求
     * @return 结果
     */
    Page<TransactionInfo> findByToContractAddr(String toContractAddr, Pageable pageable);


    /**
     * 根据合约地址链ID获取数据
     * @param toContractAddr toContract 合约地址链ID
     * @return 数据列表
     */
    List<TransactionInfo> findByToContractAddrOrderByBlockHeightDesc(String toContractAddr);

    /**
     * 根据合约地址链ID和地址链ID获取分页数据
     *
     * @param toContractAddr toContract 合约地址链ID
     * @param from             转出地址
     * @param pageable         分页请求
     * @return 结果
     */
    Page<TransactionInfo> findByToContractAddrAndFromOrToContractAddrAndTo(String toContractAddr, String from, String toContractAddrForTo, String to, Pageable pageable);

    /**
     * 按照nonce倒序排列获取交易信息
     * @param from 转出地址
     * @return 结果
     */
    TransactionInfo findFirstByFromOrderByNonceDesc(String from);

    /**
     * 筛选交易信息
     * @param fromAddress 转出地址
     * @param fromTimeStart 转出区间开始
     * @param fromTimeEnd 转出区间结束
     * @param toAddress 转入地址
     * @param toTimeStart 转入区间开始
     * @param toTimeEnd 转入区间结束
     * @param contractAddress 合约地址
     * @param contractTimeStart 合约区间开始
     * @param contractTimeEnd 合约区间结束
     * @param pageable 分页
     * @return 结果
     */
    List<TransactionInfo> findByFromAndTxTimeBetweenOrToAndTxTimeBetweenOrToContractAddrAndTxTimeBetween(
            String fromAddress, String fromTimeStart, String fromTimeEnd,
            String toAddress, String toTimeStart, String toTimeEnd,
            String contractAddress, String contractTimeStart, String contractTimeEnd,
            Pageable pageable
    );
}
