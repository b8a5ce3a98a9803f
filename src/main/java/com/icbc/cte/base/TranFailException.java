/*
 * Transaction failure exception that adds message arguments, an error location, a locale, a custom
 * display text and an error-code path to CTEException, and resolves readable text from
 * MessageInstance by error code. There are two resolution routes. getLocalizedMessage uses this
 * instance's own code and caches the result in localeMsg. getDisplayMessage, reached through
 * getDispMsg and getMessage, uses the code, path and args of the deepest TranFailException in an
 * unbroken chain of TranFailException causes, with this instance's locale. Both fall back to
 * errorMsg when the code is blank or the lookup returns null, and getErrorStackMsg renders the
 * whole cause chain as HTML.
 */
package com.icbc.cte.base;

import com.icbc.ctp.i18n.util.MessageInstance;

import java.util.List;
import java.util.Locale;

/**
 * 交易失败异常
 * TranFailException.java 
 */
public class TranFailException extends CTEException {
    private static final long serialVersionUID = 8500815402538938805L;
    /**
     * Arguments substituted into the looked-up message; only the constructors taking an Object[]
     * set it, and getDisplayMessage reads the root exception's copy.
     */
    protected Object[] args = null; // 代表的字符串的各参数的值；
    // 输出Exception的提示信息
    protected String dispMsg = null; // 页面提示的显示信息，此信息可以自行定义，不为空的情况下显示此信息

    /**
     * Cache for getLocalizedMessage; once it is set, later locale or path changes no longer alter
     * that method's result.
     */
    private String localeMsg = null;

    /**
     * Locale string such as zh_CN; null or blank means getInternationInfo returns the JVM default
     * locale instead.
     */
    protected String internationInfo = null; // 国际化Locale(zh_CN)

    /**
     * HTML font colour applied to every exception heading in getErrorStackMsg.
     */
    protected String color = "#FF0000";

    // 错误代码路径
    protected String errorPath;

    /**
     * 异常列表
     */
    private List<TranFailException> procExceptionList;

    // 获取
    public List<TranFailException> getProcExceptionList() {
        return procExceptionList;
    }

    // 设置
    public void setProcExceptionList(List<TranFailException> procExceptionList) {
        this.procExceptionList = procExceptionList;
    }

    /**
     * 构造函数 TranFailException 构造方法
     */
    public TranFailException() {
        super();
    }

    /**
     * TranFailExceptionn 构造方法
     * 
     * @param errMsg
     *            错误信息
     * 
     */
    public TranFailException(String errMsg) {
        super(errMsg);
    }

    /**
     * TranFailException 构造函数
     * 
     * @param errorCode
     *            错误代码
     * @param errorMsg
     *            错误码信息
     * 
     */
    public TranFailException(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    /**
     * TranFailException 构造函数
     * 
     * @param errorCode
     *            错误码
     * @param errorMsg
     *            错误码信息
     * @param args
     *            参数数组
     */
    public TranFailException(String errorCode, String errorMsg, Object[] args) {
        super(errorCode, errorMsg, args);
        // Kept here as well as passed up, because the message lookups in this class read this
        // field.
        this.args = args;
    }

    /**
     * TranFailException 构造函数
     * 
     * @param errorCode
     *            错误码
     * @param errorMsg
     *            错误码信息
     * @param t
     *            Throwable
     */
    public TranFailException(String errorCode, String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
    }

    /**
     * TranFailException 构造函数
     * 
     * @param errorCode
     *            错误码
     * @param errorMsg
     *            错误码信息
     * @param t
     *            Throwable
     * @param args
     *            参数数组
     */
    public TranFailException(String errorCode, String errorMsg, Throwable t,
            Object[] args) {
        super(errorCode, errorMsg, t);
        // Here args are stored locally for the lookups but are not passed to the superclass.
        this.args = args;
    }

    /**
     * TranFailException
     * 
     * @param errorCode
     *            错误码
     * @param errorLocation
     *            错误所在位置
     * @param errorMsg
     *            错误信息
     */
    public TranFailException(String errorCode, String errorLocation,
            String errorMsg) {
        super(errorCode, errorMsg);
        // errorLocation, like errorCode, errorMsg and errorStackMsg, is an inherited field
        // assigned directly.
        this.errorLocation = errorLocation;
    }

    /**
     * TranFailException 构造函数
     * 
     * @param errorCode
     *            错误码
     * @param errorLocation
     *            错误所在位置
     * @param errorMsg
     *            错误信息
     * @param t
     *            Throwable
     */
    public TranFailException(String errorCode, String errorLocation,
            String errorMsg, Throwable t) {
        super(errorCode, errorMsg, t);
        this.errorLocation = errorLocation;
    }

    /**
     * TranFailException 构造函数
     * 
     * @param errorCode
     *            错误码
     * @param errorLocation
     *            错误所在位置
     * @param errorMsg
     *            错误信息
     * @param errorStackMsg
     *            错误堆栈信息
     */
    public TranFailException(String errorCode, String errorLocation,
            String errorMsg, String errorStackMsg) {
        this(errorCode, errorLocation, errorMsg);
        this.errorStackMsg = errorStackMsg;
    }

    /**
     * TranFailException 构造函数
     * 
     * @param errorCode
     *            错误码
     * @param errorLocation
     *            错误所在位置
     * @param errorMsg
     *            错误信息
     * @param errorStackMsg
     *            错误堆栈信息
     * @param interInfo
     *            国际化locale
     */
    public TranFailException(String errorCode, String errorLocation,
            String errorMsg, String errorStackMsg, String interInfo) {
        this(errorCode, errorLocation, errorMsg);
        this.errorStackMsg = errorStackMsg;
        this.internationInfo = interInfo;
    }

    /**
     * TranFailException
     * 
     * @param errorCode
     *            错误码
     * @param errorLocation
     *            错误所在位置
     * @param errorMsg
     *            错误信息
     * @param args
     *            参数
     */
    public TranFailException(String errorCode, String errorLocation,
            String errorMsg, Object[] args) {
        super(errorCode, errorMsg);
        this.errorLocation = errorLocation;
        this.args = args;
    }

    public TranFailException(String errorCode, String errorLocation,
            String errorMsg, Throwable t, Object[] args) {
        super(errorCode, errorMsg, t);
        this.errorLocation = errorLocation;
        this.args = args;
    }

    /**
     * TranFailException<br>
     * 
     * @param errorCode
     *            错误码
     * @param errorLocation
     *            错误所在位置
     * @param errorMsg
     *            错误信息
     * @param t
     *            异常类
     * @param interInfo
     *            国际化请求
     */
    public TranFailException(String errorCode, String errorLocation,
            String errorMsg, Throwable t, String interInfo) {
        super(errorCode, errorMsg, t);
        this.errorLocation = errorLocation;
        this.internationInfo = interInfo;
    }

    /**
     * getErrorStackMsg<br>
     * 获取异常堆栈信息
     */
    @Override
    public String getErrorStackMsg() {
        // Blocks are inserted at the front while walking from this exception out through its
        // causes, so the innermost cause appears first and this exception last, all preceded by
        // the superclass stack text. Each block reads <ul><font
        // color=...>ClassName:message</font><li>frame</li>...</ul>.
        StringBuffer errorMsg = new StringBuffer();
        Throwable cause = this;
        while (cause != null) {
            errorMsg.insert(0, "</ul>");
            // Frames are inserted in reverse so they end up in normal order, and index 0 is
            // skipped; e.g. a trace of 3 frames lists only frames 1 and 2.
            for (int i = cause.getStackTrace().length - 1; i > 0; i--) {
                errorMsg.insert(0, "</li>");
                errorMsg.insert(0, cause.getStackTrace()[i].toString());
                errorMsg.insert(0, "<li>");
            }
            errorMsg.insert(0, "</font>");
            errorMsg.insert(0, cause.getLocalizedMessage());
            errorMsg.insert(0, ":");
            errorMsg.insert(0, cause.getClass().getName());
            errorMsg.insert(0, "\">");
            errorMsg.insert(0, color);
            errorMsg.insert(0, "<font color=\"");
            errorMsg.insert(0, "<ul>");

            cause = cause.getCause();
        }
        errorMsg.insert(0, super.getErrorStackMsg() + "<br>");
        return errorMsg.toString();
    }

    @Override
    public void setErrorPath(String path) {
        // Stores into this class's errorPath, the field that both message lookups read.
        this.errorPath = path;
    }

    /**
     * setInternationInfo<br>
     * 设置国际化信息
     * 
     * @param internationInfo
     */
    @Override
    public void setInternationInfo(String internationInfo) {
        this.internationInfo = internationInfo;
    }

    /**
     * getInternationInfo<br>
     * 获取国际化信息
     * 
     * @return
     */
    @Override
    public String getInternationInfo() {
        // Example: null or "  " yields the JVM default, such as en_US.
        if (internationInfo == null || internationInfo.trim().length() == 0) {
            return Locale.getDefault().toString();
        }

        return internationInfo;
    }

    /**
     * 
     * @return String 显示信息，为空时根据错误码获取
     */
    @Override
    public String getDispMsg() {
        // The looked-up text is cached in dispMsg, so after the first non-empty result a later
        // locale change, including one made through getMessage(String), does not change it; an
        // empty result is looked up again on each call.
        if (dispMsg == null || dispMsg.trim().length() == 0) {
            dispMsg = getDisplayMessage();
        }

        return dispMsg;
    }

    /**
     * 
     * @param dispMsg
     *            显示信息
     */
    public void setDispMsg(String dispMsg) {
        this.dispMsg = dispMsg;
    }

    /**
     * getDisplayMessage<br>
     * 根据错误码获取国际化信息
     * 
     * @return
     */
    protected String getDisplayMessage() {
        // Uses the root cause's code, path, args and errorMsg, but this instance's locale.
        TranFailException rootEx = getCauseException();
        String errCode = rootEx.errorCode;
        String errPath = rootEx.errorPath;

        if (errCode == null || errCode.trim().length() == 0) {
            return rootEx.errorMsg;
        } else {
            String locale = getInternationInfo();

            String msg = null;
            // errPath selects a specific message resource; without it the lookup is by code alone.
            if (errPath != null) {
                // 如果提供特定的errorcode属性文件及路径则用提供的文件名及路径根据错误码去相应的路径取错误描述
                msg = MessageInstance.getSingleton().getMessage(errPath,
                        errCode, locale, rootEx.args);
            } else {
                msg = MessageInstance.getSingleton().getMessage(errCode,
                        locale, rootEx.args);
            }

            return msg == null ? rootEx.errorMsg : msg;
        }

    }

    /**
     * getLocalizedMessage<br>
     * 返回包含国际化信息的错误信息
     * 
     * @return
     */
    @Override
    public String getLocalizedMessage() {
        // Unlike getDisplayMessage, this reads this instance's own code rather than the root
        // cause's; the blank-code result is returned without being cached.
        if (localeMsg != null)
            return localeMsg;
        if (errorCode == null || errorCode.trim().length() == 0) {
            return errorMsg;
        } else {
            String locale = getInternationInfo();
            String msg = null;
            if (errorPath != null) {
                // 按错误码路径及错误码获取
                msg = MessageInstance.getSingleton().getMessage(errorPath,
                        errorCode, locale, args);
            } else {
                // 这种编号方式为仅包含错误编号
                msg = MessageInstance.getSingleton().getMessage(errorCode,
                        locale, args);
            }

            localeMsg = msg == null ? errorMsg : msg;
            return localeMsg;
        }

    }

    /**
     * getCauseException <br>
     * 获取异常
     * 
     * @return
     */
    private TranFailException getCauseException() {
        // Follows getCause while each cause is a TranFailException and stops at the first one that
        // is not. Example: this -> A (TranFailException) -> IOException -> B (TranFailException)
        // returns A; with no such cause it returns this.
        Throwable cause = this.getCause();
        Throwable curCause = this;
        while (cause != null) {
            if (cause instanceof TranFailException) {
                curCause = cause;
                cause = cause.getCause();
            } else {
                break;
            }
        }

        return (TranFailException) curCause;
    }

    /**
     * getMessage<br>
     * 获取消息
     */
    @Override
    public String getMessage() {
        // Newlines become spaces so the message stays on one line; the display text is preferred,
        // with errorMsg as the fallback.
        if (this.getDispMsg() != null && this.getDispMsg().length() != 0) {
            return this.getDispMsg().replace("\n", " ");
        } else {
            return this.getErrorMsg().replace("\n", " ");
        }
    }

    /**
     * getErrorCode <br>
     * 获取错误码
     * 
     * @return
     */
    @Override
    public String getErrorCode() {
        TranFailException tranFailEx = getCauseException();
        String tempCode = tranFailEx.errorCode;
        // Falls back to the superclass code when the root cause's code is blank.
        return tempCode == null || tempCode.trim().equals("") ? super
                .getErrorCode() : tempCode;
    }

    /**
     * getMessage<br>
     * 
     * @param locale
     *            区域
     * @return
     */
    public String getMessage(String locale) {
        // A non-empty locale overwrites internationInfo for this instance, but it changes the
        // result only if dispMsg has not been resolved yet.
        if (locale != null && !locale.equals("")) {
            internationInfo = locale;
        }
        String msg = this.getDispMsg();

        return msg == null || msg.length() == 0 ? this.getErrorMsg() : msg;
    }

    /**
     * toString<br>
     * 获取异常信息
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Calling getLocalizedMessage here can trigger a message lookup and fills localeMsg.
        sb.append("errorCode=").append(errorCode).append(" errorMsg=").append(
                errorMsg).append(" codeMsg=").append(this.getLocalizedMessage());
        return sb.toString();
    }
}
