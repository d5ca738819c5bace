/*
 * Issues authenticated calls to the web services API through one shared Apache HttpClient and a
 * small pool of WebApiRequester objects. Each fetchJson or fetchBlob call borrows a requester,
 * makes it check its credentials, runs the Request and returns the requester to the same pool in a
 * finally block. A failed auth check or a null result becomes an IOException. The convenience
 * overloads only build a Request from a path, parameters, target server and method. Static
 * accessors expose the fixed API details to package code, and setAuthStore swaps both the
 * credential source and the pool.
 */
package com.bradanor.webapi;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import java.util.Locale;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import java.io.FileInputStream;

/**
 * Used to make calls to the core web services API. This class is thread safe
 * and can handle multiple requests simultaneously.
 */

public class BaronWebConnector {
	/**
	 * Level codes passed to BaronWebConnector.Logger.log.
	 */
	protected static final int DEBUG = 0, INFO = 1, ERR = 2;
	
	public static int NO_FAIL_ON_ERROR = 1;
	
	/**
	 * Shared by every request; the thread-safe connection manager built in the constructor lets
	 * concurrent calls use it at once.
	 */
	public final HttpClient httpClient;
	
	/**
	 * Holds up to five idle requesters. setAuthStore replaces the whole pool, so each borrowing
	 * method reads this field once into a local.
	 */
	private Util.Cache<WebApiRequester> cache;
	
	final Object lock = new Object();
	/**
	 * Reset to null by setAuthStore whenever the credential source changes.
	 */
	BaronWebConnector.Auth auth = null;
	final BaronWebConnector.Logger logger;
	BaronWebConnector.AuthStore authStore;
	final BaronWebConnector.BaronWebApiDetails apiDetails;
	/**
	 * The Gson instance is taken from BaronTextProducts rather than built per connector.
	 */
	final Gson gson = BaronTextProducts.gson;
	
	/**
	 * These static accessors let package code read the fixed API details of a given connector.
	 */
	static String getOpenSecret(BaronWebConnector connector)
	{
		return connector.apiDetails.openSecret;
	}
	
	static String getApiVersion(BaronWebConnector connector)
	{
		return connector.apiDetails.apiVersion;
	}
	
	static String getKeystoreHost(BaronWebConnector connector)
	{
		return connector.apiDetails.keystoreHost;
	}
	
	static String getAppKey(BaronWebConnector connector)
	{
		return connector.apiDetails.appKey;
	}
	
	static String getAlertsHost(BaronWebConnector connector)
	{
		return connector.apiDetails.alertsHost;
	}
	
	static String getMobileHost(BaronWebConnector connector)
	{
		return connector.apiDetails.mobileHost;
	}
	
	static String getUgcHost(BaronWebConnector connector)
	{
		return connector.apiDetails.ugcHost;
	}
	
	static String getMainHost(BaronWebConnector connector)
	{
		return connector.apiDetails.mainHost;
	}
	
	static String getUserAgent(BaronWebConnector connector)
	{
		return connector.apiDetails.userAgent;
	}
	
	/**
	 * @param authStore An implementation of AuthStore used to get the web services app key and
	 * shared secret.
	 */
	public BaronWebConnector(BaronWebConnector.AuthStore authStore, BaronWebConnector.BaronWebApiDetails apiDetails, BaronWebConnector.Logger logger)
	{
		// Connect and socket read timeouts are both 20000 ms. At most 20 connections are open in
		// total and, through MaxConnectionsPerRoute, 8 per route.
		HttpParams params = new BasicHttpParams();
		
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        ConnManagerParams.setMaxTotalConnections(params, 20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new BaronWebConnector.MaxConnectionsPerRoute());        
		   
        // Plain http uses port 80 and https uses port 443 with the default SSL socket factory.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, params);
		// The pool calls the factory only when get finds it empty, so no requester exists until
		// the first call borrows one.
		cache = new Util.Cache<WebApiRequester>(5, new WebApiRequesterFactory(this));
		if (authStore != null)
			authStore.getAuth();
		this.authStore = authStore;
		this.apiDetails = apiDetails;
		this.logger = logger;		
	}
	
	/**
	 * Borrows a requester, has it ensure credentials, then runs the request and parses the reply
	 * into clsOfT. A false ensureAuth or a null result becomes an IOException, so callers never
	 * receive null. Exceptions from the requester propagate after it has been put back.
	 */
	public <T> T fetchJson(BaronWebConnector.Request request, Class<T> clsOfT)
			throws IOException {
	
		T result = null;
		// The requester goes back to the pool it came from: one signed with keys that setAuthStore
		// has replaced meanwhile must not enter the new pool.
		Util.Cache<WebApiRequester> pool = cache;
		WebApiRequester apiRequester = pool.get();
		
		try {
			if (!apiRequester.ensureAuth())
				throw new IOException("Could not get authentication token");
				
			result = apiRequester.fetchJson(request, clsOfT);
		}
		finally
		{
			// Runs on success and on every exception. Without it, each failed call would keep a
			// requester out of the pool, and later calls would have to create new ones.
			pool.put(apiRequester);
		}
		
		if (result == null)
			throw new IOException("Unknown error");
		return result;
	}
	
	/**
	 * A String params is cast so that the String overload of setParams is chosen. Any other value,
	 * null included, goes to the Object overload, because overloads are picked by static type.
	 */
	public <T> T fetchJson(String path, Object params, Class<T> clsOfT, BaronWebConnector.TargetServer server, BaronWebConnector.Method method)
			throws IOException {
		
		BaronWebConnector.Request req = new BaronWebConnector.Request(path);
		if (params instanceof String)
			req.setParams((String)params);
		else 
			req.setParams(params);		
		req.setServer(server);
		req.setMethod(method);
		
		return fetchJson(req, clsOfT);
	}
	
	public <T> T fetchJson(String path, Object params, Class<T> clsOfT, BaronWebConnector.TargetServer server)
			throws IOException {
		return fetchJson(path, params, clsOfT, server, BaronWebConnector.Method.GET);
	}	
	
	/**
	 * Targets TargetServer.DEFAULT with GET.
	 */
	public <T> T fetchJson(String path, Object params, Class<T> clsOfT)
			throws IOException {
		return fetchJson(path, params, clsOfT, BaronWebConnector.TargetServer.DEFAULT, BaronWebConnector.Method.GET);
	}	

	/**
	 * Asks a pooled requester to create a shared key and returns whatever it produces. Unlike the
	 * fetch methods it does not call ensureAuth first. The requester goes back to the pool even if
	 * creation throws.
	 */
	public BaronWebConnector.Auth initAuth()
	{
		Util.Cache<WebApiRequester> pool = cache;
		final WebApiRequester apiRequester = pool.get();
		
		try {
			return apiRequester.createSharedKey();
		}
		finally
		{			
			pool.put(apiRequester);
		}	
	}	

	
	/**
	 * Follows the same borrow, ensureAuth, fetch and return sequence as fetchJson(Request, Class),
	 * but yields the raw response bytes.
	 */
	public byte[] fetchBlob(BaronWebConnector.Request request) throws IOException {
		Util.Cache<WebApiRequester> pool = cache;
		WebApiRequester apiRequester = pool.get();
		byte[] result = null;
		
		try {
			if (!apiRequester.ensureAuth())
				throw new IOException("Could not get authentication token");

			result = apiRequester.fetchBytes(request);
		}
		finally
		{
			pool.put(apiRequester);
		}
		
		if (result == null)
			throw new IOException("Unknown error");
		return result;		
	}

	/**
	 * Builds the Request exactly as the matching fetchJson overload does.
	 */
	public byte[] fetchBlob(String path, Object params, BaronWebConnector.TargetServer server, BaronWebConnector.Method method)
			throws IOException {
		
		BaronWebConnector.Request req = new BaronWebConnector.Request(path);
		if (params instanceof String)
			req.setParams((String)params);
		else 
			req.setParams(params);		
		req.setServer(server);
		req.setMethod(method);
		
		return fetchBlob(req);
	}

	public byte[] fetchBlob(String path, Object params, BaronWebConnector.TargetServer server)
            throws IOException {
		return fetchBlob(path, params, server, BaronWebConnector.Method.GET);		
	}

	public byte[] fetchBlob(String path, Object params)
            throws IOException {
		return fetchBlob(path, params, BaronWebConnector.TargetServer.DEFAULT, BaronWebConnector.Method.GET);
	}	
		
	/**
	 * Cleanup method. To be called when the BaronWebConnector is no longer required.
	 */
	public void dispose()
	{
		// Recycles every idle requester and marks the pool flushed. Requesters still in use are
		// then recycled when put back instead of being pooled.
		cache.flush();
	}

	/**
	 * Sets the AuthStore instance for this BaronWebConnector. Can be used to
	 * change keys without having to recreate the BaronWebConnector instance.
	 * The old cache of requesters is replaced with a new one.
	 */
	public void setAuthStore(BaronWebConnector.AuthStore authStore)
	{
		// Clearing auth and building a fresh pool means requests started after this call use
		// requesters created under the new store.
		this.auth = null;
		this.authStore = authStore;		
		cache = new Util.Cache<WebApiRequester>(5, new WebApiRequesterFactory(this));
	}
		
	/* ********** General utility methods ********** */
	
	static Mac createHmacSha1(String keyString)
	{
		// The key bytes come from String.getBytes with the platform default charset. Either
		// failure is printed to standard error and null is returned, so callers must check for
		// null.
		SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			return mac;
		}
		catch (NoSuchAlgorithmException e)
		{
			System.err.println(e);
		}
		catch (InvalidKeyException e) {
			System.err.println(e);
		}
		return null;		
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed or flushed here.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}	
	
	/**
	 * Reads the stream to its end and discards the bytes. An IOException is printed and swallowed,
	 * and the stream is left open.
	 */
	public static void consumeContent(InputStream stream)
	{
		try {			
			byte[] buffer = new byte[1024];

			while (-1 != stream.read(buffer))
			{				
			}			
		}
		catch (IOException e) {
			System.err.println(e);
		}
	}

	/**
	 * Closes the stream and prints any IOException instead of throwing it.
	 */
	public static void safeClose(Closeable stream)
	{
		try {
			stream.close();
		} catch (IOException e) {
			System.err.println(e);
		}
	}	

	/**
	 * Carries the HTTP status, server error message and error code of a failed call, plus an
	 * access key that a caller may attach with setAccessKey.
	 */
	public static class RequestFailedException extends IOException
	{
		private int statusCode = 0;
		private String errorMessage = null;
		private int errorCode = 0;
		private String accessKey;
	
		public RequestFailedException(BaronWebConnector.WebApiExtendedResult result)
		{
			// Locale.US keeps the numbers in ASCII digits. For status 404, message Not Found and
			// code 12, the text is Server response: 404 Not Found (12).
			super(String.format(Locale.US, "Server response: %1$d %2$s (%3$d)", result.status, result.message, result.code));
			statusCode = result.status;
			errorMessage = result.message;
			errorCode = result.code;
		}
		public RequestFailedException(String reason)
		{
			// Status and error code stay 0 and the message stays null, so invalidAccessKey returns
			// false.
			super(reason);
		}
		public int getStatusCode() {
			return statusCode;
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		public int getErrorCode() {
			return errorCode;
		}
	
		public boolean invalidAccessKey()
		{
			// True only for this one server error code; an exception built from a reason string
			// always has code 0.
			return errorCode == 800103;
		}
	
		public String getAccessKey() {
			return accessKey;
		}
		public void setAccessKey(String accessKey) {
			this.accessKey = accessKey;
		}
	}

	/**
	 * Immutable pair of an app key and a shared secret.
	 */
	public static class Auth
	{
		public final String appKey;
		public final String sharedSecret;
	
		public Auth(String appKey, String sharedSecret)
		{
			this.appKey = appKey;
			this.sharedSecret = sharedSecret;
		}
	}

	public interface AuthStore
	{
		BaronWebConnector.Auth getAuth();

		/**
		 * Receives credentials the connector obtained itself; stores that keep none ignore them.
		 */
		default void setAuth(BaronWebConnector.Auth auth)
		{
		}
	}

	/**
	 * Allows 8 connections to any route, whatever the route, within the overall limit of 20 set in
	 * the constructor.
	 */
	final static class MaxConnectionsPerRoute implements ConnPerRoute
	{
		@Override
		public final int getMaxForRoute(HttpRoute hr)
		{
			  return 8;		
		}
	}

	/**
	 * Immutable: six host names (the maps host may be null) plus the app key, open secret, API version and user agent, all fixed
	 * at construction.
	 */
	public static class BaronWebApiDetails
	{
		public final String mainHost;
		public final String alertsHost;
		public final String mobileHost;
		public final String keystoreHost;
		public final String ugcHost;
		public final String mapsHost;
		public final String appKey;
		public final String openSecret;
		public final String apiVersion;
		public final String userAgent;
	
		public BaronWebApiDetails(String mainHost, String alertsHost, String mobileHost, String keystoreHost, String ugcHost, String appKey, String openSecret, String apiVersion, String userAgent)
		{
			// Shorter form for callers without a maps host; mapsHost is set to null.
			this(mainHost, alertsHost, mobileHost, keystoreHost, ugcHost, null, appKey, openSecret, apiVersion, userAgent);
		}

		public BaronWebApiDetails(String mainHost, String alertsHost, String mobileHost, String keystoreHost, String ugcHost, String mapsHost, String appKey, String openSecret, String apiVersion, String userAgent)
		{
			this.mainHost = mainHost;
			this.alertsHost = alertsHost;
			this.mobileHost = mobileHost;
			this.keystoreHost = keystoreHost;
			this.ugcHost = ugcHost;
			this.mapsHost = mapsHost;
			this.appKey = appKey;
			this.openSecret = openSecret;
			this.apiVersion = apiVersion;
			this.userAgent = userAgent;
		}
	}

	public enum Method {
		GET,
		POST,
		PUT,
		DELETE
	}

	public interface ProgressListener
	{
		void onFileUploadProgress(long totalBytesTransferred, long totalFileSize);
	}

	public enum TargetServer {
		DEFAULT,
		ALERTS,
		KEYSTORE,
		MOBILE,
		UGC,
		MAPS
	}

	/**
	 * Describes a single API call, with defaults of the DEFAULT server, GET and failing on error
	 * codes. There is a string parameter slot and an object parameter slot, and each setParams
	 * overload fills only its own. statusCode starts at 0 and changes only through setStatusCode.
	 */
	public static class Request {
		private String paramStr = null;
		private Object paramObj = null;
		private BaronWebConnector.TargetServer server = BaronWebConnector.TargetServer.DEFAULT;
		private BaronWebConnector.Method method = BaronWebConnector.Method.GET;
		private boolean failOnErrorCode = true;
		private String contentType = null;
		private FileInputStream stream = null;
		private int statusCode = 0;
		private BaronWebConnector.ProgressListener progressListener = null;
	
		public final String path;
	
		public Request(String path)
		{
			this.path = path;
		}
	
		public BaronWebConnector.TargetServer getServer() {
			return server;
		}
		public void setServer(BaronWebConnector.TargetServer server) {
			this.server = server;
		}
		public BaronWebConnector.Method getMethod() {
			return method;
		}
		public void setMethod(BaronWebConnector.Method method) {
			this.method = method;
		}
		public boolean shouldFailOnErrorCode() {
			return failOnErrorCode;
		}
		public void setFailOnErrorCode(boolean failOnErrorCode) {
			this.failOnErrorCode = failOnErrorCode;
		}
		public int getStatusCode() {
			return statusCode;
		}
		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
		public String getContentType() {
			return contentType;
		}
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
		public void setStream(FileInputStream stream) {
			this.stream = stream;
		}
		public FileInputStream getStream() {
			return stream;
		}
		public void setProgressListener(BaronWebConnector.ProgressListener listener) {
			this.progressListener = listener;
		}
		public BaronWebConnector.ProgressListener getProgressListener() {
			return progressListener;
		}
		public void setParams(String paramStr) {
			 this.paramStr = paramStr;
		}
		public void setParams(Object paramObj) {
			 this.paramObj = paramObj;
		}
		public String getParamStr() {
			return paramStr;
		}
		public Object getParamObj() {
			return paramObj;
		}
	}

	/**
	 * RequestFailedException reads the status, message and code from this to build its message and
	 * fields.
	 */
	public static class WebApiExtendedResult
	{
		public int code;
		public String message;
		public int status;
	}

	public interface Logger
	{
		/**
		 * level is one of DEBUG, INFO or ERR.
		 */
		void log(int level, String str);
	}
}
