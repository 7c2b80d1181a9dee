/*
 * Wraps the JDK's SHA3-256 MessageDigest, fed through update; toString completes the hash and
 * formats it as 64 lowercase hex digits.
 */
package io.valrirex.scan.utils.sha3.hash.sha.impl;

import io.valrirex.scan.utils.sha3.MsgDigest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA3-256
 */
public class SHA3_256 extends MsgDigest {

    private final MessageDigest digest;

    public SHA3_256() {
        try {
            digest = MessageDigest.getInstance("SHA3-256");
        } catch (NoSuchAlgorithmException e) {
            // A JDK without SHA3-256 fails here with an unchecked exception at construction.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void update(byte[] input) {
        digest.update(input);
    }

    @Override
    public String toString() {
        // digest() resets the MessageDigest, so a second toString without further updates gives
        // the hash of empty input; %064x restores the leading zeros that BigInteger drops.
        return String.format("%064x", new BigInteger(1, digest.digest()));
    }
}
