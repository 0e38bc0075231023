/*
 * Lets one thread at a time run doRun; overlapping calls return immediately without running, and
 * the flag resets even if doRun throws.
 */
package com.dangdang.modules.hestia.collection;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多线程同时执行的时候利用此类只运行一个
 */
public abstract class OncePerTimeRunner implements Runnable {

    private AtomicBoolean running = new AtomicBoolean(Boolean.FALSE);

    @Override
    public void run() {
        if (running.compareAndSet(false, true)) {
            try {
                doRun();
            } finally {
                running.set(false);
            }
        }
    }

    protected abstract void doRun();

}
