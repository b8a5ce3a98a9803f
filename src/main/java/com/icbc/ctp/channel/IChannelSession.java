/*
 * Session contract: id, validity and invalidation, creation and last-access times, a settable
 * inactivity limit, and its session context.
 */
package com.icbc.ctp.channel;

import com.icbc.ctp.core.IContext;

/**
 * 会话接口
 */
public interface IChannelSession {

    public void invalidate();

    public boolean isValid();

    public String getId();

    public long getCreateTime();

    public long getLastAccessTime();

    public void setLastAccessTime(long time);

    public int getMaxInactiveInterval();

    public void setMaxInactiveInterval(int interval);

    public IContext getSessionContext();

}
