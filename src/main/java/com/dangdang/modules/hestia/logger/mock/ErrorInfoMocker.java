/*
 * Builds sample ErrorInfo objects for demos. errorInfoBuilder derives every field from the integer
 * i, so the same i always gives the same content. mock builds that builder as it is. mockRandom
 * starts from the same builder, clears its params and attributes through reflection, and refills
 * them and several other fields with random or lorem-ipsum values. After build it sets the log
 * level by writing a field on the built object.
 */
package com.dangdang.modules.hestia.logger.mock;

import com.dangdang.modules.hestia.logger.ErrorInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.thedeanda.lorem.LoremIpsum;

import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.event.Level;

/**
 * 异常、错误信息 demo
 */
public class ErrorInfoMocker {

    /**
     * Uses MockData's generator, so all mock values come from one Random.
     */
    private static final Random r = MockData.r;
    private static final LoremIpsum lorem = LoremIpsum.getInstance();

    public static ErrorInfo mock(int i) {
        ErrorInfo.Builder builder = errorInfoBuilder(i);
        return builder.build();
    }

    /**
     * Example for i = 30: it is even, so alertAtOnce is set, and 30 % 10 is 0, so a
     * RuntimeException is attached. 30 % 9 is 3, so no duration is added. It is above 10, so the
     * tags are "篮球" (30 % 3 is 0) and "苹果" (30 % 4 is 2). The result is module2, subModule6 and
     * error level 0.
     */
    protected static ErrorInfo.Builder errorInfoBuilder(int i) {
        ErrorInfo.Builder builder = ErrorInfo.builder();
        if ( i % 2 == 0 ) {
            builder.alertAtOnce();
        }
        builder.appName("app-" + i);
        builder.message("message - " + i);
        if ( (i % 10) == 0 ) {
            builder.exception(new RuntimeException("I am runtimeexception"));
        } else if ( (i % 10) == 3 ) {
            builder.exception(new IllegalArgumentException("输入参数异常 IllegalArgumentException, 参数值必须大于等于 " + i));
        }
        builder.addParams(ImmutableMap.of("arg", "arg" + i, "argument2", "argument" + i));
        builder.addAttributes(ImmutableMap.of("status", "fail" + i, "result", "value" + i));
        if ( ( i % 9 ) == 0 ) {
            builder.addAttribute("duration", "" + i * i);
        }
        if ( i > 10 ) {
            builder.addTags(ImmutableList.of((i % 3 == 1 ? "football" : "篮球"), (i % 4 == 2 ? "苹果" : "桔子")));
        }
        builder.module("module" + i % 7);
        builder.subModule("subModule" + i % 8);
        builder.errorLevel(i % 10);
        return builder;
    }

    public static ErrorInfo mockRandom() {
        int i = r.nextInt(1000 * 1000 * 1000);
        ErrorInfo.Builder builder = errorInfoBuilder(i);
        try {
            // The builder's private attributes and params fields must exist and hold Sets.
            // Clearing them drops the entries errorInfoBuilder added. If access fails, the trace
            // is printed and those entries stay.
            Set attributes = (Set) FieldUtils.readField(builder, "attributes", true);
            attributes.clear();
            Set params = (Set) FieldUtils.readField(builder, "params", true);
            params.clear();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        builder.appName(MockData.random(MockData.module));
        builder.message(lorem.getParagraphs(1, 3));
        builder.addParams(ImmutableMap.of("city", lorem.getCity(), "country", lorem.getCountry()));
        builder.addAttributes(ImmutableMap.of("status", MockData.getStatus(i), "source", MockData.getSource(i)));
        builder.addLongAttribute("math_score", r.nextInt(100));
        if ( ( i % 9 ) == 0 ) {
            builder.addAttribute("duration", "" + r.nextInt(100000));
        }
        if ( i > 10 ) {
            builder.addTags(ImmutableList.of((i % 3 == 1 ? "football" : "篮球"), (i % 4 == 2 ? "苹果" : "桔子")));
        }
        builder.module(MockData.getRandomSource());
        builder.subModule("subModule" + MockData.getRandomStatus());
        ErrorInfo result = builder.build();
        try {
            // 100,000 is divisible by 4, so exactly one draw in four gives ERROR and the rest give
            // WARN.
            if ( (r.nextInt(100 * 1000) % 4 ) == 0 ) {
                FieldUtils.writeField(result, "logLevel", Level.ERROR, true);
            } else {
                FieldUtils.writeField(result, "logLevel", Level.WARN, true);
            }
            return result;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
