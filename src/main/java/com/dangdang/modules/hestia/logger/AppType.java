/*
 * Lists kinds of host application, each with a short human-readable description kept in a private
 * field set by the constructor. NOT_SET is kept apart from OTHER for when no type was given.
 */
package com.dangdang.modules.hestia.logger;

/**
 * Application Type
 *
 * The host application type.
 */

public enum AppType {
    OTHER                   ("other"),

    TEST                    ("test, unit test, integration test"),

    WEB_SERVER              ("tomcat managed application"),
    JOB                     ("one time executed task, such as a elastic job or a cron job."),
    SPRING_BOOT             ("Spring boot stand alone server"),
    STANDALONE_SERVER       ("Standalone server which created by netty or some thing similar"),


    NOT_SET                 ("User does not set the type.");


    private String description;

    AppType(String desc){
        this.description = desc;
    }
}
