/*
 * Produces random strings whose chars are drawn from a fixed alphabet by a SecureRandom; the
 * factories supply common alphabets.
 */
package com.alvero.files;

import java.security.SecureRandom;

import org.jetbrains.annotations.NotNull;

public class RandomString {
    @NotNull
    private final SecureRandom random = new SecureRandom();
    @NotNull
    private final String alphabet;

    @NotNull
    public static RandomString alphanumeric() {
        return new RandomString("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
    }

    @NotNull
    public static RandomString shuffled() {
        return new RandomString("5JPKMFIGVCURZDABN3QSTE786194XWLY2H");
    }

    @NotNull
    public static RandomString lowercaseAlphanumeric() {
        return new RandomString("0123456789abcdefghijklmnopqrstuvwxyz");
    }

    public RandomString(@NotNull String alphabet) {
        super();
        this.alphabet = alphabet;
        // Draws and discards one value so any self-seeding of the generator happens here rather
        // than in the first generate call.
        this.random.nextInt();
    }

    @NotNull
    public String generate(int length) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < length; ++i) {
            // Each char is chosen uniformly by index; a length of zero or less gives an empty
            // string.
            sb.append(this.alphabet.charAt(this.random.nextInt(this.alphabet.length())));
        }

        return sb.toString();
    }
}
