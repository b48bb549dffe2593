/*
 * Defines the same C2D_MESSAGE permission string as the googlecloudmessaging package.
 */
package net.ixsafen.plugins.playgameservices;

public final class Manifest {

	public static final class permission {
		public static final java.lang.String C2D_MESSAGE
			= "com.elvino.puzzle.permission.C2D_MESSAGE";
	}
}
