/*
 * Checks CheckResponse's priority rules, message joining, alert channels, details and merge. It
 * also checks that department and app name default to the ErrorInfo globals.
 */
package com.dangdang.modules.hestia.healthcheck.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dangdang.modules.hestia.logger.ErrorInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import org.junit.Test;

public class CheckResponseTest {

    @Test
    public void priorityOnlyGoesUp() {
        // P2 and P3 after P1 leave the priority at P1, the highest seen; the messages of P1 and P2
        // are joined with a newline, and P3 with no text adds nothing.
        CheckResponse response = new CheckResponse().P1("a").P2("b").P3();
        assertEquals("P1", response.getPriority());
        assertEquals("a\nb", response.getMessage());
        assertFalse(response.isSuccess());

        response.addAlert(ImmutableList.of(CheckResponseAlertChannel.sms, CheckResponseAlertChannel.email), "x")
                .addAlert(CheckResponseAlertChannel.sms, "y").success();
        assertTrue(response.isSuccess());
        assertEquals("", response.getPriority());
        assertEquals("a\nb", response.getMessage());
        assertEquals(ImmutableMap.of(CheckResponseAlertChannel.sms, "y", CheckResponseAlertChannel.email, "x"), response.getAlertChannels());
    }

    @Test
    public void detailsSetThePriorityByLevel() {
        // An info detail alone gives P3 and exception status; a warn detail raises this to P2 and
        // an error detail to P1, and details keep their order.
        CheckResponse response = new CheckResponse().addDetails(ItemDetail.info("i").build());
        assertEquals("P3", response.getPriority());
        assertEquals(CheckResponseStatus.exception, response.getStatus());
        response.addDetails(ImmutableList.of(ItemDetail.warn("w").module("m").build(), ItemDetail.info("i2").build()));
        assertEquals("P2", response.getPriority());
        response.addDetails(ItemDetail.error("e").build());
        assertEquals("P1", response.getPriority());
        assertEquals(4, response.getDetails().size());
        assertEquals("m", response.getDetails().get(1).getModule());
    }

    @Test
    public void mergeRaisesPriorityAndJoinsMessages() {
        CheckResponse other = new CheckResponse().P2("y").addDetails(ItemDetail.info("i").build());
        CheckResponse response = new CheckResponse().P3("x").merge(other).merge(null);
        assertEquals("P2", response.getPriority());
        // merge raises this response to the other's higher priority, joins the messages with ". ",
        // copies the other's details and ignores null.
        assertEquals("x. y", response.getMessage());
        assertEquals(1, response.getDetails().size());
    }

    @Test
    public void departmentAndAppNameComeFromErrorInfo() {
        // These static ErrorInfo globals stay in effect for any later test in the same JVM.
        ErrorInfo.setGlobalDepartment("dept");
        ErrorInfo.setGlobalAppName("app");
        CheckResponse response = new CheckResponse();
        assertEquals("dept", response.getDepartment());
        assertEquals("app", response.getAppName());
        assertTrue(response.isSuccess());
    }
}
