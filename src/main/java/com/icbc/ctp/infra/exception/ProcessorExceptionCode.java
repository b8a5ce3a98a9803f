package com.icbc.ctp.infra.exception;

/**
 * Error codes of the request processors and their parameter sets. Each code's value is its own name.
 */
public final class ProcessorExceptionCode {

	public static final String PROCESSOR_DEBUG_00001 = "PROCESSOR_DEBUG_00001";

	public static final String PROCESSOR_DEBUG_00002 = "PROCESSOR_DEBUG_00002";

	public static final String PROCESSOR_DEBUG_00003 = "PROCESSOR_DEBUG_00003";

	public static final String PROCESSOR_DEBUG_00004 = "PROCESSOR_DEBUG_00004";

	public static final String PROCESSOR_DEBUG_00005 = "PROCESSOR_DEBUG_00005";

	public static final String PROCESSOR_DEBUG_00006 = "PROCESSOR_DEBUG_00006";

	public static final String PROCESSOR_DEBUG_00007 = "PROCESSOR_DEBUG_00007";

	public static final String PROCESSOR_DEBUG_00008 = "PROCESSOR_DEBUG_00008";

	public static final String PROCESSOR_DEBUG_00009 = "PROCESSOR_DEBUG_00009";

	private ProcessorExceptionCode() {
	}
}
