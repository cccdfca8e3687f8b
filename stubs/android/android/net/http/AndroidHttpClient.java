package android.net.http;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for Android's android.net.http.AndroidHttpClient, which SDK 35 no longer ships and no
 * registry reachable here serves. It is an Apache HttpClient 4.0.3 DefaultHttpClient, which does
 * the real HTTP work, over a thread-safe connection manager so one client can be shared across
 * threads.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

	/**
	 * @param userAgent sent as the User-Agent header; null sends none
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		// Unlike Android's newInstance, this sets no 60-second timeouts and leaves redirect
		// following on.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, userAgent);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		return new AndroidHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
	}

	private AndroidHttpClient(ThreadSafeClientConnManager connectionManager, HttpParams params) {
		super(connectionManager, params);
	}
}
