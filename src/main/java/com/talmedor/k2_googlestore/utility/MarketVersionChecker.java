package com.talmedor.k2_googlestore.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version that the store's public page of an app shows.
 */
public class MarketVersionChecker {

	/**
	 * The page's address, to which the package name is appended; a system property, so that runs
	 * and tests can point it at this machine.
	 */
	public static final String gMarketUrlProperty = "k2.market.url";
	public static final String gMarketUrl = "https://play.google.com/store/apps/details?id=";

	/**
	 * Takes the text between the tag's closing '>' and the next '<', trimmed at both ends:
	 * 'itemprop="softwareVersion"> 1.0.1 <' gives "1.0.1". Blank text does not match.
	 */
	private static final Pattern gVersion = Pattern.compile(
			"itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s][^<]*?)\\s*<");

	/**
	 * Null when the page shows no version; a failed fetch throws.
	 */
	public static String getMarketVersionFast(String _packageName) throws Exception {
		URL kUrl = new URL(System.getProperty(gMarketUrlProperty, gMarketUrl) + _packageName);
		HttpURLConnection kConnection = (HttpURLConnection) kUrl.openConnection();
		// Ten seconds each for connecting and reading, so a stalled page ends in an exception and
		// does not hang the caller.
		kConnection.setConnectTimeout(10000);
		kConnection.setReadTimeout(10000);
		try {
			if (kConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("Market page " + kUrl + ": " + kConnection.getResponseCode());
			}
			ByteArrayOutputStream kPage = new ByteArrayOutputStream();
			try (InputStream kStream = kConnection.getInputStream()) {
				byte[] kBuffer = new byte[8192];
				for (int kRead; (kRead = kStream.read(kBuffer)) > 0;) {
					kPage.write(kBuffer, 0, kRead);
				}
			}
			Matcher kMatcher = gVersion.matcher(kPage.toString("UTF-8"));
			// Only the first match on the page is used.
			return kMatcher.find() ? kMatcher.group(1) : null;
		} finally {
			// Runs on the error path as well, including a response other than 200.
			kConnection.disconnect();
		}
	}
}
