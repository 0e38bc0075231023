/*
 * Declares an empty HTTP executor class with no members.
 */
package com.dangdang.modules.hestia.resources.http;

public class HttpClientExecutor {

}
