/*
 * Client-side binder proxy for a module loader service. Each method builds a parcel through
 * BaseProxy, writes its arguments in a fixed order and sends it under a fixed transaction code. It
 * then reads the strong binder from the reply and wraps it as an ObjectWrapper. The remote side
 * reads the arguments in the same order, so changing that order or a code breaks the call. Every
 * reply parcel is recycled once its binder has been read, so the returned wrapper is the only
 * thing kept.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelUtils;
import dynamic.ObjectWrapper;

public final class DynamiteLoaderProxy extends BaseProxy {
    /**
     * Sends code 8 with the same layout as createModuleContext plus a second wrapper written after
     * the int.
     */
    public final ObjectWrapper loadModuleWithContext(ObjectWrapper wrapper, String name, int value, ObjectWrapper extraWrapper) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelUtils.writeInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        ParcelUtils.writeInterface(data, extraWrapper);
        Parcel reply = this.transact(8, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // Recycling comes after readStrongBinder because a recycled parcel must not be read again.
        reply.recycle();
        return result;
    }

    public final ObjectWrapper createModuleContext(ObjectWrapper wrapper, String name, int value) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelUtils.writeInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        Parcel reply = this.transact(4, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * Sends code 7; the boolean travels as an int, 1 for true and 0 for false, followed by the
     * 64-bit long.
     */
    public final ObjectWrapper createModuleContextWithFlag(ObjectWrapper wrapper, String name, boolean flag, long value) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelUtils.writeInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(flag ? 1 : 0);
        data.writeLong(value);
        Parcel reply = this.transact(7, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * Sends code 2 with the wrapper, string and int layout used by createModuleContext, and
     * returns the reply binder as a wrapper.
     */
    public final ObjectWrapper getModuleVersion(ObjectWrapper wrapper, String name, int value) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelUtils.writeInterface(data, wrapper);
        data.writeString(name);
        data.writeInt(value);
        Parcel reply = this.transact(2, data);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    /**
     * The descriptor string given to BaseProxy names the remote interface these transactions
     * target.
     */
    public DynamiteLoaderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader");
    }
}
