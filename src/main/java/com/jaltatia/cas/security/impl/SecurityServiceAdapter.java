package com.jaltatia.cas.security.impl;

import com.jaltatia.cas.security.exception.SecurityServiceException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts stored credentials with AES/GCM. The output is ENC(base64(iv + ciphertext)),
 * which isEncrypted recognises. The key is read from the file named by the system property
 * com.jaltatia.cas.security.keyFile (default ~/.jaltatia-cas/security.key); a random key is
 * written there on first use when the file does not exist. Every node that shares the data store
 * needs the same key file.
 */
public class SecurityServiceAdapter {

    public static final String KEY_FILE_PROPERTY = "com.jaltatia.cas.security.keyFile";
    private static final String PREFIX = "ENC(";
    private static final String SUFFIX = ")";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final int KEY_LENGTH = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Loaded on first use, so construction never fails.
     */
    private SecretKey key;

    /**
     * Encrypts the given text; null gives null.
     */
    public String kruptos(String plain) throws SecurityServiceException {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array();
            return PREFIX + Base64.getEncoder().encodeToString(out) + SUFFIX;
        } catch (GeneralSecurityException e) {
            throw new SecurityServiceException("Encryption failed: " + e.getMessage(), e);
        }
    }

    /**
     * Decrypts text produced by kruptos; null gives null. Any other text throws
     * SecurityServiceException.
     */
    public String apoKruptos(String encrypted) throws SecurityServiceException {
        if (encrypted == null) {
            return null;
        }
        byte[] data = decode(encrypted);
        if (data == null) {
            throw new SecurityServiceException("Value is not in encrypted form");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new SecurityServiceException("Decryption failed: " + e.getMessage(), e);
        }
    }

    /**
     * True when the value has the form kruptos produces.
     */
    public boolean isEncrypted(String value) {
        return decode(value) != null;
    }

    private static byte[] decode(String value) {
        if (value == null || !value.startsWith(PREFIX) || !value.endsWith(SUFFIX)
                || value.length() < PREFIX.length() + SUFFIX.length()) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(value.substring(PREFIX.length(), value.length() - SUFFIX.length()));
            return data.length >= IV_LENGTH + TAG_LENGTH_BITS / 8 ? data : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private synchronized SecretKey getKey() throws SecurityServiceException {
        if (key == null) {
            Path keyFile = Paths.get(System.getProperty(KEY_FILE_PROPERTY,
                    System.getProperty("user.home") + "/.jaltatia-cas/security.key"));
            try {
                if (!Files.exists(keyFile)) {
                    createKeyFile(keyFile);
                }
                byte[] bytes = Base64.getDecoder().decode(
                        new String(Files.readAllBytes(keyFile), StandardCharsets.US_ASCII).trim());
                if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
                    throw new SecurityServiceException("Key file " + keyFile + " does not hold an AES key");
                }
                key = new SecretKeySpec(bytes, "AES");
            } catch (IOException | IllegalArgumentException e) {
                throw new SecurityServiceException("Cannot load key file " + keyFile + ": " + e.getMessage(), e);
            }
        }
        return key;
    }

    /**
     * Writes a new random key, readable by the owner only where the file system allows it. If
     * another process creates the file first, its key is kept.
     */
    private static void createKeyFile(Path keyFile) throws IOException {
        Path parent = keyFile.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        byte[] bytes = new byte[KEY_LENGTH];
        RANDOM.nextBytes(bytes);
        try {
            try {
                Files.createFile(keyFile, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            } catch (UnsupportedOperationException e) {
                Files.createFile(keyFile);
            }
        } catch (FileAlreadyExistsException e) {
            return;
        }
        Files.write(keyFile, Base64.getEncoder().encode(bytes));
    }
}
