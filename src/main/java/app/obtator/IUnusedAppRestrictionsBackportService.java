package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnusedAppRestrictionsBackportService extends IInterface {
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    void registerCallback(IUnusedAppRestrictionsBackportCallback iUnusedAppRestrictionsBackportCallback) throws RemoteException;

    public abstract static class Stub extends Binder implements IUnusedAppRestrictionsBackportService {
        /**
         * attachInterface lets queryLocalInterface return this stub directly to callers in the
         * same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // 1..16777215 (0xFFFFFF) is the user transaction range. Only those codes must carry
            // this interface token. System codes such as INTERFACE_TRANSACTION skip the check.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(descriptor);
            }
            if (i == INTERFACE_TRANSACTION) {
                parcel2.writeString(descriptor);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                // Code 1 is registerCallback. A null binder in the parcel reaches registerCallback
                // as null.
                registerCallback(IUnusedAppRestrictionsBackportCallback.Stub.asInterface(parcel.readStrongBinder()));
                return true;
            }
        }
    }
}
