/*
 * Resolves a retry policy by class name for EventSendTemplate's resends. A null or blank name, or
 * a class that cannot be created, gives the shared DefaultRetrySendEventPolicy.
 */
package com.icbc.ctp.engine.event.api.send;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.engine.event.impl.send.DefaultRetrySendEventPolicy;
import com.icbc.ctp.utility.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class RetrySendEventPolicyManager {

	private static Log log = LogFactory.getLog(RetrySendEventPolicyManager.class);

	private static RetrySendEventPolicyManager INSTANCE = new RetrySendEventPolicyManager();

	private Map<String, IRetrySendEventPolicy> policyMap = new HashMap<String, IRetrySendEventPolicy>();

	private IRetrySendEventPolicy DEFAULT_POLICY = new DefaultRetrySendEventPolicy();

	private RetrySendEventPolicyManager() {
	}

	public static RetrySendEventPolicyManager getInstance() {
		return INSTANCE;
	}

	public IRetrySendEventPolicy getRetrySendEventPolicy(String policyClass) {
		if (StringUtil.isNullOrBlank(policyClass)) {
			return this.DEFAULT_POLICY;
		}

		// Each class name's instance is cached after its first no-arg construction. A failed load
		// is not cached, so it is attempted again on every later call.
		IRetrySendEventPolicy policy = this.policyMap.get(policyClass);
		if (policy == null) {
			try {
				policy = (IRetrySendEventPolicy) Class.forName(policyClass).newInstance();
				this.policyMap.put(policyClass, policy);
			} catch (Exception e) {
				log.error("EventPolicy[{0}] error!", new Object[] { policyClass }, e);
			}
		}

		if (policy == null) {
			policy = this.DEFAULT_POLICY;
		}

		return policy;
	}
}
