/*
 * Collects name/value pairs in the order they are added and formats them as a URL-encoded query
 * string in the chosen charset. Each add call appends a pair and returns the same builder for
 * chaining, and repeated names are kept as separate pairs. Instances are created only through the
 * static builder factories.
 */
package com.dangdang.modules.hestia.helper;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * URL 参数构造工具
 */

public class UrlParamBuilder {
    public static final int INIT_LENGTH = 5;

    private List<NameValuePair> params;
    /**
     * build uses this charset unless a factory that takes a Charset replaced it.
     */
    private Charset charset = Charsets.UTF_8; // default utf-8


    private UrlParamBuilder(final int initial_map_size){
        this.params = new ArrayList<NameValuePair>(initial_map_size);
    }
    private UrlParamBuilder(final int initial_map_size, final String charsetName){
        this(initial_map_size, Charset.forName(charsetName));
    }
    private  UrlParamBuilder(final int initial_map_size, final Charset charset){
        this.params = new ArrayList<NameValuePair>(initial_map_size);
        this.charset = charset;
    }

    public static UrlParamBuilder builder(){
        return builder(INIT_LENGTH);
    }

    /**
     * The size only sets the list's starting capacity; more pairs can still be added.
     */
    public static UrlParamBuilder builder(final int initial_map_size){
        return new UrlParamBuilder(initial_map_size);
    }

    public static UrlParamBuilder builder(final Charset charset){
        return new UrlParamBuilder(INIT_LENGTH, charset);
    }

    public static UrlParamBuilder builder(final int initial_map_size, final Charset charset){
        return new UrlParamBuilder(initial_map_size, charset);
    }

    public UrlParamBuilder add(final String name, String value){
        this.params.add(new BasicNameValuePair(name, value));
        return this;
    }

    public UrlParamBuilder add(final String name, boolean value){
        this.params.add(new BasicNameValuePair(name, Boolean.toString(value)));
        return this;
    }
    public UrlParamBuilder add(final String name, byte value){
        this.params.add(new BasicNameValuePair(name, Byte.toString(value)));
        return this;
    }
    public UrlParamBuilder add(final String name, short value){
        this.params.add(new BasicNameValuePair(name, Short.toString(value)));
        return this;
    }
    public UrlParamBuilder add(final String name, int value){
        this.params.add(new BasicNameValuePair(name, Integer.toString(value)));
        return this;
    }
    public UrlParamBuilder add(final String name, long value){
        this.params.add(new BasicNameValuePair(name, Long.toString(value)));
        return this;
    }
    /**
     * Keys and values become text through toString, so a null key or value throws
     * NullPointerException. Pairs follow the map's iteration order.
     */
    public UrlParamBuilder add(Map<?,?> param_map){
        for(Map.Entry<?, ?> entry : param_map.entrySet()){
            this.params.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
        }
        return this;
    }

    public String build(){
        // Names and values are encoded and joined with & and =; for example, add("q", "a
        // b").add("n", 1) builds q=a+b&n=1.
        return URLEncodedUtils.format(this.params, this.charset);
    }

    public List<NameValuePair> buildPairList(){
        // Returns the internal list itself, not a copy, so changes to it also change later build
        // output.
        return this.params;
    }
}
