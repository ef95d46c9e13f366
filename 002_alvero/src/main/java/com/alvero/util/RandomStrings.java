/*
 * Builds random strings by drawing each character independently from an alphabet using a
 * SecureRandom. Each position uses nextInt bounded by the alphabet length. The static factories
 * supply three preset alphabets, and the public constructor accepts any other.
 */
package com.alvero.util;

import java.security.SecureRandom;

public class RandomStrings {
    public static RandomStrings alphanumeric() {
        return new RandomStrings("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
    }

    public static RandomStrings customAlphabet() {
        return new RandomStrings("5J0PKMFIOGVCURZDABN3QSTE786194XWLY2H");
    }

    public static RandomStrings lowerAlphanumeric() {
        return new RandomStrings("0123456789abcdefghijklmnopqrstuvwxyz");
    }

    private final SecureRandom random;
    private final String alphabet;

    public RandomStrings(String alphabet) {
        if (alphabet == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.random = new SecureRandom();
        this.alphabet = alphabet;
        this.random.nextInt();
    }

    /**
     * A length of zero or less yields an empty string. An empty alphabet makes nextInt throw
     * IllegalArgumentException once length is positive.
     */
    public String randomString(int length) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            result.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        String s = result.toString();
        if (s != null) return s;
        throw new IllegalStateException("Method must not return null");
    }
}
