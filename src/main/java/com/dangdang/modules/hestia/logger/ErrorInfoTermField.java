package com.dangdang.modules.hestia.logger;

/**
 * Term fields per error info
 */
public enum ErrorInfoTermField {
    // host related fields
    hostname        ,
    ip              ,

    // code related fields
    className       ,
    methodName      ,
    fileName        ,
    threadName      ,

    // log index
    seq             ,

    appName         ,
    module          ,
    subModule       ,
    logType         , // values from LogType, such as heartBeat, registerSelf and so on...
    tags            ,
    logLevel        ,// values from ErrorLevel, such as debug, warn, image, info and so on...
    /**
     * The trailing comma and semicolon let a new constant be appended with one added line, leaving
     * the previous line untouched.
     */
    ;
}
