package ca.ralvivio.launcher.download;

import java.io.File;
import java.util.Objects;

/**
 * One file of a version, local or published. Two resources are equal when their path, md5 and
 * length match; the local file is left out, so a local entry equals its published twin.
 */
public class Resource implements Comparable<Resource> {
	private String path;
	private String md5;
	private long length;
	private File file;

	public Resource() {
	}

	/**
	 * @param path relative, with "/" separators
	 */
	public Resource(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public int compareTo(Resource o) {
		if (path == null) {
			return o.path == null ? 0 : -1;
		}
		return o.path == null ? 1 : path.compareTo(o.path);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Resource)) {
			return false;
		}
		Resource o = (Resource) obj;
		return length == o.length && Objects.equals(path, o.path) && Objects.equals(md5, o.md5);
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, md5, length);
	}

	@Override
	public String toString() {
		return "Resource [path=" + this.path + ", md5=" + this.md5 + ", length=" + this.length + "]";
	}
}
