package com.jaltatia.cas.validation;

import java.util.regex.Pattern;

/**
 * Format checks for stored settings. No name is ever resolved.
 */
public final class ValidatorUtil {

    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");
    private static final Pattern HEXTET = Pattern.compile("[0-9a-fA-F]{1,4}");
    private static final Pattern PORT = Pattern.compile("[1-9]\\d{0,4}");

    private ValidatorUtil() {
    }

    /**
     * True for an IPv4 literal in dotted-decimal form (no leading zeros) or an IPv6 literal (with
     * optional :: and dotted IPv4 tail, without brackets or zone id).
     */
    public static boolean isValidIP(String ip) {
        return ip != null && (IPV4.matcher(ip).matches() || isValidIPv6(ip));
    }

    /**
     * True for a decimal port number from 1 to 65535.
     */
    public static boolean isValidPort(String port) {
        return port != null && PORT.matcher(port).matches() && Integer.parseInt(port) <= 65535;
    }

    private static boolean isValidIPv6(String ip) {
        int lastColon = ip.lastIndexOf(':');
        if (lastColon < 0) {
            return false;
        }
        String text = ip;
        if (ip.indexOf('.') >= 0) {
            // A dotted IPv4 tail stands for the last two groups.
            if (!IPV4.matcher(ip.substring(lastColon + 1)).matches()) {
                return false;
            }
            text = ip.substring(0, lastColon + 1) + "0:0";
        }
        String[] halves = text.split("::", -1);
        if (halves.length > 2) {
            return false;
        }
        int groups = 0;
        for (String half : halves) {
            if (half.isEmpty()) {
                continue;
            }
            for (String group : half.split(":", -1)) {
                if (!HEXTET.matcher(group).matches()) {
                    return false;
                }
                groups++;
            }
        }
        return halves.length == 2 ? groups < 8 : groups == 8;
    }
}
