/*
 * Registry that picks which common-service invoker handles a request. Invokers are discovered once
 * through ServiceLoader when the class loads, and more can be added or removed at runtime. Writers
 * are synchronized and rebuild an array snapshot after each change. getInvoker reads the snapshot
 * without locking and returns the first invoker, in registration order, whose accept is true.
 */
package com.icbc.ctp.engine.event.api.cs;

import com.icbc.ctp.utility.ServiceLoader;
import com.icbc.ctp.utility.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public class EventCommonServiceInvokerManager {
	
	/**
	 * INSTANCE is declared before the static block, so it already exists when init adds the
	 * discovered invokers to it.
	 */
	private static EventCommonServiceInvokerManager INSTANCE = new EventCommonServiceInvokerManager();
	
	private List<IEventCommonServiceInvoker> invokerList = new ArrayList<IEventCommonServiceInvoker>();
	
	private IEventCommonServiceInvoker[] snapshot = new IEventCommonServiceInvoker[0];

	private static AtomicBoolean inited = new AtomicBoolean(false);
	
	static{
		init();
	}
	
	private static void init(){
		// compareAndSet lets discovery run at most once, even if init were reached again.
		if(inited.compareAndSet(false, true)){
			ServiceLoader<IEventCommonServiceInvoker> loader = ServiceLoader.load(
					IEventCommonServiceInvoker.class);
			Iterator<IEventCommonServiceInvoker> it = loader.iterator();
			while(it.hasNext()){
				INSTANCE.addInvoker(it.next());
			}
		}
	}
	
	private EventCommonServiceInvokerManager(){}

	public static EventCommonServiceInvokerManager getInstance() {
		return INSTANCE;
	}

	public IEventCommonServiceInvoker getInvoker(Object request){
		if(request == null){
			throw new IllegalArgumentException("Request is null!");
		}
		for (IEventCommonServiceInvoker invoker : listInvokers()) {
			if(invoker != null && invoker.accept(request)){
				return invoker;
			}
		}
		throw new IllegalArgumentException("Not found common-service-invoker for request [" +
				(request instanceof Node ? XmlUtil.node2String((Node)request) : request) + "].");
	}
	
	private IEventCommonServiceInvoker[] listInvokers() {
		return snapshot;
	}

	public synchronized void addInvoker(IEventCommonServiceInvoker invoker){
		this.invokerList.add(invoker);
		// A fresh array replaces the old one instead of being modified, so a reader still
		// iterating an older snapshot is unaffected.
		this.snapshot = invokerList.toArray(new IEventCommonServiceInvoker[invokerList.size()]);
	}
	
	public synchronized void removeInvoker(IEventCommonServiceInvoker invoker){
		this.invokerList.remove(invoker);
		this.snapshot = invokerList.toArray(new IEventCommonServiceInvoker[invokerList.size()]);
	}
	
	public synchronized void removeAll(){
		this.invokerList.clear();
		this.snapshot = new IEventCommonServiceInvoker[0];
	}
}
