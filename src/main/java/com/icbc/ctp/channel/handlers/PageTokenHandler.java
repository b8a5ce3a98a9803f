/*
 * Guards against submitting the same page twice with a counter token kept in the session. A
 * request without a _token parameter passes unchecked. If the parameter is present, it must equal
 * the session's sessCtx._token; on a match, the stored value is increased by one, so the same
 * token cannot be used again. A mismatch, or any error during the check, fails the request.
 */
package com.icbc.ctp.channel.handlers;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.core.IChannelContext;

/**
 * 
 * <p>描述 : token机制</p>
 */
public class PageTokenHandler implements IChannelHandler
{
    
    /**
     * Log实例
     */
    private static Log logger = LogFactory.getCtpLog(PageTokenHandler.class);
    
    /**
     * token校验与更新的锁
     */
    private static final Object TOKEN_LOCK = new Object();
    
    /**
     * 
     * @see com.icbc.ctp.channel.IChannelHandler#getHandlerName()
     */
    @Override
    public String getHandlerName()
    {
        return "Page Token handler";
    }
    
    /**
     * 
     * @see com.icbc.ctp.channel.IChannelHandler#handleRequest(com.icbc.ctp.channel.IChannelRequest,
     * com.icbc.ctp.channel.IChannelResponse)
     */
    @Override
    public void handleRequest(IChannelRequest request, IChannelResponse response)
        throws HandlerException
    {
        logger.debug("->channel4ctp:PageTokenHandler", "Page Token handler is running...");
        
        String token = request.getParameter("_token");
        if (token == null)
        {
            return;
        }
        
        IChannelContext context = request.getChannelContext();
        
        // The expression is resolved by the channel context against the session context set up
        // when the session was created.
        String expr = "sessCtx._token";
        
        try
        {
            // One lock is shared by every session. The compare and the increment therefore run as
            // one step, and two concurrent submits with the same token cannot both pass.
            synchronized (TOKEN_LOCK)
            {
                String tokenInSession = (String)context.getValueAt(expr);
                // For example, with "3" stored, a request carrying "3" passes and stores "4". A
                // repeat of "3" then fails. A missing stored token also fails.
                if (!token.equals(tokenInSession))
                {
                    throw new HandlerException("channel4ctp-0028", "Page summit twice.");
                    
                }
                
                // A non-numeric stored value makes parseInt throw. "2147483647" wraps to
                // "-2147483648".
                int i = Integer.parseInt(tokenInSession);
                i++;
                tokenInSession = Integer.toString(i);
                
                context.setValueAt(expr, tokenInSession);
            }
        }
        catch (Exception e)
        {
            // Every failure in the block, the mismatch included, is reported as channel4ctp-0029
            // with the original exception as the cause.
            throw new HandlerException("channel4ctp-0029", "Prevent Page summit twice fail.", e);
        }
        
    }
    
    @Override
    public String toString()
    {
        StringBuilder info = new StringBuilder();
        info.append("Load success!").append(" handlerName=Page token hadler.");
        return info.toString();
    }
}
