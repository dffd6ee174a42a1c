/*
 * Exposes one permission name as a constant string that code can reference.
 */
package net.ixtevia.officecalculator.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "net.ixtevia.officecalculator.android.permission.C2D_MESSAGE";
	}
}
