/*
 * Logback appender that ships logging events to Redis queues in batches. append() drops events
 * unless the appender is started, the remote disable flags are off and a rate limiter grants a
 * permit. Accepted events go to a BatchDelayedQueue, whose background processor sends each batch
 * through a Hystrix command to one randomly chosen queue named queueName_N. start() must finish
 * before any event is accepted. It validates the settings, builds the batch queue and reads the
 * remote queue count, and only then marks the appender started. Every Redis access creates a new
 * Redisson client and shuts it down right after use.
 */
package com.dangdang.modules.hestia.appenders.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.dangdang.modules.hestia.collection.BatchDelayedQueue;
import com.dangdang.modules.hestia.common.threshhold.OneTimeSinceLastDoThreshHolder;
import com.dangdang.modules.hestia.common.threshhold.ThreshHolder;
import com.dangdang.modules.hestia.helper.NetUtils;
import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.net.HostAndPort;
import com.google.common.util.concurrent.RateLimiter;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.redisson.ClusterServersConfig;
import org.redisson.Config;
import org.redisson.Redisson;
import org.redisson.RedissonClient;
import org.redisson.SingleServerConfig;
import org.redisson.client.codec.StringCodec;
import org.redisson.core.RQueue;
import org.redisson.core.RSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RedisAppender
 */
public class RedisAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {


    private static final Logger log = LoggerFactory.getLogger(RedisAppender.class);

    /**
     * System property read in start(); when BooleanUtils parses it as true (for example "true" or
     * "yes"), debug mode bypasses both rate limiters and uses 10-event, 10-second batches.
     */
    public static final String DEBUG_PROPERTY = "redis.appender.debug";

    /**
     * Each short-lived Redisson client gets one pooled connection with at least one idle, in
     * single-server mode and for cluster master and slave pools alike.
     */
    public static final int MINIMUM_IDLE_SIZE = 1;
    public static final int CONNECTION_POOL_SIZE = 1;
    /**
     * 最大的队列个数
     */
    public static final int MAX_QUEUE_COUNT = 50;
    /**
     * Used when no count is configured and as the fallback when the count stored in Redis is not a
     * number.
     */
    public static final int DEFAULT_QUEUE_COUNT = 5;
    /**
     * Static so that all instances share one sequence; worker and scheduler threads get distinct
     * suffixes, e.g. redisAppender-0 then redisAppenderSchedule-1.
     */
    private static final AtomicInteger threadNameCounter = new AtomicInteger();
    /**
     * Quiet period and timeout, in milliseconds, passed to every Redisson client shutdown after
     * its single use.
     */
    public static final int REDISSON_QUIET_PERIOD = 20;
    public static final int REDISSON_SHUTDOWN_TIMEOUT = 100;
    /**
     * 调试模式
     */
    protected transient boolean DEBUG;
    /**
     * Picks the queue index for each batch in getTheQueueName.
     */
    private transient Random r = new Random();
    /**
     * 用于检测是否禁用本appender
     */
    private transient ThreshHolder<String> threshHolder_config;

    /**
     * 写redis的限速器, error
     */
    private final transient RateLimiter errorRateLimiter = RateLimiter.create(10);
    /**
     * 写redis的限速器, 非error的限速器
     */
    private final transient RateLimiter otherRateLimiter = RateLimiter.create(30);

    /**
     * Static, so fallbacks from all appenders share this count; getFallback uses it to log only
     * one warning per 100 fallbacks.
     */
    private static AtomicLong commandFailCounter = new AtomicLong();

    /**
     * Cached result of the last remote check; between checks getConfigDisable returns this value
     * without contacting Redis.
     */
    private transient boolean configDisable;
    /**
     * 控制日志打印host
     */
    private transient boolean configHostDisable;

    /**
     * Created in start() by initBatchDelayedQueue, so append() must not reach it before start()
     * has run.
     */
    private transient BatchDelayedQueue<ILoggingEvent> batchDelayedQueue;

    /**
     * Resolved once per instance and compared with the members of the remote disabled-host set in
     * getConfigDisable.
     */
    private transient String localHostname = NetUtils.getLocalHostname();
    private transient String localIp = NetUtils.getLocalIp();

    /**
     * redis主机名或ip
     */
    private String host = "localhost";
    /**
     * 写redis的超时时间
     */
    private int timeout = 200;
    /**
     * redis的密码
     */
    private String password = null;
    /**
     * redis的db, 默认使用0库
     */
    private int database = 0;
    /**
     * redis里的队列名
     */
    private String queueName = "error_info";

    /**
     * redisson使用的线程数
     */
    private int threadCount = 2;
    /**
     * 使用多队列的数目
     */
    private int queueCount = DEFAULT_QUEUE_COUNT;

    /**
     * host的分割器
     */
    private Splitter splitter = Splitter.on(',').trimResults().omitEmptyStrings();

    /**
     * Values below 1 are ignored and values above MAX_QUEUE_COUNT are clamped, e.g. 0 keeps the
     * current count, 80 becomes 50 and 7 stays 7; start() also routes the count read from Redis
     * through here.
     */
    public void setQueueCount(int count) {
        if (count < 1) {
            return;
        }
        if (count > MAX_QUEUE_COUNT) {
            this.queueCount = MAX_QUEUE_COUNT;
        } else {
            this.queueCount = count;
        }
    }

    /**
     * 计算好队列名字
     *
     * @return
     */
    protected String getTheQueueName() {
        // With queueName error_info and a queue count of 5, the result is one of error_info_0 to
        // error_info_4, picked at random for each batch.
        return getQueueName() + "_" + r.nextInt(getQueueCount());
    }

    private boolean isDebug() {
        return DEBUG;
    }

    @Override
    protected void append(ILoggingEvent event) {

        // isStarted() is true only after start() has passed all of its checks, so events logged
        // before that are dropped.
        if (event == null || !isStarted()) {
            addInfo("append: init or param errror. :" + event + ":" + isStarted());
            return;
        }
        if (getConfigDisable()) {
            addInfo("append: global config disabled");
            return;
        }
        // getConfigHostDisable calls getConfigDisable again; the threshold holder limits how often
        // either call actually queries Redis.
        if (getConfigHostDisable()) {
            addInfo("append: host or ip config disabled");
            return;
        }

        try {
            // ERROR events draw from a 10-per-second limiter and all other levels from a separate
            // 30-per-second one, so bursts of lower-level logs do not use up the error budget.
            if (event.getLevel() == Level.ERROR) {
                if (isDebug() || errorRateLimiter.tryAcquire()) {
                    batchDelayedQueue.add(event);
                } else {
                    if (log.isDebugEnabled()) {
                        addInfo("append: ERROR level append, rateLimiter overed");
                    }
                }
            } else {
                if (isDebug() || otherRateLimiter.tryAcquire()) {
                    batchDelayedQueue.add(event);
                } else {
                    if (log.isDebugEnabled()) {
                        addInfo("append: non ERROR level append, rateLimiter overed");
                    }
                }
            }
        } catch (Throwable e) {
            // Errors are logged here rather than thrown, so a failure in this appender does not
            // propagate into the caller's logging statement.
            log.error("[SEVERE]append: " + getName() + " event error " + event.getFormattedMessage(), e);
        }
    }

    /**
     * Delegates to BatchDelayedQueue.destroy(); stop() calls this before it shuts down the queue's
     * two executors.
     */
    public void flushAll() throws Exception {
        if (batchDelayedQueue != null) {
            batchDelayedQueue.destroy();
        }
    }

    /**
     * Any early return or exception skips super.start(), which leaves the appender unstarted, so
     * append() drops every event.
     */
    @Override
    public void start() {
        try {
            addInfo("begin to init RedisAppender");
            // Without a queue name no Redis key can be built, so the appender stays unstarted.
            if (StringUtils.isBlank(getQueueName())) {
                addWarn("start: Please set queueName");
                return;
            }
            addInfo("begin to init RedisAppender " + getQueueName());

            if (StringUtils.isBlank(getHost())) {
                addWarn("start: Please set host in format, hostname|hostname:port|ip|ip:port");
                return;
            }
            if (BooleanUtils.toBoolean(System.getProperty(DEBUG_PROPERTY))) {
                addInfo("start: use debug mode");
                DEBUG = true;
            }
            // 每5分钟最多检查一次禁用配置
            this.threshHolder_config = new OneTimeSinceLastDoThreshHolder(5l, TimeUnit.MINUTES);
            // Must come after the DEBUG assignment, because the batch size and interval depend on
            // it.
            initBatchDelayedQueue();

            // threshHolder_config must already exist here, because getConfigDisable dereferences
            // it.
            try {
                //断开config功能
                if (getConfigDisable()) {
                    return;
                }
                // 断开host config
                if (getConfigHostDisable()) {
                    return;
                }
                // A client used only to read <queueName>_queue_count; the finally block shuts it
                // down even if the read throws.
                RedissonClient pool = getRedissonClient();
                if (pool == null) {
                    return;
                }
                try {
                    // A stored value "8" sets eight queues, "abc" falls back to
                    // DEFAULT_QUEUE_COUNT, and a missing key keeps the configured count.
                    Object queueCount = pool.getBucket(getQueueName() + "_queue_count").get();
                    if (queueCount != null) {
                        String cs = String.valueOf(queueCount);
                        setQueueCount(NumberUtils.toInt(cs, DEFAULT_QUEUE_COUNT));
                    }
                } finally {
                    pool.shutdown(REDISSON_QUIET_PERIOD, REDISSON_SHUTDOWN_TIMEOUT, TimeUnit.MILLISECONDS);
                }
            } catch (Throwable e) {
                // Any Redis failure while reading the flags or the count leaves the appender
                // unstarted.
                addWarn("start: " + getName() + " batchDelayedQueue.afterPropertiesSet() error", e);
                return;
            }
            super.start();
        } catch (Throwable e) {
            addWarn("start: " + getName() + " error!", e);
        }
    }

    /**
     * Builds the batch queue with its thresholds, a single-thread daemon worker, a single-thread
     * daemon scheduler and a processor that writes each batch to Redis; afterPropertiesSet is
     * called last, and a failure there is only reported.
     */
    private void initBatchDelayedQueue() {
        // 定义批处理队列
        batchDelayedQueue = new BatchDelayedQueue<ILoggingEvent>();
        batchDelayedQueue.setName("logback.RedisAppenderQueue");
        // 默认30s或者1000条记录批处理
        if (isDebug()) {
            batchDelayedQueue.setBatchSize(10);
            batchDelayedQueue.setBatchIntervalInMillis(10 * 1000);
        } else {
            batchDelayedQueue.setBatchSize(1000);
            batchDelayedQueue.setBatchIntervalInMillis(30 * 1000);
        }

        ThreadFactory backgroundThread = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread result = new Thread(r, "redisAppender-" + threadNameCounter.getAndIncrement());
                // A daemon thread, so it does not keep the JVM from exiting.
                result.setDaemon(true);
                return result;
            }
        };
        batchDelayedQueue.setExecutorService(Executors.newSingleThreadExecutor(backgroundThread));

        ThreadFactory backgroundScheduleThread = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread result = new Thread(r, "redisAppenderSchedule-" + threadNameCounter.getAndIncrement());
                result.setDaemon(true);
                return result;
            }
        };
        batchDelayedQueue.setScheduledExecutorService(Executors.newSingleThreadScheduledExecutor(backgroundScheduleThread));
        // 设置批量运行处理器
        batchDelayedQueue.setProcessor(new Function<Collection<ILoggingEvent>, Boolean>() {
            // Returns true whether the Hystrix command succeeded, fell back or never ran because
            // no client could be built; the command's own Boolean result is not examined.
            @Nullable
            @Override
            public Boolean apply(@Nullable Collection<ILoggingEvent> iLoggingEvents) {

                if (CollectionUtils.isEmpty(iLoggingEvents)) {
                    return true;
                }
                // The queue is chosen once per batch, so all events of one batch go to the same
                // Redis queue.
                String theQueueName = getTheQueueName();
                log.debug("batchDelayQueue apply: hystrix execute log for {}", getQueueName());

                RedissonClient redissonClient = null;
                try {
                    // A new client is created for every batch and shut down in the finally block;
                    // no connection is kept between batches.
                    redissonClient = getRedissonClient();
                    if (redissonClient != null) {
                        new CommandAppendLogEvent(redissonClient.getQueue(theQueueName), iLoggingEvents).execute();
                    } else {
                        log.error("Cannot get redis connection");
                    }
                } finally {
                    if (redissonClient != null) {
                        redissonClient.shutdown(REDISSON_QUIET_PERIOD, REDISSON_SHUTDOWN_TIMEOUT, TimeUnit.MILLISECONDS);
                    }
                }
                return true;
            }
        });

        try {
            batchDelayedQueue.afterPropertiesSet();
        } catch (Exception e) {
            addWarn("start: " + getName() + " batchDelayedQueue.afterPropertiesSet() error", e);
        }
    }

    /**
     * Returns null when the host setting yields no entries; otherwise it returns a new client that
     * the caller must shut down.
     */
    private RedissonClient getRedissonClient() {
        Config config = new Config();
        if (!initRedisConfig(config)) {
            return null;
        }
        return Redisson.create(config);
    }

    private boolean initRedisConfig(Config config) {
        // Entries are split on commas with blanks dropped, and a missing port defaults to 6379,
        // e.g. "hostA, hostB:7000" gives hostA:6379 and hostB:7000.
        List<String> hostPort = splitter.splitToList(host);
        List<HostAndPort> hostPortPairList = Lists.newArrayListWithCapacity(hostPort.size());
        for (String host_port : hostPort) {
            hostPortPairList.add(HostAndPort.fromString(host_port).withDefaultPort(6379));
        }

        if (hostPortPairList.isEmpty()) {

            addWarn("Must set redis host in format: host,host2:port");

            return false;
        }
        // Exactly one entry selects single-server mode; two or more select cluster mode.
        if (hostPortPairList.size() == 1) {
            SingleServerConfig serverConfig = config.useSingleServer();
            for (HostAndPort tmp : hostPortPairList) {
                serverConfig.setAddress(tmp.toString());
            }

            // Subscription connections are set to zero; the appender only makes queue, bucket and
            // set calls.
            serverConfig.setTimeout(this.timeout)
                    .setDatabase(this.database)
                    .setConnectionMinimumIdleSize(MINIMUM_IDLE_SIZE)
                    .setConnectionPoolSize(CONNECTION_POOL_SIZE)
                    .setSubscriptionConnectionMinimumIdleSize(0)
                    .setSubscriptionConnectionPoolSize(0)
            ;
            // Here only a non-blank password is applied, while the cluster branch passes password
            // as it stands, even when it is null.
            if (StringUtils.isNotBlank(password)) {
                serverConfig.setPassword(password);
            }

        } else {
            // 集群配置
            String[] nodeAddress = new String[hostPortPairList.size()];
            for (int i = 0; i < hostPortPairList.size(); i++) {
                nodeAddress[i] = hostPortPairList.get(i).toString();
            }

            config.useClusterServers()
                    .addNodeAddress(nodeAddress)
                    .setTimeout(this.timeout)
                    .setPassword(this.password)
                    .setMasterConnectionMinimumIdleSize(MINIMUM_IDLE_SIZE)
                    .setSlaveConnectionMinimumIdleSize(MINIMUM_IDLE_SIZE)
                    .setMasterConnectionPoolSize(CONNECTION_POOL_SIZE)
                    .setSlaveConnectionPoolSize(CONNECTION_POOL_SIZE);

        }
        // With StringCodec, the queue entries and the bucket values read in start() and
        // getConfigDisable are plain strings.
        config.setCodec(new StringCodec());
        config.setThreads(this.threadCount);

        return true;
    }

    /**
     * Pending events are flushed first, then the base appender is stopped, then both executors are
     * shut down; a flush failure is reported but does not skip the later steps.
     */
    @Override
    public void stop() {
        log.debug("stop: stop redisAppender {}", getQueueName());
        try {
            flushAll();
        } catch (Exception e) {
            addWarn("stop: " + getName() + " error", e);
        }
        if (isStarted()) {
            super.stop();
        }
        if (batchDelayedQueue != null) {
            if (batchDelayedQueue.getExecutorService() != null) {
                batchDelayedQueue.getExecutorService().shutdown();
            }
            if (batchDelayedQueue.getScheduledExecutorService() != null) {
                batchDelayedQueue.getScheduledExecutorService().shutdown();
            }
        }
    }

    /**
     * Queries Redis only when the threshold holder allows it and otherwise returns the cached
     * flag. The disable flag is set whenever the key <queueName>_disabled holds any value. The
     * host flag is set when the set <queueName>_disabled_host contains this machine's hostname or
     * IP. If no client can be built, the method returns false and leaves both cached flags
     * unchanged.
     */
    protected boolean getConfigDisable() {
        if (threshHolder_config.canDo(null)) {
            RedissonClient redissonClient = null;
            try {
                redissonClient = getRedissonClient();
                if (redissonClient == null) {
                    return false;
                }
                configDisable = redissonClient.getBucket(getQueueName() + "_disabled").get() != null;
                RSet<String> set = redissonClient.getSet(getQueueName() + "_disabled_host");
                if (set != null) {
                    if (set.contains(localHostname) || set.contains(localIp)) {
                        configHostDisable = true;
                    } else {
                        configHostDisable = false;
                    }
                }
            } finally {
                if (redissonClient != null) {
                    redissonClient.shutdown(REDISSON_QUIET_PERIOD, REDISSON_SHUTDOWN_TIMEOUT, TimeUnit.MILLISECONDS);
                }
            }
        }
        return configDisable;
    }

    /**
     * Calls getConfigDisable first, so the host flag is refreshed on the same schedule as the
     * global flag.
     */
    protected boolean getConfigHostDisable() {
        getConfigDisable();
        return configHostDisable;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getQueueCount() {
        return queueCount;
    }

    /**
     * Wraps one batch write in Hystrix, with group logback:appender, command logErrorInfo, a
     * two-thread pool, a 300 ms timeout and a 10 s circuit-breaker sleep window; timeouts, thrown
     * errors and an open circuit lead to getFallback.
     */
    static class CommandAppendLogEvent extends HystrixCommand<Boolean> {
        static final HystrixCommandGroupKey commandGroupKey = HystrixCommandGroupKey.Factory.asKey("logback:appender");
        static final HystrixThreadPoolProperties.Setter hystrixThreadPoolProperties_Setter = HystrixThreadPoolProperties.Setter().withCoreSize(2);
        static final HystrixCommandProperties.Setter hystrixCommandProperties_Setter = HystrixCommandProperties.Setter()
                .withExecutionTimeoutInMilliseconds(300)
                .withCircuitBreakerSleepWindowInMilliseconds(10000);
        static final HystrixCommandKey COMMAND_KEY = HystrixCommandKey.Factory.asKey("logErrorInfo");
        private final RQueue<String> redisQueue;
        private final Collection<ILoggingEvent> events;


        protected CommandAppendLogEvent(RQueue<String> redisqueue, Collection<ILoggingEvent> iLoggingEvents) {
            super(
                    HystrixCommand.Setter.withGroupKey(commandGroupKey)
                            .andCommandKey(COMMAND_KEY)
                            .andThreadPoolPropertiesDefaults(hystrixThreadPoolProperties_Setter)
                            .andCommandPropertiesDefaults(hystrixCommandProperties_Setter));
            redisQueue = redisqueue;
            events = iLoggingEvents;
        }

        @Override
        protected Boolean run() throws Exception {
            if (CollectionUtils.isEmpty(events)) {
                return true;
            }
            // Only the formatted message text is sent; the level, logger name, timestamp and any
            // throwable of the event are not included.
            ArrayList<String> eventMessages = new ArrayList<String>(events.size());
            for (ILoggingEvent event : events) {
                // Pushes the formatted message, so "{}" placeholders are filled in.
                eventMessages.add(event.getFormattedMessage());
            }
            // The whole batch is pushed with one addAll call; on failure the messages are logged
            // and the exception is rethrown, so Hystrix counts the failure and uses the fallback.
            try {
                synchronized (this) {
                    redisQueue.addAll(eventMessages);
                }
            } catch (Throwable e) {
                log.warn("CommandAppendLogEvent: append event log error: " + eventMessages, e);
                throw new RuntimeException(e);
            }
            return Boolean.TRUE;
        }


        @Override
        protected Boolean getFallback() {
            // Logs on counts 0, 100, 200 and so on, so a Redis outage produces one warning per 100
            // failed batches; the FALSE it returns is ignored by the batch processor.
            if (commandFailCounter.getAndIncrement() % 100 == 0) {
                log.warn("CommandAppendLogEvent.getFallBack: fallback");
            }
            return Boolean.FALSE;
        }
    }
}
