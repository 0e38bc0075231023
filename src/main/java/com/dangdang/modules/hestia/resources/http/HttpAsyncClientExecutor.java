/*
 * Holds one process-wide Apache async HTTP client and its pooled connection manager, both created
 * and started in the static initializer, so every caller shares the same connections. The execute
 * overloads pass requests to that client, either with a FutureCallback or returning a Future. The
 * timeout overloads first give the request its own config. An IdleConnectionEvictor thread prunes
 * the pool, and destroy stops that thread before closing the client.
 */
package com.dangdang.modules.hestia.resources.http;

import com.dangdang.modules.hestia.logger.ErrorInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.conn.NHttpClientConnectionManager;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.http.pool.PoolStats;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpAsyncClientExecutor {

    private static final Logger log = LoggerFactory.getLogger(HttpAsyncClientExecutor.class);

    /** 连接池中空闲连接的超时时间 */
    public  static final int CONNECTION_POOL_IDLE_TIMEOUT_IN_MILLIS = 10 * 1000;
    /** 无论是TCP连接还是socket连接超时 */
    public  static final int HTTP_TIMEOUT_IN_MILLIS = 5 * 1000;

    private static final PoolingNHttpClientConnectionManager defaultCm;
    private static final CloseableHttpAsyncClient defaultHttpClient;
    private static final IdleConnectionEvictor idleConnectionEvictor;

    static {
        // Reactor-level settings: IO threads are twice the CPU count (16 on an 8-core machine),
        // and connect and socket timeouts are both 5 seconds.
        IOReactorConfig io_reactor_config = IOReactorConfig.custom()
            .setIoThreadCount(Runtime.getRuntime().availableProcessors() * 2)
                // 三次握手TCP连接、连接超时，以毫秒为单位
            .setConnectTimeout(HTTP_TIMEOUT_IN_MILLIS)
                // 套接字socket、连接超时，以毫秒为单位
            .setSoTimeout(HTTP_TIMEOUT_IN_MILLIS)
            .build();

        DefaultConnectingIOReactor reactor = null;
        try {
            reactor = new DefaultConnectingIOReactor(io_reactor_config);
        } catch (IOReactorException e) {
        }

        defaultCm = new PoolingNHttpClientConnectionManager(reactor);
        // At most 50 connections to one route and 600 across all routes.
        defaultCm.setDefaultMaxPerRoute(50);
        defaultCm.setMaxTotal(600);

        idleConnectionEvictor = new IdleConnectionEvictor(defaultCm);
        idleConnectionEvictor.start();


        // Client-wide defaults: default cookie handling, Expect: 100-continue enabled, and at most
        // 10 redirects.
        RequestConfig defaultRequestConfig = RequestConfig.custom()
            .setCookieSpec(CookieSpecs.DEFAULT)
            .setExpectContinueEnabled(true)
            .setMaxRedirects(10)
            .build();


        defaultHttpClient = HttpAsyncClients.custom()
            .setConnectionManager(defaultCm)
            .setDefaultRequestConfig(defaultRequestConfig)
            .build();
        defaultHttpClient.start();
    }

    /** 返回连接池的状态 */
    public static PoolStats getConnectionManagerStatus(){
        // Totals over every route: leased, available, pending and maximum connections.
        return defaultCm.getTotalStats();
    }

    public static void execute(HttpUriRequest request, final FutureCallback<HttpResponse> callback) throws Exception {
        execute(request, null, callback);
    }

    /**
     * Returns at once; the response or failure arrives later through the callback.
     */
    public static void execute(HttpUriRequest request, HttpContext httpContext, final FutureCallback<HttpResponse> callback) throws Exception {
        defaultHttpClient.execute(request, httpContext, callback);
    }

    public static void execute(HttpUriRequest request, int timeoutInMillis, final FutureCallback<HttpResponse> callback) throws Exception {
        execute(request, timeoutInMillis, null, callback);
    }

    /**
     * The request must be an HttpRequestBase, or the cast throws. One value covers connecting,
     * socket reads and leasing a pooled connection; for example, 2000 gives two seconds for each.
     * The new config is set on the caller's own request object.
     */
    public static void execute(HttpUriRequest request, int timeoutInMillis, HttpContext httpContext, final FutureCallback<HttpResponse> callback) throws Exception {
        RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(timeoutInMillis)
            .setSocketTimeout(timeoutInMillis)
            .setConnectionRequestTimeout(timeoutInMillis)
            .build();
        ((HttpRequestBase) request).setConfig(requestConfig);
        defaultHttpClient.execute(request, httpContext, callback);
    }

    public static Future<HttpResponse> execute(HttpUriRequest request) throws Exception {
        return execute(request, (HttpContext) null);
    }

    /**
     * No callback is passed on either branch, so the caller learns the outcome only from the
     * returned Future.
     */
    public static Future<HttpResponse> execute(HttpUriRequest request, HttpContext httpContext) throws Exception {
        Future<HttpResponse> result;
        if (httpContext == null) {
            result = defaultHttpClient.execute(request, null);
        } else {
            result = defaultHttpClient.execute(request, httpContext, null);
        }
        return result;
    }

    public static Future<HttpResponse> execute(HttpUriRequest request, int timeoutInMillis) throws Exception {
        return execute(request, timeoutInMillis, (HttpContext) null);
    }

    /**
     * Applies the same cast and timeout rules as the callback overload, then the same null-context
     * branching as the plain Future overload.
     */
    public static Future<HttpResponse> execute(HttpUriRequest request, int timeoutInMillis, HttpContext httpContext) throws Exception {
        RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(timeoutInMillis)
            .setSocketTimeout(timeoutInMillis)
            .setConnectionRequestTimeout(timeoutInMillis)
            .build();
        ((HttpRequestBase) request).setConfig(requestConfig);
        Future<HttpResponse> result;
        if (httpContext == null) {
            result = defaultHttpClient.execute(request, null);
        } else {
            result = defaultHttpClient.execute(request, httpContext, null);
        }
        return result;
    }


    /**
     * 释放 httpclient 资源
     */
    public static void destroy() {
        // Stops and joins the evictor before closing the client. If the join is interrupted, a
        // warning is logged and the client is closed anyway.
        idleConnectionEvictor.shutdown();
        try {
            idleConnectionEvictor.join();
        } catch (InterruptedException e) {
            ErrorInfo.builder().message("idleConnectionEvictor join error.").exception(e).build().warn(log);
        }
        try {
            defaultHttpClient.close();
        } catch (IOException e) {
            ErrorInfo.builder().message("close defaultHttpClient error.").exception(e).build().warn(log);
        }
    }


    /**
     * Background thread that sweeps each registered connection manager. It closes expired
     * connections and those idle longer than CONNECTION_POOL_IDLE_TIMEOUT_IN_MILLIS.
     */
    static class IdleConnectionEvictor extends Thread {
        private final Set<NHttpClientConnectionManager> connMgrList = new HashSet<NHttpClientConnectionManager>();

        /**
         * Volatile, so the run loop sees the flag that shutdown sets from another thread.
         */
        private volatile boolean shutdown;

        public IdleConnectionEvictor(NHttpClientConnectionManager connMgr) {
            connMgrList.add(connMgr);
        }

        protected void add(NHttpClientConnectionManager  connMgr) {
            connMgrList.add(connMgr);
        }

        @Override
        public void run() {
            try {
                while (!shutdown) {
                    synchronized (this) {
                        // Waits up to 9,900 ms, or less if shutdown calls notifyAll. The sweep
                        // below still runs once after waking, before the flag is checked again.
                        wait(90 * 110);
                        for (NHttpClientConnectionManager  connMgr: connMgrList) {
                            // Close expired connections
                            log.debug("run: close idle connections {}", connMgr.hashCode());
                            connMgr.closeExpiredConnections();
                            // Optionally, close connections that have been idle longer than timeout
                            connMgr.closeIdleConnections(CONNECTION_POOL_IDLE_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // terminate
            }
        }

        public void shutdown() {
            // The flag is set before notifying, so a woken loop sees it at its next check.
            // notifyAll must hold the same monitor the loop waits on.
            shutdown = true;
            synchronized (this) {
                notifyAll();
            }
        }

    }
}
