/*
 * Immutable holder of a download's url, file name, size and compressed flag, all final and set
 * once by the constructor.
 */
package com.dorritec.hrvv.engines;

public class HttpDownloadLink {

	public final String url;
	public final String filename;
	public final long size;
	public final boolean compressed;

	public HttpDownloadLink(String url, String filename, long size, boolean compressed)
    {
        this.url = url;
        this.filename = filename;
        this.size = size;
        this.compressed = compressed;
    }
}
