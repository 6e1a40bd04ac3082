package ca.ralvivio.launcher.core.config;

import ca.ralvivio.launcher.download.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionDiff {

	public final Version local;
	public final Version remote;
	public final List<Resource> toDelete;
	public final List<Resource> toDownload;
	
	public VersionDiff(Version local, Version remote, List<File> filesNotToChange) {
		this.local = local;
		this.remote = remote;
		this.toDelete = new ArrayList<Resource>();
		this.toDownload = new ArrayList<Resource>();
		if(filesNotToChange != null) {
			List<Resource> lstToRemove = new ArrayList<Resource>();
			// Matching is on r.getFile(), so a protected entry must equal an element of
			// filesNotToChange as a File. local.index must not be null here.
			for(Resource r : this.local.index) {
				if(filesNotToChange.contains(r.getFile())) {
					lstToRemove.add(r);
				}
			}
			if(!lstToRemove.isEmpty()) {
				this.local.index.removeAll(lstToRemove);
			}
		}
		compare();
	}
	
	public boolean noDiff() {
		if(toDelete.size() == 0 && toDownload.size() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean hasDiff() {
		if(this.noDiff()) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Set to launch the complete download of the remote version
	 */
	public void setDeleteAllDownloadAll() {
		// This overwrites the computed lists, so hasDiff afterwards is true whenever either index
		// is non-empty.
		toDelete.clear();
		toDelete.addAll(local.index);
		toDownload.clear();
		toDownload.addAll(remote.index);
	}
	
	private void compare() {
		Collections.sort(local.index);
		Collections.sort(remote.index);
		toDelete.clear();
		toDelete.addAll(local.index);
		toDelete.removeAll(remote.index);
		toDownload.clear();
		toDownload.addAll(remote.index);
		toDownload.removeAll(local.index);
	}
	
	public Object getToDeleteFiles() {
		return this.toDelete;
	}
	
	@Override
	public String toString() {
		return "VersionDiff [local=" + this.local + ", remote=" + this.remote + ", hasDiff()=" + this.hasDiff() + ", toDeleteCount=" + this.toDelete.size() + ", toDownloadCount=" + this.toDownload.size() + "]";
	}
}
