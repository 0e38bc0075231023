/*
 * Exercises small helpers against this machine: UrlParamBuilder query strings, TimeHelper
 * conversions between standard and since timestamps, ThreadUtils thread names, UTestUtils
 * timestamped printing, and NetUtils and ProfileHelper.
 */
package com.dangdang.modules.hestia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dangdang.modules.cxcommons.utils.UTestUtils;
import com.dangdang.modules.hestia.utils.ThreadUtils;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void buildsQueryStrings() {
        // Values are form-encoded (a space becomes "+") and joined with "&" in insertion order;
        // the charset overload encodes with that charset, and the map overload adds every entry.
        assertEquals("a=1&b=x+y&c=true", UrlParamBuilder.builder().add("a", 1).add("b", "x y").add("c", true).build());
        assertEquals("q=%D6%D0", UrlParamBuilder.builder(Charset.forName("GBK")).add("q", "中").build());
        assertEquals("k=v&n=2", UrlParamBuilder.builder(1).add(ImmutableMap.of("k", "v", "n", 2)).build());
    }

    @Test
    public void convertsSinceTimestamps() {
        long now = TimeHelper.now();
        // The two conversions invert each other, and the seconds variant matches the millisecond
        // one at 1000 times the value, e.g. 5 s and 5000.
        assertEquals(now, TimeHelper.toStandardFromSince(TimeHelper.toSinceFromStandard(now)));
        assertEquals(TimeHelper.toStandardFromSince(5000), TimeHelper.toStandardFromSinceInSeconds(5));
        assertTrue(Math.abs(TimeHelper.toStandardFromSince(TimeHelper.nowSince()) - now) < 1000);
        assertTrue(Math.abs(TimeHelper.toStandardFromSinceInSeconds(TimeHelper.nowSinceInSeconds()) - now) < 2000);
        assertTrue(TimeHelper.nowDate().getTime() >= now);
    }

    @Test
    public void namesThreadWithItsGroupPath() {
        ThreadGroup group = new ThreadGroup(Thread.currentThread().getThreadGroup(), "workers");
        Thread thread = new Thread(group, "worker");
        // Expected format: the thread group path from system down, in brackets, then the thread
        // name, a dot and the thread id.
        assertEquals("[system.main.workers]worker." + thread.getId(), ThreadUtils.getFullName(thread));
    }

    @Test
    public void printsWithTimestamp() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failure cannot leave
        // later tests printing into it; the output must be 13 digits, ": " and the text.
        System.setOut(new PrintStream(bytes, true));
        try {
            UTestUtils.printlnWithTimestamp("text");
        } finally {
            System.setOut(out);
        }
        assertTrue(bytes.toString().matches("\\d{13}: text\\R"));
    }

    @Test
    public void readsLocalIpAndHostname() throws Exception {
        List<InetAddress> up = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (ni.isUp()) {
                up.addAll(Collections.list(ni.getInetAddresses()));
            }
        }
        String ip = NetUtils.getLocalIp();
        InetAddress address = InetAddress.getByName(ip);
        assertTrue(address instanceof Inet4Address && up.contains(address));
        assertEquals(up.stream().anyMatch(a -> a instanceof Inet4Address && !a.isLoopbackAddress()), !address.isLoopbackAddress());
        assertEquals(InetAddress.getLocalHost().getHostName(), NetUtils.getLocalHostname());
        // ProfileHelper reports a non-production server exactly when the IP starts with one of
        // these two prefixes.
        assertEquals(ip.startsWith("10.255.") || ip.startsWith("10.33.255."), ProfileHelper.isNotProductServer());
    }
}
