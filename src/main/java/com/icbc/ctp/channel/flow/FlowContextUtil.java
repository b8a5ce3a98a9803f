/*
 * Keeps per-flow data maps keyed by id, with a FIFO queue of ids limiting how many are held.
 * saveFlowData records each new id in arrival order and evicts the oldest when the queue is over
 * the limit, and getFlowData reads the stored map back.
 */
package com.icbc.ctp.channel.flow;

import com.icbc.ctp.channel.EnvProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FlowContextUtil {
	private int maxFlowSize = 100;
	private Queue<String> flowContextId;
	public Map<String, Map<String, Object>> flowDatas;

	public FlowContextUtil() {
		flowContextId = new LinkedBlockingQueue<String>();
		flowDatas = new HashMap<String, Map<String, Object>>();
		// Any failure reading or parsing "flow.context.size" is swallowed, so the limit stays 100.
		try {
			maxFlowSize = Integer
					.parseInt(EnvProperties.getInstance().getUseTrim(
							"flow.context.size"));
		} catch (Exception e) {
		}
	}

	public void saveFlowData(String id, Map<String, Object> datas) {
		if (!flowContextId.contains(id)) {
			// Eviction is checked only for ids not yet queued. With the limit at 100, a new id
			// arriving while 101 ids are queued first drops the oldest id, clears its map and
			// removes its entry.
			if (flowContextId.size() > maxFlowSize) {
				String remove = flowContextId.poll();
				Map<String, Object> oldData = flowDatas.get(remove);
				if (oldData != null) {
					oldData.clear();
				}
				flowDatas.remove(remove);
			}
			flowContextId.offer(id);
		}
		// A repeated id keeps its queue position but its map is replaced.
		flowDatas.put(id, datas);
	}

	public Map<String, Object> getFlowData(String id) {
		return flowDatas.get(id);
	}
}
