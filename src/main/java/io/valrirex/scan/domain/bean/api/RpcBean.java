/*
 * JSON-RPC request body whose id and params are untyped, so the arguments of any node method fit.
 */
package io.valrirex.scan.domain.bean.api;

import lombok.Data;

/**
 * 转发给节点的JSON-RPC请求体
 */
@Data
public class RpcBean {
    private String jsonrpc;
    private Object id;
    private String method;
    private Object params;
}
