package io.valrirex.scan.domain.repository;

import io.valrirex.scan.domain.entity.Contract;

import java.math.BigInteger;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * In derived names And binds tighter than Or, so every branch of the fuzzy search carries its own
 * InitSupply bound and all three must be passed. findByAddressOrName throws if the address and the
 * name match different contracts.
 */
public interface ContractRepository extends MongoRepository<Contract,ObjectId> {

    /**
     * 地址、名称、资产符号模糊查询
     * @param address 地址
     * @param addressInitSupply 当前供应量
     * @param name 名称
     * @param nameInitSupply 当前供应量
     * @param symbol 资产符号
     * @param symbolInitSupply 当前供应量
     * @param pageable 分页
     * @return 结果
     */
    Page<Contract> findByAddressLikeAndInitSupplyGreaterThanOrNameLikeAndInitSupplyGreaterThanOrSymbolLikeAndInitSupplyGreaterThan(String address, BigInteger addressInitSupply, String name, BigInteger nameInitSupply, String symbol, BigInteger symbolInitSupply, Pageable pageable);

    /**
     * 当前供应量大于指定值的合约
     * @param value 值
     * @param pageable 分页
     * @return 结果
     */
    Page<Contract> findByInitSupplyGreaterThan(BigInteger value, Pageable pageable);

    /**
     * 根据地址或名称确定是否为合法合约
     * @param address 地址
     * @param name 名称
     * @return 结果
     */
    Contract findByAddressOrName(String address, String name);

    /**
     * 根据资产符号获取合约
     * @param symbol 资产符号
     * @return 合约
     */
    Contract findBySymbol(String symbol);
}
