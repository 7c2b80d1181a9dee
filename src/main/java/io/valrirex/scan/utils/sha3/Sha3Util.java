package io.valrirex.scan.utils.sha3;

import io.valrirex.scan.utils.sha3.hash.sha.impl.SHA3_256;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * hash哈希散列算法
 */
public class Sha3Util {

    /**
     * sha 3 hex
     */
    public static  String txHash(String data){
        // The text is hashed as UTF-8 bytes, the same on every host.
        MsgDigest hasher = new SHA3_256();
        hasher.update(data.getBytes(StandardCharsets.UTF_8));
        String hash = hasher.toString().toLowerCase();
        return "0x"+hash;
    }

    public static void main(String[] arg){
        BigDecimal bigDecimal = new BigDecimal("5");
        // 5/3 at scale 0 with HALF_UP prints 2.
        System.out.println(bigDecimal.divide(new BigDecimal("3"),0,BigDecimal.ROUND_HALF_UP).toPlainString());
    }


}
