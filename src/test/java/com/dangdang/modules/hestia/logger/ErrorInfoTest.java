/*
 * Checks that an ErrorInfo built through its builder is written to a logback logger as one JSON
 * message per call, at the level of the method called. A ListAppender attached to a named logger
 * keeps the events in memory, and each message is parsed back into a map so its fields can be
 * checked one by one.
 */
package com.dangdang.modules.hestia.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.dangdang.modules.hestia.helper.JsonMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class ErrorInfoTest {

    @Test
    public void logsOneJsonLineAtItsLevel() {
        Logger log = (Logger) LoggerFactory.getLogger("errorInfoTest");
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        log.addAppender(appender);
        // Set before either build, so the first entry, which names no app, reports "global-app",
        // while the second sets "own" and keeps it over the global name.
        ErrorInfo.setGlobalAppName("global-app");

        ErrorInfo.builder().message("failed").exception(new IllegalStateException("boom"))
                .addParam("id", "7").addLongAttribute("count", 3).addTags(ImmutableList.of("t1"))
                .build().error(log);
        ErrorInfo.builder().appName("own").build().warn(log);

        ILoggingEvent event = appender.list.get(0);
        assertEquals(ch.qos.logback.classic.Level.ERROR, event.getLevel());
        Map<String, Object> json = JsonMapper.jsonToObject(event.getMessage(), new TypeReference<Map<String, Object>>() { });
        assertEquals("failed", json.get("message"));
        assertEquals("ERROR", json.get("logLevel"));
        assertEquals("global-app", json.get("appName"));
        // The exception is written as stack trace text: class name and message, then a newline and
        // tab before the first "at" frame.
        assertTrue(((String) json.get("exception")).startsWith("java.lang.IllegalStateException: boom\n\tat "));
        // Params are written as key/value objects, and long attributes as key/longValue objects.
        assertEquals(ImmutableList.of(ImmutableMap.of("key", "id", "value", "7")), json.get("params"));
        assertEquals(ImmutableList.of(ImmutableMap.of("key", "count", "longValue", 3)), json.get("attributes"));
        assertEquals(ImmutableList.of("t1"), json.get("tags"));
        // Only the presence of these keys is checked, since their values depend on the machine,
        // thread and clock.
        assertTrue(json.keySet().containsAll(ImmutableList.of("hostname", "ip", "threadName", "timestamp")));

        // The raw Map.class form reads the second event the same way as the typed reference above.
        Map<String, Object> warn = JsonMapper.jsonToObject(appender.list.get(1).getMessage(), Map.class);
        assertEquals(ch.qos.logback.classic.Level.WARN, appender.list.get(1).getLevel());
        assertEquals("WARN", warn.get("logLevel"));
        assertEquals("own", warn.get("appName"));
    }
}
