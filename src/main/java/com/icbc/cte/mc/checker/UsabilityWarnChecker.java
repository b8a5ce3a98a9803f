package com.icbc.cte.mc.checker;

/**   
 * @类名称:<UsabilityWarnChecker.java>  
 *  
 * @类描述:<可用性检查的具体类,继承自默认可用性检查类>  
 * <pre>
 *    始终返回正常
 * </pre>
 */
public class UsabilityWarnChecker extends DefaultUsabilityWarnChecker {

	/**
	 * 交易是否正常
	 */
	@Override
	public boolean isNormal() {
		// Always reports normal, whatever the state.
		return true;
	}

}
