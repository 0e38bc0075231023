/*
 * Collects the outcome of a health check: a status, a priority of P1, P2 or P3, a combined
 * message, alert channels per channel and a list of item details. Priority only moves upward: P1
 * always takes over, while P2 and P3 leave a higher priority in place, and success() clears it.
 * Adding a detail marks the response as an exception and raises priority from the detail's log
 * level. merge folds another response's details, message and priority into this one through those
 * same rules. Methods return this so calls chain.
 */
package com.dangdang.modules.hestia.healthcheck.response;

import com.dangdang.modules.hestia.logger.ErrorInfo;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.event.Level;

/**
 * CheckResponse类的作用：<br/>
 * 按照健康检查返回统一的返回信息集
 */
@Data
@AllArgsConstructor
public class CheckResponse implements Serializable {
    /**
     * Stays success until a priority method or an added detail sets exception.
     */
    private CheckResponseStatus status = CheckResponseStatus.success;
    private Map<CheckResponseAlertChannel, String> alertChannels = new HashMap<>();
    private String department;
    private String appName;
    private String priority;
    private String message = "";
    /**
     * volatile covers only reassigning the list reference, not the additions addDetails makes to
     * the list.
     */
    private volatile List<ItemDetail> details = new ArrayList<>();


    /**
     * Only this constructor reads department and app name from ErrorInfo; the all-args constructor
     * takes them as given.
     */
    public CheckResponse() {
        department = ErrorInfo.getGlobalDepartment();
        appName = ErrorInfo.getGlobalAppName();
    }

    /**
     * Overrides any earlier priority. The message is joined with a newline, so "a" followed by
     * P1("b") gives "a\nb".
     */
    public CheckResponse P1(String message) {
        priority = "P1";
        status = CheckResponseStatus.exception;
        if (StringUtils.isEmpty(this.message)) {
            this.message = message;
        } else {
            this.message = this.message + "\n" + message;
        }
        return this;
    }

    /**
     * An existing P1 is kept; P2 is set only when priority is null, empty, P2 or P3. The message
     * is appended either way.
     */
    public CheckResponse P2(String message) {
        if (!"P1".equals(priority)) {
            priority = "P2";
            status = CheckResponseStatus.exception;
        }
        if (StringUtils.isEmpty(this.message)) {
            this.message = message;
        } else {
            this.message = this.message + "\n" + message;
        }
        return this;
    }

    /**
     * Sets P3 only when neither P1 nor P2 is already set.
     */
    public CheckResponse P3(String message) {
        if (!"P1".equals(priority) && !"P2".equals(priority)) {
            priority = "P3";
            status = CheckResponseStatus.exception;
        }
        if (StringUtils.isEmpty(this.message)) {
            this.message = message;
        } else {
            this.message = this.message + "\n" + message;
        }
        return this;
    }

    /**
     * The forms without a message are what addDetails and merge call, so escalation from details
     * never changes the message.
     */
    public CheckResponse P1() {
        priority = "P1";
        status = CheckResponseStatus.exception;
        return this;
    }

    public CheckResponse P2() {
        if (!"P1".equals(priority)) {
            priority = "P2";
            status = CheckResponseStatus.exception;
        }
        return this;
    }

    public CheckResponse P3() {
        if (!"P1".equals(priority) && !"P2".equals(priority)) {
            priority = "P3";
            status = CheckResponseStatus.exception;
        }
        return this;
    }

    /**
     * Resets status and priority but keeps message, details and alerts, so a later priority call
     * escalates again from nothing.
     */
    public CheckResponse success() {
        status = CheckResponseStatus.success;
        priority = "";
        return this;
    }

    /**
     * A second message for the same channel replaces the first.
     */
    public CheckResponse addAlert(CheckResponseAlertChannel channel, String message) {
        if (alertChannels == null) {
            alertChannels = Maps.newHashMap();
        }
        alertChannels.put(channel, message);
        return this;
    }

    public CheckResponse addAlert(Collection<CheckResponseAlertChannel> channels, String message) {
        if (alertChannels == null) {
            alertChannels = Maps.newHashMap();
        }
        for (CheckResponseAlertChannel channel : channels) {
            alertChannels.put(channel, message);
        }
        return this;
    }

    /**
     * A null or empty collection returns at once, leaving status untouched.
     */
    public CheckResponse addDetails(Collection<ItemDetail> itemDetailList) {
        if (CollectionUtils.isEmpty(itemDetailList)) {
            return this;
        }

        for (ItemDetail itemDetail : itemDetailList) {
            addDetails(itemDetail);
        }
        return this;
    }

    /**
     * ERROR maps to P1, WARN to P2, and any other level, null included, to P3. Adding a WARN
     * detail and then an INFO one leaves P2.
     */
    public CheckResponse addDetails(ItemDetail itemDetail) {
        details.add(itemDetail);
        status = CheckResponseStatus.exception;
        if (Level.ERROR == itemDetail.getLogLevel()) {
            P1();
        } else if (Level.WARN == itemDetail.getLogLevel()) {
            P2();
        } else {
            P3();
        }
        return this;
    }

    /**
     * Joins messages with ". " rather than a newline: "a" merged with "b" gives "a. b", and an
     * empty own message gives ". b". The incoming priority goes through the escalation rules, so a
     * lower one never downgrades this response.
     */
    public CheckResponse merge(CheckResponse checkResponse) {
        if (checkResponse == null) {
            return this;
        }
        addDetails(checkResponse.getDetails());
        if (StringUtils.isNotBlank(checkResponse.message)) {
            message = message + ". " + checkResponse.message;
        }
        if ("P1".equals(checkResponse.getPriority())) {
            P1();
        }
        else if ("P2".equals(checkResponse.getPriority())) {
            P2();
        }
        else if ("P3".equals(checkResponse.getPriority())) {
            P3();
        }
        return this;
    }

    /**
     * exception and fail both count as not successful.
     */
    public boolean isSuccess() {
        return CheckResponseStatus.success == getStatus();
    }
}
