/*
 * Generic reply envelope for the front end, with a status, a code, optional data and a message.
 */
package io.valrirex.scan.domain.bean;

import lombok.Data;

/**
 * 前端接口统一返回结构
 */
@Data
public class ResponseResult<T> {
    private String status;
    private String code;
    private T data;
    private String msg;

    public ResponseResult(String status, String code, T data, String msg) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    /**
     * Leaves data null, for replies that carry only a status, a code and a message.
     */
    public ResponseResult(String status, String code, String msg) {
        this.status = status;
        this.code = code;
        this.msg = msg;
    }
}
