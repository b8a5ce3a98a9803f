/*
 * Holds one static IChannelContextCreator, so create() builds contexts through whichever creator
 * was last set, ChannelContextCreator by default.
 */
package com.icbc.ctp.channel.flow.impl;

import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.channel.flow.IChannelContextCreator;

public class ChannelContextUtil {

    private static IChannelContextCreator contextCreator = new ChannelContextCreator();

    public static IChannelContextCreator getContextCreator() {
        return contextCreator;
    }

    /**
     * The creator is replaced for all later create() calls; setting null makes create() throw
     * NullPointerException.
     */
    public static void setContextCreator(IChannelContextCreator cc) {
        contextCreator = cc;
    }

    public static ChannelContext create() {
        return contextCreator.createContext();
    }
}
