package com.google.api.services.picasa;

import com.google.api.client.http.HttpRequestFactory;

/**
 * The Picasa Web Albums client of the signed-in account: requests go through the request factory
 * of the account's credential, under the application's name.
 */
public class PicasaClient {

	private final HttpRequestFactory mRequestFactory;
	private String mApplicationName;

	public PicasaClient(HttpRequestFactory requestFactory) {
		mRequestFactory = requestFactory;
	}

	public void setApplicationName(String applicationName) {
		mApplicationName = applicationName;
	}
}
