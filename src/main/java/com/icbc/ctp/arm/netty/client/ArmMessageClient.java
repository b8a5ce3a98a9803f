/*
 * Sends XML strings over TCP through one shared Netty client. init builds the bootstrap with its
 * thread pools, socket options and a pipeline for each connection, made of ArmInfoEncoder followed
 * by ArmInfoReceiveHandler. sendMessage uses that bootstrap, so init must run first. Each
 * sendMessage opens a new connection to the current ip and port and writes the string once the
 * connect attempt completes, without waiting for it. terminate releases the bootstrap's thread
 * pools.
 */
package com.icbc.ctp.arm.netty.client;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.arm.netty.client.handler.ArmInfoReceiveHandler;
import com.icbc.ctp.arm.netty.client.handler.codec.ArmInfoEncoder;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class ArmMessageClient
{
    public final static Log logger = LogFactory.getCtpLog();
    
    public final static Log mxLogger = LogFactory.getCtpMxLog();
    /**
     * sendMessage reads ip and port on each call, so a setter takes effect on the next send.
     */
    private int port = 12001;
    private String ip = "127.0.0.1";
    private ClientBootstrap bootstrap;
    /**
     * Created when the class loads and never set to null, so getInstance always returns this one
     * object.
     */
    private static ArmMessageClient instance = new ArmMessageClient();

    private ArmMessageClient() {
    }

    public static ArmMessageClient getInstance() {
        if (instance == null) {
            instance = new ArmMessageClient();
        }
        return instance;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void init() {
        if (logger.isInfoEnabled()) {
            logger.info("ArmMessageClient.init",
                    "MessageSendClient is starting.....");
        }

        // One cached pool runs the connection-accepting boss threads and one runs the worker
        // threads; both grow as needed until terminate releases them.
        bootstrap = new ClientBootstrap(
                new NioClientSocketChannelFactory(
                        Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool()));

        setOptions();
        setPipelineFactory();

        if (logger.isInfoEnabled()) {
            logger.info("ArmMessageClient.init",
                    "MessageSendClient is started.....");
        }
    }

    private void setOptions() {
        // These options apply to each channel the bootstrap connects.
        bootstrap.setOption("tcpNoDelay", Boolean.valueOf(true));
        bootstrap.setOption("keepAlive", Boolean.valueOf(true));
        bootstrap.setOption("reuseAddress", Boolean.valueOf(true));
    }

    private void setPipelineFactory() {
        bootstrap.setPipelineFactory(new ChannelPipelineFactory()
        {
            // Called for each new connection, so every channel gets its own encoder and handler
            // instances, and outbound writes pass through the encoder.
            public ChannelPipeline getPipeline() throws Exception {
                ChannelPipeline pipeline = Channels.pipeline();
                pipeline.addLast("encoder", new ArmInfoEncoder());
                pipeline.addLast("handler", new ArmInfoReceiveHandler());
                return pipeline;
            }
        });
    }

    public void sendMessage(final String xml) {
        // connect returns at once; the future completes later on a Netty thread.
        ChannelFuture future = this.bootstrap.connect(new InetSocketAddress(
                this.ip, this.port));
        future.addListener(new ChannelFutureListener()
        {
            // Runs when the connect attempt ends, whatever the outcome; any Throwable from logging
            // or writing is logged and not rethrown, so the caller never learns of a failed send.
            public void operationComplete(ChannelFuture future) throws Exception {
                try {
                    if (mxLogger.isDebugEnabled()) {
                        mxLogger.debug("ArmMessageClient.sendMessage", xml);
                    }
                    future.getChannel().write(xml);
                } catch (Throwable e) {
                    logger.error("ArmMessageClient.sendMessage ", e);
                }
            }
        });
    }

    public void terminate() {
        if (logger.isInfoEnabled()) {
            logger.info("ArmMessageClient.terminate",
                    "ArmMessageClient is shutdowning.....");
        }

        if (this.bootstrap != null) {
            // The null check covers terminate being called before init.
            this.bootstrap.releaseExternalResources();
        }

        if (logger.isInfoEnabled()) {
            logger.info("ArmMessageClient.terminate",
                    "ArmMessageClient is shutdowned.....");
        }
    }
    
    public static void main(String[] args)
    {
        // The receiver comes from the settings arm.ip and arm.port (default this machine, 12001).
        ArmMessageClient.getInstance().setIp(System.getProperty("arm.ip", "127.0.0.1"));
        ArmMessageClient.getInstance().setPort(Integer.getInteger("arm.port", 12001).intValue());
        ArmMessageClient.getInstance().init();
        // Returns before the connection is made, since the write happens on Netty threads.
        ArmMessageClient.getInstance().sendMessage("abc");
    }
}
