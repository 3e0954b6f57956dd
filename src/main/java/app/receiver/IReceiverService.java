/*
 * Binder interface with a single call, send, which passes a Bundle to the binder's implementation
 * and returns an int. Stub.asInterface returns the local implementation when the binder holds one
 * under the descriptor string, and otherwise wraps the binder in a Proxy. Proxy.send writes the
 * descriptor token and the Bundle into a request parcel and makes transaction 1. It then rethrows
 * any exception carried in the reply and reads the int result.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IReceiverService extends IInterface {

    int send(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IReceiverService {

        public static IReceiverService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The descriptor must equal the interface token that Proxy.send writes; a null binder
            // yields null rather than a Proxy.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IReceiverService)) ? new Proxy(binder) : (IReceiverService) queryLocalInterface;
        }

        private static class Proxy implements IReceiverService {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // app.receiver.IReceiverService
            public int send(Bundle bundle) throws RemoteException {
                int readInt;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    ParcelUtils.writeParcelable(obtain, bundle, 0);
                    this.remote.transact(1, obtain, obtain2, 0);
                    // readException must come before readInt, because the reply starts with an
                    // exception header; on a remote failure it throws here instead of returning.
                    obtain2.readException();
                    readInt = obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return readInt;
            }
        }
    }

    public static abstract class ParcelUtils {

        // Writes a presence flag, followed by the parcelable when there is one.
        private static void writeParcelable(Parcel parcel, Parcelable parcelable, int i) {
            if (parcelable == null) {
                parcel.writeInt(0);
                return;
            }
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, i);
        }
    }
}
