/*
 * Sends one UDP datagram holding a fixed XML document to localhost port 1234, then closes the
 * session. Before that it serializes a new User into an in-memory buffer with Java object
 * serialization and closes both streams in a finally block.
 */
package net.sf.cindy.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;

import net.sf.cindy.impl.ByteArrayMessage;
import net.sf.cindy.impl.DatagramSession;

public class UDPClient {

	public static void main(String[] args) {
		DatagramSession session = new DatagramSession();
		session.start(true);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oOut = null;
		try {
			oOut = new ObjectOutputStream(out);
			User u1 = new User();
			oOut.writeObject(u1);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing the object stream still
			// lets the byte stream close.
			try {
				if (oOut != null)
					oOut.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

		String xml2 = "<?xml version='1.0' encoding='gb2312'?><cc><pub><date>20081118</date><time>161000</time><mctype>02</mctype><mcsystem>23</mcsystem><mcapp>88</mcapp><mctranscode>0123</mctranscode><ipaddress>203.0.113.17</ipaddress><errcode>0011</errcode><errmsg>当</errmsg></pub><out><backup1></backup1><backup2></backup2><backup3></backup3><backup4></backup4><backup5></backup5><backup6></backup6><backup7></backup7><backup8></backup8><backup9></backup9><backup10></backup10></out></cc>";
		// The destination travels with the message, since no remote address is set on this
		// datagram session.
		session.blockWrite(new ByteArrayMessage(xml2.getBytes(),
				new InetSocketAddress("localhost", 1234)));
		session.close(true);
	}

}
