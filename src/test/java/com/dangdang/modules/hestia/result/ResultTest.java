/*
 * Checks the static factories of BatchQueryResult. It also checks that MoreResult and
 * MorePageResult copy every field of the Result or PageResult they are built from, while their own
 * nextUrl and code stay null.
 */
package com.dangdang.modules.hestia.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;

public class ResultTest {

    @Test
    public void batchResults() {
        // An empty batch counts as a success, with an empty found map and an empty missed set.
        BatchQueryResult<Long, String> empty = BatchQueryResult.empty();
        assertTrue(empty.isRet());
        assertTrue(empty.getExists().isEmpty() && empty.getMissed().isEmpty());

        // failBatch sets ret to false and keeps the given message.
        BatchQueryResult<Long, String> fail = BatchQueryResult.failBatch("x");
        assertFalse(fail.isRet());
        assertEquals("x", fail.getMsg());

        // Key 1 was found with value "a" and key 2 was missed; both are returned exactly as given.
        BatchQueryResult<Long, String> success = BatchQueryResult.success(ImmutableMap.of(1L, "a"), ImmutableSet.of(2L));
        assertEquals(ImmutableMap.of(1L, "a"), success.getExists());
        assertEquals(ImmutableSet.of(2L), success.getMissed());
    }

    @Test
    public void moreResultsCopyTheirSource() {
        // A successful Result with message "ok" is passed to the constructor.
        MoreResult more = new MoreResult(new Result(true, "ok"));
        assertTrue(more.isRet());
        assertEquals("ok", more.getMsg());
        assertNull(more.getNextUrl());
        assertNull(more.getCode());

        // Each field gets a distinct value (page 2, size 10, total 12), so a copy into the wrong
        // field would fail an assertion.
        PageResult<String> page = new PageResult<>();
        page.setRet(true);
        page.setMsg("page");
        page.setData(ImmutableList.of("a", "b"));
        page.setPage(2);
        page.setPageSize(10);
        page.setTotal(12);
        MorePageResult<String> morePage = new MorePageResult<>(page);
        assertTrue(morePage.isRet());
        assertEquals("page", morePage.getMsg());
        assertEquals(ImmutableList.of("a", "b"), morePage.getData());
        assertEquals(2, morePage.getPage());
        assertEquals(10, morePage.getPageSize());
        assertEquals(12, morePage.getTotal());
        // PageResult has no nextUrl or code of its own, so both stay null after the copy.
        assertNull(morePage.getNextUrl());
        assertNull(morePage.getCode());
    }
}
