package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.BalanceAddress;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * Each property in these method names, including the spelling "Balanace", must match the
 * BalanceAddress field, or query derivation fails at startup. GreaterThan is strict, so a bound of
 * 0.0 leaves out zero balances. The single-result finder returns null when nothing matches and
 * throws when more than one document matches.
 */
public interface BalanceAddressRepository extends MongoRepository<BalanceAddress, ObjectId> {
	/**
     * 根据地址链ID和合约地址链ID获取数据
     *
     * @param address      地址链ID
     * @param tokenAddress 合约地址链ID
     * @return 结果
     */
    BalanceAddress findByAddressAndTokenAddress(String address, String tokenAddress);

    /**
     * 根据地址链ID获取数据
     *
     * @param address 地址链ID
     * @return 结果
     */
    List<BalanceAddress> findByAddress(String address);

    /**
     * 根据合约地址链ID和代币持有量获取代币持有总量数（持有量大于指定值的总个数）
     *
     * @param tokenAddress 合约地址链ID
     * @param balanace     持有量下限
     * @return 结果
     */
    Integer countByTokenAddressAndBalanaceGreaterThan(String tokenAddress, Double balanace);

    /**
     * 根据合约地址链ID和分页条件获取代币持有量信息（持有量大于指定值）
     *
     * @param tokenAddress 合约地址链ID
     * @param balanace     持有量下限
     * @param pageable     分页请求
     * @return 结果
     */
    Page<BalanceAddress> findByTokenAddressAndBalanaceGreaterThan(String tokenAddress, Double balanace, Pageable pageable);

    /**
     * 根据合约地址链ID，按照代币数量排序获取合约信息（持有量大于指定值）
     *
     * @param tokenAddress 合约地址链ID
     * @param balanace     持有量下限
     * @return 结果
     */
    List<BalanceAddress> findByTokenAddressAndBalanaceGreaterThanOrderByBalanaceDesc(String tokenAddress, Double balanace);

    /**
     * 根据合约地址链ID筛选获取代币持有量信息
     *
     * @param tokenAddress 合约地址链ID
     * @return 结果
     */
    List<BalanceAddress> findByTokenAddress(String tokenAddress);
}
