package com.garlelia.physicianph.service;

import android.util.Base64;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.util.TripleDesCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Posts a request's XML to the web service and parses the reply into a SAX handler, through the
 * proxy that the user gave, if any.
 */
public final class HttpWebserviceClient {

	private static Proxy proxy = Proxy.NO_PROXY;
	private static String proxyAuthorization = null;

	/**
	 * The password arrives encrypted, as it is stored in the "networkauth" settings.
	 */
	public static void setProxySettings(String host, int port, String user, String password) {
		try {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
			String credentials = user + ":" + TripleDesCipher.decrypt(password);
			// NO_WRAP keeps the Base64 text on one line, as a header value needs.
			proxyAuthorization = "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			// On any failure, such as a bad host or a password that won't decrypt, both settings
			// are reset together, so no credentials from before go out with a direct connection.
			proxy = Proxy.NO_PROXY;
			proxyAuthorization = null;
		}
	}

	/**
	 * Returns 1 when the reply came and was parsed, R.string.dialog_network_authentication when
	 * the proxy asks for credentials, R.string.dialog_server_error_str for another HTTP status,
	 * R.string.dialog_network_error_str when the service can't be reached, and 0 on any other
	 * failure.
	 */
	public static int post(String url, String body, DefaultHandler handler) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection(proxy);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/xml; charset=utf-8");
			// Credentials are only sent when a proxy is set.
			if (proxyAuthorization != null && proxy != Proxy.NO_PROXY)
				connection.setRequestProperty("Proxy-Authorization", proxyAuthorization);
			OutputStream out = connection.getOutputStream();
			// Sent as UTF-8 to match the declared charset.
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_PROXY_AUTH)
				return R.string.dialog_network_authentication;
			if (status != HttpURLConnection.HTTP_OK)
				return R.string.dialog_server_error_str;
			InputStream in = connection.getInputStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handlers match on localName. Without namespace awareness the parser can report
			// it as empty.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
			in.close();
			return 1;
		} catch (IOException e) {
			return R.string.dialog_network_error_str;
		} catch (Exception e) {
			return 0;
		} finally {
			// Runs on every path, including the early returns.
			if (connection != null)
				connection.disconnect();
		}
	}
}
