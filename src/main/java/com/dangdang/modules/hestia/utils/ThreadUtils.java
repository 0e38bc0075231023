/*
 * Builds a readable thread label prefixed with the thread's chain of thread groups.
 */
package com.dangdang.modules.hestia.utils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class ThreadUtils {

    public static String getFullName(Thread t) {
        String threadGroupPath = "[]";
        ArrayList<String> parentThreadGroupName = new ArrayList<>();
        ThreadGroup parent = t.getThreadGroup();
        // Walks from the thread's own group up to the root. For example, worker with id 12 in
        // pool, under main, under system, yields "[system.main.pool]worker.12".
        while (parent != null) {
            parentThreadGroupName.add(parent.getName());
            parent = parent.getParent();
        }

        // A terminated thread has no group, so its label keeps the "[]" prefix.
        if (!parentThreadGroupName.isEmpty()) {
            Collections.reverse(parentThreadGroupName);
            threadGroupPath = "[" + StringUtils.join(parentThreadGroupName, ".") + "]";
        }
        return threadGroupPath + t.getName() + "." + t.getId();
    }
}
