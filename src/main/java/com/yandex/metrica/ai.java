package com.yandex.metrica;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

class ai {

    /**
     * Delay before c() releases the service: 10 seconds, i.e. 10000 ms.
     */
    static final long a = TimeUnit.SECONDS.toMillis(10);

    private final Context context;
    private final Handler handler;

    private IMetricaService service = null;
    private a listener = null;
    private boolean bound = false;

    private final Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            ai.this.g();
        }
    };

    public ai(final Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler();
    }

    public synchronized void a() {
        // bound turns true only in onServiceConnected, so calls made before the connection arrives
        // each reach bindService.
        if (!bound) {
            final Intent intent = ay.c(context);
            try {
                // A failure to bind is swallowed; service stays null and e() keeps returning false.
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }
    }

    public void b() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * Releases the service after {@link #a} milliseconds.
     */
    public void c() {
        // Removing first keeps at most one pending release, so each call restarts the full
        // 10-second countdown.
        handler.removeCallbacks(releaseRunnable);
        handler.postDelayed(releaseRunnable, a);
    }

    void d() {
        handler.removeCallbacks(releaseRunnable);
    }

    public boolean e() {
        return service != null;
    }

    /**
     * Returns <b>null</b> if not {@link #e() connected}
     */
    public IMetricaService f() {
        return service;
    }

    /**
     * Unbinds if connected and notifies the listener that the service was released.
     */
    @SuppressWarnings("EmptyCatchBlock")
    synchronized void g() {
        // service is cleared and the listener's g() runs even when nothing was bound.
        if (context != null && connection != null) {
            if (e()) {
                try {
                    b();
                } catch (Exception e) {
                }
            }
        }

        service = null;
        if (this.listener != null) this.listener.g();
    }

    public void a(a listener) {
        this.listener = listener;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            ai.this.service = IMetricaService.Stub.asInterface(service);
            // The listener is told only after service is set, so f() returns the proxy inside
            // that callback.
            if (listener != null) listener.f();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A dropped connection clears state without unbinding and reports through h() instead
            // of g().
            bound = false;
            service = null;
            if (listener != null) listener.h();
        }
    };

    interface a {
        void f();

        void g();

        void h();
    }
}
