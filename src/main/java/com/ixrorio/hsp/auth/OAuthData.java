package com.ixrorio.hsp.auth;

/**
 * The OAuth data of a sign-in: the consumer's key and secret, the access token (and its secret),
 * its expiry, and the extra data the idp is given.
 */
public final class OAuthData {

	private final String consumerKey;
	private final String consumerSecret;
	private final String accessToken;
	private final String accessTokenSecret;
	private final long expires;
	private final String extraData;

	private OAuthData(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret,
			long expires, String extraData) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
		this.expires = expires;
		this.extraData = extraData;
	}

	/**
	 * The OAuth data of a global game's G square or Facebook sign-in.
	 */
	public static OAuthData createGlobalGameGSquareOAuthData(String consumerKey, String consumerSecret,
			String accessToken, String accessTokenSecret, long expires, String extraData) {
		return new OAuthData(consumerKey, consumerSecret, accessToken, accessTokenSecret, expires, extraData);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExtraData() {
		return extraData;
	}

	@Override
	public String toString() {
		// Shows only the consumer key, the expiry and the extra data. Neither secret nor the
		// access token appears.
		return "OAuthData[consumerKey=" + consumerKey + ", expires=" + expires + ", extraData=" + extraData + "]";
	}
}
