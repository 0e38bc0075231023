/*
 * Holds one shared Random and fixed lists of status, source and module names, with helpers that
 * pick from them or from caller-supplied arrays, lists and sets. Pickers map a number onto a
 * position with modulo, and random pickers first draw a number below Integer.MAX_VALUE. The
 * randomN variants return n elements in random order by shuffling a copy.
 */
package com.dangdang.modules.hestia.logger.mock;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 模拟的测试数据
 */
public class MockData {

    public static final Random r = new Random();

    public static final List<String> status = ImmutableList.of("success", "fail", "process", "halt", "blocking");
    public static final List<String> source = ImmutableList.of("google", "bing", "yahoo", "twitter", "amazon", "facebook", "linkedin",
        "stackoverflow", "dangdang", "新浪", "搜狐", "网易", "腾讯", "微信");
    public static final List<String> module = ImmutableList.of("price", "promotion", "order", "pim", "cart", "paycenter");

    public static String getRandomStatus() {
        return status.get((r.nextInt(Integer.MAX_VALUE) % status.size()));
    }

    /**
     * i must be non-negative, since a negative remainder makes get throw. Example: i = 7 over five
     * statuses gives index 2, "process".
     */
    public static String getStatus(int i) {
        return status.get(i % status.size());
    }

    public static String getRandomSource() {
        return source.get((r.nextInt(Integer.MAX_VALUE) % source.size()));
    }

    public static String getSource(int i) {
        return source.get(i % source.size());
    }



    /** 随机返回一个元素 */
    public static <E> E random(E... array) {
        if (ArrayUtils.isEmpty(array)) {
            return null;
        }
        // Example: a draw of 12 over a 5-element array picks index 2. A null or empty array
        // returns null.
        return array[ ( r.nextInt(Integer.MAX_VALUE) % array.length ) ];
    }


    /**
     * n below 1 gives an empty list and an empty array gives null. n at or above the length
     * returns every element in the original order; only a smaller n is shuffled.
     */
    public static <E> Collection<E> randomN(int n, E... array) {
        if ( n < 1) {
            return Collections.emptyList();
        }
        if (ArrayUtils.isEmpty(array)) {
            return null;
        }
        if ( n >= array.length ) {
            return ImmutableList.copyOf(array);
        }
        ArrayList<E> es = Lists.newArrayList(array);
        return randomN(n, es);
    }


    public static <E> Collection<E> randomN(int n, List<E> list) {
        if ( n < 1) {
            return Collections.emptyList();
        }
        if ( n >= list.size() ) {
            return ImmutableList.copyOf(list);
        }
        List<E> resultList = Lists.newArrayList(list);
        Collections.shuffle(resultList, r);
        // Returns a view of the first n elements of a shuffled copy, so the caller's list keeps
        // its order.
        return resultList.subList(0, n);
    }


    public static <E> Collection<E> randomN(int n, Set<E> set) {
        if ( n < 1) {
            return Collections.emptySet();
        }
        if ( n >= set.size() ) {
            return ImmutableSet.copyOf(set);
        }
        ArrayList<E> es = Lists.newArrayList(set);
        Collections.shuffle(es, r);
        return es.subList(0, n);
    }


    public static <E> E random(List<E> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get((r.nextInt(Integer.MAX_VALUE) % list.size() ));
    }


    public static <E> E random(Set<E> set) {
        if (CollectionUtils.isEmpty(set)) {
            return null;
        }

        // Copies the set into a list so that an index can select an element.
        return ImmutableList.copyOf(set).get((r.nextInt(Integer.MAX_VALUE) % set.size() ));
    }

    /**
     * 返回一个指定日期之后的指定时间段内随机的日期
     */
    public static Date randomDateAfter(long date, int betweens, TimeUnit timeunit) {
        // The span in milliseconds must be positive and fit in an int, because nextInt needs a
        // positive bound. Example: 2 HOURS gives a bound of 7,200,000, and the result lies in
        // [date, date + span).
        return new Date(date + r.nextInt((int) timeunit.toMillis(betweens)));
    }
}
