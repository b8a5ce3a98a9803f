/*
 * Keeps one session's data in its own Context, together with an id, a creation time and the time
 * of last access. isValid reports false once invalidate has run or once more than
 * maxInactiveInterval milliseconds have passed since the last access. The last access time moves
 * only when a caller sets it, since isValid does not change it.
 */
package com.icbc.ctp.channel.session;

import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannel;
import com.icbc.ctp.channel.IChannelSession;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.Context;
import com.icbc.ctp.core.impl.ContextUtil;
import com.icbc.ctp.utility.UUIDUtil;

/**
 * 平台自身管理的会话，会话数据保存在Context中。
 * 超时时长单位为毫秒，不大于0时会话不会超时。
 */
public class GenericSession implements IChannelSession {

    private final String id;

    private final long createTime;

    private volatile long lastAccessTime;

    private int maxInactiveInterval;

    private volatile boolean valid = true;

    private final Context sessionContext;

    public GenericSession(ISessionManager sessionManager) {
        // The id is a freshly generated UUID, so it does not depend on any servlet session.
        this.id = UUIDUtil.getUUID();
        this.createTime = System.currentTimeMillis();
        this.lastAccessTime = createTime;
        // With no manager the interval stays 0, and the session never times out.
        if (sessionManager != null) {
            this.maxInactiveInterval = sessionManager.getTimeoutInterval();
        }
        this.sessionContext = ContextUtil.create(IChannel.SESSION_CONTEXT_PREFIX);
    }

    /**
     * 解除旧平台包装对象的关联并清空会话数据
     */
    public void invalidate() {
        // The session is marked invalid before cleanup, so it reads as invalid even when
        // unchaining the wrapper fails.
        valid = false;
        try {
            if (sessionContext.getWrapper() != null) {
                sessionContext.getWrapper().unchain();
                sessionContext.setWrapper(null);
            }
        } catch (Exception e) {
            LogFactory.getCtpLog().error("SessionInvalidate", e);
        }
        sessionContext.clear();
    }

    public boolean isValid() {
        if (!valid) {
            return false;
        }
        // The boundary still counts as valid: with an interval of 1800000 and a last access at
        // 1000, the session is valid at time 1801000 and invalid at 1801001.
        return maxInactiveInterval <= 0 || System.currentTimeMillis() - lastAccessTime <= maxInactiveInterval;
    }

    public String getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long time) {
        this.lastAccessTime = time;
    }

    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public void setMaxInactiveInterval(int interval) {
        this.maxInactiveInterval = interval;
    }

    public IContext getSessionContext() {
        return sessionContext;
    }

    @Override
    public String toString() {
        return "ChannelSession@" + id;
    }
}
