/*
 * Each test configures its own LoggerContext and RedisAppender from Joran XML, using a queue name
 * unique to the test instance, and checks Redis directly through a string-codec Redisson client.
 * The appender ships nothing until its context stops, then pushes to lists named queueName_0 up to
 * queueName_(count-1). It reads the control keys queueName_disabled, queueName_disabled_host and
 * queueName_queue_count at start. Keys with the queue prefix are deleted after each test, and the
 * shared client shuts down once at the end.
 */
package com.dangdang.modules.hestia.appenders.logback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import com.dangdang.modules.hestia.helper.NetUtils;
import com.dangdang.modules.hestia.logger.ErrorInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.redisson.Config;
import org.redisson.Redisson;
import org.redisson.RedissonClient;
import org.redisson.client.codec.StringCodec;

/**
 * Runs against the Redis server named by REDIS_HOST (default localhost:6379).
 */
public class RedisAppenderTest {

    private static final String HOST = System.getenv().getOrDefault("REDIS_HOST", "localhost:6379");
    private static final RedissonClient redis = client();

    /**
     * JUnit creates one instance per test method, so nanoTime gives each test its own lists even
     * if an earlier cleanup failed.
     */
    private final String queueName = "redis_appender_test_" + System.nanoTime();

    private static RedissonClient client() {
        Config config = new Config();
        config.useSingleServer().setAddress(HOST);
        config.setCodec(new StringCodec());
        return Redisson.create(config);
    }

    @AfterClass
    public static void shutdown() {
        redis.shutdown();
    }

    @After
    public void deleteKeys() {
        redis.getKeys().deleteByPattern(queueName + "*");
    }

    /** Loads the appender from a logback configuration, as logback.xml does. */
    private RedisAppender appender(LoggerContext context) throws Exception {
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        // The logger 'app' is set to WARN, so only warn and error events reach the appender; Joran
        // passes host and queueName to the appender's setters.
        configurator.doConfigure(new ByteArrayInputStream(("<configuration><appender name='REDIS' class='" + RedisAppender.class.getName()
                + "'><host>" + HOST + "</host><queueName>" + queueName + "</queueName></appender>"
                + "<logger name='app' level='WARN'><appender-ref ref='REDIS'/></logger></configuration>").getBytes(StandardCharsets.UTF_8)));
        return (RedisAppender) context.getLogger("app").getAppender("REDIS");
    }

    /**
     * Reads every list from queueName_0 to queueName_(queueCount-1) and concatenates them, since a
     * message may land in any of them.
     */
    private List<String> queued(int queueCount) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < queueCount; i++) {
            messages.addAll(redis.<String>getList(queueName + "_" + i).readAll());
        }
        return messages;
    }

    @Test
    public void shipsFormattedMessagesOnStop() throws Exception {
        LoggerContext context = new LoggerContext();
        RedisAppender appender = appender(context);
        assertTrue(appender.isStarted());
        Logger log = context.getLogger("app");
        log.info("not shipped");
        log.warn("warn {}", 1);
        ErrorInfo.builder().message("json line").build().error(log);
        // Nothing is in Redis before stop because events are held back until the context stops;
        // the info event is filtered out by the logger level, which leaves two messages.
        assertEquals(0, queued(5).size());

        context.stop();
        List<String> messages = queued(5);
        assertEquals(2, messages.size());
        assertTrue(messages.contains("warn 1"));
        // The plain warn arrives as formatted text with its argument filled in, while the
        // ErrorInfo arrives as its JSON line.
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("{") && m.contains("\"message\":\"json line\"")));
    }

    @Test
    public void disabledKeyKeepsItUnstarted() throws Exception {
        // Setting queueName_disabled keeps the appender unstarted. The final check shows that the
        // disabled key is the only key under the prefix, so no list was written.
        redis.getBucket(queueName + "_disabled").set("1");
        LoggerContext context = new LoggerContext();
        assertFalse(appender(context).isStarted());
        context.getLogger("app").error("dropped");
        context.stop();
        assertEquals(ImmutableSet.of(queueName + "_disabled"), ImmutableSet.copyOf(redis.getKeys().findKeysByPattern(queueName + "*")));
    }

    @Test
    public void disabledHostOrIpKeepsItUnstarted() throws Exception {
        // Host name and IP are each tried in their own context, with the set reset in between,
        // since either one listed alone must stop start-up; ImmutableSet gives a single pass if
        // both strings are equal.
        for (String host : ImmutableSet.of(NetUtils.getLocalHostname(), NetUtils.getLocalIp())) {
            redis.getSet(queueName + "_disabled_host").add(host);
            LoggerContext context = new LoggerContext();
            assertFalse(host, appender(context).isStarted());
            context.stop();
            redis.getKeys().delete(queueName + "_disabled_host");
        }
    }

    @Test
    public void queueCountComesFromRedisAndIsClamped() throws Exception {
        // A Redis value of 3 gives three lists, and queued(3) finds the one message among them;
        // later, 100 is clamped down to MAX_QUEUE_COUNT.
        redis.getBucket(queueName + "_queue_count").set("3");
        LoggerContext context = new LoggerContext();
        RedisAppender appender = appender(context);
        assertEquals(3, appender.getQueueCount());
        context.getLogger("app").warn("counted");
        context.stop();
        assertEquals(1, queued(3).size());

        redis.getBucket(queueName + "_queue_count").set("100");
        context = new LoggerContext();
        assertEquals(RedisAppender.MAX_QUEUE_COUNT, appender(context).getQueueCount());
        context.stop();
    }

    @Test
    public void blankHostOrQueueNameLeavesItUnstarted() {
        // Started directly without Joran: a blank host or an empty queue name must leave isStarted
        // false, and stop must still be callable afterwards.
        RedisAppender blankHost = new RedisAppender();
        blankHost.setHost(" ");
        RedisAppender blankQueue = new RedisAppender();
        blankQueue.setQueueName("");
        for (RedisAppender appender : ImmutableList.of(blankHost, blankQueue)) {
            appender.setContext(new LoggerContext());
            appender.start();
            assertFalse(appender.isStarted());
            appender.stop();
        }
    }
}
