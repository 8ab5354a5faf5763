/*
 * Computes SHA-256 hex digests and encrypts or decrypts byte arrays with one AES key generated by
 * the constructor. encrypt and decrypt both go through run, which builds a new Cipher on every
 * call around that same key. Every checked crypto exception comes back as an unchecked
 * IllegalStateException.
 */
package com.zalmerel.distributor.logic.controller;

import com.zalmerel.distributor.logic.impl.ISecurityController;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * SHA-256 digests and AES encryption with a key made when the controller is built and kept only in
 * memory, so bytes encrypted here can be decrypted by the same instance.
 */
public class SecurityController implements ISecurityController {

    private static final String ALGORITHM = "AES";
    private final SecretKey key;

    public SecurityController() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            // 128-bit key.
            generator.init(128);
            key = generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hexadecimal SHA-256 of the bytes.
     */
    @Override
    public String calculateSHA(byte[] fileEncrypted) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(fileEncrypted);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so the result is always 64 characters long. %02x pads
                // small values and prints negative bytes unsigned: 0x0a becomes "0a" and -1
                // becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] byteSource) {
        return run(Cipher.ENCRYPT_MODE, byteSource);
    }

    @Override
    public byte[] decrypt(byte[] byteSource) {
        return run(Cipher.DECRYPT_MODE, byteSource);
    }

    private byte[] run(int mode, byte[] byteSource) {
        try {
            // Only the algorithm is named, so the provider picks the mode and padding. encrypt and
            // decrypt pass the same name and therefore get the same choice.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, key);
            return cipher.doFinal(byteSource);
        } catch (GeneralSecurityException e) {
            // Decrypting bytes with bad padding or the wrong length also lands here.
            throw new IllegalStateException(e);
        }
    }
}
