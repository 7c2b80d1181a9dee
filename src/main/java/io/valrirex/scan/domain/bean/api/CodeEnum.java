/*
 * The two public API result codes, 0 for success and 1 for error, each paired with a short
 * message.
 */
package io.valrirex.scan.domain.bean.api;

/**
 * 对外api返回码
 */
public enum CodeEnum {
    SUCCESS(0, "success"),
    ERROR(1, "error");

    private final int code;
    private final String message;

    CodeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
