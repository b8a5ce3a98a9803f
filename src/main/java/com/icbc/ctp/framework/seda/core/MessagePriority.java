package com.icbc.ctp.framework.seda.core;

/**
 * Priority a message may carry in its "$priority" header.
 */
public enum MessagePriority {
	HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
