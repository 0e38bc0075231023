/*
 * Drives HttpAsyncClientExecutor against a local JDK HttpServer through each execute overload:
 * plain, with a timeout, and with a FutureCallback. Callback turns the callback form into a
 * CompletableFuture, so both forms are awaited through the same bounded get. The server starts
 * once per class. startServer, stopServer and get are static and package-visible, so
 * ResourceGovernerTest can reuse them.
 */
package com.dangdang.modules.hestia.resources.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against an HTTP server of its own on 127.0.0.1; /slow answers after three seconds.
 */
public class HttpAsyncClientExecutorTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which get reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // Status 201 and a fixed body length: assertAnswered checks both the status and the
            // body "hello".
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Without an executor, handlers run on the server's own dispatcher thread, so a sleeping
        // /slow exchange would stall every other request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    static HttpGet get(String path) {
        return new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /**
     * The future completes with the response, fails with the client's exception, or becomes
     * cancelled, so get reports the outcome just as the returned futures do.
     */
    static class Callback extends CompletableFuture<HttpResponse> implements FutureCallback<HttpResponse> {
        @Override
        public void completed(HttpResponse result) {
            complete(result);
        }

        @Override
        public void failed(Exception ex) {
            completeExceptionally(ex);
        }

        @Override
        public void cancelled() {
            // Marks the future cancelled, so a later get throws CancellationException.
            cancel(false);
        }
    }

    private static void assertAnswered(HttpResponse response) throws Exception {
        assertEquals(201, response.getStatusLine().getStatusCode());
        assertEquals("hello", EntityUtils.toString(response.getEntity()));
    }

    @Test
    public void executesWithFutureOrCallback() throws Exception {
        // Each wait is capped at five seconds, so a client that never answers fails the test
        // instead of hanging it.
        assertAnswered(HttpAsyncClientExecutor.execute(get("/")).get(5, TimeUnit.SECONDS));
        // 3000 is far more than "/" needs, so this call must succeed.
        assertAnswered(HttpAsyncClientExecutor.execute(get("/"), 3000).get(5, TimeUnit.SECONDS));
        Callback callback = new Callback();
        HttpAsyncClientExecutor.execute(get("/"), callback);
        assertAnswered(callback.get(5, TimeUnit.SECONDS));
        // The connection manager's pool maximum is expected to be 600.
        assertEquals(600, HttpAsyncClientExecutor.getConnectionManagerStatus().getMax());
    }

    @Test
    public void failsPastTheTimeout() throws Exception {
        // A 200 timeout runs out long before /slow's three-second reply, so the future fails with
        // a SocketTimeoutException wrapped in ExecutionException.
        ExecutionException e = assertThrows(ExecutionException.class, () -> HttpAsyncClientExecutor.execute(get("/slow"), 200).get(5, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof SocketTimeoutException);
        Callback callback = new Callback();
        HttpAsyncClientExecutor.execute(get("/slow"), 200, callback);
        e = assertThrows(ExecutionException.class, () -> callback.get(5, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof SocketTimeoutException);
    }
}
