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

    private final Context b;
    private final Handler c;

    private IMetricaService d = null;
    private a e = null;
    private boolean f = false;

    private final Runnable g = new Runnable() {
        @Override
        public void run() {
            ai.this.g();
        }
    };

    public ai(final Context context) {
        this.b = context.getApplicationContext();
        this.c = new Handler();
    }

    public synchronized void a() {
        // f turns true only in onServiceConnected, so calls made before the connection arrives
        // each reach bindService.
        if (!f) {
            final Intent intent = ay.c(b);
            try {
                // A failure to bind is swallowed; d stays null and e() keeps returning false.
                b.bindService(intent, h, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }
    }

    public void b() {
        if (f) {
            b.unbindService(h);
            f = false;
        }
    }

    /**
     * Releases the service after {@link #a} milliseconds.
     */
    public void c() {
        // Removing first keeps at most one pending release, so each call restarts the full
        // 10-second countdown.
        c.removeCallbacks(g);
        c.postDelayed(g, a);
    }

    void d() {
        c.removeCallbacks(g);
    }

    public boolean e() {
        return d != null;
    }

    /**
     * Returns <b>null</b> if not {@link #e() connected}
     */
    public IMetricaService f() {
        return d;
    }

    /**
     * Unbinds if connected and notifies the listener that the service was released.
     */
    @SuppressWarnings("EmptyCatchBlock")
    synchronized void g() {
        // d is cleared and the listener's g() runs even when nothing was bound.
        if (b != null && h != null) {
            if (e()) {
                try {
                    b();
                } catch (Exception e) {
                }
            }
        }

        d = null;
        if (this.e != null) this.e.g();
    }

    public void a(a e) {
        this.e = e;
    }

    private final ServiceConnection h = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            f = true;
            d = IMetricaService.Stub.asInterface(service);
            // The listener is told only after d is set, so f() returns the proxy inside that
            // callback.
            if (e != null) e.f();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A dropped connection clears state without unbinding and reports through h() instead
            // of g().
            f = false;
            d = null;
            if (e != null) e.h();
        }
    };

    interface a {
        void f();

        void g();

        void h();
    }
}
