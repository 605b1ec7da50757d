// Stand-in for Baidu Mobads' com.baidu.mobad.feeds.RequestParameters (the old vendor jar; not on Maven
// Central): the options of a native ad request, built with the builder calls the app makes.
package com.baidu.mobad.feeds;

public class RequestParameters {
	private final boolean confirmDownloading;

	private RequestParameters(Builder builder) {
		this.confirmDownloading = builder.confirmDownloading;
	}

	public static class Builder {
		private boolean confirmDownloading;

		/** Whether a download ad asks the user before downloading. */
		public Builder confirmDownloading(boolean confirm) {
			this.confirmDownloading = confirm;
			return this;
		}

		public RequestParameters build() {
			return new RequestParameters(this);
		}
	}
}
