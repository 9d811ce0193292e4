/*
 * Gets a Google account auth token through android.accounts.AccountManager, reached entirely by
 * reflection. blockingGetAuthToken looks up the manager, finds the account whose name matches, and
 * returns the token, throwing TokenCouldNotGetException when a step fails. getAuthToken starts an
 * asynchronous request: it wraps the inherited listener in an AccountCallbackInvocationHandler
 * behind a dynamic AccountManagerCallback proxy. It chooses the getAuthToken overload by whether
 * the context is an Activity. refreshToken invalidates a token held by the manager. The two token
 * methods store the requested service in mService.
 */
package com.syrotro.export;

import android.app.Activity;
import android.content.Context;

import com.syrotro.common.exception.TokenCouldNotGetException;
import com.syrotro.common.export.AuthenticatorBase;
import com.syrotro.common.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AuthenticatorForIsEclairOrLater extends AuthenticatorBase {
	public AuthenticatorForIsEclairOrLater(Context context) {
		super(context);
	}

	/**
	 * Account type used both to list accounts and to invalidate tokens.
	 */
	private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	private String mService;

	/**
	 * Throws when a reflective lookup fails, when no account matches, or when the token is null or
	 * empty; reflection errors propagate as they are.
	 */
	public String blockingGetAuthToken(String accountName, String passwd, String service) throws Exception {
		String authToken = null;
		mService = service;

		Class<?> accountManagerClass = Class.forName("android.accounts.AccountManager");
		Class<?> accountClass = Class.forName("android.accounts.Account");
		Method getMethod = accountManagerClass.getMethod("get", Context.class);
		if (getMethod == null) {
			throw new TokenCouldNotGetException(accountName);
		}
		// get is static, so the receiver passed to invoke is ignored and the context is the only
		// real argument.
		Object accountManagerObject = getMethod.invoke(accountManagerClass, this.context);
		if (accountManagerObject == null) {
			throw new TokenCouldNotGetException(accountName);
		}
		Method blockingGetAuthTokenMethod = null;
		Method[] accountManagers = accountManagerClass.getMethods();
		// Takes the first public method with this name that getMethods reports, and later calls it
		// with (account, service, true).
		for(int i = 0; i < accountManagers.length; i++) {
			if (accountManagers[i].getName().equals("blockingGetAuthToken")) {
				blockingGetAuthTokenMethod = accountManagers[i];
				break;
			}
		}
		if (blockingGetAuthTokenMethod == null) {
			throw new TokenCouldNotGetException(accountName);
		}
		Method getAccountsByTypeMethod = accountManagerClass.getMethod("getAccountsByType", String.class);
		if (getAccountsByTypeMethod == null) {
			throw new TokenCouldNotGetException(accountName);
		}
		// Lists only accounts of type com.google, and the loop below compares each account's
		// public name field with accountName.
		Object[] array = (Object[])getAccountsByTypeMethod.invoke(accountManagerObject, ACCOUNT_TYPE_GOOGLE);

		Field nameField = accountClass.getField("name");
		if (nameField == null) {
			throw new TokenCouldNotGetException(accountName);
		}
		for (Object ac : array) {
			// Only the first matching account is used; with no match, authToken stays null and the
			// check below throws.
			if (nameField.get(ac).toString().equals(accountName)) {
				authToken = (String)blockingGetAuthTokenMethod.invoke(accountManagerObject, ac, service, true);
				break;
			}
		}
		if (authToken == null || authToken.length() == 0) {
			throw new TokenCouldNotGetException(accountName);
		}
		return authToken;
	}

	@Override
	public void getAuthToken(String accounName, String passwd, String service) {
		try {
			mService = service;
			
			Class<?> accountManagerClass = Class.forName("android.accounts.AccountManager");
			Class<?> accountClass = Class.forName("android.accounts.Account");
            Class<?> accountManagerCallbackClass = Class.forName("android.accounts.AccountManagerCallback");

			// The handler receives the service name here, so a cancel is reported with the service
			// passed to this call.
			InvocationHandler handler = new AccountCallbackInvocationHandler(listener, mService);
            Object proxyObj = Proxy.newProxyInstance ( accountManagerCallbackClass.getClassLoader(), 
                    new Class [] { accountManagerCallbackClass }, handler);
            
            if (proxyObj == null) {
            	Log.w("SmartTraining", "accountManagerCallbackInstance is null");
            	return;
            }

			Method getMethod = accountManagerClass.getMethod("get", Context.class);
			if (getMethod == null) {
				Log.w("SmartTraining", "get is null");
				return;
			}

			Object accountManagerObject = getMethod.invoke(accountManagerClass, context);
			if (accountManagerObject == null) {
				Log.w("SmartTraining", "accountManagerInstance is null");
				return;
			}
			Method getAuthTokenMethod = null;
			Method[] accountManagers = accountManagerClass.getMethods();
			boolean fromActivity = false;
			try {
				// A successful cast marks the context as an Activity; the resulting value itself
				// is not used.
				Activity activity = (Activity) context;
				fromActivity = true;
			} catch (ClassCastException e) {
				Log.w("SmartTraining", "The Context is not Activity. Called from Service.");
			}
			for(int i = 0; i < accountManagers.length; i++) {
				if (accountManagers[i].getName().equals("getAuthToken")) {
					// An Activity context selects the six-parameter overload (Account, String,
					// Bundle, Activity, callback, Handler).
					if(fromActivity) {
						Class<?>[] classes = accountManagers[i].getParameterTypes();
						if (classes.length == 6 && classes[0].getName().equals("android.accounts.Account")
								&& classes[1].getName().equals("java.lang.String")
								&& classes[2].getName().equals("android.os.Bundle")
								&& classes[3].getName().equals("android.app.Activity")
								&& classes[4].getName().equals("android.accounts.AccountManagerCallback")
								&& classes[5].getName().equals("android.os.Handler")) {
							getAuthTokenMethod = accountManagers[i];
							break;
						}
					} else {
						// Any other context selects the five-parameter overload (Account, String,
						// boolean, callback, Handler).
						Class<?>[] classes = accountManagers[i].getParameterTypes();
						if (classes.length == 5 && classes[0].getName().equals("android.accounts.Account")
								&& classes[1].getName().equals("java.lang.String")
								&& classes[2].getName().equals("boolean")
								&& classes[3].getName().equals("android.accounts.AccountManagerCallback")
								&& classes[4].getName().equals("android.os.Handler")) {
							getAuthTokenMethod = accountManagers[i];
							break;
						}
					}
				}
			}
			if (getAuthTokenMethod == null) {
				Log.w("SmartTraining", "getAuthToken is null");
				return;
			}
			Method getAccountsByTypeMethod = accountManagerClass.getMethod("getAccountsByType", String.class);
			if (getAccountsByTypeMethod == null) {
				Log.w("SmartTraining", "getAccountsByType is null");
				return;
			}
			Object[] array = (Object[])getAccountsByTypeMethod.invoke(accountManagerObject, ACCOUNT_TYPE_GOOGLE);

			Field nameField = accountClass.getField("name");
			if (nameField == null) {
				Log.w("SmartTraining", "name is null");
				return;
			}
			for (Object ac : array) {
				if (nameField.get(ac).toString().equals(accounName)) {
					if(fromActivity) {
						// Bundle and Handler are null here.
						getAuthTokenMethod.invoke(accountManagerObject, ac, service, null, this.context, proxyObj, null);
					} else {
						// Passes true for the boolean parameter and null for the Handler.
						getAuthTokenMethod.invoke(accountManagerObject, ac, service, true, proxyObj, null);
					}
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes oldAuthToken from the manager's cache for the com.google account type. Every failure
	 * is logged or printed and not rethrown.
	 */
	public void refreshToken(String oldAuthToken) {
		try {
			Class<?> accountManagerClass = Class.forName("android.accounts.AccountManager");
			Method getMethod = accountManagerClass.getMethod("get", Context.class);
			if (getMethod == null) {
				Log.w("SmartTraining", "get is null");
				return;
			}

			Object accountManagerObject = getMethod.invoke(accountManagerClass, context);
			if (accountManagerObject == null) {
				Log.w("SmartTraining", "accountManagerInstance is null");
				return;
			}
			Method invalidateAuthTokenMethod = accountManagerClass.getMethod("invalidateAuthToken", String.class, String.class);
			if (invalidateAuthTokenMethod == null) {
				Log.w("SmartTraining", "invalidateAuthToken is null");
				return;
			}
			invalidateAuthTokenMethod.invoke(accountManagerObject, ACCOUNT_TYPE_GOOGLE, oldAuthToken);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
}
