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

    public void init() {
        timer = new Timer();
        timer.schedule(task, 0, interval * 1000);
    }

    public void terminate() {
        timer.cancel();
    }
}
