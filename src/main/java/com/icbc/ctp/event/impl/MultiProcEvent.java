/*
 * Re-exposes the persistence-package multi-procedure event here unchanged.
 */
package com.icbc.ctp.event.impl;

public class MultiProcEvent extends
		com.icbc.ctp.persistence.event.impl.MultiProcEvent {
}
