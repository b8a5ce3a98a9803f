/*
 * Re-exposes the persistence-package abstract multi-procedure listener here unchanged.
 */
package com.icbc.ctp.event.impl;

public abstract class AbstractMultiProcListener extends
		com.icbc.ctp.persistence.event.impl.AbstractMultiProcListener {

}
