/*
 * Carries the full detail of one transaction as a mutable bean: addresses, amounts with their
 * dollar conversions, fee and gas figures, status, confirmations, nonce, input and result data.
 * Callers fill it through setters and read it through getters, and nothing is computed or checked
 * in between. Two fields start with defaults, amount and feeCoinType, so a fresh instance is not
 * all-null. equals and hashCode cover all twenty-seven fields in one shared order, and toString
 * prints them in that order.
 */
package io.valrirex.scan.domain.dto;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Unlike TxDataDto this class does not implement Serializable, so Java object serialization of it
 * fails; property-based mapping through the getters is unaffected.
 */
public class TxDetailDto {
    /**
     * First field checked by equals and first folded into hashCode; a txid mismatch ends equals
     * before any other field is read, though every field still counts toward equality.
     */
    private String txid;

    /**
     * Boxed Long, so it is null until set; equals uses Long.equals, comparing values.
     */
    private Long blockHeight;
    /**发送地址*/
    private String _from;
    /**接收地址*/
    private String _to;
    /**合约地址,转账类型为空*/
    private String contractAddr;
    /** 交易(交易)金额*/
    private String amount = "0";
    /**换算在美刀下的金额*/
    private String amountDollar;
    /**gas值*/
    private BigDecimal gasLimit;
    /**手续费*/
    private String fee;
    /**换算在美刀下的手续费*/
    private String feeDollar;

    /**
     * This field and newOwnerAddr stay null unless set; nothing in this class fills them from
     * contractAddr or from the sender and receiver addresses.
     */
    private String newTokenContractAddr;
    private String newOwnerAddr;
    /**方法标识：如转账：transfer*/
    private String methodId;
    /**每笔交易广播时间，可根据此时间顺序排序*/
    private String timestamp;
    /**
     * Independent of timestamp: setting one never updates the other, and equals checks both
     * separately.
     */
    private String timeDesc;
    /**状态：0交易失败，1交易成功*/
    private Integer status;
    /**区块确认数*/
    private BigInteger confirmBlock;
    /**这个地址发出的交易次数*/
    private Integer nonce;
    /**转账账户名*/
    private String note;
    /**
     * Held as a String while gasLimit is a BigDecimal; this class computes no fee from the two, so
     * fee and feeDollar must be set on their own.
     */
    private String gasPrice;
    /**发送区块签名*/
    private String inputData;
    /**域名：1是域名，0不是域名*/
    private Integer isDoman;
    /**代币数量*/
    private String tokenAmount;
    /**代币类型,交易金额单位*/
    private String coinCode;

    /**交易日志*/
    private String failLog;
    /**交易返回值*/
    private String resultData;
    /**矿工费单位*/
    private String feeCoinType = "BCB";

    public String getTxid() {
        return txid;
    }

    public Long getBlockHeight() {
        return blockHeight;
    }

    public String get_from() {
        return _from;
    }

    public String get_to() {
        return _to;
    }

    public String getContractAddr() {
        return contractAddr;
    }

    /**
     * Returns "0" on a fresh instance rather than null, because of the field's default; it is null
     * only after setAmount(null).
     */
    public String getAmount() {
        return amount;
    }

    public String getAmountDollar() {
        return amountDollar;
    }

    /**
     * Returns the stored reference; BigDecimal is immutable, so a caller cannot alter this
     * object's value through it.
     */
    public BigDecimal getGasLimit() {
        return gasLimit;
    }

    public String getFee() {
        return fee;
    }

    public String getFeeDollar() {
        return feeDollar;
    }

    public String getNewTokenContractAddr() {
        return newTokenContractAddr;
    }

    public String getNewOwnerAddr() {
        return newOwnerAddr;
    }

    public String getMethodId() {
        return methodId;
    }

    /**
     * Stored as a String, so sorting by it as text matches numeric order only when all values have
     * the same length and format.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    /**
     * Boxed and null until set, so unboxing the result to int on a fresh instance throws
     * NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * BigInteger allows any magnitude; it is null until set, and equals compares values, not
     * references.
     */
    public BigInteger getConfirmBlock() {
        return confirmBlock;
    }

    public Integer getNonce() {
        return nonce;
    }

    public String getNote() {
        return note;
    }

    public String getGasPrice() {
        return gasPrice;
    }

    public String getInputData() {
        return inputData;
    }

    public Integer getIsDoman() {
        return isDoman;
    }

    public String getTokenAmount() {
        return tokenAmount;
    }

    public String getCoinCode() {
        return coinCode;
    }

    public String getFailLog() {
        return failLog;
    }

    public String getResultData() {
        return resultData;
    }

    /**
     * Returns the field's literal default unless setFeeCoinType was called, so callers see a
     * non-null unit even when nothing was set.
     */
    public String getFeeCoinType() {
        return feeCoinType;
    }

    public void setTxid(final String txid) {
        this.txid = txid;
    }

    public void setBlockHeight(final Long blockHeight) {
        this.blockHeight = blockHeight;
    }

    public void set_from(final String _from) {
        this._from = _from;
    }

    public void set_to(final String _to) {
        this._to = _to;
    }

    public void setContractAddr(final String contractAddr) {
        this.contractAddr = contractAddr;
    }

    /**
     * Overwrites the "0" default; passing null leaves getAmount returning null and toString
     * printing "amount=null".
     */
    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public void setAmountDollar(final String amountDollar) {
        this.amountDollar = amountDollar;
    }

    public void setGasLimit(final BigDecimal gasLimit) {
        this.gasLimit = gasLimit;
    }

    public void setFee(final String fee) {
        this.fee = fee;
    }

    public void setFeeDollar(final String feeDollar) {
        this.feeDollar = feeDollar;
    }

    public void setNewTokenContractAddr(final String newTokenContractAddr) {
        this.newTokenContractAddr = newTokenContractAddr;
    }

    public void setNewOwnerAddr(final String newOwnerAddr) {
        this.newOwnerAddr = newOwnerAddr;
    }

    public void setMethodId(final String methodId) {
        this.methodId = methodId;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeDesc(final String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setConfirmBlock(final BigInteger confirmBlock) {
        this.confirmBlock = confirmBlock;
    }

    public void setNonce(final Integer nonce) {
        this.nonce = nonce;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public void setGasPrice(final String gasPrice) {
        this.gasPrice = gasPrice;
    }

    public void setInputData(final String inputData) {
        this.inputData = inputData;
    }

    public void setIsDoman(final Integer isDoman) {
        this.isDoman = isDoman;
    }

    public void setTokenAmount(final String tokenAmount) {
        this.tokenAmount = tokenAmount;
    }

    public void setCoinCode(final String coinCode) {
        this.coinCode = coinCode;
    }

    public void setFailLog(final String failLog) {
        this.failLog = failLog;
    }

    public void setResultData(final String resultData) {
        this.resultData = resultData;
    }

    /**
     * Accepts null, which replaces the default and makes toString print "feeCoinType=null".
     */
    public void setFeeCoinType(final String feeCoinType) {
        this.feeCoinType = feeCoinType;
    }

    /**
     * Walks all twenty-seven fields in declaration order and returns false at the first mismatch,
     * treating two nulls as equal. Because of the defaults, two freshly built instances compare
     * equal: both have amount "0", the same feeCoinType, and every other field null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TxDetailDto)) {
            return false;
        }
        final TxDetailDto other = (TxDetailDto) o;
        // The other object's canEqual is consulted so a subclass that overrides it can refuse
        // equality with a plain TxDetailDto, keeping equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$txid = this.getTxid();
        final Object other$txid = other.getTxid();
        if (this$txid == null ? other$txid != null : !this$txid.equals(other$txid)) {
            return false;
        }
        final Object this$blockHeight = this.getBlockHeight();
        final Object other$blockHeight = other.getBlockHeight();
        if (this$blockHeight == null ? other$blockHeight != null : !this$blockHeight.equals(other$blockHeight)) {
            return false;
        }
        final Object this$_from = this.get_from();
        final Object other$_from = other.get_from();
        if (this$_from == null ? other$_from != null : !this$_from.equals(other$_from)) {
            return false;
        }
        final Object this$_to = this.get_to();
        final Object other$_to = other.get_to();
        if (this$_to == null ? other$_to != null : !this$_to.equals(other$_to)) {
            return false;
        }
        final Object this$contractAddr = this.getContractAddr();
        final Object other$contractAddr = other.getContractAddr();
        if (this$contractAddr == null ? other$contractAddr != null : !this$contractAddr.equals(other$contractAddr)) {
            return false;
        }
        final Object this$amount = this.getAmount();
        final Object other$amount = other.getAmount();
        // Text comparison: "10" and "10.00" are unequal amounts here.
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) {
            return false;
        }
        final Object this$amountDollar = this.getAmountDollar();
        final Object other$amountDollar = other.getAmountDollar();
        if (this$amountDollar == null ? other$amountDollar != null : !this$amountDollar.equals(other$amountDollar)) {
            return false;
        }
        final Object this$gasLimit = this.getGasLimit();
        final Object other$gasLimit = other.getGasLimit();
        // BigDecimal.equals is scale-sensitive, so a gasLimit of 1.0 is unequal to 1.00, and their
        // hashCodes differ too, which keeps equals and hashCode consistent.
        if (this$gasLimit == null ? other$gasLimit != null : !this$gasLimit.equals(other$gasLimit)) {
            return false;
        }
        final Object this$fee = this.getFee();
        final Object other$fee = other.getFee();
        if (this$fee == null ? other$fee != null : !this$fee.equals(other$fee)) {
            return false;
        }
        final Object this$feeDollar = this.getFeeDollar();
        final Object other$feeDollar = other.getFeeDollar();
        if (this$feeDollar == null ? other$feeDollar != null : !this$feeDollar.equals(other$feeDollar)) {
            return false;
        }
        final Object this$newTokenContractAddr = this.getNewTokenContractAddr();
        final Object other$newTokenContractAddr = other.getNewTokenContractAddr();
        if (this$newTokenContractAddr == null ? other$newTokenContractAddr != null : !this$newTokenContractAddr.equals(other$newTokenContractAddr)) {
            return false;
        }
        final Object this$newOwnerAddr = this.getNewOwnerAddr();
        final Object other$newOwnerAddr = other.getNewOwnerAddr();
        if (this$newOwnerAddr == null ? other$newOwnerAddr != null : !this$newOwnerAddr.equals(other$newOwnerAddr)) {
            return false;
        }
        final Object this$methodId = this.getMethodId();
        final Object other$methodId = other.getMethodId();
        if (this$methodId == null ? other$methodId != null : !this$methodId.equals(other$methodId)) {
            return false;
        }
        final Object this$timestamp = this.getTimestamp();
        final Object other$timestamp = other.getTimestamp();
        if (this$timestamp == null ? other$timestamp != null : !this$timestamp.equals(other$timestamp)) {
            return false;
        }
        final Object this$timeDesc = this.getTimeDesc();
        final Object other$timeDesc = other.getTimeDesc();
        if (this$timeDesc == null ? other$timeDesc != null : !this$timeDesc.equals(other$timeDesc)) {
            return false;
        }
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) {
            return false;
        }
        final Object this$confirmBlock = this.getConfirmBlock();
        final Object other$confirmBlock = other.getConfirmBlock();
        // BigInteger.equals compares numeric value, so two separately built BigIntegers of 12 are
        // equal here.
        if (this$confirmBlock == null ? other$confirmBlock != null : !this$confirmBlock.equals(other$confirmBlock)) {
            return false;
        }
        final Object this$nonce = this.getNonce();
        final Object other$nonce = other.getNonce();
        if (this$nonce == null ? other$nonce != null : !this$nonce.equals(other$nonce)) {
            return false;
        }
        final Object this$note = this.getNote();
        final Object other$note = other.getNote();
        if (this$note == null ? other$note != null : !this$note.equals(other$note)) {
            return false;
        }
        final Object this$gasPrice = this.getGasPrice();
        final Object other$gasPrice = other.getGasPrice();
        if (this$gasPrice == null ? other$gasPrice != null : !this$gasPrice.equals(other$gasPrice)) {
            return false;
        }
        final Object this$inputData = this.getInputData();
        final Object other$inputData = other.getInputData();
        if (this$inputData == null ? other$inputData != null : !this$inputData.equals(other$inputData)) {
            return false;
        }
        final Object this$isDoman = this.getIsDoman();
        final Object other$isDoman = other.getIsDoman();
        if (this$isDoman == null ? other$isDoman != null : !this$isDoman.equals(other$isDoman)) {
            return false;
        }
        final Object this$tokenAmount = this.getTokenAmount();
        final Object other$tokenAmount = other.getTokenAmount();
        if (this$tokenAmount == null ? other$tokenAmount != null : !this$tokenAmount.equals(other$tokenAmount)) {
            return false;
        }
        final Object this$coinCode = this.getCoinCode();
        final Object other$coinCode = other.getCoinCode();
        if (this$coinCode == null ? other$coinCode != null : !this$coinCode.equals(other$coinCode)) {
            return false;
        }
        final Object this$failLog = this.getFailLog();
        final Object other$failLog = other.getFailLog();
        if (this$failLog == null ? other$failLog != null : !this$failLog.equals(other$failLog)) {
            return false;
        }
        final Object this$resultData = this.getResultData();
        final Object other$resultData = other.getResultData();
        if (this$resultData == null ? other$resultData != null : !this$resultData.equals(other$resultData)) {
            return false;
        }
        final Object this$feeCoinType = this.getFeeCoinType();
        final Object other$feeCoinType = other.getFeeCoinType();
        // With both sides at the default, this check passes; it fails only when one side has been
        // set to a different value or to null.
        if (this$feeCoinType == null ? other$feeCoinType != null : !this$feeCoinType.equals(other$feeCoinType)) {
            return false;
        }
        return true;
    }

    /**
     * True for this class and any subclass; equals calls it on the other operand, so overriding it
     * in a subclass is how equality with a base instance is refused.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TxDetailDto;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals with multiplier 59, adding 43 for a null
        // field. On a fresh instance: 1*59+43 = 102 for txid, then 102*59+43 = 6061 for
        // blockHeight, and so on. amount adds "0".hashCode(), which is 48, instead of 43. Int
        // overflow wraps silently, which only affects hash spread.
        final int PRIME = 59;
        int result = 1;
        final Object $txid = this.getTxid();
        result = result * PRIME + ($txid == null ? 43 : $txid.hashCode());
        final Object $blockHeight = this.getBlockHeight();
        result = result * PRIME + ($blockHeight == null ? 43 : $blockHeight.hashCode());
        final Object $_from = this.get_from();
        result = result * PRIME + ($_from == null ? 43 : $_from.hashCode());
        final Object $_to = this.get_to();
        result = result * PRIME + ($_to == null ? 43 : $_to.hashCode());
        final Object $contractAddr = this.getContractAddr();
        result = result * PRIME + ($contractAddr == null ? 43 : $contractAddr.hashCode());
        // Non-null on a fresh instance, so this term is the String hash of the amount text rather
        // than 43.
        final Object $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        final Object $amountDollar = this.getAmountDollar();
        result = result * PRIME + ($amountDollar == null ? 43 : $amountDollar.hashCode());
        final Object $gasLimit = this.getGasLimit();
        result = result * PRIME + ($gasLimit == null ? 43 : $gasLimit.hashCode());
        final Object $fee = this.getFee();
        result = result * PRIME + ($fee == null ? 43 : $fee.hashCode());
        final Object $feeDollar = this.getFeeDollar();
        result = result * PRIME + ($feeDollar == null ? 43 : $feeDollar.hashCode());
        final Object $newTokenContractAddr = this.getNewTokenContractAddr();
        result = result * PRIME + ($newTokenContractAddr == null ? 43 : $newTokenContractAddr.hashCode());
        final Object $newOwnerAddr = this.getNewOwnerAddr();
        result = result * PRIME + ($newOwnerAddr == null ? 43 : $newOwnerAddr.hashCode());
        final Object $methodId = this.getMethodId();
        result = result * PRIME + ($methodId == null ? 43 : $methodId.hashCode());
        final Object $timestamp = this.getTimestamp();
        result = result * PRIME + ($timestamp == null ? 43 : $timestamp.hashCode());
        final Object $timeDesc = this.getTimeDesc();
        result = result * PRIME + ($timeDesc == null ? 43 : $timeDesc.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $confirmBlock = this.getConfirmBlock();
        result = result * PRIME + ($confirmBlock == null ? 43 : $confirmBlock.hashCode());
        final Object $nonce = this.getNonce();
        result = result * PRIME + ($nonce == null ? 43 : $nonce.hashCode());
        final Object $note = this.getNote();
        result = result * PRIME + ($note == null ? 43 : $note.hashCode());
        final Object $gasPrice = this.getGasPrice();
        result = result * PRIME + ($gasPrice == null ? 43 : $gasPrice.hashCode());
        final Object $inputData = this.getInputData();
        result = result * PRIME + ($inputData == null ? 43 : $inputData.hashCode());
        final Object $isDoman = this.getIsDoman();
        result = result * PRIME + ($isDoman == null ? 43 : $isDoman.hashCode());
        final Object $tokenAmount = this.getTokenAmount();
        result = result * PRIME + ($tokenAmount == null ? 43 : $tokenAmount.hashCode());
        final Object $coinCode = this.getCoinCode();
        result = result * PRIME + ($coinCode == null ? 43 : $coinCode.hashCode());
        final Object $failLog = this.getFailLog();
        result = result * PRIME + ($failLog == null ? 43 : $failLog.hashCode());
        final Object $resultData = this.getResultData();
        result = result * PRIME + ($resultData == null ? 43 : $resultData.hashCode());
        final Object $feeCoinType = this.getFeeCoinType();
        // Last term folded in; because every field is mutable, changing any of them after the
        // object is placed in a hash-based set or map changes its hash there.
        result = result * PRIME + ($feeCoinType == null ? 43 : $feeCoinType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order with String concatenation; null fields print as
        // "null", and gasLimit and confirmBlock print through their own toString.
        return "TxDetailDto(txid=" + this.getTxid() + ", blockHeight=" + this.getBlockHeight() + ", _from=" + this.get_from() + ", _to=" + this.get_to() + ", contractAddr=" + this.getContractAddr() + ", amount=" + this.getAmount() + ", amountDollar=" + this.getAmountDollar() + ", gasLimit=" + this.getGasLimit() + ", fee=" + this.getFee() + ", feeDollar=" + this.getFeeDollar() + ", newTokenContractAddr=" + this.getNewTokenContractAddr() + ", newOwnerAddr=" + this.getNewOwnerAddr() + ", methodId=" + this.getMethodId() + ", timestamp=" + this.getTimestamp() + ", timeDesc=" + this.getTimeDesc() + ", status=" + this.getStatus() + ", confirmBlock=" + this.getConfirmBlock() + ", nonce=" + this.getNonce() + ", note=" + this.getNote() + ", gasPrice=" + this.getGasPrice() + ", inputData=" + this.getInputData() + ", isDoman=" + this.getIsDoman() + ", tokenAmount=" + this.getTokenAmount() + ", coinCode=" + this.getCoinCode() + ", failLog=" + this.getFailLog() + ", resultData=" + this.getResultData() + ", feeCoinType=" + this.getFeeCoinType() + ")";
    }
}
