/*
 * Checks that JsonMapper round-trips a value through strings, bytes, classes and type references,
 * and returns null for null or malformed input. It also checks that only objectToJsonWithTrim cuts
 * long strings and exceptions.
 */
package com.dangdang.modules.hestia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dangdang.modules.hestia.healthcheck.monitorbridge.params.ThresholdLevelParam;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonMapperTest {

    @Test
    public void roundTrips() {
        ThresholdLevelParam param = new ThresholdLevelParam(1, 2, 3);
        String json = JsonMapper.objectToJson(param);
        assertEquals(param, JsonMapper.jsonToObject(json, ThresholdLevelParam.class));
        assertEquals(ImmutableList.of(param), JsonMapper.jsonToObject("[" + json + "]", new TypeReference<List<ThresholdLevelParam>>() { }));
        byte[] bytes = JsonMapper.objectToJsonBytes(param);
        assertEquals(param, JsonMapper.bytesToObject(bytes, ThresholdLevelParam.class));
        assertEquals(param, JsonMapper.bytesToObject(bytes, new TypeReference<ThresholdLevelParam>() { }));
        // A String comes back as itself, without JSON quotes.
        assertEquals("abc", JsonMapper.objectToJson("abc"));
        assertNull(JsonMapper.jsonToObject((String) null, ThresholdLevelParam.class));
        // Malformed JSON gives null instead of an exception.
        assertNull(JsonMapper.jsonToObject("{bad", ThresholdLevelParam.class));
    }

    @Test
    public void trimsLongStringsAndThrowables() {
        Map<String, Object> value = ImmutableMap.of("s", Strings.repeat("a", 3000), "e", new RuntimeException(Strings.repeat("x", 3000)));

        Map<?, ?> trimmed = JsonMapper.jsonToObject(JsonMapper.objectToJsonWithTrim(value), Map.class);
        // With limit 2048, a 3000-character string becomes 2048 characters plus "...". The
        // exception is written as text starting with its class and message, and it is cut to the
        // same 2051 characters.
        assertEquals(Strings.repeat("a", 2048) + "...", trimmed.get("s"));
        String exception = (String) trimmed.get("e");
        assertEquals(2051, exception.length());
        assertTrue(exception.startsWith("java.lang.RuntimeException: xxx") && exception.endsWith("..."));

        // objectToJson applies no trimming, so both values keep their full length.
        Map<?, ?> whole = JsonMapper.jsonToObject(JsonMapper.objectToJson(value), Map.class);
        assertEquals(3000, ((String) whole.get("s")).length());
        assertTrue(((String) whole.get("e")).length() > 3000);
    }
}
