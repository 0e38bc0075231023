/*
 * Names kinds of error-info log record, such as heartbeat or config error, each with a description
 * kept privately by the constructor.
 */
package com.dangdang.modules.hestia.logger;

/**
 * Log type
 */
public enum ErrorInfoLogType {
    heartbeat       ("heartbeat log"),
    registerSelf    ("registerSelf log"),
    uncaughtException("uncaughtException handler catched exception"),
    monitorBridge   ("MonitorBridge log"),
    configError     ("Config value is invalid log"),
    ;

    private String description;

    ErrorInfoLogType(String desc){
        this.description = desc;
    }
}
