/*
 * Routes an incoming command XML to a factory by searching its text for a type marker:
 * statistics-parameter sync, single-parameter sync, or else a control command.
 */
package com.icbc.ctp.mx.agent;

/**
 * 命令生成方法的实现类
 */
public class CommandFactory implements ICmdFactory{

	private static CommandFactory factory = new CommandFactory();
	public static CommandFactory getIntance(){
		return factory;
	}
	public ICommand newCommand(String XML) {
		if (XML==null){
			return null;
		}
		ICommand cmd = null;
		// indexOf(...) > 0 requires the marker after the first character, and the first test that
		// matches, in this order, wins.
		if (XML.indexOf("BAMC_PARAM_SYNC")>0){//统计参数控制
			cmd = StatisticsParameterCmdFactory.getInstance().newCommand(XML);
		}else if(XML.indexOf("BAMC_SINGLEPARAM_SYNC")>0){//临时参数变更
			cmd = ParameterCmdFactory.getInstance().newCommand(XML);
		}else{
			cmd = ControlCmdFactory.getInstance().newCommand(XML);
		}
		return cmd;
	}

}
