package ca.ralvivio.launcher.download;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One download site of a provider, with the count of its failures in the current download.
 */
public class DownloadSite implements Cloneable {
	/**
	 * Failures after which the site is given up.
	 */
	private static final int MAX_FAILURES = 3;

	public URL url;
	private int failures;

	public DownloadSite(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	/**
	 * Counts one more failure.
	 * 
	 * @return the failures counted so far
	 */
	public int failed() {
		return ++failures;
	}

	public boolean giveUp() {
		return failures >= MAX_FAILURES;
	}

	public void reset() {
		failures = 0;
	}

	/**
	 * A copy whose url and failure count are its own.
	 */
	@Override
	public DownloadSite clone() {
		try {
			return (DownloadSite) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
