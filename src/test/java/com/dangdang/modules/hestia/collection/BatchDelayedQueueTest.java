/*
 * Drives a BatchDelayedQueue with single-thread executors and a processor that records each batch
 * in a synchronised list. It checks when batches are handed on: on reaching the batch size, on the
 * interval timer and on destroy. It also checks how out-of-range settings are clamped.
 */
package com.dangdang.modules.hestia.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class BatchDelayedQueueTest {

    private final List<List<Integer>> batches = Collections.synchronizedList(new ArrayList<List<Integer>>());

    private BatchDelayedQueue<Integer> queue(int batchSize, int batchIntervalInMillis) throws Exception {
        BatchDelayedQueue<Integer> queue = new BatchDelayedQueue<>();
        queue.setBatchSize(batchSize);
        queue.setBatchIntervalInMillis(batchIntervalInMillis);
        queue.setExecutorService(Executors.newSingleThreadExecutor());
        queue.setScheduledExecutorService(Executors.newSingleThreadScheduledExecutor());
        // The batch is copied so the recorded list keeps its content whatever the queue later does
        // with the list it passed in.
        queue.setProcessor(batch -> batches.add(new ArrayList<>(batch)));
        queue.afterPropertiesSet();
        return queue;
    }

    @Test
    public void handsOnFullBatchesAndFlushesTheRestOnDestroy() throws Exception {
        // A one-hour interval keeps the timer out of this test, so only size and destroy trigger
        // batches.
        BatchDelayedQueue<Integer> queue = queue(3, 3600 * 1000);
        queue.add(1);
        queue.addAll(ImmutableList.of(2, 3));
        assertEquals(ImmutableList.of(ImmutableList.of(1, 2, 3)), batches);
        queue.add(4);
        // Adding straight to the event list bypasses the size check, so 4 to 8 wait until destroy
        // drains them in batches of three: [4,5,6], then [7,8].
        queue.getEventList().addAll(ImmutableList.of(5, 6, 7, 8));
        assertEquals(1, batches.size());

        queue.destroy();
        assertEquals(ImmutableList.of(ImmutableList.of(1, 2, 3), ImmutableList.of(4, 5, 6), ImmutableList.of(7, 8)), batches);
        assertTrue(queue.isEmpty());
    }

    @Test
    public void handsOnASmallerSetOnTheInterval() throws Exception {
        BatchDelayedQueue<Integer> queue = queue(100, 50);
        queue.add(1);
        queue.add(2);
        // Polls every 20 ms, for up to about two seconds, until the 50 ms timer hands on the two
        // items as one batch.
        for (int i = 0; i < 100 && batches.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(ImmutableList.of(ImmutableList.of(1, 2)), batches);
    }

    @Test
    public void clampsBadSettingsWithAConfigErrorWarning() {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        ((Logger) LoggerFactory.getLogger(BatchDelayedQueue.class)).addAppender(appender);
        BatchDelayedQueue<Integer> queue = new BatchDelayedQueue<>();
        queue.setBatchSize(0);
        // 0 is raised to 1, 20000 is lowered to 10000, and an interval of 0 is raised to 1. Each
        // clamp logs one warning whose message is an ErrorInfo JSON line with logType configError.
        assertEquals(1, queue.getBatchSize());
        queue.setBatchSize(20000);
        assertEquals(10000, queue.getBatchSize());
        queue.setBatchIntervalInMillis(0);
        assertEquals(1, queue.getBatchIntervalInMillis());
        assertEquals(3, appender.list.size());
        assertTrue(appender.list.get(0).getMessage().contains("\"logType\":\"configError\""));
    }
}
