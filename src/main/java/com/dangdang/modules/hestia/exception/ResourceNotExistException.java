/*
 * Unchecked exception that only wraps a cause, so callers need not declare it.
 */
package com.dangdang.modules.hestia.exception;

public class ResourceNotExistException extends RuntimeException
{
    public ResourceNotExistException(Throwable e)
    {
        super(e);
    }
}
