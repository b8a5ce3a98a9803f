/*
 * Copies the limit-client setting from the UserRepeatControlServices singleton into the context
 * output isLimitClient and returns 0.
 */
package com.icbc.ctp.user.control.opstep;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.user.control.services.UserRepeatControlServices;

@Output(name= "isLimitClient", description= "是否限制单客户端登录", type="boolean")
public class GetLimitClientOpStep extends OperationStep {

	@Override
	protected int execute(IContext context) throws TranFailException {
		setOutputValue(context, "isLimitClient", UserRepeatControlServices.getInstance().getLimitClient());
        return 0;
    }
}
