package com.talvonia.android.edo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the services whose intents may run at the same time, each on a worker thread. The
 * service stops itself when the last running intent is done. The command handed on is the
 * intent's action.
 */
public abstract class MultiIntentService extends Service {

    private ExecutorService executor;
    private int running;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        synchronized (this) {
            running++;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntent(intent, intent.getAction());
                } finally {
                    synchronized (MultiIntentService.this) {
                        if (--running == 0) {
                            stopSelf();
                        }
                    }
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent, String command);
}
