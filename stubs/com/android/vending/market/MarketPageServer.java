/*
 * Stand-in for the Play Store's public app pages, which can't be reached from this machine: a
 * plain HTTP server on 127.0.0.1 that serves /store/apps/details?id=<package> for each app in
 * apps.properties beside this file, showing its version, and 404 for any other app.
 * Run: java -cp target/classes com.android.vending.market.MarketPageServer <port>
 */
package com.android.vending.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

public class MarketPageServer {
	private HttpServer vServer;

	/**
	 * Starts on 127.0.0.1 at _port (0 takes a free one).
	 */
	public MarketPageServer(int _port) throws Exception {
		final Properties kApps = new Properties();
		try (InputStream kStream = MarketPageServer.class.getResourceAsStream("apps.properties")) {
			kApps.load(kStream);
		}
		vServer = HttpServer.create(new InetSocketAddress("127.0.0.1", _port), 0);
		vServer.createContext("/store/apps/details", new HttpHandler() {
			@Override
			public void handle(HttpExchange _exchange) throws java.io.IOException {
				String kQuery = _exchange.getRequestURI().getQuery();
				// Everything after id= counts as the package, so id=app&hl=en gets 404, while the
				// Play Store page ignores the extra parameters.
				String kId = kQuery != null && kQuery.startsWith("id=") ? kQuery.substring(3) : "";
				String kVersion = kApps.getProperty(kId);
				byte[] kBody = (kVersion == null ? "<html><body>Not Found</body></html>"
						: "<html><body><h1>" + kId + "</h1><div itemprop=\"softwareVersion\"> "
								+ kVersion + " </div></body></html>").getBytes("UTF-8");
				_exchange.sendResponseHeaders(kVersion == null ? 404 : 200, kBody.length);
				try (OutputStream kOut = _exchange.getResponseBody()) {
					kOut.write(kBody);
				}
			}
		});
		vServer.start();
	}

	/**
	 * The address to give MarketVersionChecker's setting.
	 */
	public String url() {
		return "http://127.0.0.1:" + vServer.getAddress().getPort() + "/store/apps/details?id=";
	}

	public void stop() {
		vServer.stop(0);
	}

	public static void main(String[] _args) throws Exception {
		MarketPageServer kServer = new MarketPageServer(Integer.parseInt(_args[0]));
		System.out.println(kServer.url());
	}
}
