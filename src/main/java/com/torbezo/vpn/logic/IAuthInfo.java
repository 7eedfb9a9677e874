package com.torbezo.vpn.logic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 跨进程共享认证信息的接口（按 AIDL 生成代码的形式手写：Stub 为服务端，Proxy 为客户端）。
 */
public interface IAuthInfo extends IInterface {
	boolean isAppAuthSucceed() throws RemoteException;

	String getAppCookie() throws RemoteException;

	String getAppGateway() throws RemoteException;

	String getAppPort() throws RemoteException;

	String getAppSessionIDName() throws RemoteException;

	abstract class Stub extends Binder implements IAuthInfo {
		/**
		 * Both sides write and check this token; a call that carries another descriptor fails
		 * enforceInterface.
		 */
		private static final String DESCRIPTOR = "com.torbezo.vpn.logic.IAuthInfo";
		/**
		 * The codes follow the method order from FIRST_CALL_TRANSACTION. Stub and Proxy share
		 * them, so reordering changes what calls from an older client mean.
		 */
		static final int TRANSACTION_isAppAuthSucceed = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getAppCookie = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getAppGateway = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getAppPort = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getAppSessionIDName = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同进程返回服务对象本身，跨进程返回代理。
		 */
		public static IAuthInfo asInterface(IBinder obj) {
			// A null binder gives null, not a proxy.
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process the object is called directly, with no parcels.
			if (local instanceof IAuthInfo) {
				return (IAuthInfo) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside these five go to Binder, which handles the platform's own transactions
			// and returns false for unknown ones.
			if (code < TRANSACTION_isAppAuthSucceed || code > TRANSACTION_getAppSessionIDName) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			// Written before the value, so the Proxy's readException finds no exception and then
			// reads the result.
			reply.writeNoException();
			switch (code) {
				case TRANSACTION_isAppAuthSucceed:
					reply.writeInt(isAppAuthSucceed() ? 1 : 0);
					break;
				case TRANSACTION_getAppCookie:
					reply.writeString(getAppCookie());
					break;
				case TRANSACTION_getAppGateway:
					reply.writeString(getAppGateway());
					break;
				case TRANSACTION_getAppPort:
					reply.writeString(getAppPort());
					break;
				// After the range check above, only the session-id code can reach here.
				default:
					reply.writeString(getAppSessionIDName());
					break;
			}
			return true;
		}

		private static class Proxy implements IAuthInfo {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Returns the reply it was given; the caller owns it and recycles it after reading.
			 * The request parcel is always recycled here.
			 */
			private Parcel call(int code, Parcel reply) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}

			private String callString(int code) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					return call(code, reply).readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean isAppAuthSucceed() throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// The boolean travels as an int: 1 for true, 0 for false, and any non-zero
					// value reads as true.
					return call(TRANSACTION_isAppAuthSucceed, reply).readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public String getAppCookie() throws RemoteException {
				return callString(TRANSACTION_getAppCookie);
			}

			@Override
			public String getAppGateway() throws RemoteException {
				return callString(TRANSACTION_getAppGateway);
			}

			@Override
			public String getAppPort() throws RemoteException {
				return callString(TRANSACTION_getAppPort);
			}

			@Override
			public String getAppSessionIDName() throws RemoteException {
				return callString(TRANSACTION_getAppSessionIDName);
			}
		}
	}
}
