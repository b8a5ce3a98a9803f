/*
 * Adapts a servlet HttpSession to the channel session interface. The constructor discards any
 * servlet session the request already has and starts a fresh one, fixing the id and wrapping the
 * session in an HttpSessionContext that reads and writes its attributes. Timestamps and validity
 * are read from the servlet session, with the timeout converted between servlet seconds and
 * channel milliseconds. invalidate first detaches any wrapper on the context, then clears the
 * attributes and ends the servlet session.
 */
package com.icbc.ctp.channel.session;

import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpChannelSession implements IChannelSession {
	private String id = null;
	private IContext sessionContext = null;
	private HttpSession httpsession = null;
	
	
	/**
	 *  <b>每次创建session都新建一个session</b>
	 * 
	 * @param request
	 */
	public HttpChannelSession(HttpServletRequest request) {
		// getSession(false) returns the existing session without creating one; invalidating it
		// means no earlier attributes or id carry over into the new session.
		httpsession = request.getSession(false);
		
		if(httpsession != null){
			httpsession.invalidate();
		}
		
		httpsession = request.getSession(true);
		
		// The id is fixed here and returned by getId and toString without touching the servlet
		// session again.
		id = httpsession.getId();
		
		sessionContext = new HttpSessionContext(httpsession);
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#invalidate()
	 */
	public void invalidate() {
		try {
			// Wrapper cleanup is best-effort: any failure is logged and does not stop the session
			// from being cleared and invalidated below.
			Context ctxt = sessionContext instanceof Context ? (Context) sessionContext : null;
			if (ctxt != null) {
				if (ctxt.getWrapper() != null) {
					ctxt.getWrapper().unchain();
					ctxt.setWrapper(null);
				}
			}
		} catch (Exception e) {
			LogFactory.getCtpLog().error("SessionInvalidate", e);
		}
		
		try {
			// Attributes are removed before the servlet session ends; if the container already
			// invalidated it, the IllegalStateException from either call is swallowed.
			sessionContext.clear();
			httpsession.invalidate();
		} catch (IllegalStateException e) {
			// already invalidated by the container
		}
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#isValid()
	 */
	public boolean isValid() {
	
		long now=System.currentTimeMillis();
	
		// An IllegalStateException from the servlet session means the container already
		// invalidated it, so the session counts as invalid.
		try {
			// Both sides are in milliseconds: a 1800-second servlet timeout gives 1800000, so a
			// session last accessed 1800001 ms ago is reported invalid.
			if(now-httpsession.getLastAccessedTime()>getMaxInactiveInterval()){
				httpsession.getAttribute("dse_sessionId");
				return false;
			}
		} catch (IllegalStateException e) {
			// already invalidated by the container
			return false;
		}
	
		return true;
	}

	
	
	
	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#getId()
	 */
	public String getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#getCreateTime()
	 */
	public long getCreateTime() {
		return httpsession.getCreationTime();
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#getLastAccessTime()
	 */
	public long getLastAccessTime() {
		return httpsession.getLastAccessedTime();
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#setLastAccessTime(long)
	 */
	public void setLastAccessTime(long lastAccessTime) {
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#getMaxInactiveInterval()
	 */
	public int getMaxInactiveInterval() {
		// milliseconds, as for every channel session; the servlet session counts seconds
		return httpsession.getMaxInactiveInterval() * 1000;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#setMaxInactiveInterval(int)
	 */
	public void setMaxInactiveInterval(int maxInactiveInterval) {
		// Integer division truncates to whole seconds: 1800000 becomes 1800 and 1999 becomes 1.
		httpsession.setMaxInactiveInterval(maxInactiveInterval / 1000);
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#getSessionContext()
	 */
	public IContext getSessionContext() {
		return sessionContext;
	}

	/* (non-Javadoc)
	 * @see com.icbc.ctp.channel.IChannelSession#toString()
	 */
	@Override
	public String toString() {
		return "ChannelSession@" + id;
	}

}
