package app.activation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The service interface behind BinderParcel's binder.
 */
interface RemoteService extends IInterface {

    abstract class Stub extends Binder implements RemoteService {
        private static final String DESCRIPTOR = "app.activation.RemoteService";

        Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The local service for a binder of this process, else a proxy for the remote one. */
        static RemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteService) {
                return (RemoteService) local;
            }
            return new Proxy(binder);
        }
    }

    final class Proxy implements RemoteService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /** Proxies are equal when they talk to the same binder. */
        @Override
        public boolean equals(Object o) {
            return o instanceof Proxy && remote.equals(((Proxy) o).remote);
        }

        @Override
        public int hashCode() {
            return remote.hashCode();
        }
    }
}
