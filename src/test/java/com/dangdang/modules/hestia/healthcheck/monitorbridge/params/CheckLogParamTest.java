/*
 * Checks how CheckLogParam turns its text log level into an SLF4J Level. It also checks that
 * Lombok equality of the threshold parameter classes takes inherited fields such as appName and
 * module into account.
 */
package com.dangdang.modules.hestia.healthcheck.monitorbridge.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.slf4j.event.Level;

public class CheckLogParamTest {

    @Test
    public void parsesLogLevel() {
        CheckLogParam param = new CheckLogParam();
        // Unset maps to ERROR, blank to WARN, and an unknown name back to ERROR; the Level
        // overload makes getLogLevel return the upper-case name.
        assertEquals(Level.ERROR, param.getLogLevelObject());
        param.setLogLevel("warn");
        assertEquals(Level.WARN, param.getLogLevelObject());
        param.setLogLevel(" ");
        assertEquals(Level.WARN, param.getLogLevelObject());
        param.setLogLevel("loud");
        assertEquals(Level.ERROR, param.getLogLevelObject());
        param.setLogLevel(Level.INFO);
        assertEquals("INFO", param.getLogLevel());
    }

    /**
     * Builds a fully set single-module parameter; two built with the same module are equal, and
     * changing only the module or only appName breaks equality.
     */
    private static AbstractThresholdLogParam single(String module) {
        AbstractThresholdLogParam param = new AbstractThresholdLogParam();
        param.setAppName("app");
        param.setModule(module);
        param.setThresholdP1(1);
        return param;
    }

    private static AbstractThresholdBatchLogParam batch(String appName) {
        AbstractThresholdBatchLogParam param = new AbstractThresholdBatchLogParam();
        param.setAppName(appName);
        param.setModuleList(ImmutableList.of("m"));
        param.setThresholdP2(2);
        return param;
    }

    @Test
    public void equalityCoversInheritedFields() {
        assertEquals(single("m"), single("m"));
        assertEquals(single("m").hashCode(), single("m").hashCode());
        assertNotEquals(single("m"), single("n"));
        AbstractThresholdLogParam otherApp = single("m");
        otherApp.setAppName("other");
        assertNotEquals(single("m"), otherApp);

        assertEquals(batch("app"), batch("app"));
        assertNotEquals(batch("app"), batch("other"));
    }
}
