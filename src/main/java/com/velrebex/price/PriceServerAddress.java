package com.velrebex.price;

import java.net.URI;

/**
 * Points the price URLs at the address in system property {@code vampaddons.priceServer}
 * (scheme, host and port, e.g. {@code http://127.0.0.1:8765}), keeping each URL's path; unset,
 * the URLs stay as written.
 */
final class PriceServerAddress {
	private static final String SERVER = System.getProperty("vampaddons.priceServer");

	private PriceServerAddress() {
	}

	static String of(String url) {
		return SERVER == null || SERVER.isEmpty() ? url : URI.create(SERVER).resolve(URI.create(url).getRawPath()).toString();
	}
}
