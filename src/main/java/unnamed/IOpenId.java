/*
 * Binder client for a remote OpenID service. asInterface returns the in-process implementation
 * when one exists, and otherwise wraps the binder in a Proxy that marshals each call into Parcels.
 * requestOpenId writes the interface token and three strings, sends the first transaction code,
 * rethrows any remote exception and reads back one string.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IOpenId extends IInterface {
    abstract class Stub extends Binder implements IOpenId {
        public static IOpenId asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The descriptor must match what the service registers; otherwise queryLocalInterface
            // yields nothing and a Proxy is built instead.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            return queryLocalInterface instanceof IOpenId ? (IOpenId) queryLocalInterface : new Proxy(iBinder);
        }

        static class Proxy implements IOpenId {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
    
            public String requestOpenId(String firstArg, String secondArg, String thirdArg) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The token goes first so the receiving Stub can check that the caller
                        // speaks the same interface, using the descriptor from asInterface.
                        data.writeInterfaceToken("com.heytap.openid.IOpenID");
                        data.writeString(firstArg);
                        data.writeString(secondArg);
                        data.writeString(thirdArg);
                        remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                        // readException rethrows any exception the service wrote into the reply,
                        // before the result string is read.
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
            
            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            // Rethrows checked exceptions such as RemoteException without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

    }

 

}
