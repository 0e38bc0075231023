/*
 * Buffers elements in a bounded blocking queue and hands them to a processor function in batches,
 * triggered either by size or on a fixed schedule. add and addAll enqueue elements. Once the queue
 * holds at least batchSize elements, they call processData on the caller's thread.
 * afterPropertiesSet creates the queue and schedules processData every batchIntervalInMillis, and
 * destroy flushes whatever remains. processData runs one batch at a time under a shared
 * ReentrantLock: it drains up to batchSize elements, runs the processor on executorService and
 * waits for it.
 */
package com.dangdang.modules.hestia.collection;

import com.dangdang.modules.hestia.logger.ErrorInfo;
import com.dangdang.modules.hestia.logger.ErrorInfoLogType;
import com.google.common.annotations.GwtIncompatible;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class BatchDelayedQueue<E> implements InitializingBean, DisposableBean, Serializable {

    private static final Logger log = LoggerFactory.getLogger(BatchDelayedQueue.class);

    protected static boolean DEBUG = false;

    /**
     * When set, processData ignores SCHEDULE triggers, so batches run only when the size threshold
     * is reached or on destroy.
     */
    @SuppressFBWarnings("")
    protected static boolean DEBUG_BATCH_SIZE = false;

    /**
     * Upper clamp applied by setBatchSize.
     */
    public static final int MAX_BATCH_SIZE = 10000;
    public static final int SUGGESTED_MIN_QUEUE_SIZE = 50000;
    /**
     * One hour, 3,600,000 ms; upper clamp applied by setBatchIntervalInMillis.
     */
    public static final int MAX_BATCH_INTERVAL_IN_MILLIS = (int) TimeUnit.HOURS.toMillis(1);

    /**
     * Records what started a processData call; it is logged, and SCHEDULE is the only value that
     * changes behaviour (see DEBUG_BATCH_SIZE).
     */
    public static enum TriggerSource {
        SCHEDULE,
        ADD,
        ADDALL,
        FLUSHALL
    }

    /**
     * Held by one processData run at a time; other callers use tryLock and return instead of
     * waiting, and their elements stay queued for the current loop or a later trigger.
     */
    private transient ReentrantLock lock = new ReentrantLock();

    private String name;

    /**
     * Default of 30 s between scheduled processData runs.
     */
    private int batchIntervalInMillis = 30000;

    /**
     * Default number of elements drained per batch, and the queue size at which add and addAll
     * trigger processing.
     */
    private int batchSize = 100;

    /**
     * LinkedBlockingQueue的容量
     */
    private Integer queueSize;

    /**
     * Created in afterPropertiesSet; isEmpty, size, add, addAll and processData all dereference
     * it, so they need that method to have run first.
     */
    private LinkedBlockingQueue<E> eventList;

    private transient Function<Collection<E>, Boolean> processor;

    /**
     * Only used in afterPropertiesSet to schedule the SCHEDULE trigger, so it must be set before
     * then.
     */
    private transient ScheduledExecutorService scheduledExecutorService;

    /**
     * Runs the processor; processData blocks on the returned Future, so each batch occupies both
     * the triggering thread and one executor thread.
     */
    private transient ExecutorService executorService;

    /**
     * Clamps to 1..MAX_BATCH_SIZE and logs a config warning when out of range, e.g. 20000 becomes
     * 10000 and 0 becomes 1.
     */
    public void setBatchSize(int batchSize) {
        if (batchSize > MAX_BATCH_SIZE) {
            this.batchSize = MAX_BATCH_SIZE;
            getErrorInfoBuilder()
                    .message("setBatchSize error, " + batchSize + " is bigger than max allowed value " + MAX_BATCH_SIZE + ". Using " + MAX_BATCH_SIZE)
                    .logType(ErrorInfoLogType.configError).build().warn(log);
        } else if (batchSize < 1) {
            this.batchSize = 1;
            getErrorInfoBuilder().message("setBatchSize error, " + batchSize + " is less than 1. Using 1.").logType(ErrorInfoLogType.configError)
                    .build().warn(log);
        } else {
            this.batchSize = batchSize;
        }
    }

    /**
     * Same clamping as setBatchSize over 1..3,600,000 ms; the value only takes effect if set
     * before afterPropertiesSet schedules the task.
     */
    public void setBatchIntervalInMillis(int batchIntervalInMillis) {
        if (batchIntervalInMillis > MAX_BATCH_INTERVAL_IN_MILLIS) {
            this.batchIntervalInMillis = MAX_BATCH_INTERVAL_IN_MILLIS;
            getErrorInfoBuilder()
                    .message("setBatchIntervalInMillis error, " + batchIntervalInMillis + " is bigger than max allowed value " + MAX_BATCH_INTERVAL_IN_MILLIS
                            + ". Using " + MAX_BATCH_INTERVAL_IN_MILLIS).logType(ErrorInfoLogType.configError).build().warn(log);
        } else if (batchIntervalInMillis < 1) {
            this.batchIntervalInMillis = 1;
            getErrorInfoBuilder().message("setBatchIntervalInMillis error, " + batchIntervalInMillis + " is less than 1. Using 1. ")
                    .logType(ErrorInfoLogType.configError).build().warn(log);
        } else {
            this.batchIntervalInMillis = batchIntervalInMillis;
        }
    }

    /**
     * Only a lower bound of 1 is enforced; a set value replaces the derived capacity in
     * afterPropertiesSet, and setting it afterwards does not resize the existing queue.
     */
    public void setQueueSize(int queueSize) {
        if (queueSize < 1) {
            this.queueSize = 1;
            getErrorInfoBuilder().message("setQueueSize error, " + queueSize + " is less than 1. Using 1.").logType(ErrorInfoLogType.configError)
                    .build().warn(log);
        } else {
            this.queueSize = queueSize;
        }
    }

    public boolean isEmpty() {
        return eventList.isEmpty();
    }

    public int size() {
        return eventList.size();
    }

    /**
     * Null or empty input is ignored. On a full queue, LinkedBlockingQueue.addAll throws
     * IllegalStateException partway through, after the earlier elements were already added; the
     * exception is logged, not rethrown.
     */
    public void addAll(Collection<E> ev) {
        if (CollectionUtils.isEmpty(ev)) {
            return;
        }

        try {
            boolean result = eventList.addAll(ev);
            if (!result) {
                getErrorInfoBuilder().message("addAll: queue error with input size " + ev.size()).build().error(log);
            }
        } catch (Throwable e) {
            getErrorInfoBuilder().message("addAll: queue error with input size " + ev.size()).exception(e).build().error(log);
        }

        // Checked even when adding failed, so a full queue still triggers processing on the
        // caller's thread, which may then block while batches run.
        if (eventList.size() >= getBatchSize()) {
            processData(TriggerSource.ADDALL, false);
        }
    }

    /**
     * Null elements are skipped. On a full queue, add throws IllegalStateException, which is
     * caught and logged, and the element is not stored.
     */
    public void add(E ev) {
        if (ev == null) {
            return;
        }

        try {
            boolean result = eventList.add(ev);
            if (!result) {
                getErrorInfoBuilder().message("add: queue error with input  " + ev.toString()).build().error(log);
            }
        } catch (Throwable e) {
            getErrorInfoBuilder().message("add: queue error with input  " + ev.toString()).exception(e).build().error(log);
        }

        if (eventList.size() >= getBatchSize()) {
            processData(TriggerSource.ADD, false);
        }
    }

    /**
     * Validates the three required dependencies, builds the queue and starts the schedule; the
     * first scheduled run happens one interval after this call.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(processor, "Please set processor.");

        Assert.notNull(executorService, "Please set executorService.");

        Assert.notNull(scheduledExecutorService, "Please set scheduledExecutorService.");

        if (queueSize == null) {
            // Capacity is the larger of ten batches and 50,000: with batchSize 100 that is
            // max(1000, 50000) = 50000, and with batchSize 10000 it is 100000.
            eventList = new LinkedBlockingQueue<E>(Math.max(getBatchSize() * 10, SUGGESTED_MIN_QUEUE_SIZE));
        } else {
            eventList = new LinkedBlockingQueue<E>(queueSize);
        }

        // The task runs under the thread name batchDelayedQueue.<name>; fixed-rate ticks do not
        // overlap each other, but a tick that finds an add-triggered run holding the lock returns
        // without work.
        scheduledExecutorService.scheduleAtFixedRate(threadRenaming(new Runnable() {
            @Override
            public void run() {
                processData(TriggerSource.SCHEDULE, false);
            }
        }, "batchDelayedQueue." + getName()), batchIntervalInMillis, batchIntervalInMillis, TimeUnit.MILLISECONDS);


    }

    @Override
    public void destroy() throws Exception {
        // flush_all=true keeps draining short batches until the queue is empty; if another run
        // holds the lock, tryLock fails and this call returns without flushing.
        processData(TriggerSource.FLUSHALL, true);
    }

    /**
     * Drains and processes batches until the queue is empty or, without flush_all, a batch comes
     * back smaller than batchSize. Example with batchSize 100 and 250 queued: batches of 100, 100
     * and 50 run, and the short third batch ends the loop. With 200 queued, two batches of 100
     * run, and then the empty queue ends it.
     */
    protected void processData(TriggerSource triggerSource, boolean flush_all) {
        // Cheap exit before touching the lock when nothing is queued.
        if (eventList.isEmpty()) {
            return;
        }

        if (DEBUG_BATCH_SIZE && TriggerSource.SCHEDULE == triggerSource) {
            return;
        }

        // tryLock keeps batches strictly sequential while letting concurrent triggers return at
        // once instead of queuing behind a long run.
        if (lock.tryLock()) {
            try {
                // while循环下如果一直有外部记录则程序会一直循环，直到batch数据为空
                while (!eventList.isEmpty()) {
                    log.debug("processData: {} triggered by {}", getName(), triggerSource);

                    // A fresh list per batch, because the Runnable below keeps a reference to it.
                    final ArrayList<E> elements = new ArrayList<E>(getBatchSize());

                    // Removes at most batchSize elements in FIFO order; elements added
                    // concurrently may join this or a later batch.
                    eventList.drainTo(elements, getBatchSize());

                    Future<?> future = executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            processor.apply(elements);
                        }
                    });

                    // Waiting keeps the lock for the whole batch, so the next drain starts only
                    // after the processor returns; a processor exception arrives as
                    // ExecutionException, is logged below and ends this run.
                    future.get();

                    // A full batch means more may be waiting, so the loop continues; a short batch
                    // means the drain found fewer than batchSize elements, so the run stops unless
                    // flushing.
                    if (elements.size() == getBatchSize() || flush_all) {
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                getErrorInfoBuilder().message("processData error.").exception(e).build().error(log);
            } finally {
                // Released on every path, including the early return inside the loop.
                lock.unlock();
            }
        }
    }

    /**
     * 包装Runnable：执行期间将当前线程名设置为name，执行结束后恢复原线程名
     */
    @GwtIncompatible("threads")
    static Runnable threadRenaming(final Runnable callable, final String name) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(callable);
        return new Runnable() {
            @Override
            public void run() {
                Thread currentThread = Thread.currentThread();
                String oldName = currentThread.getName();
                // setName can throw SecurityException; the old name is restored only when the
                // rename succeeded.
                boolean restoreName = trySetName(name, currentThread);
                try {
                    callable.run();
                } finally {
                    if (restoreName) {
                        trySetName(oldName, currentThread);
                    }
                }
            }
        };
    }

    /**
     * Reports whether setName succeeded instead of letting SecurityException escape.
     */
    private static boolean trySetName(String threadName, Thread currentThread) {
        try {
            currentThread.setName(threadName);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    protected ErrorInfo.Builder getErrorInfoBuilder() {
        return getErrorInfoBuilder(null);
    }

    /**
     * Every logged error carries the queue name as the queueName parameter.
     */
    protected ErrorInfo.Builder getErrorInfoBuilder(Throwable e) {
        return ErrorInfo.builder().addParam("queueName", getName()).exception(e);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBatchIntervalInMillis() {
        return batchIntervalInMillis;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public Integer getQueueSize() {
        return queueSize;
    }

    public LinkedBlockingQueue<E> getEventList() {
        return eventList;
    }

    public Function<Collection<E>, Boolean> getProcessor() {
        return processor;
    }

    public void setProcessor(Function<Collection<E>, Boolean> processor) {
        this.processor = processor;
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return scheduledExecutorService;
    }

    public void setScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
        this.scheduledExecutorService = scheduledExecutorService;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

}
