/*
 * Static helper for the base layer: it looks up localized message resources and root-context
 * services, formats the current time, turns throwables into stack-trace text, parses locale
 * strings, builds paths under the ini directory and reads environment properties. The serverData
 * and sessionData collections are loaded lazily and kept in static fields. reset() clears them and
 * then resets logs, the context getter, Context and the operation parallel counters, in that
 * order. Property values with a Base64 or 3DES prefix are decoded on first read and written back,
 * so later reads skip decoding.
 */
package com.icbc.cte.base;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.cte.services.jdbc.GenericJDBCConnectionPool;
import com.icbc.cte.services.jdbc.JDBCConnectionPool;
import com.icbc.ctp.i18n.util.MessageInstance;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.ioc.util.PropertyConfigurer;
import com.icbc.ctp.ioc.xmlconfig.FileSystemXmlApplicationContext;
import com.icbc.ctp.message.MessageResource;
import com.icbc.ctp.util.SrvLoaderUtil;
import com.icbc.ctp.util.crypt.Base64Lib;
import com.icbc.ctp.util.crypt.Crypt3Des;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * 提供的操作
 * 1.加载系统变量表 loadSystemInfo()
 * 2.将传入的相对路径转换为绝对路径 genFilePath(String filename)
 * 3.取系统当前时间  getCurrentTime()
 */
public class CTEConstance {
	
	private static Log ctpLog = LogFactory.getCtpLog(CTEConstance.class);
	
	public static JDBCConnectionPool JDBCPool=new GenericJDBCConnectionPool();
	
	/** 缓存serverData */
	private static KeyedCollection servData=null;

	/** 缓存sessionData */
	private static KeyedCollection sessData=null;

	/**
	 * Tries getMessageResource first and uses getMResource only when that returns null; the app
	 * error message lookup below follows the same pattern.
	 */
	public static MessageResource getResourceTableForAuth(String locale) {
		MessageResource mr = MessageInstance.getSingleton().getMessageResource("Auth", locale);
		if (mr == null) {
			mr = MessageInstance.getSingleton().getMResource("Auth", locale);
		}

		return mr;
	}

	public static MessageResource getResourceTableForApp(String locale) {
		return MessageInstance.getSingleton().getMResource("appSystem", locale);
	}

	public static MessageResource getResourceTableForAppErrorMsg(String locale) {
		MessageResource mr = MessageInstance.getSingleton().getMessageResource("appErrorMessage", locale);
		if (mr == null) {
			mr = MessageInstance.getSingleton().getMResource("appErrorMessage", locale);
		}

		return mr;
	}

	public static MessageResource getResourceTableCodeTran(String locale) {
		return MessageInstance.getSingleton().getMResource("codeTran", locale);
	}
	
	/**
	 * Any exception raised while resolving the service is rethrown as TranFailException with the
	 * full stack text and the arguments {name, cause message}.
	 */
	public static Object getServiceInRootCtx(String name) throws TranFailException {
		try {
			return Context.getRoot().getService(name);
		} catch (Exception e) {

			throw new TranFailException("CTEConstance777", "CTEConstance.getServiceInRootCtx(String name)",
					getThrowableStackMsg(e), new Object[] { name, e.getMessage() });
		}
	}

	/**
	 * 按给定格式返回当前时间
	 *
	 * @return String CurrentTime
	 */
	public static String getCurrentTime(String fmt) {
		// 调用java.util包中的Date(),Calendar()方法产生系统时间
		Calendar calendar = Calendar.getInstance(); // 获得一个Calendar引用
		// A formatter is built per call, so none is shared between threads; an invalid pattern
		// makes SimpleDateFormat throw IllegalArgumentException, and a null one
		// NullPointerException.
		Date date = calendar.getTime(); // 使用Calendar的getTime()方法返回一个Date对象，作为当前时间
		// 调用java.text包中的SimpleDateFormat(String pattern)方法设定时间的显示格式
		SimpleDateFormat formatter = new SimpleDateFormat(fmt);
		// 调用formatter.format(date)得到格式化后的时间字符串
		return formatter.format(date);
	}

	public static String getExceptionStackMsg(Exception e) {
		return getThrowableStackMsg(e);
	}

	/**
	 * 读取全部内容，缓冲区按1000K递增
	 * 
	 * @param reader
	 * @return
	 * @throws Exception
	 */
	public static String getLargerString(Reader reader) throws Exception {
		// Starts with a 1,024,000-char buffer and grows it by 1,024,000 whenever the next
		// 1,024-char read would not fit; 1,500,000 chars of input grow it once, to 2,048,000, and
		// the String is cut to the 1,500,000 chars read. The reader is not closed here.
		int k = 1000;
		char[] content = new char[k * 1024];
		char[] buffer = new char[1024];
		int len = 0, off = 0, contentLen = k * 1024;
		while ((len = reader.read(buffer)) != -1) {
			if (off + len > contentLen) {
				char[] tmp = new char[contentLen + k * 1024];
				System.arraycopy(content, 0, tmp, 0, off);
				content = tmp;
				contentLen += k * 1024;
			}

			System.arraycopy(buffer, 0, content, off, len);
			off += len;
		}
		return new String(content, 0, off);
	}
	
	/**
	 * Prints the whole trace, causes included, into a StringWriter; null gives an empty string,
	 * and if printing throws, the throwable's toString is returned.
	 */
	@Deprecated
	public static String getThrowableStackMsg(Throwable e) {
		try {
			if (e == null) {
				return "";
			}
			StringWriter stringWriter = new StringWriter();
			PrintWriter print = new PrintWriter(stringWriter);
			e.printStackTrace(print);
			return new String(stringWriter.getBuffer());
		} catch (Exception ee) {
			return e.toString();
		}
	}

	/**
	 * Node type 1 is the DOM ELEMENT_NODE constant, so only element nodes pass.
	 */
	public static boolean isElementNode(Node aNode) {
		if (aNode == null) {
			return false;
		}
		if (aNode.getNodeType() == 1) {
			return true;
		}
		return false;
	}

	public static void printDebugeMsg(String msg) {
		ctpLog.debug("->cte", msg);
	}

	/**
	 * Splits at the first two underscores: "zh_CN" gives (zh, CN, ""), "en_US_POSIX" gives (en,
	 * US, POSIX), "fr" gives (fr, "", ""). Everything after the second underscore becomes the
	 * variant; null or empty input returns the JVM default locale.
	 */
	public static Locale getDefaultLocale(String languageMsg) {
		if (languageMsg == null || languageMsg.length() == 0) {
			return getDefaultLocale();
		}
		String language = "";
		String country = "";
		String viriat = "";
		int idx = -1;
		idx = languageMsg.indexOf('_');
		if (idx != -1) {
			language = languageMsg.substring(0, idx);
			languageMsg = languageMsg.substring(idx + 1);
			int idx1 = languageMsg.indexOf('_');
			if (idx1 != -1) {
				country = languageMsg.substring(0, idx1);
				viriat = languageMsg.substring(idx1 + 1);
			} else {
				country = languageMsg;
			}

		} else {
			language = languageMsg;
		}
		if (language == null) {
			language = "";
		}
		if (country == null) {
			country = "";
		}
		if (viriat == null) {
			viriat = "";
		}
		return new Locale(language, country, viriat);
	}

	public static Locale getDefaultLocale() {
		return Locale.getDefault();
	}

	/**
	 * The system id is appended straight to the key, e.g. "sessionCfg.appFullWebPathsys01"; any
	 * failure, including a non-String value, gives "/".
	 */
	public static String getAppFullWebPathBeforeLogon(String systemId) {
		try {
			return (String) Settings.getSettings().getValueAt("sessionCfg.appFullWebPath" + systemId);
		}
		catch (Exception e) {
			return "/";
		}
	}

	public static void loadSystemInfo() throws Exception {

	}

	/**
	 * Turns separators of the other style into the platform one, then prefixes the ini path: on
	 * Unix "conf\a.xml" becomes iniPath + "/conf/a.xml", on Windows "conf/a.xml" becomes iniPath +
	 * "\conf\a.xml". Null returns an empty string.
	 */
	public static String genFilePath(String fileName) {
		if (fileName == null) {
			return "";
		}
		String sysDelim = (String) System.getProperty("file.separator");
		if (!sysDelim.endsWith("\\") && fileName.indexOf("\\") != -1) {
			while (true) {
				int idx = fileName.indexOf('\\');
				if (idx == -1) {
					break;
				}
				fileName = fileName.substring(0, idx) + sysDelim + fileName.substring(idx + 1);
			}
		}
		if (!sysDelim.endsWith("/") && fileName.indexOf("/") != -1) {
			while (true) {
				int idx = fileName.indexOf('/');
				if (idx == -1) {
					break;
				}
				fileName = fileName.substring(0, idx) + sysDelim + fileName.substring(idx + 1);
			}
		}
		return Settings.getIniPath() + sysDelim + fileName;
	}

	/**
	 * 得到系统时间
	 *
	 * @param fmt
	 *            字符的样式eg"yyyyMMdd"
	 * @return String 相应的样式都字符
	 */
	public static String getSystemTime(String fmt) {
		SimpleDateFormat dateFmt1 = new SimpleDateFormat(fmt);
		// 获得一个Calendar
		Calendar c1 = Calendar.getInstance();
		// 针对一个Calendar
		// 使用Calendar的getTime()方法返回一个Date对象
		return dateFmt1.format(c1.getTime());
	}
	
	/** 返回serverData输入数据的数组 */
	public static KeyedCollection getServData()  {
		// A failed read is logged and replaced by an empty collection, which stays cached, so the
		// read is not retried until reset() clears the field.
		if (servData==null) {
			try {
				servData = (KeyedCollection)DataElement.readObject("serverData");
			}
			catch (Exception e) {
				servData = new KeyedCollection();
				ctpLog.error("－>CTEConstance", "get serverData fail",e);
			}
		}

		return servData;
	}

	/**
	 * 返回sessionData输入数据的数组
	 */
	public static KeyedCollection getSessData() {
		// Same lazy load and empty-collection fallback as getServData, for "sessionData".
		if (sessData==null) {
			try {
				sessData = (KeyedCollection)DataElement.readObject("sessionData");
			}
			catch (Exception e) {
				sessData = new KeyedCollection();
				ctpLog.error("－>CTEConstance", "get sessionData fail",e);
			}
		}

		return sessData;
	}

	/**
	 * 重置全局单例
	 */
	public static void reset() {
		servData = null;
		sessData = null;
		LogFactory.releaseAll();
		IContextGetter getter = null;
		SrvLoaderUtil<IContextGetter> sl = new SrvLoaderUtil<IContextGetter>();
		// If the service loader finds no IContextGetter, this throws after the caches and logs are
		// already cleared, leaving Context and the operation counters as they were.
		getter = sl.load(IContextGetter.class);
		if (getter == null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_00002,
					"The implementation of IContextGetter not found!");
		}
		getter.reset();
		Context.reset();
		CTEOperation.reset();
	}
	
	public static String getEnvProperty(String key) {
		PropertyConfigurer setter = FileSystemXmlApplicationContext.getFactory()
				.getPropertyConfigurer();
		// Missing keys give null; values without either prefix are returned unchanged.
		String value = setter.getPros().getProperty(key);
		if (null == value) {
			return null;
		}
		// The 8-char "[decode]" prefix is stripped, the rest Base64-decoded, and the plain text
		// stored back under the key, so later calls return it directly.
		if (value.startsWith("[decode]")) {
			value = Base64Lib.decodeToString(value.substring(8));
			setter = FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();
			setter.getPros().setProperty(key, value);
		} else if(value.startsWith("[3desdecode]")){
			try {
				String keyPath = FileSystemXmlApplicationContext.getFactory()
						.getPropertyConfigurer().getIcbc3DeskeyRealPath();
				value = Crypt3Des.tripleDesDecode(value.substring(12), "1", "0", keyPath);
			} catch (Exception ex) {
				value = value.substring(12);
				ctpLog.error("->getEnvProperty()", "3DES<"+value+">decode fail",ex);
			}
			setter = FileSystemXmlApplicationContext.getFactory().getPropertyConfigurer();
			setter.getPros().setProperty(key, value);
		}
		return value;
	}
	
	/**
	 * Falls back to "gbk" when the property is missing or empty.
	 */
	public static String getAppEncoding(){
		String encoding = (String)getEnvProperty("encoding"); 
		if(encoding==null||encoding.equals(""))encoding = "gbk";
		return encoding;
	}
}
