/*
 * Holds the outcome of a batch lookup: a map of found values keyed by ID and a set of IDs that
 * were not found, on top of the status and message inherited from Result. The static factories
 * build an empty success, a failure with a message, or a filled result.
 */
package com.dangdang.modules.hestia.result;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 批量查询结果
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = false, callSuper = false)
public class BatchQueryResult<ID extends Serializable, T> extends Result {

    private Map<ID, T> exists;
    private Set<ID> missed;

    /**
     * Marks the result successful while holding no found values and no missed IDs.
     */
    public static <ID extends Serializable, T> BatchQueryResult<ID, T> empty() {
        BatchQueryResult<ID, T> ret = new BatchQueryResult<>();
        // EMPTY_MAP and EMPTY_SET are shared unmodifiable instances, so adding to the result's
        // collections throws UnsupportedOperationException.
        ret.setExists(Collections.EMPTY_MAP);
        ret.setMissed(Collections.EMPTY_SET);
        ret.setRet(Boolean.TRUE);
        return ret;
    }

    public static <ID extends Serializable, T> BatchQueryResult<ID, T> failBatch(String msg) {
        BatchQueryResult<ID, T> ret = new BatchQueryResult<>();
        ret.setExists(Collections.EMPTY_MAP);
        ret.setMissed(Collections.EMPTY_SET);
        ret.setMsg(msg);
        return ret;
    }

    /**
     * Stores the given map and set through the setters as they are passed in.
     */
    public static <ID extends Serializable, T> BatchQueryResult<ID, T> success(Map<ID, T> smap, Set<ID> missSet) {
        BatchQueryResult<ID, T> ret = new BatchQueryResult<>();
        ret.setExists(smap);
        ret.setMissed(missSet);
        return ret;
    }
}
