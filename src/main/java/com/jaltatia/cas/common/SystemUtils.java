package com.jaltatia.cas.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Questions asked of the operating system.
 */
public final class SystemUtils {

    private static final String[] LIST_BLOCK_DEVICE_TYPES = {"lsblk", "-n", "-o", "TYPE"};

    private SystemUtils() {
    }

    /**
     * True when this machine has an encrypted (dm-crypt) block device, that is when
     * {@code lsblk -n -o TYPE} lists a device of type crypt.
     *
     * @throws SystemCommandException if the command cannot run or exits with an error
     */
    public static boolean isDiskEncryptionEnabled() throws SystemCommandException {
        String command = String.join(" ", LIST_BLOCK_DEVICE_TYPES);
        try {
            Process process = new ProcessBuilder(LIST_BLOCK_DEVICE_TYPES).redirectErrorStream(true).start();
            String output;
            try (InputStream in = process.getInputStream()) {
                output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new SystemCommandException(command + " exited with " + exitCode + ": " + output.trim());
            }
            for (String type : output.split("\\R")) {
                if ("crypt".equals(type.trim())) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new SystemCommandException("Cannot run " + command, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SystemCommandException("Interrupted while running " + command, e);
        }
    }
}
