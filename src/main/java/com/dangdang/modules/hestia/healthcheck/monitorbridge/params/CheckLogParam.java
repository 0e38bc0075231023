/*
 * Serializable parameter bean for a log check rule. Validation requires department, app name and
 * the time window, and the rule names are string constants. The log level is stored as an
 * upper-case name, which getLogLevelObject turns back into an SLF4J Level and falls back to ERROR.
 */
package com.dangdang.modules.hestia.healthcheck.monitorbridge.params;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.event.Level;

@Data
public class CheckLogParam implements Serializable
{


    public static final String RULE_COUNT_CHECK = "countcheck";

    public static final String RULE_HEARTBEAT = "heartbeat";

    public static final String RULE_SHOULD_EXISTS = "shouldExists";

    public static final String RULE_COUNT_CHECK_COMPARE = "countcheckCompare";

    @NotNull
    private String department;

    @NotNull
    private String appName;

    /**
     * 时间窗值，单位为s
     */
    @NotNull
    private Integer durationInSeconds;

    /**
     * 是否立即发送告警信息，true:立即; false:不立即
     */
    private Boolean alertAtOnce;

    private String logLevel;

    private String logType;

    private boolean hostIsGrouped;

    private List<String> hostList;

    /**
     * A blank argument is ignored and the previous value is kept; "warn" is stored as "WARN".
     */
    public void setLogLevel(String level)
    {
        if(StringUtils.isBlank(level))
        {
            return;
        }
        this.logLevel = level.toUpperCase();
    }

    public void setLogLevel(Level level)
    {
        this.logLevel = level.name();
    }

    /**
     * A blank value returns ERROR. An unknown name such as "TRACEX" makes valueOf throw, which is
     * caught and also mapped to ERROR.
     */
    public Level getLogLevelObject()
    {
        if (StringUtils.isBlank(logLevel))
        {
            return Level.ERROR;
        }

        try
        {
            Level level = Level.valueOf(logLevel);
            return level == null ? Level.ERROR : level;
        }
        catch(Throwable e)
        {
            return Level.ERROR;
        }
    }
}
