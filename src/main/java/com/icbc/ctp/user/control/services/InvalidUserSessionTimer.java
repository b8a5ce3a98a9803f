package com.icbc.ctp.user.control.services;

import java.util.Timer;
import java.util.TimerTask;

public class InvalidUserSessionTimer {
    private int interval;
    private Timer timer;
    private TimerTask task;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setTask(TimerTask task) {
        this.task = task;
    }

    /**
     * The first run comes one interval after the start, once the modules it uses are up.
     */
    public void init() {
        timer = new Timer();
        timer.schedule(task, interval * 1000, interval * 1000);
    }

    public void terminate() {
        timer.cancel();
    }
}
