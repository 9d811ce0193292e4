package com.syrotro;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	/**
	 * Generated constant; the value is the permission name code can refer to.
	 */
	public final static class permission {
		public final static String MAPS_RECEIVE = "com.syrotro.permission.MAPS_RECEIVE";
	}
}
