/*
 * Defines a unit of work for MUOTemplate to run; its result, or any Throwable it raises, goes back
 * to the caller.
 */
package com.icbc.ctp.engine.processor.muo;

public interface MUOCallback {
    public Object run() throws Throwable;
}
