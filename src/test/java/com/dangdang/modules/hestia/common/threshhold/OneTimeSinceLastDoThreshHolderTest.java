/*
 * Replaces now() with a settable field to show that canDo passes once and then refuses until the
 * one-second duration has passed.
 */
package com.dangdang.modules.hestia.common.threshhold;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OneTimeSinceLastDoThreshHolderTest {

    private long now = 10000;

    @Test
    public void passesOncePerDuration() {
        OneTimeSinceLastDoThreshHolder holder = new OneTimeSinceLastDoThreshHolder(1, TimeUnit.SECONDS) {
            @Override
            protected long now() {
                return now;
            }
        };
        assertTrue(holder.canDo(null));
        assertFalse(holder.canDo(null));
        // Exactly 1000 ms after the pass it is still refused, while 1001 ms passes, so the
        // duration must be exceeded and not just reached.
        now = 11000;
        assertFalse(holder.checkCanDo(null));
        assertFalse(holder.canDo(null));
        now = 11001;
        assertTrue(holder.canDo(null));
        assertFalse(holder.canDo(null));
    }
}
