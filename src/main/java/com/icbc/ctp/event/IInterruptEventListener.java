/*
 * ListenerChain rethrows this listener's failures when isInterrupt returns true.
 */
package com.icbc.ctp.event;

/**
 * EventListener interface
 * 
 */
public interface IInterruptEventListener extends IEventListener {
    boolean isInterrupt();

}
