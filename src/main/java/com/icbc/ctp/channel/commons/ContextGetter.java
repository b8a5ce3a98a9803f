/*
 * Implements IContextGetter by passing both calls through to the static ChannelContext: one
 * returns its server context and the other resets it.
 */
package com.icbc.ctp.channel.commons;

import com.icbc.cte.base.IContextGetter;
import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.core.IContext;

public class ContextGetter  implements IContextGetter{

	@Override
	public IContext getServerContext() {
		return  ChannelContext.getServerContext();
	}

	@Override
	public void reset() {
		 ChannelContext.reset();
	}

}
