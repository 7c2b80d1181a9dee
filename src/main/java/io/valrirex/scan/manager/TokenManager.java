/*
 * Answers token queries against stored contract, balance and transaction records, and wraps most
 * results in a ResponseResult that carries a Pager or a DTO. Listings go through the Spring Data
 * repositories, while transfer lists, CSV exports and holder snapshots build raw BSON filters and
 * run them through MongoTemplate. Paged Mongo reads in transferList and getTokenSnapshot take two
 * passes: a sorted, skipped and limited query that fetches only ids, then an $in query that loads
 * those ids with the same sort. Snapshots come from passing getHolderList's result to
 * createTokenHolder, and getTokenSnapshot and exportTokenHolder later filter those stored rows.
 */
package io.valrirex.scan.manager;

import com.mongodb.BasicDBObject;

import io.valrirex.scan.domain.bean.Pager;
import io.valrirex.scan.domain.bean.ResponseResult;
import io.valrirex.scan.domain.bean.ResponseStatus;
import io.valrirex.scan.domain.dto.token.Holders;
import io.valrirex.scan.domain.dto.token.HoldersDto;
import io.valrirex.scan.domain.dto.token.TokenDto;
import io.valrirex.scan.domain.dto.token.TokenTransfer;
import io.valrirex.scan.domain.dto.token.TokenTransferDto;
import io.valrirex.scan.domain.entity.BalanceAddress;
import io.valrirex.scan.domain.entity.Contract;
import io.valrirex.scan.domain.entity.TokenHolder;
import io.valrirex.scan.domain.entity.TransactionInfo;
import io.valrirex.scan.domain.repository.BalanceAddressRepository;
import io.valrirex.scan.domain.repository.ContractRepository;
import io.valrirex.scan.domain.repository.TransactionInfoRepository;
import io.valrirex.scan.service.RedisService;
import io.valrirex.scan.utils.DateUtil;
import io.valrirex.scan.utils.StringValueUtil;
import io.valrirex.scan.utils.TransferUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class TokenManager {
    private static final Logger log = LoggerFactory.getLogger(TokenManager.class);

    @Autowired
    ContractRepository contractRepository;

    @Autowired
	BalanceAddressRepository balanceAddressRepository;

    @Autowired
    TransactionInfoRepository transactionInfoRepository;

    @Autowired
    RedisService redisService;
    
	@Autowired
	MongoTemplate mongoTemplate;

	/**
	 * Row cap read from configuration as text and converted with StringValueUtil.getLongValue at
	 * each use. queryTokenTransferCSVManager checks it only when no time range is given, and
	 * getTokenSnapshot checks it on every call.
	 */
	@Value("${valrirex.bcbchain.maxData}")
	private String maxData;

    public ResponseResult tokens(Integer pageNum, Integer pageSize, String search) throws Exception {
        // pageNum is 1-based and becomes Spring's 0-based index, so pageNum 1 with pageSize 20
        // reads rows 0 to 19. PageRequest.of throws IllegalArgumentException for a pageNum or
        // pageSize below 1.
        PageRequest pageable = PageRequest.of(pageNum - 1, pageSize);
        Page<Contract> contractPage = null;
        Pager pager = new Pager();
        if (StringUtils.isEmpty(search)) {
            // With no search term, only contracts whose initSupply is above zero are listed.
            contractPage = contractRepository.findByInitSupplyGreaterThan(BigInteger.ZERO, pageable);
        } else {
            // The derived query matches the term against address, name or symbol, and repeats the
            // initSupply above zero condition in each alternative so that it holds for every
            // branch of the Or.
            contractPage = contractRepository.findByAddressLikeAndInitSupplyGreaterThanOrNameLikeAndInitSupplyGreaterThanOrSymbolLikeAndInitSupplyGreaterThan(
                    search, BigInteger.ZERO, search, BigInteger.ZERO, search, BigInteger.ZERO, pageable);
        }
        //构造返回参数
        List<TokenDto> tokenDtoList = new ArrayList<>();
        // ObjectUtils.isEmpty has no special case for Page, so this acts only as a null check; an
        // empty page produces an empty list.
        if (!ObjectUtils.isEmpty(contractPage)) {
            for (Contract contract : contractPage.getContent()) {
                TokenDto tokenDto = new TokenDto();
                tokenDto.setTokenAddress(contract.getAddress());
                tokenDto.setName(contract.getName());
                tokenDto.setSymbol(contract.getSymbol());
                // initSupply is a BigInteger, passed to TransferUtil.changeCongToBCB as its
                // decimal string for display.
                tokenDto.setTotalSupply(TransferUtil.changeCongToBCB(contract.getInitSupply().toString()));
                tokenDtoList.add(tokenDto);
            }
        }
        pager.setList(tokenDtoList);
        // The total comes from the repository page rather than the list size, so clients can work
        // out the number of pages.
        pager.setTotalCount(contractPage.getTotalElements());
        return new ResponseResult<>("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
    }

    public ResponseResult tokenInfo(String tokenAddressOrName, String extra) throws Exception {
        // The same string is tried as both address and name, and at most one contract comes back.
        Contract contract = contractRepository.findByAddressOrName(tokenAddressOrName, tokenAddressOrName);
        if (contract == null) {
            // An unknown token is not thrown: it returns CODE_WRONG with no data.
            return new ResponseResult<>("error", ResponseStatus.CODE_WRONG.getKey(), null, "请求成功");
        }
        //构造返回参数
        TokenDto tokenDto = new TokenDto();
        tokenDto.setName(contract.getName());
        tokenDto.setSymbol(contract.getSymbol());
        tokenDto.setTokenAddress(contract.getAddress());
        tokenDto.setTotalSupply(TransferUtil.changeCongToBCB(contract.getInitSupply().toString()));
        if (!StringUtils.isEmpty(extra)) {
            //是地址,验证地址是否存在
            BalanceAddress addressTokenAmount = balanceAddressRepository.findByAddressAndTokenAddress(extra.trim(), contract.getAddress());
            // Without a balance row, extra may still be a transaction id, tried below.
            if (ObjectUtils.isEmpty(addressTokenAmount) && transactionInfoRepository.findByTxId(extra) == null) {
                throw new Exception("地址不存在，请查证");
            }
            // Balance is set only when a balance row exists, so a transaction id leaves it unset.
            // Going through doubleValue rounds the stored balance to double precision before
            // printing.
            String amount = ObjectUtils.isEmpty(addressTokenAmount) ? null : BigDecimal.valueOf(addressTokenAmount.getBalanace().doubleValue()).toPlainString();
            if (amount != null) {
                tokenDto.setBalance(amount);
            }
            // Any transaction that names extra as sender, receiver or contract marks it as an
            // address. Only when there are none is extra looked up as a transaction id.
            Integer count = transactionInfoRepository.countByFromOrToOrToContractAddr(extra, extra, extra);
            if (count > 0) {
                tokenDto.setFlag("address");
            } else {
                //扩展为交易ID
                TransactionInfo transactionInfo = transactionInfoRepository.findByTxId(extra);
                if (transactionInfo != null) {
                    tokenDto.setFlag("tx");
                }
            }
        }
        //设置交易
        Integer transfers = 0;
        // When the flag reads contract, every transaction to the contract is counted; otherwise
        // only those through this contract that were sent from or to extra are counted.
        if (tokenDto.getFlag().equalsIgnoreCase("contract")) {
            transfers = transactionInfoRepository.countByToContractAddr(contract.getAddress());
        } else {
            transfers = transactionInfoRepository.countByToContractAddrAndFromOrToContractAddrAndTo(
                    contract.getAddress(), extra, contract.getAddress(), extra);
        }
        //设置持有人
        if (tokenDto.getFlag().equalsIgnoreCase("contract")) {
            Integer holders = balanceAddressRepository.countByTokenAddressAndBalanaceGreaterThan(contract.getAddress(), 0.0);
            tokenDto.setHolders(holders.toString());
        }
        //设置地址
        if (!StringUtils.isEmpty(extra)) {
            // The holders field is reused here: with extra present it carries extra itself in
            // place of the holder count set above.
            tokenDto.setHolders(extra);
        }

        //设置市值
        try{
            //获取币种价格
            BigDecimal coinPrice = TransferUtil.gainCoinExchange(tokenDto.getSymbol(),"USDX");
            // Market value is price times totalSupply, which is parsed back from its display
            // string. A missing price or token address gives zero.
            if(!ObjectUtils.isEmpty(coinPrice) && !StringUtils.isEmpty(tokenDto.getTokenAddress())){
                //发行量*币种价格
                tokenDto.setMarketValue(coinPrice.multiply(new BigDecimal(tokenDto.getTotalSupply())));
            }else{
                tokenDto.setMarketValue(BigDecimal.ZERO);
            }
        }catch(Exception e){
            // Any failure while fetching the price is logged and treated as a market value of zero
            // instead of failing the request.
            log.info("该币种市值为0");
            tokenDto.setMarketValue(BigDecimal.ZERO);
        }
        tokenDto.setTransfers(transfers);
        return new ResponseResult<>("ok", ResponseStatus.SUCCESS.getKey(), tokenDto, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * 获取币种持有人
     * @param symbol 逗号分隔的币种
     */
    public List<TokenHolder> getHolderList(String symbol) {
        // Symbols are split on commas with no trimming, so "A, B" looks up " B" with its leading
        // space; an empty input yields one empty symbol.
        String[] symbolArr = symbol.split(",");
        List<TokenHolder> tokenHolderList = new ArrayList<>();
        for (String sym : symbolArr) {
            Contract contract = contractRepository.findBySymbol(sym);
            if (ObjectUtils.isEmpty(contract)) {
                log.info("{}代币信息不存在", sym);
            } else {
                //获取持有人数
                List<BalanceAddress> balanceAddressList = balanceAddressRepository.findByTokenAddress(contract.getAddress());
                if (CollectionUtils.isEmpty(balanceAddressList)) {
                    log.info("{}，{}持有信息不存在", sym, contract.getAddress());
                    // A symbol that has a contract but no balance rows is only logged and skipped,
                    // as an unknown symbol is, and the holders of the other symbols are kept.
                    continue;
                }
                for (BalanceAddress balanceAddress : balanceAddressList) {
                    TokenHolder tokenHolder = new TokenHolder();
                    // A null balance becomes "0"; otherwise the BigDecimal built from the
                    // balance's string form is stored in plain notation.
                    tokenHolder.setAmount(balanceAddress.getBalanace() == null ? "0" : new BigDecimal(balanceAddress.getBalanace().toString()).toPlainString());
                    // The snapshot's tokenAddress field receives the holder's own address, and
                    // that is the field the address filters of getTokenSnapshot and
                    // exportTokenHolder match.
                    tokenHolder.setTokenAddress(balanceAddress.getAddress());
                    tokenHolder.setCoinCode(sym);
                    // recordCreateTime is the Date that the snapshot time filters compare against,
                    // while createTime keeps only the day as text.
                    tokenHolder.setRecordCreateTime(new Date());
                    tokenHolder.setCreateTime(DateUtil.formatData(new Date(),"yyyy-MM-dd"));
                    tokenHolderList.add(tokenHolder);
                }
            }
        }
        return tokenHolderList;
    }

    /**
     * 创建代币持有列表
     */
    public void createTokenHolder(List<TokenHolder> tokenHolderList) {
    	// Inserts the list as new documents in one call. Earlier snapshots are not replaced, so
    	// each run adds another dated set.
    	mongoTemplate.insert(tokenHolderList,TokenHolder.class);
	}

    /**
     * 持有人列表
     */
    public ResponseResult holderList(String tokenAddress, Integer pageNum, Integer pageSize) throws Exception {
        Pager pager = new Pager();
        // Largest balances come first, so successive pages walk down the ranking.
        Sort sort = new Sort(Sort.Direction.DESC, "balanace");
        Pageable pageable = PageRequest.of(pageNum - 1, pageSize, sort);
        Page<BalanceAddress> balanceAddressPage = balanceAddressRepository.findByTokenAddressAndBalanaceGreaterThan(tokenAddress, 0.0, pageable);
        // The contract is fetched through RedisService only for its initSupply, the share
        // denominator below.
        Contract contract = redisService.contractFindByAddressOrName(tokenAddress);
        //构造参数
        List<HoldersDto> holdersList = new ArrayList<>();
        // Only a null check, as in tokens; when the page is null, the pager is returned without a
        // list or total.
        if (!ObjectUtils.isEmpty(balanceAddressPage)) {
            // The id is a 1-based rank within the current page only, so every page restarts at 1.
            int i = 1;
            for (BalanceAddress balanceAddress : balanceAddressPage.getContent()) {
                HoldersDto holdersDto = new HoldersDto();
                holdersDto.setId(i + "");
                holdersDto.setAddress(balanceAddress.getAddress());
                holdersDto.setAmount(BigDecimal.valueOf(balanceAddress.getBalanace().doubleValue()).toPlainString());
                // Share of supply in percent: balance × 100 / (initSupply / 1,000,000,000), kept
                // to 4 decimals with ROUND_HALF_UP. E.g. initSupply
                // 5,000,000,000,000,000,000 gives a divisor of 5,000,000,000, so a balance of
                // 50,000,000 shows "1.0000%". The BigInteger division truncates, and an initSupply
                // below 1,000,000,000 makes the divisor zero, which throws ArithmeticException.
                holdersDto.setHolders(BigDecimal.valueOf(ObjectUtils.isEmpty(balanceAddress.getBalanace()) ? 0.0 : balanceAddress.getBalanace().doubleValue())
                        .multiply(BigDecimal.valueOf(100)).divide(new BigDecimal(contract.getInitSupply().divide(BigInteger.valueOf(1000000000))), 4, BigDecimal.ROUND_HALF_UP).toString() + "%");
                i++;
                holdersList.add(holdersDto);
            }
            pager.setList(holdersList);
            pager.setTotalCount(balanceAddressPage.getTotalElements());
        }
        return new ResponseResult<>("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
    }

    /**
     * 交易记录列表
     *
     * @param extra        地址
     */
    @SuppressWarnings("unchecked")
	public ResponseResult transferList(String tokenAddress, String extra, Integer pageNum, Integer pageSize,
			String beginTime, String endTime) throws Exception {
		// A single time bound on its own is rejected. With neither bound there is no time filter,
		// and with both there is an inclusive txTime range.
		boolean flag = StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime);
		if (flag) {
			return new ResponseResult<>("error", ResponseStatus.CODE_WRONG.getKey(), "开始时间不能为空",ResponseStatus.CODE_WRONG.getValue());
		}
		flag = !StringUtils.isEmpty(beginTime) && StringUtils.isEmpty(endTime);
		if (flag) {
			return new ResponseResult<>("error", ResponseStatus.CODE_WRONG.getKey(), "结束时间不能为空",ResponseStatus.CODE_WRONG.getValue());
		}
		Pager pager = new Pager();
		List<TransactionInfo> transactionInfoList;
		BasicDBObject dbObject;
		BasicDBObject whereObject;
		BasicDBObject fieldObject;
		Sort sort = new Sort(Sort.Direction.DESC, "blockHeight");
		//构建返回字段，只取id
		fieldObject = new BasicDBObject();
		// The first pass asks only for the id field, so the skip and limit scan carries little
		// data per row.
		fieldObject.put("id", 1);
		// 从第多少条开始取
		int offset = (pageNum - 1) * pageSize;
		// 总条数
		long count = 0;
		Query query = null;
		if (!StringUtils.isEmpty(extra)) {
			if (StringValueUtil.isEmpty(beginTime) || StringValueUtil.isEmpty(endTime)) {
				// With an address, a transfer matches when it goes through this contract and extra
				// is either its sender or its receiver.
				BasicDBObject fromObject = new BasicDBObject().append("$and",
						new BasicDBObject[] { new BasicDBObject("toContractAddr", tokenAddress),
								new BasicDBObject("from", extra) });
				BasicDBObject toObject = new BasicDBObject().append("$and",
						new BasicDBObject[] { new BasicDBObject("toContractAddr", tokenAddress),
								new BasicDBObject("to", extra) });
				whereObject = new BasicDBObject().append("$or", new BasicDBObject[] { fromObject, toObject });
				query = new BasicQuery(whereObject.toJson(), fieldObject.toJson()).with(sort).skip(offset).limit(pageSize);
			} else {
				// Bounds are converted by DateUtil.toUtcTime and compared as strings against
				// txTime, so both sides must share one text format for the range to order
				// correctly.
				beginTime = DateUtil.toUtcTime(beginTime);
				endTime = DateUtil.toUtcTime(endTime);
				BasicDBObject fromObject = new BasicDBObject().append("$and",
						new BasicDBObject[] { new BasicDBObject("toContractAddr", tokenAddress),
								new BasicDBObject("from", extra),
								new BasicDBObject("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime)) });
				BasicDBObject toObject = new BasicDBObject().append("$and",
						new BasicDBObject[] { new BasicDBObject("toContractAddr", tokenAddress),
								new BasicDBObject("to", extra),
								new BasicDBObject("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime)) });
				whereObject = new BasicDBObject().append("$or", new BasicDBObject[] { fromObject, toObject });
				query = new BasicQuery(whereObject.toJson(), fieldObject.toJson()).with(sort).skip(offset).limit(pageSize);
			}
		} else {
			// Without an address, every transfer through the contract matches, optionally limited
			// by txTime.
			dbObject = new BasicDBObject("toContractAddr", tokenAddress);
			if (!StringValueUtil.isEmpty(beginTime) && !StringValueUtil.isEmpty(endTime)) {
				beginTime = DateUtil.toUtcTime(beginTime);
				endTime = DateUtil.toUtcTime(endTime);
				dbObject.put("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
			}
			query = new BasicQuery(dbObject.toJson(), fieldObject.toJson()).with(sort).skip(offset).limit(pageSize);
		}
		// 先取出条目
		transactionInfoList = mongoTemplate.find(query, TransactionInfo.class);
		
		// 根据id取出完整记录并排序
		if (!transactionInfoList.isEmpty()) {
			// The second pass reloads full documents for just these ids and sorts them again,
			// because $in returns matches in no set order.
			List<ObjectId> idList = new ArrayList<>();
			for (TransactionInfo transactionInfo : transactionInfoList) {
				idList.add(transactionInfo.getId());
			}
			dbObject = new BasicDBObject();
			dbObject.put("_id", new BasicDBObject("$in", idList));
			transactionInfoList = mongoTemplate.find(new BasicQuery(dbObject.toJson()).with(sort),TransactionInfo.class);
		}
		
		List<TokenTransferDto> tokenTransferDtoList = new ArrayList<>();
		if (!ObjectUtils.isEmpty(transactionInfoList)) {
			// The total is counted only when the page has rows, so a page past the end reports a
			// total of zero.
			count = mongoTemplate.count(query, TransactionInfo.class);
			for (TransactionInfo transactionInfo : transactionInfoList) {
				TokenTransferDto tokenTransferDto = new TokenTransferDto();
				// Amounts are divided by 1,000,000,000 for display. The divisor is a power of ten,
				// so divide without a scale is always exact. A null amount shows 0.
				tokenTransferDto.setAmount(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? BigDecimal.ZERO.toPlainString()
						: transactionInfo.getAmount().divide(BigDecimal.valueOf(1000000000)).toPlainString());
				tokenTransferDto.setBlockHeight(transactionInfo.getBlockHeight());
				tokenTransferDto.setFromAddr(transactionInfo.getFrom());
				tokenTransferDto.setTimeDesc(DateUtil.compatibleTime(transactionInfo.getTxTime()));
				// A transfer without a to address shows the contract address as its receiver.
				tokenTransferDto.setToAddr(ObjectUtils.isEmpty(transactionInfo.getTo()) ? transactionInfo.getToContractAddr() : transactionInfo.getTo());
				tokenTransferDto.setTxid(transactionInfo.getTxId());
				tokenTransferDtoList.add(tokenTransferDto);
			}
		}
		pager.setList(tokenTransferDtoList);
		pager.setTotalCount(count);
		return new ResponseResult<>("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
	}

    public ResponseResult addressTokenBalance(String tokenAddress, String address) throws Exception {
        // A missing balance row is reported as a successful "0", the same as a zero balance.
        BalanceAddress balanceAddress = balanceAddressRepository.findByAddressAndTokenAddress(address, tokenAddress);
        if (balanceAddress != null) {
            BigDecimal bigDecimal = new BigDecimal(balanceAddress.getBalanace().toString());
            return new ResponseResult<>("ok", ResponseStatus.SUCCESS.getKey(), bigDecimal.toPlainString(), ResponseStatus.SUCCESS.getValue());
        } else {
            return new ResponseResult<>("ok", ResponseStatus.SUCCESS.getKey(), "0", ResponseStatus.SUCCESS.getValue());
        }
    }

    //csv 相关方法
    public List<Holders> queryHoldersCSVManager(String tokenAddress) {
        List<Holders> holdersList = new ArrayList<>();
        // Unlike holderList, this loads every positive balance, largest first, with no paging.
        List<BalanceAddress> balanceAddressList = balanceAddressRepository.findByTokenAddressAndBalanaceGreaterThanOrderByBalanaceDesc(tokenAddress, 0.0);
        Contract contract = redisService.contractFindByAddressOrName(tokenAddress);
        if (!CollectionUtils.isEmpty(balanceAddressList)) {
            for (BalanceAddress balanceAddress : balanceAddressList) {
                Holders holders = new Holders();
                holders.setAddress(balanceAddress.getAddress());
                holders.setAmount(BigDecimal.valueOf(balanceAddress.getBalanace().doubleValue()).toPlainString());
                // Same share formula as holderList: balance × 100 / (initSupply / 1,000,000,000),
                // 4 decimals, ROUND_HALF_UP.
                holders.setHolders(BigDecimal.valueOf(ObjectUtils.isEmpty(balanceAddress.getBalanace()) ? 0.0 : balanceAddress.getBalanace().doubleValue())
                        .multiply(BigDecimal.valueOf(100)).divide(new BigDecimal(contract.getInitSupply().divide(BigInteger.valueOf(1000000000))), 4, BigDecimal.ROUND_HALF_UP).toString() + "%");
                holdersList.add(holders);
            }
        }
        return holdersList;
    }

    /**
     * 第三方数据查询，传输记录导出
     */
    public ResponseResult queryTokenTransferCSVManager(String tokenAddress, String beginTime, String endTime) throws Exception {
        try {
            List<TokenTransfer> transferList = new ArrayList<>();
            BasicDBObject dbObject = new BasicDBObject("toContractAddr", tokenAddress);
            if (!StringValueUtil.isEmpty(beginTime) && !StringValueUtil.isEmpty(endTime)) {
                //将开始时间与结束时间的超过半个月，则提醒时间范围超过半个月
				Date add15Day = DateUtil.addDate(DateUtil.formatDate(beginTime),15);
				String dayString = DateUtil.formatData(add15Day,"yyyy-MM-dd HH:mm:ss");
				// The range is refused with DATA_TOLENGTH when DateUtil.compareDate of begin plus
				// 15 days against endTime returns a negative value.
				if(DateUtil.compareDate(dayString,endTime,"yyyy-MM-dd HH:mm:ss")<0){
					return new ResponseResult<>("error", ResponseStatus.DATA_TOLENGTH.getKey(),ResponseStatus.DATA_TOLENGTH.getValue());
				}
				// Conversion to UTC happens only after the length check, which works on the
				// caller's original strings.
				beginTime = DateUtil.toUtcTime(beginTime);
				endTime = DateUtil.toUtcTime(endTime);
                dbObject.put("txTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
            } else {
            	//没有传时间的情况
            	Query countQuery = new BasicQuery(dbObject.toJson(), new BasicDBObject().toJson());
            	// Without a range, the export would cover all of the contract's transactions, so
            	// they are counted first and refused with DATA_TOBIG above maxData.
            	long count = mongoTemplate.count(countQuery, TransactionInfo.class);
            	if (count > StringValueUtil.getLongValue(maxData)) {
            		return new ResponseResult<>("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
            	}
			}
			// All matches are loaded at once; the empty projection keeps every field.
			Query query = new BasicQuery(dbObject.toJson(), new BasicDBObject().toJson());
			List<TransactionInfo> transactionInfoList = mongoTemplate.find(query, TransactionInfo.class);
			if (!CollectionUtils.isEmpty(transactionInfoList)) {
				// Rows are sorted in memory by blockHeight, highest first. Collections.sort is
				// stable, so rows of equal height keep their query order.
				Collections.sort(transactionInfoList, new Comparator<TransactionInfo>() {
					@Override
					public int compare(TransactionInfo o1, TransactionInfo o2) {
						// A null row or null height compares as equal to anything.
						if (!ObjectUtils.isEmpty(o1) && !ObjectUtils.isEmpty(o2) && !ObjectUtils.isEmpty(o1.getBlockHeight()) && !ObjectUtils.isEmpty(o2.getBlockHeight())) {
							if (o1.getBlockHeight().longValue() == o2.getBlockHeight().longValue()) {
								return 0;
							} else {
								return o1.getBlockHeight() > o2.getBlockHeight() ? -1 : 1;
							}
						}
						return 0;
					}
				});
				for (TransactionInfo transactionInfo : transactionInfoList) {
					TokenTransfer tokenTransfer = new TokenTransfer();
					// blockHeight is read with no null check here, unlike in the comparator above.
					tokenTransfer.setBlock(transactionInfo.getBlockHeight().toString());
					tokenTransfer.setCoinCode(transactionInfo.getCoinCode());
					tokenTransfer.setFromAddr(transactionInfo.getFrom());
					tokenTransfer.setQuantity(ObjectUtils.isEmpty(transactionInfo.getAmount()) ? BigDecimal.ZERO : transactionInfo.getAmount().divide(BigDecimal.valueOf(1000000000)));
					tokenTransfer.setToAddr(ObjectUtils.isEmpty(transactionInfo.getTo()) ? transactionInfo.getToContractAddr() : transactionInfo.getTo());
					ZoneId zoneId = ZoneId.systemDefault();
					// The last character of txTime is dropped, the rest is parsed as an ISO local
					// date-time, read in the server's default zone, then formatted by
					// DateUtil.formatData.
					LocalDateTime localDateTime = LocalDateTime.parse(transactionInfo.getTxTime().substring(0, transactionInfo.getTxTime().length() - 1));
					ZonedDateTime zdt = localDateTime.atZone(zoneId);
					tokenTransfer.setTransferTime(DateUtil.formatData(Date.from(zdt.toInstant())));
					tokenTransfer.setTxId(transactionInfo.getTxId());
					transferList.add(tokenTransfer);
				}
			}
			return new ResponseResult<>("success", ResponseStatus.SUCCESS.getKey(), transferList,ResponseStatus.SUCCESS.getValue());
		} catch (Exception e) {
			log.info("导出失败",e);
			// Every failure, including date parsing in DateUtil, is logged and rethrown as one
			// general exception that wraps the cause.
			throw new Exception("导出失败",e);
        }
    }

    /**
     * 获取币种持有人快照
     */
    public ResponseResult getTokenSnapshot(String beginTime, String endTime, String address,
			String coinCode, Integer pageNumber, Integer pageSize) {
    	// Missing or non-positive paging values fall back to page 1 of 20 rows.
    	if (ObjectUtils.isEmpty(pageNumber) || pageNumber <= 0) {
			pageNumber = 1;
		}
		if (ObjectUtils.isEmpty(pageSize) || pageSize <= 0) {
			pageSize = 20;
		}
		Pager pager = new Pager();
		Query query = null;
		BasicDBObject basicDBObject = new BasicDBObject();
		BasicDBObject fieldDBObject;
		// The time filter applies only when both bounds are given, and is compared against the
		// Date stored in recordCreateTime.
		if(!StringValueUtil.isEmpty(beginTime) && !StringValueUtil.isEmpty(endTime)){
			basicDBObject.put("recordCreateTime", new BasicDBObject("$gte",DateUtil.dateToISODate(beginTime)).append("$lte",DateUtil.dateToISODate(endTime)));
		}
		if(!StringValueUtil.isEmpty(address)){
			basicDBObject.put("tokenAddress", address);
		}
		if(!StringValueUtil.isEmpty(coinCode)){
			basicDBObject.put("coinCode",coinCode);
		}
		fieldDBObject = new BasicDBObject("_id",1);
		query = new BasicQuery(basicDBObject.toJson(), fieldDBObject.toJson());
		// Counting first lets an empty match return at once with an empty pager, and lets an
		// oversized match be refused with DATA_TOBIG before any rows are read.
		long count = mongoTemplate.count(query,TokenHolder.class);
		if(count <= 0){
			return new ResponseResult<>("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
		}
		if (count > StringValueUtil.getLongValue(maxData)) {
    		return new ResponseResult<>("error", ResponseStatus.DATA_TOBIG.getKey(), ResponseStatus.DATA_TOBIG.getValue());
    	}
		pager.setTotalCount(count);

		//根据主键分页
		query = new BasicQuery(basicDBObject.toJson(), fieldDBObject.toJson()).with(Sort.by(Sort.Order.desc("_id"))).skip((pageNumber - 1) * pageSize).limit(pageSize);
		// First pass: ids, newest first by descending _id, skipping (pageNumber − 1) × pageSize
		// rows, so page 3 of 20 skips 40.
		List<TokenHolder> tokenHolderList = mongoTemplate.find(query, TokenHolder.class);
		
		List<ObjectId> idList = new ArrayList<>();
		for (TokenHolder tokenHolder : tokenHolderList) {
			idList.add(tokenHolder.getId());
		}
		basicDBObject = new BasicDBObject();
		basicDBObject.put("_id", new BasicDBObject("$in",idList));
		// The second read drops _id and returns only the listed snapshot fields, sorted newest
		// first again because $in gives no order.
		fieldDBObject = new BasicDBObject("_id", 0);
		fieldDBObject.put("recordCreateTime", 1);
		fieldDBObject.put("tokenAddress", 1);
		fieldDBObject.put("coinCode", 1);
		fieldDBObject.put("amount", 1);
		fieldDBObject.put("createTime", 1);
		query = new BasicQuery(basicDBObject.toJson(), fieldDBObject.toJson()).with(Sort.by(Sort.Order.desc("_id")));
		tokenHolderList = mongoTemplate.find(query, TokenHolder.class);
		
		pager.setList(tokenHolderList);
		return new ResponseResult<>("ok", ResponseStatus.SUCCESS.getKey(), pager, ResponseStatus.SUCCESS.getValue());
	}

    /**
     * 全部导出
     */
	public List<TokenHolder> exportTokenHolder(String beginTime, String endTime, String address,
			String coinCode) {
		// Uses the same filters as getTokenSnapshot, but with no count, maxData cap, paging or
		// projection, so every matching row comes back.
		BasicDBObject basicDBObject = new BasicDBObject();
		if(!StringValueUtil.isEmpty(beginTime) && !StringValueUtil.isEmpty(endTime)){
			basicDBObject.put("recordCreateTime", new BasicDBObject("$gte",DateUtil.dateToISODate(beginTime)).append("$lte",DateUtil.dateToISODate(endTime)));
		}
		if(!StringValueUtil.isEmpty(address)){
			basicDBObject.put("tokenAddress", address);
		}
		if(!StringValueUtil.isEmpty(coinCode)){
			basicDBObject.put("coinCode",coinCode);
		}
		Query query = new BasicQuery(basicDBObject.toJson(), new BasicDBObject().toJson());
		return mongoTemplate.find(query, TokenHolder.class);
	}
	
}
