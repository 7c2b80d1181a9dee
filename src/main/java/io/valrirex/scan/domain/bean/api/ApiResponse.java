/*
 * Public API reply with an integer code, an untyped data payload and a message, all set through
 * the constructor.
 */
package io.valrirex.scan.domain.bean.api;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 对外api统一返回结构
 */
@Data
@AllArgsConstructor
public class ApiResponse {
    private int code;
    private Object data;
    private String msg;
}
