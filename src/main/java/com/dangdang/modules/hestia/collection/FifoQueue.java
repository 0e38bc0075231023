/*
 * Unbounded first-in-first-out queue over a LinkedList, with every method synchronized on the
 * instance so pushes, polls and size checks are atomic with respect to each other.
 */
package com.dangdang.modules.hestia.collection;

import com.google.common.collect.Iterators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * 队列为线程安全
 * <p>
 * 队列为无界，理论上可无限增加
 * </p>
 */
@ThreadSafe
public class FifoQueue<E> implements Iterable<E>, Serializable {

    public static final int DEFAULT_CAPACITY = 1024;

    private LinkedList<E> queue;

    public FifoQueue() {
        queue = new LinkedList<E>();
    }

    public synchronized void push(E element) {
        queue.add(element);
    }

    public synchronized void pushAll(Collection<E> elements) {
        queue.addAll(elements);
    }

    /**
     * Returns null on an empty queue, which callers cannot tell apart from a pushed null element.
     */
    public synchronized E peek() {
        if (queue.isEmpty()) {
            return null;
        }
        return queue.get(0);
    }

    public synchronized E poll() {
        if (queue.isEmpty()) {
            return null;
        }
        return queue.poll();
    }

    /**
     * Removes up to popSize elements from the head in arrival order. Returns null, not an empty
     * list, when the queue is empty or popSize is below 1; with three elements, poll(5) returns
     * all three and empties the queue.
     */
    public synchronized List<E> poll(int popSize) {
        if (queue.isEmpty() || popSize < 1) {
            return null;
        }

        int toPopSize = Math.min(popSize, queue.size());
        ArrayList<E> result = new ArrayList<E>(toPopSize);
        for (int i = 0; i < toPopSize; ++i) {
            result.add(queue.poll());
        }
        return result;
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized int size() {
        return queue.size();
    }

    /**
     * Iterates a copy taken under the lock, so concurrent pushes and polls do not break iteration.
     */
    @Override
    public synchronized Iterator<E> iterator() {
        return Iterators.unmodifiableIterator(new ArrayList<E>(queue).iterator());
    }
}
