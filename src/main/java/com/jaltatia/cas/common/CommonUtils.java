/*
 * Stateless static helpers: null-or-empty checks for strings, collections and maps, a
 * null-tolerant equality test, and one calendar helper that rounds a time down to the start of its
 * week. Each "any" variant walks its varargs array and returns true at the first null or empty
 * element, reusing the single-value check. Called with no arguments, the loop never runs and the
 * result is false.
 */
package com.jaltatia.cas.common;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Null and emptiness checks shared by the stores.
 */
public final class CommonUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private CommonUtils() {
    }

    public static boolean isStringNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isAnyStringsNullOrEmpty(String... values) {
        for (String value : values) {
            if (isStringNullOrEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isCollectionNotNullOrEmpty(Collection<?> collection) {
        return !isCollectionNullOrEmpty(collection);
    }

    public static boolean isAnyCollectionNullOrEmpty(Collection<?>... collections) {
        for (Collection<?> collection : collections) {
            if (isCollectionNullOrEmpty(collection)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMapNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isAnyMapNullOrEmpty(Map<?, ?>... maps) {
        for (Map<?, ?> map : maps) {
            if (isMapNullOrEmpty(map)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Objects.equals gives true when both are null, false when just one is, and otherwise
     * first.equals(second).
     */
    public static boolean equalsOrBothNull(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * Midnight, in the JVM time zone, of the first day of the week (as the default locale counts
     * weeks) that contains the given time.
     */
    public static long firstDayOfWeek(long epochMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochMs);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar numbers Sunday 1 to Saturday 7, and Java's % keeps the sign of the dividend, so
        // adding 7 keeps the result in 0..6. For example, with weeks starting Monday (2), a Sunday
        // gives (1 - 2 + 7) % 7 = 6 days back.
        int daysIntoWeek = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        // A negative day count rolls back across month and year boundaries as needed.
        calendar.add(Calendar.DAY_OF_MONTH, -daysIntoWeek);
        return calendar.getTimeInMillis();
    }
}
