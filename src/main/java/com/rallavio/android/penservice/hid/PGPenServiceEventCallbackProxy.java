/*
 * Client-side stub that forwards each event callback over a Binder. Every method fills a pooled
 * Parcel with the interface token and then its arguments, sends it as a one-way transaction with
 * its own code, and recycles the Parcel in finally. The receiving side must read the same token,
 * codes and argument order: status 1, battery 2, connected 3, pen event 4, disconnected 5, packet
 * 6, memory 7, paused 8, switch 9, button 10 and error 11.
 */
package com.rallavio.android.penservice.hid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PGPenServiceEventCallbackProxy implements IRemotePGPenServiceEventCallback {
	
	/**
	 * Binder of the remote callback; every call transacts on it and asBinder returns it.
	 */
	private IBinder remote;
	
	PGPenServiceEventCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final void onStatus(int status) throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			_data.writeInt(status);
			// FLAG_ONEWAY with a null reply Parcel means transact returns without waiting for the
			// remote side and without a reply; only failures to send, such as a dead binder, can
			// surface as RemoteException.
			remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			// Recycled in finally so the pooled Parcel goes back to the pool even when transact
			// throws.
			_data.recycle();
		}
	}

	@Override
	public final void onConnected() throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onDisconnected() throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			remote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onPenEvent(long timestamp, int type, int subType, String subTypeId) throws RemoteException {
		
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			_data.writeLong(timestamp);
			_data.writeInt(type);
			_data.writeInt(subType);
			// The long comes first, then two ints and the string, so the reader must take them in
			// that order; a null subTypeId is written as a null string.
			_data.writeString(subTypeId);
			remote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onPenPacket(long timestamp, long clock, int x, int y, byte pressure) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			_data.writeLong(timestamp);
			_data.writeLong(clock);
			_data.writeInt(x);
			_data.writeInt(y);
			// Pressure is written last with writeByte, so the reader must read it with readByte
			// after x and y.
			_data.writeByte(pressure);
			remote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onMemoryStatus(int freeSpace) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			_data.writeInt(freeSpace);
			remote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}

	}

	@Override
	public final void onStreamingPaused() throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			remote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
		
	}

	@Override
	public final void onPenSwitch(byte switchValue) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			_data.writeByte(switchValue);
			remote.transact(9, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		// Returns the wrapped binder so callers can compare or register this proxy by its remote
		// object.
		return remote;
	}

	@Override
	public final void onBatteryLevel(int level) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			_data.writeInt(level);
			// Battery uses code 2 even though its method appears later in the class; the codes do
			// not follow method order.
			remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onButtonEvent(byte buttonValue) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			_data.writeByte(buttonValue);
			remote.transact(10, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onError(int error) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
			_data.writeInt(error);
			// Error uses the highest code, 11.
			remote.transact(11, _data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			_data.recycle();
		}
	}

}
