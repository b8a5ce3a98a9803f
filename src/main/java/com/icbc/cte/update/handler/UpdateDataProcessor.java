/*
 * For managed actions, this handler looks up the operation definition and collects each input that
 * has a non-empty src. It then copies the channel-context value stored under the input's name to
 * the context path given by that src. setOpDefManager must be called before handleRequest, because
 * the manager is read on every request.
 */
package com.icbc.cte.update.handler;

import com.icbc.ctp.channel.IChannelHandler;
import com.icbc.ctp.channel.IChannelRequest;
import com.icbc.ctp.channel.IChannelResponse;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.core.IChannelContext;
import com.icbc.ctp.core.IDefinitionManager;
import com.icbc.ctp.core.model.InputDefinition;
import com.icbc.ctp.core.model.OperationDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 此handler已经作废<p>
 * 按操作定义中输入项的src，将channel上下文中的同名数据写入对应位置
 * 
 * 
 */
@Deprecated
public class UpdateDataProcessor implements IChannelHandler {
	private static final String HANDLER_NAME = "Update Data Processor";

	/*
	 * 操作管理器
	 */
	private IDefinitionManager opDefManager = null;

	/**
	 * 请传opDefManager
	 */
	public UpdateDataProcessor() {

	}

	public String getHandlerName() {
		return HANDLER_NAME;
	}

	public void handleRequest(IChannelRequest request, IChannelResponse response)
			throws HandlerException {
		IChannelContext channelContext = request.getChannelContext();
		// 获取服务名
		String actionName = request.getActionName();

		// Actions the manager does not manage pass through unchanged.
		if (opDefManager.isManaged(actionName)) {
			// Drops the suffix from the last dot, so "transfer.op" becomes "transfer". The action
			// name is expected to contain a dot.
			actionName = actionName.substring(0, actionName.lastIndexOf('.'));

			OperationDefinition opDef;
			try {
				opDef = (OperationDefinition) opDefManager
						.getDefinition(actionName);
			} catch (Exception e) {
				// Any failure during lookup is wrapped as update4ctp-0004 with the original cause
				// attached.
				throw new HandlerException("update4ctp-0004",
						"Update Data Processor" + "fetch OP definition ["
								+ actionName + "] error", e);
			}
			// A managed action with no definition is reported as update4ctp-0001.
			if (opDef == null) {
				throw new HandlerException("update4ctp-0001", getHandlerName()
						+ "Can not find OP definition named [" + actionName
						+ "]");
			}
			List<InputDefinition> inputList = opDef.getInputs();
			// The map is keyed by input name, so if two inputs share a name, the later src wins.
			Map<String, String> paramMap = new HashMap<String, String>();
			for (InputDefinition inputDef : inputList) {
				String name = inputDef.getName();
				String src = inputDef.getSrc();
				if ((src != null) && (!src.equals(""))) {
					paramMap.put(name, src);
				}
			}
			for (String name : paramMap.keySet()) {
				// Inputs whose name is not present in the channel context are skipped without
				// error.
				if (channelContext.containsKey(name)) {
					try {
						// The value is read under the input name and written under the src path.
						channelContext.setValueAt(paramMap.get(name),channelContext.get(name));
					} catch (Exception e) {
						// A failed write is reported as update4ctp-0007, naming both the source
						// key and the target path.
						throw new HandlerException("update4ctp-0007",
								getHandlerName()+"Error occur while writing data [" + name
										+ "] into [" + paramMap.get(name) + "]");
					}
				}
			}
		}
	}

	/**
	 * @param opDefManager the opDefManager to set
	 */
	public void setOpDefManager(IDefinitionManager opDefManager) {
		this.opDefManager = opDefManager;
	}

	/**
	 * @return the opDefManager
	 */
	public IDefinitionManager getOpDefManager() {
		return opDefManager;
	}

}
