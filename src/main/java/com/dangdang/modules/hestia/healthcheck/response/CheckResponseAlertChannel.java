package com.dangdang.modules.hestia.healthcheck.response;

/**
 * 告警渠道
 */
public enum CheckResponseAlertChannel {
    /** 邮件 */
    email,
    /** 短信 */
    sms,
    /** 电话 */
    phone,
    lessthan_512,
    /** 其它 **/
    other
    ;

    /**
     * 告警短信最大长度
     */
    public static final int SMS_MESSAGE_MAX_LENGTH = 60;
}
