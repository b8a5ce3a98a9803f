/*
 * Samples the number of established TCP connections on the configured server ports by running
 * netstat through the system shell and counting matching lines. The OS name, read once at class
 * load, selects the filter command. doGet sums the per-port counts and, when the total is
 * positive, stores it with getAndSend so the inherited limit check runs. On an OS that matches
 * none of the four names, command1 stays null and every port counts as zero.
 */
package com.icbc.cte.mc.monitor;

import com.icbc.cte.mc.util.AppInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**   
 * @类名称:HttpAmountMonitor.java
 *  
 * @类描述:HTTP连接数监控器
 * <pre>	 
 *		通过netstat统计配置端口上已建立的连接数
 *  </pre>    
 */

public class HttpAmountMonitor extends DefaultResourceMonitor {
	private final static boolean isWindows;

	private final static boolean isLinux;

	private final static boolean isSunUnix;

	private final static boolean isAIX;

	private static String command1 = null;

	private static String command2 = null;

	static {
		String osType = System.getProperty("os.name");

		isWindows = (osType.indexOf("Window") != -1);

		isLinux = (osType.indexOf("Linux") != -1);

		isSunUnix = (osType.indexOf("Sun") != -1);

		isAIX = (osType.indexOf("AIX") != -1);
		// For port 8080 on Linux the pieces join to "cmd /c netstat -an |grep :8080 | grep
		// ESTABLISHED |wc". The Windows form is "cmd /c netstat -an |find ":8080 " | find
		// "ESTABLISHED"".
		String command = "cmd /c netstat -an |";
		if (isWindows) {
			command1 = command + "find \":";
			command2 = " \" | find \"ESTABLISHED\"";
		} else if (isLinux) {
			command1 = command + "grep :";
			command2 = " | grep ESTABLISHED |wc";
		} else if (isSunUnix) {
			command1 = command + "grep .";
			command2 = " | grep ESTABLISHED |wc";
		} else if (isAIX) {
			command1 = command + "grep .";
			command2 = " | grep ESTABLISHED |wc";
		}
	}

	/**
	 * @see com.icbc.cte.mc.monitor.DefaultResourceMonitor#getEventListenerName()
	 */
	@Override
	public String getEventListenerName() {
		return "HttpAmountMonitor";
	}

	/**
	 * @see com.icbc.cte.mc.monitor.DefaultResourceMonitor#doGet()
	 */
	@Override
	public void doGet() {
		// "servports" holds a comma-separated list such as "8080,8443". Entries are not trimmed,
		// so " 8443" fails the digit check and adds 0.
		String port = AppInfo.getSysInfo("servports");
		String[] ports = port.split(",");
		int httpAmount = 0;
		for (int i = 0; i < ports.length; i++) {
			int temp = getHttpAmountByPort(ports[i]);
			httpAmount = httpAmount + temp;
		}
		// A zero total leaves the previous counter value unchanged.
		if (httpAmount > 0) {
			this.getAndSend(httpAmount);
		}
	}

	private int getHttpAmountByPort(String port) {
		// 端口会拼入shell命令，只接受数字
		if (command1 == null || port == null || !port.matches("\\d+")) {
			return 0;
		}
		StringBuffer sb = new StringBuffer(command1);
		sb.append(port).append(command2);
		Runtime runtime = Runtime.getRuntime();
		InputStream is = null;
		BufferedReader br = null;
		int lines = 0;
		Process process = null;
		// substring(7) removes the leading "cmd /c ", so non-Windows systems run the rest of the
		// pipeline under sh -c.
		String[] cmds = { "sh", "-c", sb.toString().substring(7) };
		try {
			if (isWindows) {
				process = runtime.exec(sb.toString());
			} else {
				process = runtime.exec(cmds);
			}

			is = process.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String ptr = null;
			// Windows下逐行计数，其他系统读取wc输出的第一列
			while ((ptr = br.readLine()) != null) {
				if (isWindows) {
					lines++;
				} else {
					// wc prints one line whose first field is the line count, so the last parsed
					// value is the connection count.
					lines = Integer.parseInt(ptr.trim().split(" ")[0]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null != process) {
				process.destroy();
			}
		}
		// Windows和SunOS下结果减半
		if (isWindows || isSunUnix) {
			lines = lines / 2;
		}
		return lines;
	}

}
