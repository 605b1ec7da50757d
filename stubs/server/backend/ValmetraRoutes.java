/*
 * Stand-in for the backend of the offer wall (com.valmetra.sdk; URLs from unnamed.AdConfig, calls through
 * unnamed.HttpClient2): GETs under "adwall/" on this server (decisions/valmetra-wire.md). JSON calls answer
 * {"response_code":1,"content_msg":"..."} or {"response_code":0,"response_msg":"..."}; the list, detail, help and
 * feedback are HTML pages, the detail page hands its task to the app through the JS object "wst" (checkCpi).
 * In memory, per main-app user ("user_id"): each offer's state — download started, experience rebate claimed, one
 * sign-in rebate a day for the offer's sign-in days; the rebates are paid in the user's coins on the main account.
 * Seed: the "adwall" section of seed.json.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public final class ValmetraRoutes implements Routes {

	/** A user's state of one offer. */
	private static final class State {
		boolean downloaded, experienced;
		int signs;
		LocalDate lastSign;
	}

	private Backend server;
	private JsonObject seed;
	private final Map<String, State> states = new HashMap<String, State>();

	@Override
	public void addTo(Backend s) {
		server = s;
		seed = s.seedObject("adwall");
		s.plain("adwall/taskTypes.do", req -> ok(seed.getAsJsonArray("types").toString()));
		s.plain("adwall/downloadStart.do", req -> call(req, false));
		s.plain("adwall/experienceRebate.do", req -> call(req, false));
		s.plain("adwall/signRebate.do", req -> call(req, true));
		s.plain("adwall/mobileList.do", this::list);
		s.plain("adwall/mobileHistoryList.do", this::list);
		s.plain("adwall/getTaskDetail.do", this::detail);
		s.plain("adwall/apk/*", req -> {
			String id = req.path.substring("adwall/apk/".length());
			return task(id) == null ? Backend.Reply.status(404, "no apk for this task") : Backend.Reply.apk(id);
		});
		s.plain("adwall/help.do", req -> page("帮助", seed.get("help").getAsString()));
		s.plain("adwall/feedback.do", req -> page("反馈", seed.get("feedback").getAsString()));
	}

	private static Backend.Reply ok(String content) {
		return Backend.Reply.json(J.o("response_code", 1, "content_msg", content));
	}

	private static Backend.Reply error(String msg) {
		return Backend.Reply.json(J.o("response_code", 0, "response_msg", msg));
	}

	private static Backend.Reply page(String title, String body) {
		return Backend.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>");
	}

	private JsonObject task(String id) {
		for (JsonElement e : seed.getAsJsonArray("tasks")) {
			if (e.getAsJsonObject().get("task_id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Account account(Request req) {
		try {
			return server.accounts.byId(Long.parseLong(String.valueOf(req.param("user_id"))));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private State state(Account a, String taskId) {
		return states.computeIfAbsent(a.id + "/" + taskId, k -> new State());
	}

	/** The offer's status as the detail page hands it over: 0 download, 1 experience rebate, 2 sign-in rebate, -1 done for now. */
	private static int status(JsonObject t, State st) {
		if (!st.downloaded) {
			return 0;
		}
		if (!st.experienced) {
			return 1;
		}
		boolean more = st.signs < t.get("xsignDays").getAsInt();
		return more && !LocalDate.now().equals(st.lastSign) ? 2 : -1;
	}

	/**
	 * downloadStart.do / experienceRebate.do / signRebate.do with task_id: downloadStart records the download;
	 * experienceRebate (after the download) pays the experience reward once; signRebate (after it) pays the
	 * sign-in reward once a day for the offer's sign-in days.
	 */
	private Backend.Reply call(Request req, boolean sign) {
		Account a = account(req);
		JsonObject t = task(String.valueOf(req.param("task_id")));
		if (a == null || t == null) {
			return error(a == null ? "用户不存在" : "任务不存在");
		}
		State st = state(a, t.get("task_id").getAsString());
		String title = t.get("task_title").getAsString();
		if (req.path.endsWith("downloadStart.do")) {
			st.downloaded = true;
			return ok("");
		}
		if (!sign) {
			if (!st.downloaded) {
				return error("请先下载安装应用");
			}
			if (st.experienced) {
				return error("体验奖励已领取");
			}
			st.experienced = true;
			a.credit(t.get("xexperience").getAsInt(), "体验 " + title, "adwall");
			return ok("获得" + t.get("xexperience").getAsInt() + "金币");
		}
		if (status(t, st) != 2) {
			return error(!st.experienced ? "请先完成体验" : st.signs >= t.get("xsignDays").getAsInt() ? "签到已全部完成" : "今天已签到");
		}
		st.signs++;
		st.lastSign = LocalDate.now();
		a.credit(t.get("xsign").getAsInt(), "签到 " + title, "adwall");
		return ok("获得" + t.get("xsign").getAsInt() + "金币");
	}

	/** The query every page link carries on (user_id, channel, language). */
	private static String query(Request req) {
		StringBuilder q = new StringBuilder();
		for (String k : new String[] { "user_id", "channel", "language" }) {
			q.append(q.length() == 0 ? "" : "&").append(k).append('=')
					.append(java.net.URLEncoder.encode(String.valueOf(req.param(k) == null ? "" : req.param(k)), java.nio.charset.StandardCharsets.UTF_8));
		}
		return q.toString();
	}

	/** mobileList.do?type= (-1 = all) and mobileHistoryList.do (the offers the user started): links to the detail pages. */
	private Backend.Reply list(Request req) {
		Account a = account(req);
		boolean history = req.path.endsWith("mobileHistoryList.do");
		String type = req.param("type") == null ? "-1" : req.param("type");
		StringBuilder html = new StringBuilder("<ul>");
		for (JsonElement e : seed.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			String id = t.get("task_id").getAsString();
			boolean started = a != null && state(a, id).downloaded;
			if (history ? started : type.equals("-1") || t.get("type").getAsString().equals(type)) {
				html.append("<li><a href=\"getTaskDetail.do?").append(query(req)).append("&task_id=").append(id).append("\">")
						.append(t.get("task_title").getAsString()).append("</a> +").append(t.get("xexperience").getAsInt()).append("金币</li>");
			}
		}
		html.append("</ul><p><a href=\"mobileHistoryList.do?").append(query(req)).append("\">任务记录</a></p>");
		return page(history ? "任务记录" : "任务列表", html.toString());
	}

	/** getTaskDetail.do?task_id=: the offer, handed to the app on load with wst.checkCpi(json). */
	private Backend.Reply detail(Request req) {
		Account a = account(req);
		JsonObject t = task(String.valueOf(req.param("task_id")));
		if (t == null) {
			return Backend.Reply.status(404, "no such task");
		}
		int status = a == null ? 0 : status(t, state(a, t.get("task_id").getAsString()));
		String cpi = J.o("task_id", t.get("task_id").getAsString(), "task_title", t.get("task_title"), "task_download", t.get("task_download"),
				"android_package", t.get("android_package"), "status", status).toString();
		return page(t.get("task_title").getAsString(), "<h3>" + t.get("task_title").getAsString() + "</h3><p>" + t.get("intro").getAsString()
				+ "</p><script>if (window.wst) { wst.checkCpi('" + cpi.replace("\\", "\\\\").replace("'", "\\'") + "'); wst.loadFinsh(); }</script>");
	}
}
