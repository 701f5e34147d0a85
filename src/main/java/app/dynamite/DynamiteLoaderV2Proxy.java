/*
 * Binder proxy for the second loader interface, using the same marshalling as DynamiteLoaderProxy.
 * The wrapper, string, int and second wrapper are written in that order. The reply binder is
 * unwrapped as an ObjectWrapper, and the reply parcel is recycled afterwards.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelUtils;
import dynamic.ObjectWrapper;

public final class DynamiteLoaderV2Proxy extends BaseProxy {
    /**
     * Sends transaction code 3.
     */
    public final ObjectWrapper loadModuleWithContext(ObjectWrapper wrapper, String name, int value, ObjectWrapper extraWrapper) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelUtils.writeInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        ParcelUtils.writeInterface(data, extraWrapper);
        Parcel reply = this.transact(3, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * Has the same argument layout as loadModuleWithContext; only the transaction code, 2,
     * differs.
     */
    public final ObjectWrapper loadModuleV2(ObjectWrapper wrapper, String name, int value, ObjectWrapper extraWrapper) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelUtils.writeInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        ParcelUtils.writeInterface(data, extraWrapper);
        Parcel reply = this.transact(2, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public DynamiteLoaderV2Proxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }
}
