/*
 * Holds a list of download sites and returns the same list reference it was given.
 */
package ca.ralvivio.launcher.download;

import java.util.List;

public class SiteProvider {
    private List<DownloadSite> sites;

    public SiteProvider(List<DownloadSite> sites) {
        this.sites = sites;
    }

    public List<DownloadSite> getSites() {
        return sites;
    }
}
