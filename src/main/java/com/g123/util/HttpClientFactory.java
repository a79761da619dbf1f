/*
 * Lazily builds and returns one shared DefaultHttpClient. The method is synchronized, so
 * concurrent first calls create the client only once.
 */
package com.g123.util;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

	private static DefaultHttpClient client;

	/* return a single HttpClient for making calls to services */
	public synchronized static DefaultHttpClient getThreadSafeClient() {

		if (client != null)
			return client;
		client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		// The first client only supplies default params and a scheme registry. It is replaced by
		// one backed by a thread-safe connection manager, so threads can share it.
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

		return client;
	}

}
