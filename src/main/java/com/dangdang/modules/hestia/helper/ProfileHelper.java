package com.dangdang.modules.hestia.helper;

/**
 * Profile helper
 *
 * Especially used for checking the environment for wrapping some statements
 * be used in Test Environment only.
 */
public class ProfileHelper {
	public static Boolean NOT_PRODUCT_SERVER;

	static {
		String ip = NetUtils.getLocalIp(); // IP网段
		// Only these two prefixes count as non-production. Any other address, loopback included,
		// counts as production.
		if(ip.startsWith("10.255.") || ip.startsWith("10.33.255.")){
			// 测试环境IP网段
			NOT_PRODUCT_SERVER = true;
		}else{
			// 生产环境IP网段
			NOT_PRODUCT_SERVER = false;
		}
	}

	public static boolean isNotProductServer(){
		return NOT_PRODUCT_SERVER;
	}
}
