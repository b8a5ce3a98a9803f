package com.icbc.ctp.framework.dtp;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.infra.exception.CTPRuntimeException;
import com.icbc.ctp.infra.exception.EngineExceptionCode;
import com.icbc.ctp.util.SrvLoaderUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates business activities and finds the running ones by Xid. An activity is forgotten once it
 * has committed or rolled back. Activities are recorded through the ITransactionDataStore that
 * SrvLoaderUtil finds; without one they live in memory only.
 */
public class BusinessActivityManager {

	private static final Log logger = LogFactory.getLog(BusinessActivityManager.class);

	private static final Map<Xid, IBusinessActivity> activities = new ConcurrentHashMap<Xid, IBusinessActivity>();

	private static ITransactionDataStore store;

	private static boolean storeLoaded;

	private BusinessActivityManager() {
	}

	/**
	 * A new activity with a new Xid, not yet begun.
	 */
	public static IBusinessActivity createBussinessActivity() {
		IBusinessActivity activity = new BusinessActivity(new Xid(), getTransactionDataStore());
		activities.put(activity.getXid(), activity);
		return activity;
	}

	/**
	 * The running activity of the Xid; a Xid of no running activity throws CTPRuntimeException.
	 */
	public static IBusinessActivity getBussinessActivity(Xid xid) {
		IBusinessActivity activity = xid == null ? null : activities.get(xid);
		if (activity == null) {
			throw new CTPRuntimeException(EngineExceptionCode.CORE_90102, "No running business activity of xid " + xid
					+ ".");
		}
		return activity;
	}

	static void remove(Xid xid) {
		activities.remove(xid);
	}

	/**
	 * The data store, looked up once; null if none is configured.
	 */
	private static synchronized ITransactionDataStore getTransactionDataStore() {
		if (!storeLoaded) {
			store = new SrvLoaderUtil<ITransactionDataStore>().load(ITransactionDataStore.class);
			storeLoaded = true;
			if (store == null) {
				logger.info("No ITransactionDataStore configured; business activities are not recorded.");
			}
		}
		return store;
	}
}
