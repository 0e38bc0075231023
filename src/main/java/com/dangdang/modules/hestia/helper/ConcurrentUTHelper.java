package com.dangdang.modules.hestia.helper;

/**
 * UT并发辅助类
 */
public class ConcurrentUTHelper {
}
