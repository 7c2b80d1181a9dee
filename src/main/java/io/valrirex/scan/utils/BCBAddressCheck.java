/*
 * checkAddress searches for where the chain prefix ends by cutting it at every possible length. It
 * hands each remainder to decodeBase58 and accepts the first remainder that decodes to 24 bytes
 * whose checksum holds. decodeBase58 builds the number in a BigInteger and returns null on any
 * character outside ALPHABET.
 */
package io.valrirex.scan.utils;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;

/**
 * 地址校验：链ID前缀 + Base58(20字节公钥哈希 + 4字节校验码)，校验码为公钥哈希RIPEMD-160结果的前4字节
 */
public class BCBAddressCheck {

    private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    /**
     * 链ID事先未知，依次尝试每个前缀长度，其余部分能解码为24字节且校验码一致即为合法地址
     */
    public static boolean checkAddress(String address) {
        if (StringValueUtil.isEmpty(address)) {
            return false;
        }
        // i starts at 1, so at least one prefix character is always cut off and the remainder is
        // never empty; the first cut that checks ends the search.
        for (int i = 1; i < address.length(); i++) {
            byte[] data = decodeBase58(address.substring(i));
            if (data != null && data.length == 24) {
                byte[] hash = Arrays.copyOfRange(data, 0, 20);
                RIPEMD160Digest digest = new RIPEMD160Digest();
                digest.update(hash, 0, hash.length);
                byte[] check = new byte[digest.getDigestSize()];
                digest.doFinal(check, 0);
                if (Arrays.equals(Arrays.copyOfRange(check, 0, 4), Arrays.copyOfRange(data, 20, 24))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Base58解码，含非法字符时返回null
     */
    private static byte[] decodeBase58(String input) {
        BigInteger value = BigInteger.ZERO;
        int zeros = 0;
        for (int i = 0; i < input.length(); i++) {
            int digit = ALPHABET.indexOf(input.charAt(i));
            if (digit < 0) {
                return null;
            }
            // Digit 0 (the character '1') is counted only while the value is still zero, because
            // each such leading character stands for a zero byte that the BigInteger cannot hold.
            if (value.signum() == 0 && digit == 0) {
                zeros++;
            }
            value = value.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(digit));
        }
        byte[] bytes = value.toByteArray();
        // toByteArray adds a leading 0 sign byte when the top bit is set, which is dropped here:
        // the value 200 gives [0, -56] and keeps only the single byte -56.
        int start = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        byte[] result = new byte[zeros + bytes.length - start];
        System.arraycopy(bytes, start, result, zeros, bytes.length - start);
        // With an all-'1' input the value is 0 and toByteArray gives [0], so only the counted zero
        // bytes are returned; an empty input gives an empty array.
        return value.signum() == 0 ? new byte[zeros] : result;
    }
}
