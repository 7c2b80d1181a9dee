/*
 * Holds one transaction's summary as a mutable bean that implements Serializable. Callers fill it
 * through setters and read it back through getters, and nothing is converted or checked in
 * between. equals and hashCode both walk all fourteen fields in the same order. So two instances
 * are equal only when every field matches, with null counting as equal to null. toString prints
 * the same fields in that order.
 */
package io.valrirex.scan.domain.dto;

import java.io.Serializable;

/**
 * Serializable lets instances go through Java object serialization; every field type used here
 * (String, Long, Integer) is itself serializable.
 */
public class TxDataDto implements Serializable {
    /**交易id*/
    private String txid;
    /**区块高度*/
    private Long blockHeight;
    /**发送地址*/
    private String _from;
    /**接收地址*/
    private String _to;
    /**合约地址,转账类型为空*/
    private String contractAddr;
    /**交易金额*/
    private String amount;

    /**
     * Amount, token amount, fees and this code are all kept as Strings, so no numeric parsing,
     * scaling or rounding happens in this class.
     */
    private String coinCode;

    /**
     * Stored exactly as given; nothing here derives it from blockHeight or from any other field.
     */
    private String timeDesc;
    /**交易手续费*/
    private String txFee;
    /**方法标识：如转账：transfer*/
    private String methodId;
    /**域名：1是域名，0不是域名*/
    private Integer isDoman;

    /**
     * Kept apart from txFee and never related to it here; equals and hashCode treat the two as
     * independent fields.
     */
    private String transferFee;

    /**
     * Boxed, so it may be null when never set; equals compares it with Integer.equals, which
     * compares values rather than object identity.
     */
    private Integer freeType;

    /**代币数量*/
    private String tokenAmount;

    /**
     * The getters and setters below read and write fields directly, with no copying, defaults or
     * checks, so a null passed to a setter comes back unchanged from the getter.
     */
    public String getTxid() {
        return txid;
    }

    public Long getBlockHeight() {
        return blockHeight;
    }

    /**
     * The accessor names keep the leading underscore of the fields, so property names derived from
     * get_from and get_to keep it as well.
     */
    public String get_from() {
        return _from;
    }

    public String get_to() {
        return _to;
    }

    public String getContractAddr() {
        return contractAddr;
    }

    public String getAmount() {
        return amount;
    }

    public String getCoinCode() {
        return coinCode;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public String getTxFee() {
        return txFee;
    }

    public String getMethodId() {
        return methodId;
    }

    public Integer getIsDoman() {
        return isDoman;
    }

    public String getTransferFee() {
        return transferFee;
    }

    public Integer getFreeType() {
        return freeType;
    }

    public String getTokenAmount() {
        return tokenAmount;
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

    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public void setCoinCode(final String coinCode) {
        this.coinCode = coinCode;
    }

    public void setTimeDesc(final String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public void setTxFee(final String txFee) {
        this.txFee = txFee;
    }

    public void setMethodId(final String methodId) {
        this.methodId = methodId;
    }

    public void setIsDoman(final Integer isDoman) {
        this.isDoman = isDoman;
    }

    public void setTransferFee(final String transferFee) {
        this.transferFee = transferFee;
    }

    public void setFreeType(final Integer freeType) {
        this.freeType = freeType;
    }

    public void setTokenAmount(final String tokenAmount) {
        this.tokenAmount = tokenAmount;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch. Each
     * pair counts as equal when both values are null, or when the first is non-null and equals the
     * second. It returns true only after all fourteen pairs pass.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TxDataDto)) {
            return false;
        }
        final TxDataDto other = (TxDataDto) o;
        // Asking the other object's canEqual, not only checking instanceof, lets a subclass that
        // overrides canEqual refuse equality with a plain TxDataDto, so a.equals(b) and
        // b.equals(a) agree.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$txid = this.getTxid();
        final Object other$txid = other.getTxid();
        // Null-safe pattern repeated for every field: if this side is null, the other must also be
        // null; otherwise equals on this side decides, so a null on the other side yields false
        // rather than an exception.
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
        // Amounts compare as text, so "1.0" and "1" are unequal even though they denote the same
        // number.
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) {
            return false;
        }
        final Object this$coinCode = this.getCoinCode();
        final Object other$coinCode = other.getCoinCode();
        if (this$coinCode == null ? other$coinCode != null : !this$coinCode.equals(other$coinCode)) {
            return false;
        }
        final Object this$timeDesc = this.getTimeDesc();
        final Object other$timeDesc = other.getTimeDesc();
        if (this$timeDesc == null ? other$timeDesc != null : !this$timeDesc.equals(other$timeDesc)) {
            return false;
        }
        final Object this$txFee = this.getTxFee();
        final Object other$txFee = other.getTxFee();
        if (this$txFee == null ? other$txFee != null : !this$txFee.equals(other$txFee)) {
            return false;
        }
        final Object this$methodId = this.getMethodId();
        final Object other$methodId = other.getMethodId();
        if (this$methodId == null ? other$methodId != null : !this$methodId.equals(other$methodId)) {
            return false;
        }
        final Object this$isDoman = this.getIsDoman();
        final Object other$isDoman = other.getIsDoman();
        if (this$isDoman == null ? other$isDoman != null : !this$isDoman.equals(other$isDoman)) {
            return false;
        }
        final Object this$transferFee = this.getTransferFee();
        final Object other$transferFee = other.getTransferFee();
        if (this$transferFee == null ? other$transferFee != null : !this$transferFee.equals(other$transferFee)) {
            return false;
        }
        final Object this$freeType = this.getFreeType();
        final Object other$freeType = other.getFreeType();
        if (this$freeType == null ? other$freeType != null : !this$freeType.equals(other$freeType)) {
            return false;
        }
        final Object this$tokenAmount = this.getTokenAmount();
        final Object other$tokenAmount = other.getTokenAmount();
        if (this$tokenAmount == null ? other$tokenAmount != null : !this$tokenAmount.equals(other$tokenAmount)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for this class and any subclass; equals calls it on the other object, so a
     * subclass can narrow equality by overriding it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TxDataDto;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, so equal instances get equal hashes. A
        // null field adds 43. With every field null: 1*59+43 = 102, then 102*59+43 = 6061, then
        // 6061*59+43 = 357642, and so on for all fourteen. Int overflow wraps silently, which is
        // harmless for a hash. Because every field is mutable, changing one after the object is
        // put in a hash-based set or map changes its hash there.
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
        final Object $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        final Object $coinCode = this.getCoinCode();
        result = result * PRIME + ($coinCode == null ? 43 : $coinCode.hashCode());
        final Object $timeDesc = this.getTimeDesc();
        result = result * PRIME + ($timeDesc == null ? 43 : $timeDesc.hashCode());
        final Object $txFee = this.getTxFee();
        result = result * PRIME + ($txFee == null ? 43 : $txFee.hashCode());
        final Object $methodId = this.getMethodId();
        result = result * PRIME + ($methodId == null ? 43 : $methodId.hashCode());
        final Object $isDoman = this.getIsDoman();
        result = result * PRIME + ($isDoman == null ? 43 : $isDoman.hashCode());
        final Object $transferFee = this.getTransferFee();
        result = result * PRIME + ($transferFee == null ? 43 : $transferFee.hashCode());
        final Object $freeType = this.getFreeType();
        result = result * PRIME + ($freeType == null ? 43 : $freeType.hashCode());
        final Object $tokenAmount = this.getTokenAmount();
        result = result * PRIME + ($tokenAmount == null ? 43 : $tokenAmount.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; a null field prints as the text "null",
        // so output never throws for unset fields.
        return "TxDataDto(txid=" + this.getTxid() + ", blockHeight=" + this.getBlockHeight() + ", _from=" + this.get_from() + ", _to=" + this.get_to() + ", contractAddr=" + this.getContractAddr() + ", amount=" + this.getAmount() + ", coinCode=" + this.getCoinCode() + ", timeDesc=" + this.getTimeDesc() + ", txFee=" + this.getTxFee() + ", methodId=" + this.getMethodId() + ", isDoman=" + this.getIsDoman() + ", transferFee=" + this.getTransferFee() + ", freeType=" + this.getFreeType() + ", tokenAmount=" + this.getTokenAmount() + ")";
    }
}
