/*
 * Publishes this host's address into the context as serverIp. The address is resolved once, when
 * the class loads, and is shared by every instance and by getIp.
 */
package com.icbc.ctp.user.control.opstep;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.impl.OperationStep;

import java.net.InetAddress;
import java.net.UnknownHostException;

@Output(name = "serverIp", description = "服务器ip", type = "String")
public class GetServerIpOpStep extends OperationStep {
	private static String ip = "127.0.0.1";
	static {
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
		}
	}

	public static String getIp() {
		return ip;
	}

	@Override
	protected int execute(IContext context) throws TranFailException {
		context.setValueAt("serverIp", ip);

		return 0;
	}
}
