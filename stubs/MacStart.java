/*
 * Stand-in for a Mac: starts the launcher with os.name "Mac OS X", so it takes its Mac branch on
 * this machine. The JDK picks its platform socket options and font configuration by os.name when
 * they are first used, so they are loaded for this machine before the name is changed.
 * Run: java -cp target/MedoLauncher.jar stubs/MacStart.java [launcher switches...]
 */

public class MacStart {

	public static void main(String[] args) throws Exception {
		Class.forName("jdk.net.ExtendedSocketOptions");
		java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		System.setProperty("os.name", "Mac OS X");
		ca.ralvivio.launcher.medoffice.MedoLauncher.main(args);
	}
}
