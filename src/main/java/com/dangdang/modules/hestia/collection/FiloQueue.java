/*
 * Unbounded last-in-first-out stack backed by an ArrayList whose end is the top, so push and pop
 * work at the tail; all methods synchronize on the instance.
 */
package com.dangdang.modules.hestia.collection;

import com.google.common.collect.Iterators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * 队列为线程安全
 * <p>
 * 队列为无界，理论上可无限增加
 * </p>
 */
@ThreadSafe
public class FiloQueue<E> implements Iterable<E>, Serializable {

    public static final int DEFAULT_CAPACITY = 1024;

    private ArrayList<E> queue;

    public FiloQueue() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * A capacity below 1 falls back to DEFAULT_CAPACITY; it only presizes the list and does not
     * bound it.
     */
    public FiloQueue(int capacity) {
        if (capacity < 1) {
            capacity = DEFAULT_CAPACITY;
        }
        queue = new ArrayList<E>(capacity);
    }

    public synchronized void push(E element) {
        queue.add(element);
    }

    public synchronized void pushAll(Collection<E> elements) {
        queue.addAll(elements);
    }

    public synchronized E peek() {
        if (queue.isEmpty()) {
            return null;
        }

        return queue.get(queue.size() - 1);
    }

    public synchronized E pop() {
        if (queue.isEmpty()) {
            return null;
        }

        E result = queue.get(queue.size() - 1);
        queue.remove(queue.size() - 1);
        return result;
    }

    /**
     * Returns up to popSize elements top first, or null when empty or when popSize is below 1.
     * With [a, b, c, d] and d on top, pop(2) returns [d, c] and leaves [a, b]; pop(5) returns [d,
     * c, b, a] and empties the stack.
     */
    public synchronized List<E> pop(int popSize) {
        if (queue.isEmpty() || popSize < 1) {
            return null;
        }

        if (queue.size() < popSize) {
            ArrayList<E> result = new ArrayList<E>(queue.size());
            result.addAll(queue);
            // 反向，获取POP结果
            Collections.reverse(result);

            queue.clear();

            return result;
        }

        // This path returns an immutable singleton list, while the other paths return a mutable
        // ArrayList.
        if (popSize == 1) {
            // remove成功一个后构造了一个大小为1的list
            E result = queue.remove(queue.size() - 1);

            return Collections.singletonList(result);
        }

        ArrayList<E> result = new ArrayList<E>(popSize);
        // Reached when size >= popSize; i walks down from the top and count stops after popSize
        // removals, so a size equal to popSize empties the stack here.
        for (int i = queue.size() - 1, count = popSize; count-- > 0; --i) {
            result.add(queue.remove(i));
        }
        return result;
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized int size() {
        return queue.size();
    }

    @Override
    public synchronized Iterator<E> iterator() {
        return Iterators.unmodifiableIterator(new ArrayList<E>(queue).iterator());
    }


}
