/*
 * Checks FifoQueue and FiloQueue ordering and batch removal, that their iterators read a snapshot,
 * and that OncePerTimeRunner skips a run requested while another is still in progress.
 */
package com.dangdang.modules.hestia.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class QueuesTest {

    @Test
    public void fifoKeepsInsertionOrder() {
        FifoQueue<Integer> queue = new FifoQueue<>();
        queue.push(1);
        queue.pushAll(ImmutableList.of(2, 3, 4));
        assertEquals(Integer.valueOf(1), queue.peek());
        assertEquals(Integer.valueOf(1), queue.poll());
        // poll(0), and any poll on an empty queue, return null rather than an empty list; poll(n)
        // returns at most n items, so Integer.MAX_VALUE drains the rest.
        assertNull(queue.poll(0));
        assertEquals(ImmutableList.of(2), queue.poll(1));
        assertEquals(ImmutableList.of(3, 4), queue.poll(Integer.MAX_VALUE));
        assertNull(queue.poll());
        assertNull(queue.poll(1));
    }

    @Test
    public void filoPopsTopFirst() {
        FiloQueue<Integer> stack = new FiloQueue<>();
        stack.pushAll(ImmutableList.of(1, 2, 3, 4, 5));
        assertEquals(Integer.valueOf(5), stack.pop());
        // pop(n) returns items top first; asking for 5 when two are left gives both, and null
        // comes back only when the stack is empty.
        assertEquals(ImmutableList.of(4, 3), stack.pop(2));
        assertEquals(ImmutableList.of(2), stack.pop(1));
        stack.push(2);
        assertEquals(ImmutableList.of(2, 1), stack.pop(2));
        stack.pushAll(ImmutableList.of(1, 2));
        assertEquals(ImmutableList.of(2, 1), stack.pop(5));
        assertNull(stack.pop(1));
        assertNull(stack.pop());
        // A null element is kept and returned inside the list, which sets it apart from the plain
        // null that means empty.
        stack.push(null);
        assertEquals(Collections.singletonList(null), stack.pop(1));
        assertTrue(stack.isEmpty());
    }

    @Test
    public void iteratorsReadWhatWasThereWhenTaken() {
        FifoQueue<Integer> queue = new FifoQueue<>();
        queue.pushAll(ImmutableList.of(1, 2));
        Iterator<Integer> fifo = queue.iterator();
        queue.push(3);
        // The iterator taken before push(3) still yields only 1 and 2; likewise, pop after taking
        // the stack iterator does not remove 2 from it.
        assertEquals(ImmutableList.of(1, 2), ImmutableList.copyOf(fifo));

        FiloQueue<Integer> stack = new FiloQueue<>();
        stack.pushAll(ImmutableList.of(1, 2));
        Iterator<Integer> filo = stack.iterator();
        stack.pop();
        assertEquals(ImmutableList.of(1, 2), ImmutableList.copyOf(filo));
    }

    @Test
    public void runsOneAtATimeAndAgainAfterAnException() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch inside = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        OncePerTimeRunner runner = new OncePerTimeRunner() {
            @Override
            protected void doRun() {
                if (runs.incrementAndGet() == 1) {
                    inside.countDown();
                    Uninterruptibles.awaitUninterruptibly(release);
                    throw new IllegalStateException("first run fails");
                }
            }
        };
        Thread first = new Thread(runner);
        first.start();
        // Waits until the first thread is inside doRun, so the call on this thread overlaps it and
        // returns without running, leaving the count at 1.
        inside.await();
        runner.run();
        assertEquals(1, runs.get());

        release.countDown();
        first.join();
        // After the first run ended by throwing, the runner accepts a new run, which shows the
        // exception did not leave it blocked.
        runner.run();
        assertEquals(2, runs.get());
    }
}
