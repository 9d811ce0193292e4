/*
 * Handles calls on a dynamic proxy that stands in for an AccountManager callback. When run is
 * called with one argument, it reads the future's result Bundle and passes its "authtoken" value
 * to the listener. A cancelled operation is reported to the listener with the stored service name.
 * It returns null for every call.
 */
package com.syrotro.export;

import android.os.Bundle;

import com.syrotro.common.export.AuthenticatorBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class AccountCallbackInvocationHandler implements InvocationHandler {
	public AccountCallbackInvocationHandler(AuthenticatorBase.GotTokenListener listener, String service) {
		this.listener = listener;
		mService = service;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		try {
			// Calls to any other method, or to run with a different argument count, fall through
			// to return null.
			if (method.getName().equals("run")) {
				if (args.length == 1) {
					Class<?> aff = Class.forName("android.accounts.AccountManagerFuture");
					if (aff != null) {
						Method getResult = aff.getMethod("getResult"); 
						if (getResult != null) {
							// getResult blocks until the account request finishes; a failure
							// inside it arrives here wrapped in an InvocationTargetException.
							Bundle bundle = (Bundle)getResult.invoke(args[0]);
							String token = bundle.getString("authtoken");
							listener.onGotToken(token);
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// The cause is matched by class name; any other cause is only printed, and the
			// listener is not called.
			if (e.getCause().getClass().getName().equals("android.accounts.OperationCanceledException")) {
				listener.onOperationCanceled(mService);
			}
			e.printStackTrace();
		}
		return null;
	}

	private AuthenticatorBase.GotTokenListener listener;
	private String mService;
}
