package com.dalrozo.vj.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.model.AdTask;
import com.dalrozo.vj.model.IncomeData;
import com.dalrozo.vj.model.ListTask;
import com.dalrozo.vj.model.QdiResponseParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Await;
import testsupport.LocalBackend;

/** The vj task wall's calls (ApiClient) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private LocalBackend backend;
	private final ApiClient api = new ApiClient();

	@Before
	public void start() {
		backend = LocalBackend.start();
		new IVJAPI().setGameid("4242");
		ApiClient.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** Keeps the reply of one call; get() waits for it and fails on a transport failure. */
	private static final class Reply implements ApiClient.Callback {
		JSONObject json;
		String failure;

		@Override
		public void onSuccess(Object data, boolean isCache) {
			json = (JSONObject) data;
		}

		@Override
		public void onFailure(String errCode, String errMsg) {
			failure = errCode + " " + errMsg;
		}

		JSONObject get() {
			Await.until(() -> json != null || failure != null, "a vj reply");
			assertNotNull(failure, json);
			return json;
		}
	}

	private QdiResponseParser taskList(String page, String loadType) {
		Reply r = new Reply();
		api.getTaskList(RuntimeEnvironment.getApplication(), page, "", "", loadType, "", r);
		assertEquals("1", r.get().optString("result"));
		QdiResponseParser parser = new QdiResponseParser();
		parser.parseJson(r.get());
		return parser;
	}

	private IncomeData income() {
		Reply r = new Reply();
		api.getIncome(RuntimeEnvironment.getApplication(), r);
		IncomeData data = new IncomeData();
		data.parseJson(r.get());
		return data;
	}

	@Test
	public void taskListPagesAndAShareLinkPaysTheShareRewardOnce() {
		Reply first = new Reply();
		api.getTaskList(RuntimeEnvironment.getApplication(), "1", "", "", "3", "", first);
		assertEquals("1", first.get().optJSONObject("optional_resp").optString("isNextPage"));
		QdiResponseParser page1 = new QdiResponseParser();
		page1.parseJson(first.get());
		assertEquals(3, page1.getShareTasks().size());
		assertEquals(2, page1.getAdList().size());
		Reply second = new Reply();
		api.getTaskList(RuntimeEnvironment.getApplication(), "2", "", "", "2", "", second);
		assertEquals("0", second.get().optJSONObject("optional_resp").optString("isNextPage"));
		QdiResponseParser page2 = new QdiResponseParser();
		page2.parseJson(second.get());
		assertEquals(1, page2.getShareTasks().size());
		assertEquals("1", page2.getShareTasks().get(0).getTaskStatus()); // the locked one
		Reply locked = new Reply();
		api.getShareUrl(RuntimeEnvironment.getApplication(), page2.getShareTasks().get(0).getAd(), locked);
		assertEquals("0", locked.get().optString("result"));

		ListTask task = page1.getShareTasks().get(0);
		assertEquals("0", task.getTaskType());
		for (int i = 0; i < 2; i++) {
			Reply link = new Reply();
			api.getShareUrl(RuntimeEnvironment.getApplication(), task.getAd(), link);
			assertTrue(link.get().optJSONObject("data").optString("shortUrl").startsWith(backend.url() + "vj/"));
		}
		IncomeData income = income();
		assertEquals(task.getShareRevenue(), income.getRev().getCyberAmount());
		assertEquals(1, income.getTasks().size());
		assertEquals("1", taskList("1", "3").getShareTasks().get(0).getTaskType()); // shared before
	}

	@Test
	public void appTaskChecksPayEachStepAndWithdrawingLowersTheIncome() {
		AdTask app = taskList("1", "3").getAdList().get(0); // two reward steps of 0.50
		for (int i = 0; i < 3; i++) { // start, then one paid step per check
			Reply check = new Reply();
			api.checkTask(RuntimeEnvironment.getApplication(), app.getAppClickUrl(), check);
			assertEquals("1", check.get().optString("result"));
		}
		Reply done = new Reply();
		api.checkTask(RuntimeEnvironment.getApplication(), app.getAppClickUrl(), done);
		assertEquals("0", done.get().optString("result"));
		assertEquals("2", taskList("1", "3").getAdList().get(0).getOverTime());
		assertEquals("1.00", income().getRev().getCyberAmount());

		Reply tooMuch = new Reply();
		api.recharge(RuntimeEnvironment.getApplication(), "2", "1000", "", "", "a@example.com", "张三", tooMuch);
		assertEquals("0", tooMuch.get().optString("result"));
		Reply withdraw = new Reply();
		api.recharge(RuntimeEnvironment.getApplication(), "2", "50", "", "", "a@example.com", "张三", withdraw);
		assertEquals("1", withdraw.get().optString("result"));
		IncomeData income = income();
		assertEquals("0.50", income.getRev().getCyberAmount());
		assertEquals("0.50", income.getRev().getNormalAmount()); // in progress
		Reply records = new Reply();
		api.getWithdrawRecords(RuntimeEnvironment.getApplication(), "1", records);
		assertEquals(1, records.get().optJSONArray("data").length());
		assertEquals("0", records.get().optJSONArray("data").optJSONObject(0).optString("status"));
	}
}
