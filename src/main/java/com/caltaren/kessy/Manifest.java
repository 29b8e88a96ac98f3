/*
 * Exposes the custom push-message permission name as a constant string.
 */
package com.caltaren.kessy;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.caltaren.kessy.permission.JPUSH_MESSAGE";
	}
}
