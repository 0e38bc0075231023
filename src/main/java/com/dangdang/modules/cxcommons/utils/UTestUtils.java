/*
 * Test helper that prints any object to standard output, prefixed by TimeHelper.now() and a colon.
 */
package com.dangdang.modules.cxcommons.utils;

import com.dangdang.modules.hestia.helper.TimeHelper;

/**
 *  Unit test tools
 */
public class UTestUtils {


    public static void printlnWithTimestamp(Object s) {
        System.out.println(TimeHelper.now() + ": " + s);
    }
}
