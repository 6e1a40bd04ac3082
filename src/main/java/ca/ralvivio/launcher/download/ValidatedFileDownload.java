/*
 * Runs the parent's runNio download and, when it completes with an expected MD5 set, compares it
 * with Util.computeMd5 of the target file. On a mismatch it deletes the file and runs again, and
 * the second mismatch deletes the file and sets ERROR.
 */
package ca.ralvivio.launcher.download;

import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ValidatedFileDownload extends FileDownload {
	private static final Logger logger = Logger.getLogger(ValidatedFileDownload.class.getName());
	private String md5;
	private int md5RetryCount = 0;
	/**
	 * The counter is checked after it is incremented, so 1 < 2 allows one retry and 2 < 2 stops
	 * it.
	 */
	private int maxMd5RetryCount = 2;

	public ValidatedFileDownload(URL url, File target) {
		super(url, target);

	}

	@Override
	public void run() {
		super.runNio();
		if (this.getStatus() == STATUS.COMPLETE) {
			try {
				if (md5 != null) {
					String targetMd5 = Util.computeMd5(this.getTarget());
					// The comparison is case-sensitive, so setMd5 must use the same letter case
					// that computeMd5 returns.
					if (!targetMd5.equals(md5)) {
						md5RetryCount++;
						if (md5RetryCount < maxMd5RetryCount) {
							// This needs a monitor to be set, or the NullPointerException is
							// caught below and status becomes ERROR.
							this.getMonitor().setMessage("Erreur. fichier corrompu. Essai " + md5RetryCount);
							Util.deleteFile(this.getTarget());
							// The counter persists across this recursive call.
							this.run();
						} else {
							Util.deleteFile(this.getTarget());
							this.setStatus(STATUS.ERROR);
							this.getMonitor().setMessage("Erreur. fichier corrompu. Abandon");
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"Failed to compute md5 of target file");
				this.setStatus(STATUS.ERROR);
			}
		}
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
