/*
 * Stand-in for the installed application's entry point: writes launched.txt in its working folder
 * with its arguments and the osgi.* and eclipse.* system properties it received, then exits.
 */
package org.eclipse.equinox.launcher;

import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

public class Main {

	public static void main(String[] args) throws Exception {
		try (PrintWriter out = new PrintWriter("launched.txt", "UTF-8")) {
			out.println("arguments: " + String.join(" ", args));
			for (Map.Entry<Object, Object> e : new TreeMap<Object, Object>(System.getProperties()).entrySet()) {
				String key = (String) e.getKey();
				if (key.startsWith("osgi.") || key.startsWith("eclipse.")) {
					out.println(key + "=" + e.getValue());
				}
			}
		}
	}
}
