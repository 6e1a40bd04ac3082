/*
 * Fetches one Resource from one DownloadSite by resolving the resource path against the site URL
 * and running a validated download on the calling thread. Each method returns the payload on
 * COMPLETE, a String or the resource's File, and otherwise the final STATUS, so callers test the
 * type. Exceptions are logged and rethrown.
 */
package ca.ralvivio.launcher.download;

import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.SyncProgressMonitor;

import java.net.URL;
import java.util.logging.Level;

public class ResourceDownload {
    private SyncProgressMonitor monitor;

    public Object downloadString(DownloadSite site, Resource resource) throws Exception {
        final LauncherLogger logger = LauncherLogger.getInstance();
        try {
            logger.log("Downloading to String : " + resource);
            // Resolved as a relative URL: a base ending in a slash keeps its last segment,
            // otherwise the path replaces it, and a path starting with a slash replaces the whole
            // base path.
            final URL url = new URL(site.url, resource.getPath());
            final ValidatedStringDownload download = new ValidatedStringDownload(url, resource.getPath());
            download.setMd5(resource.getMd5());
            // Blocks until the download ends, on this thread.
            download.run();
            if (download.getStatus() == STATUS.COMPLETE) {
                return download.getString();
            }
            return download.getStatus();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to download " + resource);
            throw e;
        }
    }

    public Object downloadFile(DownloadSite site, Resource resource) throws Exception {
        // The monitor set through setMonitor reports the download; a new one is made only when none
        // was set.
        if (monitor == null) {
            // The new monitor is stored, so later calls reuse it.
            monitor = new SyncProgressMonitor();
        }
        final LauncherLogger logger = LauncherLogger.getInstance();
        try {
            logger.log("Downloading to File : " + resource);
            final URL url = new URL(site.url, resource.getPath());
            final ValidatedFileDownload download = new ValidatedFileDownload(url, resource.getFile());
            download.setMonitor(monitor);
                download.setMd5(resource.getMd5());
            download.run();
            if (download.getStatus() == STATUS.COMPLETE) {
                return resource.getFile();
            }
            return download.getStatus();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to download " + resource);
            throw e;
        }
    }

    public SyncProgressMonitor getMonitor() {
        return monitor;
    }

    public void setMonitor(SyncProgressMonitor monitor) {
        this.monitor = monitor;
    }
}
