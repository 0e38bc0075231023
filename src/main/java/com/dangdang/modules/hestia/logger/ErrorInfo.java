/*
 * Records one error or warning with the calling host, IP, thread and time, and writes it to an
 * SLF4J logger as one JSON line. Builder gathers the message, exception, module names, tags,
 * attributes and params; build() copies them into a new record and stamps the machine and thread
 * details. warn or error then sets the level and serialises the whole record through
 * JsonMapper.objectToJsonWithTrim. globalAppName is static volatile and read at build time, so
 * setting it affects only records built afterwards.
 */
package com.dangdang.modules.hestia.logger;

import com.dangdang.modules.hestia.helper.JsonMapper;
import com.dangdang.modules.hestia.helper.NetUtils;
import com.dangdang.modules.hestia.helper.TimeHelper;
import com.dangdang.modules.hestia.utils.ThreadUtils;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * 异常、错误信息: one record, logged by warn or error as one JSON line. Field names are the ones
 * in the ErrorInfo*Field enums.
 */
@Getter
public class ErrorInfo {

    /**
     * Set once by the service at start-up.
     */
    private static volatile String globalDepartment;
    /**
     * Default for appName, read by the constructor only when the builder left appName null.
     */
    private static volatile String globalAppName;

    private String hostname;
    private String ip;
    private String threadName;
    private String appName;
    private String module;
    private String subModule;
    private ErrorInfoLogType logType;
    private Set<String> tags;
    /**
     * The builder never sets this field, so it stays null until warn or error assigns it just
     * before serialising.
     */
    private Level logLevel;
    private String message;
    private Throwable exception;
    /**
     * 0 unless errorLevel() was called on the builder.
     */
    private int errorLevel;
    private boolean alertAtOnce;
    private Date timestamp;
    /**
     * Entries of attributes.key with attributes.value or attributes.longValue, likewise params.
     */
    private Set<NestedValue> attributes;
    private Set<NestedValue> params;

    /**
     * Host, thread and time are stamped when the record is built; an unset app name takes the
     * global one.
     */
    private ErrorInfo(Builder builder) {
        hostname = NetUtils.getLocalHostname();
        ip = NetUtils.getLocalIp();
        threadName = ThreadUtils.getFullName(Thread.currentThread());
        timestamp = TimeHelper.nowDate();
        // defaultIfNull replaces only null, so an empty app name set on the builder is kept as it
        // is.
        appName = ObjectUtils.defaultIfNull(builder.appName, globalAppName);
        module = builder.module;
        subModule = builder.subModule;
        logType = builder.logType;
        // The builder's sets are assigned, not copied. Adding to the same Builder after build()
        // changes this record too, and two records built from one Builder share them.
        tags = builder.tags;
        message = builder.message;
        exception = builder.exception;
        errorLevel = builder.errorLevel;
        alertAtOnce = builder.alertAtOnce;
        attributes = builder.attributes;
        params = builder.params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static String getGlobalDepartment() {
        return globalDepartment;
    }

    public static void setGlobalDepartment(String department) {
        globalDepartment = department;
    }

    public static String getGlobalAppName() {
        return globalAppName;
    }

    public static void setGlobalAppName(String appName) {
        globalAppName = appName;
    }

    public void warn(Logger log) {
        // The level is stored on the record so that it appears in the JSON line; a record passed
        // to both warn and error keeps the level of the later call.
        logLevel = Level.WARN;
        // Serialisation runs before the logger call, so it costs the same even when WARN is
        // disabled for that logger.
        log.warn(JsonMapper.objectToJsonWithTrim(this));
    }

    public void error(Logger log) {
        logLevel = Level.ERROR;
        log.error(JsonMapper.objectToJsonWithTrim(this));
    }

    /**
     * The builder fills exactly one of value or longValue. Equality over all three fields lets a
     * set drop an identical entry added twice, but the same key with a different value is kept as
     * a second entry.
     */
    @Getter
    @EqualsAndHashCode
    @AllArgsConstructor
    public static final class NestedValue {
        private final String key;
        private final String value;
        private final Long longValue;
    }

    public static final class Builder {
        private String appName;
        private String module;
        private String subModule;
        private ErrorInfoLogType logType;
        /**
         * LinkedHashSet keeps tags in insertion order and drops duplicates.
         */
        private Set<String> tags = new LinkedHashSet<>();
        private String message;
        private Throwable exception;
        private int errorLevel;
        private boolean alertAtOnce;
        private Set<NestedValue> attributes = new LinkedHashSet<>();
        private Set<NestedValue> params = new LinkedHashSet<>();

        private Builder() {
        }

        public Builder message(String val) {
            message = val;
            return this;
        }

        public Builder exception(Throwable val) {
            exception = val;
            return this;
        }

        public Builder addParam(String key, String value) {
            params.add(new NestedValue(key, value, null));
            return this;
        }

        public Builder addParams(Map<String, String> map) {
            // Each map entry becomes one param with a null longValue; a null map throws
            // NullPointerException from forEach.
            map.forEach(this::addParam);
            return this;
        }

        public Builder addAttribute(String key, String value) {
            attributes.add(new NestedValue(key, value, null));
            return this;
        }

        public Builder addAttributes(Map<String, String> map) {
            map.forEach(this::addAttribute);
            return this;
        }

        /**
         * The long is boxed into longValue and value stays null. For example, ("ageInSeconds",
         * 600) becomes key ageInSeconds with longValue 600.
         */
        public Builder addLongAttribute(String key, long value) {
            attributes.add(new NestedValue(key, null, value));
            return this;
        }

        public Builder addTags(Collection<String> val) {
            tags.addAll(val);
            return this;
        }

        /**
         * Can only switch the flag on; nothing in the builder clears it again.
         */
        public Builder alertAtOnce() {
            alertAtOnce = true;
            return this;
        }

        public Builder appName(String val) {
            appName = val;
            return this;
        }

        public Builder module(String val) {
            module = val;
            return this;
        }

        public Builder subModule(String val) {
            subModule = val;
            return this;
        }

        public Builder errorLevel(int val) {
            errorLevel = val;
            return this;
        }

        public Builder logType(ErrorInfoLogType val) {
            logType = val;
            return this;
        }

        /**
         * Each call makes a new record with fresh host, thread and time stamps, but it holds the
         * same sets as any earlier build from this builder.
         */
        public ErrorInfo build() {
            return new ErrorInfo(this);
        }
    }
}
