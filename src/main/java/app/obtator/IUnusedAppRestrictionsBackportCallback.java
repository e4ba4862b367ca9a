/*
 * A Binder callback interface identified by DESCRIPTOR. Stub.asInterface turns an IBinder into
 * this interface by reusing a same-process object registered under that descriptor, or else by
 * wrapping the binder in a Proxy.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IUnusedAppRestrictionsBackportCallback extends IInterface {
    /**
     * The '$' characters are replaced with '.' when the constant is initialised, giving the dotted
     * descriptor.
     */
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');

    abstract class Stub extends Binder implements IUnusedAppRestrictionsBackportCallback {

        public static IUnusedAppRestrictionsBackportCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface only finds an object that attached itself under this same
            // descriptor.
            if (iin != null && (iin instanceof IUnusedAppRestrictionsBackportCallback)) {
                return (IUnusedAppRestrictionsBackportCallback) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Proxy only holds the remote binder and returns it from asBinder.
         */
        private static class Proxy implements IUnusedAppRestrictionsBackportCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
