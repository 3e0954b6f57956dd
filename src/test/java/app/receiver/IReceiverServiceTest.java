/*
 * Checks IReceiverService's client side against a hand-written Binder. asInterface wraps a binder
 * with no local interface in a proxy, so send marshals the Bundle into onTransact. The proxy then
 * reads the reply's int or rethrows the exception written there.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IReceiverServiceTest {
    /** The receiving service in another process: doubles the bundle's "value", or refuses a negative one. */
    private static final class RemoteReceiver extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // The token must match the proxy's descriptor or enforceInterface throws
            // SecurityException.
            data.enforceInterface("com.facebook.ppml.receiver.IReceiverService");
            // A nonzero int flag comes before a non-null Bundle, 0 stands for null.
            Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            int value = bundle.getInt("value");
            if (value < 0) {
                // The proxy's readException rethrows this as IllegalArgumentException in the
                // caller.
                reply.writeException(new IllegalArgumentException("negative"));
                return true;
            }
            reply.writeNoException();
            // E.g. 21 comes back as 42.
            reply.writeInt(value * 2);
            return true;
        }
    }

    @Test
    public void sendGoesThroughTheBinder() throws Exception {
        IReceiverService service = IReceiverService.Stub.asInterface(new RemoteReceiver());
        Bundle bundle = new Bundle();
        bundle.putInt("value", 21);
        assertEquals(42, service.send(bundle));

        bundle.putInt("value", -1);
        assertThrows(IllegalArgumentException.class, () -> service.send(bundle));
        // A null binder gives null, not a proxy.
        assertNull(IReceiverService.Stub.asInterface(null));
    }
}
