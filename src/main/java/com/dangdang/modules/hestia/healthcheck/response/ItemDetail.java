/*
 * Describes one health-check finding: count, module, sub-module, log level and text. Instances
 * come from Builder, which is reached only through the error, warn and info factories that preset
 * the level. The level then decides which priority CheckResponse assigns when the detail is added.
 */
package com.dangdang.modules.hestia.healthcheck.response;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.slf4j.event.Level;

/**
 * 异常信息项目
 */
@Data
@NoArgsConstructor
public class ItemDetail implements Serializable {

    /**
     * 监控 次数
     */
    private int count = 1;
    /**
     * 监控模块
     */
    private String module = "";
    /**
     * 监控子模块
     */
    private String subModule = "";
    /**
     * 日志级别
     */
    private Level logLevel;
    /**
     * 异常信息
     */
    private String errorDetail;

    /**
     * Returns the Builder rather than a finished detail, so callers can chain module, subModule or
     * count before build().
     */
    public static Builder error(String errorDetail) {
        return builder().logLevel(Level.ERROR).errorDetail(errorDetail);
    }

    public static Builder warn(String errorDetail) {
        return builder().logLevel(Level.WARN).errorDetail(errorDetail);
    }

    public static Builder info(String errorDetail) {
        return builder().logLevel(Level.INFO).errorDetail(errorDetail);
    }

    /**
     * Copies every builder field, so the builder's own defaults (count 0, null module and
     * sub-module) replace the field initializers: a detail built without count() has count 0, not
     * 1.
     */
    private ItemDetail(Builder builder) {
        setCount(builder.count);
        setModule(builder.module);
        setSubModule(builder.subModule);
        setLogLevel(builder.logLevel);
        setErrorDetail(builder.errorDetail);
    }

    /**
     * Private, so builders are obtained only through the three level factories.
     */
    private static Builder builder() {
        return new Builder();
    }


    public static final class Builder {
        private int count;
        private String module;
        private String subModule;
        private Level logLevel;
        private String errorDetail;

        private Builder() {
        }

        public Builder count(int val) {
            count = val;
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

        public Builder logLevel(Level val) {
            logLevel = val;
            return this;
        }

        public Builder errorDetail(String val) {
            errorDetail = val;
            return this;
        }

        /**
         * Each call creates a new ItemDetail, so one builder can produce several details.
         */
        public ItemDetail build() {
            return new ItemDetail(this);
        }
    }
}
