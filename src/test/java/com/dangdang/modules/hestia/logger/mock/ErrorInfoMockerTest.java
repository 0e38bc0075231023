/*
 * Checks the ErrorInfoMocker factories and the MockData pick helpers. mock(i) depends only on i,
 * so its fields are asserted exactly. mockRandom differs from call to call, so it is sampled
 * several times and only the keys of its params and attributes are checked.
 */
package com.dangdang.modules.hestia.logger.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dangdang.modules.hestia.logger.ErrorInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.slf4j.event.Level;

public class ErrorInfoMockerTest {

    /**
     * Reduces nested values to their keys, so the key sets can be compared whatever values were
     * drawn.
     */
    private static Set<String> keys(Set<ErrorInfo.NestedValue> values) {
        return values.stream().map(ErrorInfo.NestedValue::getKey).collect(Collectors.toSet());
    }

    @Test
    public void mockIsDerivedFromI() {
        // Every expected value below follows from the input 18: app name, duration attribute,
        // tags, module, sub-module and error level.
        ErrorInfo info = ErrorInfoMocker.mock(18);
        assertTrue(info.isAlertAtOnce());
        assertNull(info.getException());
        assertEquals("app-18", info.getAppName());
        assertTrue(info.getAttributes().contains(new ErrorInfo.NestedValue("duration", "324", null)));
        assertEquals(ImmutableSet.of("篮球", "苹果"), info.getTags());
        assertEquals("module4", info.getModule());
        assertEquals("subModule2", info.getSubModule());
        assertEquals(8, info.getErrorLevel());
    }

    @Test
    public void mockRandomKeepsOnlyItsRandomValues() {
        // Twenty draws, so keys that appear only on some draws would show up.
        for (int i = 0; i < 20; i++) {
            ErrorInfo info = ErrorInfoMocker.mockRandom();
            assertTrue(info.getLogLevel() == Level.ERROR || info.getLogLevel() == Level.WARN);
            assertEquals(ImmutableSet.of("city", "country"), keys(info.getParams()));
            Set<String> attributes = keys(info.getAttributes());
            assertTrue(attributes.containsAll(ImmutableSet.of("status", "source", "math_score")));
            // The "result" attribute must be absent in every sample, not merely on average.
            assertFalse(attributes.contains("result"));
        }
    }

    @Test
    public void randomPicks() {
        // A count of zero gives an empty list even for a null array.
        assertEquals(ImmutableList.of(), MockData.randomN(0, (String[]) null));
        // A positive count over an empty array gives null, not an empty list.
        assertNull(MockData.randomN(1, new String[0]));
        // Asking for more items than exist returns all of them in their given order.
        assertEquals(ImmutableList.of("a", "b"), MockData.randomN(5, "a", "b"));
        assertEquals(1, MockData.randomN(1, ImmutableList.of("a", "b", "c")).size());
        // An empty list gives null from random.
        assertNull(MockData.random(ImmutableList.of()));
        assertTrue(MockData.module.contains(MockData.random(MockData.module)));
    }
}
