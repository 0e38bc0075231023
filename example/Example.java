/*
 * Builds two ErrorInfo records, one with an exception and a param and one with a long attribute.
 * It sends the first at error level and the second at warn level; each record turns into a JSON
 * line when it is logged.
 */
import ch.qos.logback.classic.LoggerContext;
import com.dangdang.modules.hestia.logger.ErrorInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs two ErrorInfo records through RedisAppender (logback.xml beside this file), then stops
 * logback so the batch is flushed to the lists error_info_0 .. error_info_4.
 */
public class Example {
    private static final Logger log = LoggerFactory.getLogger(Example.class);

    public static void main(String[] args) {
        // This must run before build(), because the constructor copies the global app name into
        // any record whose builder set none.
        ErrorInfo.setGlobalAppName("example-app");
        ErrorInfo.builder()
                .message("order sync failed")
                .exception(new IllegalStateException("remote timeout"))
                .addParam("orderId", "1001")
                .module("order")
                .build().error(log);
        ErrorInfo.builder()
                .message("price cache is stale")
                .addLongAttribute("ageInSeconds", 600)
                .module("price")
                .build().warn(log);
        ((LoggerContext) LoggerFactory.getILoggerFactory()).stop();
    }
}
