package ca.ralvivio.launcher.core.config;

import ca.ralvivio.launcher.download.CancelException;
import ca.ralvivio.launcher.download.DownloadSite;
import ca.ralvivio.launcher.download.MultiSiteResourceDownload;
import ca.ralvivio.launcher.download.Resource;
import ca.ralvivio.launcher.download.SiteProvider;
import ca.ralvivio.launcher.exception.PopupInformationException;
import ca.ralvivio.launcher.util.JoinList;
import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.SyncProgressMonitor;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionSynchronizer {

	private LauncherLogger logger;
	/** The list of file the synchronizer will not modify */
	private List<File> localFilesNotToSync;
	private VersionDiff diff;
	private SyncProgressMonitor monitor;
	private SiteProvider siteProvider;
	
	public VersionSynchronizer(VersionDiff diff) {
		if(diff == null) {
			throw new NullPointerException("diff");
		}
		this.logger = LauncherLogger.getInstance();
		this.diff = diff;
		this.localFilesNotToSync = Collections.emptyList();
	}
	
	public void sync() throws Exception {
		if(siteProvider == null) {
			throw new NullPointerException("siteProvider");
		}
		
		if(this.monitor != null) {
			this.monitor.setCurrentTask("Initialisation...");
		}
		
		if(!diff.local.root.exists()) {
			diff.local.root.mkdirs();
		}
		
		if(logger != null) {
			logger.log("Préparation du dossier d'installation...");
		}
		
		if(this.monitor != null) {
			this.monitor.setCurrentTask("Préparation du dossier d'installation...");
		}

		System.gc();
		
		// Delete old files
		List<Resource> problematicResource = new ArrayList<Resource>();
		for(Resource resource : diff.toDelete) {
			// Protected files are left alone. A failed delete counts as a problem only if the file
			// still exists afterwards.
			if(!this.localFilesNotToSync.contains(resource.getFile())) {
				boolean deleted = Util.deleteFile(resource.getFile());
				if(!deleted) {
					if(resource.getFile().exists() ) {
						problematicResource.add(resource);
					}
				}
			}
		}
		
		if(problematicResource.size() > 0) {
			// At most five paths are listed. For example, eight failures show five paths and a
			// "...3 de plus" line, followed by a request to close open applications.
			int limit = 5;
			JoinList list = new JoinList("\n");
			for(int i = 0; i < problematicResource.size() && i < limit; i++) {
				list.add(problematicResource.get(i).getPath());
			}
			if(problematicResource.size() > limit) {
				list.add("..." + (problematicResource.size() - limit) + " de plus");
			}
			list.add("Veuillez vous assurer d'avoir fermé toutes les applications ouvertes.");
			throw new PopupInformationException("Les fichiers suivants n'ont pu être supprimés : \n " + list.toString());
		}
		
		if(logger != null) {
			logger.log("Téléchargement de la version " + diff.remote.name);
		}
		
		if(this.monitor != null) {
			this.monitor.setCurrentTask("Téléchargement de la version " + diff.remote.name);
			this.monitor.setTotalFiles(diff.toDownload.size());
		}

		// init bytes left
		long totalBytes = 0;
		// The total includes protected entries that are skipped later, so the monitor's worked
		// bytes can end below it.
		for(Resource f : diff.toDownload) {
			totalBytes += f.getLength();
		}

		if(this.monitor != null) {
			this.monitor.setTotalBytes(totalBytes);
		}

		// Change urls here
		List<DownloadSite> sites = new ArrayList<DownloadSite>();
		// URLs are changed on a clone, not on the provider's site object. A site URL ending in
		// /app with version name v2 becomes .../app/v2/, and an existing trailing slash is not
		// doubled.
		for(DownloadSite site : siteProvider.getSites()) {
			DownloadSite c = site.clone();
			String siteUrl = c.url.toURI().toString();
			if(siteUrl.endsWith("/")) {
				siteUrl += diff.remote.name + "/";
			}
			else {
				siteUrl += "/" + diff.remote.name + "/";
			}
			c.url = new URL(siteUrl);
			sites.add(c);
		}
		
        MultiSiteResourceDownload download = new MultiSiteResourceDownload(sites);
        if(this.monitor != null) {
        	download.setMonitor(this.monitor);
        }
        
		for(Resource resource : diff.toDownload) {
			// Paths are resolved against the local root and rejected if their canonical form lies
			// outside it, for example ../x. The resolved file then replaces the resource's file.
			File target = new File(diff.local.root, resource.getPath());
			if(!isInsideFolder(diff.local.root, target)) {
				throw new IOException("Resource path outside of the installation folder: " + resource.getPath());
			}
			resource.setFile(target);
			// A protected file is skipped only if it already exists, and a skipped file does not
			// advance the monitor's counters.
			if(resource.getFile().exists() && this.localFilesNotToSync.contains(resource.getFile())) {
				continue; // skip this file and keep the old one
			}
			download.downloadFile(resource);

			if(this.monitor != null) {
				this.monitor.workedFiles(1);
				this.monitor.workedBytes(resource.getLength());
				// A cancel ends sync with a CancelException, and files downloaded so far stay on
				// disk.
				checkCanceledOrPaused(monitor);
			}
		}

		if(this.monitor != null) {
			this.monitor.setCurrentFile(null);
			this.monitor.setCurrentFileTotalBytes(null);
			this.monitor.setCurrentFileWorkedBytes(null);
			this.monitor.setCurrentTask("Finalisation...");
			this.monitor.setCancelable(false);
			// setDone is reached only on the normal path. Failures and cancellation leave by
			// exception.
			this.monitor.setDone();
		}
		

	}
	
	private void checkCanceledOrPaused(SyncProgressMonitor monitor) throws Exception {
		if(monitor.isCanceled()) {
			this.doCancel();
		}
		
		// While paused, the sync thread polls once a second and still checks for cancellation.
		while(monitor.isPaused()) {
			Util.sleep(1000);
			if(monitor.isCanceled()) {
				this.doCancel();
			}
		}
	}
	
	private void doCancel() throws Exception {
		throw new CancelException();
	}
	
	private static boolean isInsideFolder(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as root-old from matching a base named root.
		if(!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return f.getCanonicalPath().startsWith(basePath);
	}
	
	public SiteProvider getSiteProvider() {
		return this.siteProvider;
	}
	
	public void setSiteProvider(SiteProvider provider) {
		this.siteProvider = provider;
	}
	
	public SyncProgressMonitor getMonitor() {
		return this.monitor;
	}
	
	public void setMonitor(SyncProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public List<File> getLocalFilesNotToSync() {
		return this.localFilesNotToSync;
	}
	
	public void setLocalFilesNotToSync(List<File> files) {
		// Null becomes an empty list, so the contains checks in sync need no null test. A non-null
		// list is kept by reference, so later changes to it are seen by sync.
		this.localFilesNotToSync = files == null ? new ArrayList<File>() : files;
	}
}
