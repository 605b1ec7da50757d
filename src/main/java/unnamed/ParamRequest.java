/*
 * Holds a request URL and a mutable parameter map. Retry count and timeout start at -1 with no
 * setters here, and callers add parameters through the map returned by getParams.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ParamRequest {

	private String url;
	private int retryCount;
	private int timeout;
	private Map<String, String> params;

	public ParamRequest(String url) {
		super();
		this.url = url;
		this.retryCount = -1;
		this.timeout = -1;
		this.params = new HashMap<String, String>();
	}

	public String getUrl() {
		return url;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getTimeout() {
		return timeout;
	}

	public Map<String, String> getParams() {
		return params;
	}
	
}
