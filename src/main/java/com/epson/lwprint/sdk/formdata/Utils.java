package com.epson.lwprint.sdk.formdata;

final class Utils {
    private Utils() {
    }

    /** The constant named name, or null when name is null or names none. */
    static <T extends Enum<T>> T getEnumValue(Class<T> type, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
