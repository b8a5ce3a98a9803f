package com.icbc.ctp.infra.exception;

import com.icbc.ctp.i18n.util.MessageInstance;

import java.util.Arrays;
import java.util.Locale;

/**
 * Unchecked failure with an error code and format arguments. When no message is given, the text is
 * looked up by code through MessageInstance; failing that, the code and arguments are shown.
 */
public class CTPRuntimeException extends RuntimeException implements ITranFailException {

	private static final long serialVersionUID = 2715932480197462331L;

	private final String errorCode;

	private final Object[] args;

	public CTPRuntimeException(String errorCode, String message) {
		this(errorCode, message, null, (Object[]) null);
	}

	public CTPRuntimeException(String errorCode, String message, Object... args) {
		this(errorCode, message, (Throwable) null, args);
	}

	public CTPRuntimeException(String errorCode, String message, Throwable cause) {
		this(errorCode, message, cause, (Object[]) null);
	}

	public CTPRuntimeException(String errorCode, String message, Throwable cause, Object... args) {
		super(message, cause);
		this.errorCode = errorCode;
		this.args = args;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * The given message; a blank one is replaced by the text registered for the code.
	 */
	@Override
	public String getMessage() {
		String msg = super.getMessage();
		if (msg != null && msg.trim().length() > 0) {
			return msg;
		}
		if (errorCode != null && errorCode.length() > 0) {
			String text = MessageInstance.getSingleton().getMessage(errorCode, Locale.getDefault().toString(), args);
			if (text != null) {
				return text;
			}
		}
		return errorCode + (args == null ? "" : " " + Arrays.toString(args));
	}

	@Override
	public String toString() {
		return getClass().getName() + ": [" + errorCode + "] " + getMessage();
	}
}
