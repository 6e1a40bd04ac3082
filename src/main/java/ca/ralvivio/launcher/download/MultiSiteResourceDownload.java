/*
 * Tries a resource against a list of download sites, staying on one site until it gives up on that
 * site, then moving to the next. reference keeps the full list and sites holds those still in
 * play; each download call first restores sites from reference and resets every site. A CANCEL
 * status ends the search and returns null, while running out of sites throws
 * NoMoreDownloadProdiderException.
 */
package ca.ralvivio.launcher.download;

import ca.ralvivio.launcher.exception.NoMoreDownloadProdiderException;
import ca.ralvivio.launcher.util.LauncherLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class MultiSiteResourceDownload extends ResourceDownload {
    private ArrayList<DownloadSite> reference;
    private ArrayList<DownloadSite> sites;
    /**
     * Not cleared by reset; getSite wraps it to 0 once it is out of range.
     */
    private int currentSiteIndex;

    public MultiSiteResourceDownload(List<DownloadSite> pSites) {
        // Copied once, so later changes to the caller's list have no effect.
        reference = new ArrayList<DownloadSite>(pSites);
        sites = new ArrayList<DownloadSite>(pSites);
    }

    /**
     * Any exception and any result other than a String or CANCEL count as one failure of the
     * current site.
     */
    public String downloadString(Resource resource) throws NoMoreDownloadProdiderException {
        reset();
        String data = null;
        DownloadSite site = getSite();
        while (data == null && site != null) {
            try {
                Object ret = super.downloadString(site, resource);
                if(ret instanceof String) {
                    data = (String) ret;
                }
                else if(ret == STATUS.CANCEL) {
                    break;
                }
            } catch (Exception e) {
                // Ignore this exception.
            }
            if (data == null) {
                siteFailed();
                site = getSite();
            }
        }
        //impossible to download to the string
        if (data == null && site == null) {
            throw new NoMoreDownloadProdiderException("Impossible de lire le fichier " + resource.getPath() + ".  Aucun site de téléchargement ne répond.");
        }
        return data;
    }

    /**
     * Same loop as downloadString, accepting the File that ResourceDownload returns on completion.
     */
    public File downloadFile(Resource resource) throws NoMoreDownloadProdiderException {
        reset();
        File data = null;
        DownloadSite site = getSite();
        while (data == null && site != null) {
            try {
                Object ret = super.downloadFile(site, resource);
                if(ret instanceof File) {
                    data = (File) ret;
                }
                else if(ret == STATUS.CANCEL) {
                    break;
                }
            } catch (Exception e) {
                // Ignore this exception.
            }
            if (data == null) {
                siteFailed();
                site = getSite();
            }
        }
        //impossible to download the file
        if (data == null && site == null) {
            throw new NoMoreDownloadProdiderException("Impossible de lire le fichier " + resource.getPath() + ".  Aucun site de téléchargement ne répond.");
        }
        return data;
    }

    private void reset() {
        // Sites dropped by an earlier call come back, and their failure state is reset.
        sites.clear();
        sites.addAll(reference);
        for (DownloadSite site : sites) {
            site.reset();
        }
    }

    private DownloadSite getSite() {
        int size = sites.size();
        if (size == 0) {
            return null;
        }
        if (currentSiteIndex >= size) {
            currentSiteIndex = 0;
        }
        return sites.get(currentSiteIndex);
    }

    /**
     * Removing at currentSiteIndex moves the next site into that index, so the next getSite
     * returns it, or wraps to the first site when the removed one was last.
     */
    private void siteFailed() {
        DownloadSite site = getSite();
        if(site != null) {
            int failed = site.failed();
            LauncherLogger.getInstance().log(Level.WARNING, "Le site " + site.url.getPath() + " ne répond pas (" + failed + ").");
            if (site.giveUp()) {
                sites.remove(currentSiteIndex);
                LauncherLogger.getInstance().log(Level.WARNING, "Le site " + site.url.getPath() + " ne répond plus.");
            }
        }
    }
}
