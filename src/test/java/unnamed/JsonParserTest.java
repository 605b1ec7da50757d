package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.app.tools.UserInfo;
import kf156.application.MyApplication;

/** The app's data classes read from and written to the server's JSON through unnamed.JsonParser. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
	private final JsonParser parser = new JsonParser();

	/** Every key of the server text comes back from toJson with the same value (toJson may add the defaults). */
	private void assertWrittenBack(String serverJson, Object bean) {
		assertCovers("", com.google.gson.JsonParser.parseString(serverJson),
				com.google.gson.JsonParser.parseString(parser.toJson(bean)));
	}

	/**
	 * Passes when `actual` holds everything in `expected`. Extra object keys are allowed; arrays
	 * must match in size and order; leaves must be equal.
	 */
	private static void assertCovers(String path, JsonElement expected, JsonElement actual) {
		if (expected.isJsonObject()) {
			// getAsJsonObject() throws when `actual` is not an object, which also fails the test.
			JsonObject a = actual.getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : expected.getAsJsonObject().entrySet()) {
				assertTrue("missing " + path + "." + e.getKey() + " in " + a, a.has(e.getKey()));
				assertCovers(path + "." + e.getKey(), e.getValue(), a.get(e.getKey()));
			}
		} else if (expected.isJsonArray()) {
			JsonArray x = expected.getAsJsonArray(), a = actual.getAsJsonArray();
			assertEquals(path, x.size(), a.size());
			for (int i = 0; i < x.size(); i++) {
				assertCovers(path + "[" + i + "]", x.get(i), a.get(i));
			}
		} else {
			assertEquals(path, expected, actual);
		}
	}

	@Test
	public void serverRepliesParseIntoTheAppsClassesAndWriteTheSameKeysBack() {
		// @JsonField(name=..) with nested @JsonField(value=..) / @JsonField(name=..) objects, arrays, long and float
		String login = "{\"uid\":\"u1\",\"nick\":\"小明\",\"as\":12345.5,\"vip\":2,\"male\":true,\"det\":90,"
				+ "\"dh\":[\"a\",\"b\"],\"adds\":[{\"id\":9000000001,\"cn\":\"张三\",\"ca\":\"某路1号\"}],"
				+ "\"uv\":{\"vs\":\"2.1\",\"vi\":21,\"vf\":true}}";
		UserInfo user = parser.fromJson(login, UserInfo.class);
		assertEquals("u1", user.userId);
		assertEquals("小明", user.nickName);
		// 12345.5 is exact in a float, so a zero tolerance holds.
		assertEquals(12345.5f, user.getAssets(), 0f);
		assertEquals(2, user.vipLevel);
		assertTrue(user.male);
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(user.dhList));
		// Ids such as 9000000001 and 4000000000 exceed the int range, which checks that they are
		// read as long.
		assertEquals(9000000001L, user.ads[0].id);
		assertEquals("某路1号", user.ads[0].address);
		assertEquals(21, user.userVipInfo.versionCode);
		assertTrue(user.userVipInfo.forceUpdate);
		assertEquals(1, user.moneyScale); // absent: the class's default stays
		assertWrittenBack(login, user);

		// @JsonField("..") with an array of beans and a long[]; a task without "et" takes the logged-in user's interval
		UserInfo before = MyApplication.appHelper;
		// The parser reads MyApplication.appHelper for a task without "et". It is restored in
		// finally so that other tests keep their user.
		MyApplication.appHelper = user;
		String tasks = "{\"cp\":0,\"tp\":3,\"dcl\":[5000000000,7],\"tkl\":[{\"id\":4000000000,\"tn\":\"体验\",\"m\":5,"
				+ "\"pn\":[\"com.example.a\"]},{\"id\":2,\"tn\":\"注册\",\"et\":120}]}";
		RewardTaskPage page;
		try {
			page = parser.fromJson(tasks, RewardTaskPage.class);
		} finally {
			MyApplication.appHelper = before;
		}
		assertEquals(3, page.totalPages);
		assertEquals(5000000000L, page.dismissedIds[0]);
		assertEquals(4000000000L, page.taskList[0].taskId);
		assertEquals("com.example.a", page.taskList[0].packageNames[0]);
		assertEquals(5, page.taskList[0].money);
		// 90 is the user's "det" from the login text, given to the task that has no "et".
		assertEquals(90, page.taskList[0].durationSeconds);
		assertEquals(120, page.taskList[1].durationSeconds);
		assertWrittenBack(tasks, page);

		// @JsonKey with a list of beans
		String products = "{\"lpl\":[{\"pid\":3000000000,\"np\":12,\"pn\":\"手机\",\"tc\":100,\"jc\":40}],\"tp\":2,\"cp\":1}";
		PageResult result = parser.fromJson(products, PageResult.class);
		assertEquals(1, result.currentPage);
		assertEquals(3000000000L, result.pages.get(0).id);
		assertEquals(40, result.pages.get(0).joinedCount);
		assertWrittenBack(products, result);

		// @ApiField with floats of either JSON form (1.5 and 10)
		String order = "{\"code\":1,\"msg\":\"ok\",\"b\":1.5,\"m\":10,\"oid\":\"O123\",\"tn\":\"tn-1\"}";
		ApiResponse reply = parser.fromJson(order, ApiResponse.class);
		assertEquals(1, reply.code);
		assertEquals(1.5f, reply.ratio, 0f);
		assertEquals(10f, reply.amount, 0f);
		assertEquals("O123", reply.orderNo);
		assertWrittenBack(order, reply);
	}

	@Test
	public void programRecordWritesOnlyItsExposedFields() {
		ProgramRecord record = new ProgramRecord();
		record.id = 5;
		record.title = "Demo";
		record.packageName = "com.example.demo";
		record.versionCode = 3;
		record.flag = true;
		record.timestamp = 1700000000000L;
		record.extraBean = new AppVersion();

		// toString() is what writes the JSON here.
		JsonObject written = com.google.gson.JsonParser.parseString(record.toString()).getAsJsonObject();
		// The key set must match exactly, so a field newly written or dropped fails this test;
		// values are checked only for pn and vi.
		assertEquals(new HashSet<>(Arrays.asList("id", "tn", "pn", "del", "vi", "tp", "su")), written.keySet());
		assertEquals("com.example.demo", written.get("pn").getAsString());
		assertEquals(3, written.get("vi").getAsInt());
	}
}
