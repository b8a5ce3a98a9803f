package com.icbc.ctp.core.runtime;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

public class JAVAHostManager implements JAVAHostManagerMBean {

    private static Log log = LogFactory.getLog(JAVAHostManager.class);

    @Override
    public void stopJavaHost(long time) {
        // Acts only when time is under 10,000 ms old by this host's clock; older calls are
        // silently ignored. Success exits the JVM.
        long currentTime = System.currentTimeMillis();
        if (currentTime - time < 1000 * 10) {
            log.info("stop application process starting ............");
            JAVAHost.stop();
            System.out.println("stop application process end ............");
            // Exits once this call has answered, so the client sees no broken connection.
            new Thread() {
                public void run() {
                    System.exit(0);
                }
            }.start();
        }
    }

    @Override
    public void restartJavaHost(long time) {
        // The same ten-second window as stopJavaHost. The JVM and its JMX connector stay up.
        long currentTime = System.currentTimeMillis();
        if (currentTime - time < 1000 * 10) {
            log.info("restart application process starting ............");
            JAVAHost.restart();
            System.out.println("restart application process end ............");
        }
    }

}
