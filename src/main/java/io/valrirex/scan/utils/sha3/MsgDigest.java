/*
 * Abstract digest type; each subclass picks the algorithm and overrides toString to give the
 * digest rather than the default object text.
 */
package io.valrirex.scan.utils.sha3;

/**
 * 消息摘要：update写入数据，toString输出十六进制摘要
 */
public abstract class MsgDigest {

    public abstract void update(byte[] input);

    @Override
    public abstract String toString();
}
