/*
 * Holds the engine's error codes as string constants grouped by prefix. When one is the errorCode
 * of a CTPRuntimeException with a blank message, the string is the key looked up in
 * MessageInstance's default table, and the bare code is shown if that table has no entry.
 */
package com.icbc.ctp.infra.exception;

/**
 * Error codes of the engine: channel (flows, views), core (operations, steps, context) and format. Each code's value is its own name.
 */
public final class EngineExceptionCode {

	/**
	 * Lookup is by the string, so two constants with the same value would share one message text;
	 * a new code needs a string no other constant here uses.
	 */
	public static final String CHANNEL_00009 = "CHANNEL_00009";

	public static final String CHANNEL_00010 = "CHANNEL_00010";

	public static final String CHANNEL_00011 = "CHANNEL_00011";

	public static final String CHANNEL_00012 = "CHANNEL_00012";

	public static final String CHANNEL_00013 = "CHANNEL_00013";

	public static final String CHANNEL_00014 = "CHANNEL_00014";

	public static final String CHANNEL_00015 = "CHANNEL_00015";

	public static final String CHANNEL_00016 = "CHANNEL_00016";

	public static final String CHANNEL_00017 = "CHANNEL_00017";

	public static final String CHANNEL_00018 = "CHANNEL_00018";

	public static final String CHANNEL_00019 = "CHANNEL_00019";

	public static final String CHANNEL_00020 = "CHANNEL_00020";

	public static final String CHANNEL_00034 = "CHANNEL_00034";

	public static final String CHANNEL_00035 = "CHANNEL_00035";

	public static final String CHANNEL_00047 = "CHANNEL_00047";

	public static final String CHANNEL_00049 = "CHANNEL_00049";

	public static final String CHANNEL_00050 = "CHANNEL_00050";

	public static final String CHANNEL_00051 = "CHANNEL_00051";

	public static final String CHANNEL_00052 = "CHANNEL_00052";

	public static final String CHANNEL_00053 = "CHANNEL_00053";

	public static final String CHANNEL_00054 = "CHANNEL_00054";

	public static final String CHANNEL_00055 = "CHANNEL_00055";

	/**
	 * Being compile-time constants, these strings are copied into the classes that use them, so a
	 * changed value takes effect there only after those classes are recompiled.
	 */
	public static final String CORE_00002 = "CORE_00002";

	public static final String CORE_00008 = "CORE_00008";

	public static final String CORE_00046 = "CORE_00046";

	public static final String CORE_00048 = "CORE_00048";

	public static final String CORE_00049 = "CORE_00049";

	public static final String CORE_00050 = "CORE_00050";

	public static final String CORE_00051 = "CORE_00051";

	public static final String CORE_00052 = "CORE_00052";

	public static final String CORE_00053 = "CORE_00053";

	public static final String CORE_00054 = "CORE_00054";

	public static final String CORE_00055 = "CORE_00055";

	public static final String CORE_00056 = "CORE_00056";

	public static final String CORE_00057 = "CORE_00057";

	public static final String CORE_00058 = "CORE_00058";

	public static final String CORE_00059 = "CORE_00059";

	public static final String CORE_00060 = "CORE_00060";

	public static final String CORE_00061 = "CORE_00061";

	public static final String CORE_00062 = "CORE_00062";

	public static final String CORE_00063 = "CORE_00063";

	public static final String CORE_00064 = "CORE_00064";

	public static final String CORE_00065 = "CORE_00065";

	public static final String CORE_00066 = "CORE_00066";

	public static final String CORE_00067 = "CORE_00067";

	public static final String CORE_00068 = "CORE_00068";

	public static final String CORE_00070 = "CORE_00070";

	public static final String CORE_00071 = "CORE_00071";

	public static final String CORE_00072 = "CORE_00072";

	public static final String CORE_00073 = "CORE_00073";

	public static final String CORE_00076 = "CORE_00076";

	public static final String CORE_00077 = "CORE_00077";

	public static final String CORE_00078 = "CORE_00078";

	public static final String CORE_00079 = "CORE_00079";

	public static final String CORE_00080 = "CORE_00080";

	public static final String CORE_00081 = "CORE_00081";

	public static final String CORE_00082 = "CORE_00082";

	public static final String CORE_00083 = "CORE_00083";

	public static final String CORE_00084 = "CORE_00084";

	public static final String CORE_00085 = "CORE_00085";

	public static final String CORE_00086 = "CORE_00086";

	public static final String CORE_00087 = "CORE_00087";

	public static final String CORE_00094 = "CORE_00094";

	public static final String CORE_00097 = "CORE_00097";

	public static final String CORE_00100 = "CORE_00100";

	public static final String CORE_00101 = "CORE_00101";

	/**
	 * Renaming a value also changes the message-table key, so the table entry must change with it;
	 * otherwise getMessage falls back to the code plus its arguments, e.g. "CORE_90100 [x]".
	 */
	public static final String CORE_90100 = "CORE_90100";

	public static final String CORE_90101 = "CORE_90101";

	public static final String CORE_90102 = "CORE_90102";

	/**
	 * With arguments, the table text is a MessageFormat pattern: for args {"a"} and text "bad {0}"
	 * the message is "bad a"; a malformed pattern gives the raw text.
	 */
	public static final String FORMAT_00001 = "FORMAT_00001";

	public static final String FORMAT_00002 = "FORMAT_00002";

	/**
	 * The private constructor keeps this a holder of constants that cannot be instantiated from
	 * outside, and being final it cannot be subclassed.
	 */
	private EngineExceptionCode() {
	}
}
