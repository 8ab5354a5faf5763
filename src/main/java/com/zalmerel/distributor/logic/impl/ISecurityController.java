/*
 * Encrypts and decrypts byte arrays, and turns bytes into a String through calculateSHA.
 */
package com.zalmerel.distributor.logic.impl;

public interface ISecurityController {

    String calculateSHA(byte[] fileEncrypted);

    byte[] encrypt(byte[] byteSource);

    byte[] decrypt(byte[] byteSource);

}
