/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package net.ixsafen.plugins.googlecloudmessaging;

public final class Manifest {

	public static final class permission {
		public static final java.lang.String C2D_MESSAGE
			= "com.elvino.puzzle.permission.C2D_MESSAGE";
	}
}
