/*
 * Holds a version name, its root folder and its Resource index. VersionDiff sorts and prunes that
 * index in place.
 */
package ca.ralvivio.launcher.core.config;

import ca.ralvivio.launcher.download.Resource;

import java.io.File;
import java.util.List;

public class Version {
	
	public String name;
	public File root;
	public List<Resource> index;

	@Override
	public String toString() {
		return "Version [name=" + this.name + ", root=" + this.root + "]";
	}
}
