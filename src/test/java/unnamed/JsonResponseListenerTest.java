package unnamed;

import static org.junit.Assert.assertEquals;

import com.dalrozo.vj.VjTestBase;

import org.junit.Test;

import backend.Backend;

/** The offer wall's reply rules (HttpClient2 + JsonResponseListener): what the screens get from each kind of reply. */
public class JsonResponseListenerTest extends VjTestBase {

	/** "ok:" + the content handed over, or "error:" + the message. */
	private String call(String path, Backend.Reply reply) {
		// Serves the canned reply at the same path that getBaseUrl() + path reaches.
		backend.server.plain("adwall/" + path, req -> reply);
		return adwall(AdConfig.getBaseUrl() + path);
	}

	@Test
	public void contentOrRecordsOnSuccessTheServersMessageOnARefusalAndAWordForNoReply() {
		assertEquals("ok:[1]", call("a", Backend.Reply.json("{\"response_code\":1,\"content_msg\":\"[1]\"}")));
		assertEquals("ok:[2]", call("b", Backend.Reply.json("{\"viewRecords\":\"[2]\"}"))); // no code counts as 1
		assertEquals("error:已领取", call("c", Backend.Reply.json("{\"response_code\":0,\"response_msg\":\"已领取\"}")));
		assertEquals("error:无网络连接!", call("d", Backend.Reply.status(500, "down")));
		// An empty body with a JSON type counts as no reply, not as a refusal.
		assertEquals("error:服务器无响应!", call("e", Backend.Reply.text("application/json", "")));
	}
}
