/*
 * Static lookups that turn an ordinal or a text back into an enum constant; when nothing matches
 * they throw IllegalArgumentException rather than returning null.
 */
package com.syrotro.common.utils;

public class EnumUtils {

    // tag
    private static final String TAG = EnumUtils.class.getSimpleName();

    // self
    private final EnumUtils self = this;

    // methods
    public static <E extends Enum<E>> E fromOrdinal(Class<E> enumClass, int ordinal) {
        E[] enumArray = enumClass.getEnumConstants();
        // Valid ordinals run from 0 to length-1 in declaration order; with three constants, 3 or
        // -1 throws.
        if (ordinal < 0 || ordinal > enumArray.length - 1) {
            throw new IllegalArgumentException("Invalid index was specified " + ordinal + " for "
                    + enumClass.getName());
        }
        return enumArray[ordinal];
    }

    public static <E extends Enum<E>> E fromName(Class<E> enumClass, String name) {
        E[] enumArray = enumClass.getEnumConstants();
        for (E e : enumArray) {
            // Compares toString(), not name(), so an overridden toString decides the match; a null
            // name never matches.
            if (e.toString().equals(name)) {
                return e;
            }
        }
        throw new IllegalArgumentException("Invalid name was specified " + name + " for "
                + enumClass.getName());
    }

}
