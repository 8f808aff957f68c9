/*
 * Declares an empty public class with no members of its own.
 */
package com.zenrafen.zim;

public class DateUtil {
}
