/*
 * Holds permission name strings as compile-time constants in a nested permission class.
 */
package com.calrilin.plugins;

public final class Manifest {

	
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE="com.calrilin.monzo.permission.C2D_MESSAGE";
		public static final java.lang.String RECEIVE_ADM_MESSAGE="com.calrilin.monzo.permission.RECEIVE_ADM_MESSAGE";
	}

}
