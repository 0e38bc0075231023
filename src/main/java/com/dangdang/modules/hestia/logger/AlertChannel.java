package com.dangdang.modules.hestia.logger;

/**
 * Channel for alerting
 */
public enum AlertChannel {
    /**
     * name() returns these lower-case names exactly as written.
     */
    sms,
    email,
    weixin,
    dingding,
    
    //for service usage
    tracker,

    // other
    other // others.
}
