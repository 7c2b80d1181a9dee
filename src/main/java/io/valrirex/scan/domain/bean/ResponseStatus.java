/*
 * Pairs each front-end result with a numeric string code and a display text, read through getKey
 * and getValue.
 */
package io.valrirex.scan.domain.bean;

/**
 * 返回状态码及说明，key为数字字符串
 */
public enum ResponseStatus {
    SUCCESS("200", "请求成功"),
    DATA_WRONG("400", "参数错误"),
    CODE_WRONG("500", "请求失败"),
    DATA_TOBIG("501", "数据量过大，请缩小查询范围"),
    DATA_TOLENGTH("502", "时间范围超过半个月"),
    /**
     * API uses code "0" with an English message, unlike the HTTP-style codes of the other
     * constants.
     */
    API("0", "success");

    private final String key;
    private final String value;

    ResponseStatus(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
