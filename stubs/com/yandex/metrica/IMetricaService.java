// Stand-in for the Yandex Metrica SDK (com.yandex.metrica), which no registry serves.
// The binder interface of the SDK's service, in the usual AIDL shape, with no calls of its own.
package com.yandex.metrica;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IMetricaService extends IInterface {
    abstract class Stub extends Binder implements IMetricaService {
        private static final String DESCRIPTOR = "com.yandex.metrica.IMetricaService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service itself, a proxy for a remote one, or null for a null binder. */
        public static IMetricaService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMetricaService)
                return (IMetricaService) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMetricaService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
