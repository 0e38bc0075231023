/*
 * Lets an action pass at most once per time window. canDo succeeds only when more than duration
 * milliseconds have passed since the last success, and then records the current time as
 * lastDoTime. checkCanDo only tests and records nothing. The input string is never read, and the
 * window defaults to 1000 ms.
 */
package com.dangdang.modules.hestia.common.threshhold;

import com.dangdang.modules.hestia.helper.TimeHelper;

import java.util.concurrent.TimeUnit;

public class OneTimeSinceLastDoThreshHolder implements ThreshHolder<String>
{
    
    private volatile long lastDoTime;
    private long duration = 1000L;
    
    public OneTimeSinceLastDoThreshHolder()
    {
        
    }
    
    public OneTimeSinceLastDoThreshHolder(long duration, TimeUnit timeUnit)
    {
        this.duration = timeUnit.toMillis(duration);
    }
    
    protected long now()
    {
        return TimeHelper.now();
    }
    
    @Override
    public boolean checkCanDo(String ignore)
    {
        return now() > lastDoTime + duration;
    }
    
    @Override
    public boolean canDo(String input)
    {
        if(!checkCanDo(input))
        {
            return false;
        }
        
        synchronized(this)
        {
            // Rechecked under the lock so that two threads that both passed the unlocked test
            // cannot both succeed and record a time.
            if(!checkCanDo(input))
            {
                return false;
            }
            lastDoTime = now();
            return true;
        }
    }
    
    public long getLastDoTime()
    {
        return lastDoTime;
    }
    
    public long getDuration()
    {
        return duration;
    }
}
