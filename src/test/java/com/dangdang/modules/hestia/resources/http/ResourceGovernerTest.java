/*
 * Checks that loading ResourceGoverner as a Spring configuration and then closing that context
 * shuts down the HTTP client shared by HttpAsyncClientExecutor. It borrows the local server and
 * request builder from HttpAsyncClientExecutorTest.
 */
package com.dangdang.modules.hestia.resources.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dangdang.modules.hestia.resources.ResourceGoverner;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Closes the JVM's shared HTTP client for good, so it runs in a JVM of its own (reuseForks=false).
 */
public class ResourceGovernerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        HttpAsyncClientExecutorTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        HttpAsyncClientExecutorTest.stopServer();
    }

    @Test
    public void closingTheContextClosesTheHttpClient() throws Exception {
        // A first request must succeed, so the later failure can only come from closing the
        // context.
        assertEquals(201, HttpAsyncClientExecutor.execute(HttpAsyncClientExecutorTest.get("/")).get(5, TimeUnit.SECONDS).getStatusLine().getStatusCode());
        // Closing the context runs the shutdown of the beans it created.
        new AnnotationConfigApplicationContext(ResourceGoverner.class).close();
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> HttpAsyncClientExecutor.execute(HttpAsyncClientExecutorTest.get("/")).get(5, TimeUnit.SECONDS));
        // Once the client is closed, a request is cancelled rather than sent, so the cause is a
        // CancellationException, not a connection error.
        assertTrue(e.getCause() instanceof CancellationException);
    }
}
