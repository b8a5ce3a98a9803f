/*
 * Checked exception carrying an error code, a raw message, a location, stack text, message
 * arguments and a locale string. getMessage returns the raw message with newlines turned into
 * spaces, while getCurrentMessage resolves the code through MessageInstance, with or without an
 * error path, and caches the result. The getButtom methods walk the cause chain to report the
 * deepest code or message.
 */
package com.icbc.cte.base;

import com.icbc.ctp.i18n.util.MessageInstance;
import com.icbc.ctp.infra.exception.ITranFailException;

import java.util.Locale;

public class CTEException extends Exception implements ITranFailException {

	private static final long serialVersionUID = -1614399194568652661L;

	protected String errorCode;

	protected String errorMsg;

	protected String errorLocation;

	protected String errorStackMsg;

	private String dispMessage;
	
	protected String errorPath;
	
	protected Object[] args;
	
	protected String internationInfo;
	
	private ITranFailException rootException;

	public CTEException() {
		this.errorCode = null;
		this.errorMsg = null;
		this.errorLocation = null;
		this.errorStackMsg = null;
		this.dispMessage = null;
		this.errorPath =null;
		this.args = null;
		this.internationInfo = null;
		this.rootException = null;
	}

	public CTEException(String s) {
		errorMsg = s;
	}

	public CTEException(Exception e) {
		// The argument must not be null; a null message falls back to its toString, which for a
		// plain Throwable is the class name.
		errorMsg = (e.getMessage() == null ? e.toString() : e.getMessage());
	}

	public CTEException(Throwable throwable) {
		errorMsg = (throwable.getMessage() == null ? throwable.toString() : throwable.getMessage());
	}

	public CTEException(String title, String errorLocation, String errorMsg) {
		super(title);
		this.errorCode = null;
		this.errorMsg = null;
		this.errorLocation = null;
		this.errorStackMsg = null;
		this.dispMessage = null;
		this.errorPath =null;
		this.args = null;
		this.internationInfo = null;
		this.rootException = null;
		this.errorLocation = errorLocation;
		this.errorMsg = errorMsg;
	}

	public CTEException(String errorCode, String errorMsg, Object[] args) {
		// The Throwable detail becomes "code message", e.g. "E001 not found", but getMessage is
		// overridden to return only the raw message.
		super(errorCode + " " + errorMsg);
		this.errorCode = null;
		this.errorMsg = null;
		this.errorLocation = null;
		this.errorStackMsg = null;
		this.dispMessage = null;
		this.errorPath =null;
		this.args = null;
		this.internationInfo = null;
		this.rootException = null;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.args = args;
	}
	
	public CTEException(String errorCode, String errorMsg, Throwable throwable) {
		// The cause is kept through super, where getButtomErrorCode and getButtomMsg follow it;
		// args stay null.
		super(errorCode + " " + errorMsg, throwable);
		this.errorCode = null;
		this.errorMsg = null;
		this.errorLocation = null;
		this.errorStackMsg = null;
		this.dispMessage = null;
		this.errorPath =null;
		this.args = null;
		this.internationInfo = null;
		this.rootException = null;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public CTEException(String errorCode, String errorMsg) {
		super(errorCode + " " + errorMsg);
		this.errorCode = null;
		this.errorMsg = null;
		this.errorLocation = null;
		this.errorStackMsg = null;
		this.dispMessage = null;
		this.errorPath =null;
		this.args = null;
		this.internationInfo = null;
		this.rootException = null;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public String getErrorLocation() {
		if (errorLocation != null)
			return errorLocation;
		return "";
	}

	public String getErrorMsg() {
		if (errorMsg != null)
			return errorMsg;
		// getMessage builds on this, so an exception without a raw message reports this
		// placeholder text.
		return "Undefined errorMsg value";
	}

	public void setErrorLocation(String errLocation) {
		errorLocation = errLocation;
	}

	public void setErrorMsg(String errMsgDesc) {
		errorMsg = errMsgDesc;
	}

	public String getMessage() {
		return getErrorMsg().replace("\n", " ");
	}

	public void setErrorStackMsg(String errStackMsg) {
		errorStackMsg = errStackMsg;
	}

	public String getErrorStackMsg() {
		if (errorStackMsg == null)
			errorStackMsg = "";
		return errorStackMsg;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getCurrentMessage() {
		// Resolved once and cached: a blank code yields the raw message; otherwise the code is
		// looked up with the locale string and args, and a null lookup also falls back to the raw
		// message. Changing code, path, args or locale after the first call has no effect.
		if (dispMessage == null) {

			if (errorCode == null || errorCode.trim().length() == 0) {
				dispMessage = errorMsg;
			}else{
				String msg = null;
				if(errorPath!=null){
					msg= MessageInstance.getSingleton().getMessage(errorPath,errorCode,getInternationInfo(),args);
				}else{
					msg = MessageInstance.getSingleton().getMessage(errorCode,getInternationInfo(),args);					
				}
				dispMessage = (msg==null ? errorMsg :msg);
			}
		}
		return dispMessage;
	}

	public String getInternationInfo(){
		if(this.internationInfo==null){
			// Defaults to the JVM default locale's string form, e.g. "zh_CN", and keeps it.
			internationInfo = Locale.getDefault().toString();
		}
		return this.internationInfo;		
	}

	public void setInternationInfo(String internationInfo){
		this.internationInfo = internationInfo;
	}
	public String getCurrentErrorCode() {
		return errorCode;
	}

	public String getButtomErrorCode() {
		CTEException c = this;
		// Follows causes only while they are CTEException; for A (code X) caused by B (code Y)
		// caused by an IOException, the result is Y.
		for (Throwable temp = c; temp != null && (temp instanceof CTEException);) {
			c = (CTEException) temp;
			temp = c.getCause();
		}
		return c.getErrorCode();
	}

	public void setErrorPath(String errorPath) {
		this.errorPath =errorPath;
	}

	public String getButtomMsg() {
		Throwable t = this;
		// Unlike getButtomErrorCode, follows causes of any type and returns the deepest one's
		// message, which can be null.
		for (Throwable temp = t; temp != null;) {
			t = temp;
			temp = t.getCause();
		}

		return t.getMessage();
	}

	private ITranFailException getRootException() {
		if (rootException != null) {
			return rootException;
		} else {
			Throwable cause = getCause();
			Throwable curCause = this;
			while (cause != null) {
				if (cause instanceof ITranFailException) {
					curCause = cause;
					cause = cause.getCause();
				} else {
					break;
				}
			}
			rootException = (ITranFailException) curCause;
			return rootException;
		}
	}
	
	public String toString() {
    	// Uses the raw fields, so unset values print as "null".
    	StringBuilder sb = new StringBuilder();
    	sb.append("errorCode=");
    	sb.append(this.errorCode);
    	sb.append(" errormsg=");
    	sb.append(this.errorMsg);;
    	return sb.toString();
    }

	public String getCurrentErrorLocation() {
		return this.errorLocation;
	}

	public String getCurrentErrorMsg() {
		return this.errorMsg;
	}

	public String getDispMsg() {
		return getMessage();
	}
}
