/*
 * Stand-in for the app's backend server: the main host's endpoints (ServerApi's baseHost)
 * and the shop host's start-up calls (dbm/testurl, dbm/init), doing the work in memory: accounts,
 * the coin balance, the daily check-in, tasks that pay once, the exchange shop with orders, addresses, shares,
 * invites, feedback, the coin games, notices. Reply keys are the client classes' @JsonField keys.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MainRoutes implements Routes {

	private Backend server;
	private JsonObject coins, taskGroups, lock, pages;
	private final List<JsonObject> tasks = new ArrayList<JsonObject>();
	private final List<JsonObject> goods = new ArrayList<JsonObject>();
	/** SMS codes by phone (no SMS gateway: the reply's message carries the code). */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private long nextId = 1;

	@Override
	public void addTo(Backend s) {
		server = s;
		coins = s.seedObject("coins");
		taskGroups = s.seedObject("taskGroups");
		lock = s.seedObject("lock");
		pages = s.seedObject("pages");
		s.seedArray("tasks").forEach(e -> tasks.add(e.getAsJsonObject()));
		s.seedArray("goods").forEach(e -> goods.add(e.getAsJsonObject()));

		// start, accounts, profile
		s.api("testurl", this::init);
		s.api("Init", this::init);
		s.api("dbm/testurl", req -> J.o());
		s.api("dbm/init", req -> J.o("uh", req.selfUrl(), "dh", req.selfUrl() + "dbm/"));
		s.api("Register", this::register);
		s.api("Login", this::login);
		s.api("Thirdlogin", this::thirdLogin);
		s.api("UserUpdate", this::userUpdate);
		s.api("PassUpdate", this::passUpdate);
		s.api("SendMsg", this::sendMsg);
		s.api("AddrAdd", this::addrAdd);
		s.api("AddrUpdate", this::addrUpdate);
		// coins, check-in, tasks
		s.api("UserCredit", req -> credit(req.user(), 1, ""));
		s.api("ShowUserMoney", this::showUserMoney);
		s.api("Credits", req -> J.page(req.user().ledger, (int) req.num("p"), pageSize(), "it"));
		s.api("Sign", req -> J.o("day", streak(req.user())));
		s.api("TaskSyn", this::taskSyn);
		s.api("ActLog", this::actLog);
		s.api("ExpClear", this::expClear);
		s.api("TaskList", this::taskList);
		s.api("UserTask", req -> tasksOf(req.user(), s.seedArray("userTasks")));
		for (String page : pages.keySet()) { // the task pages ServerApi.fetchPage/fetchTaskByPath ask for by name ("x…" is not a page)
			if (!page.startsWith("x")) {
				s.api(page, req -> taskPage(req, pages.getAsJsonArray(page)));
			}
		}
		s.api("Search", this::search);
		s.api("TaskDetailNew", this::taskDetail);
		s.api("Swiping", this::swiping);
		s.api("AutoDownload", req -> s.seedArray("plugins"));
		s.api("Recommend", this::recommend);
		s.api("Invites", this::invites);
		// coin games
		s.api("GuessApp", this::guessApp);
		s.api("GuessAppResult", this::guessAppResult);
		s.api("GuessAppNotify", req -> credit(req.user(), 1, "完成所选任务可获得额外奖励"));
		s.api("GuessGold", this::guessGold);
		// exchange shop, recharge apps
		s.api("IndexDh", this::indexDh);
		s.api("ShopProducts", this::shopProducts);
		s.api("ShopOrderAdd", this::shopOrderAdd);
		s.api("ShopOrder", req -> J.page(req.user().orders, (int) req.num("p"), pageSize(), "item"));
		s.api("ShopOrderDetail", this::shopOrderDetail);
		s.api("PayAppListNew", req -> s.seedObject("payApps"));
		s.api("PayAppDetail", req -> find(s.seedObject("payApps").getAsJsonArray("al"), "id", req.num("id")));
		s.api("PayAppApply", this::payAppApply);
		// shares, feedback, versions, notices
		s.api("ShareList", this::shareList);
		s.api("Feedback", this::feedback);
		s.api("FeedbackGetList", this::feedbackList);
		s.api("FeedbackGetOne", req -> {
			List<JsonObject> f = req.user().feedback;
			return f.isEmpty() ? J.o() : f.get(0);
		});
		s.api("UserQualityList", req -> J.o());
		s.api("UserQualityFeedBack", req -> {
			req.user().feedback.add(0, J.o("qut", Account.now(), "qus", "评价：" + req.str("qf"), "ant", "", "ans", ""));
			return credit(req.user(), 1, "感谢您的评价");
		});
		s.api("ExpLog", req -> J.o("code", 1));
		s.api("Up", req -> s.seedObject("version"));
		s.api("Update", this::update);
		s.api("PayNotice", this::payNotice);
		s.api("StartUpAlarm", req -> {
			Account a = req.userOrNull();
			return a == null ? "" : "您已累计赚取" + (long) a.earned + "金币，当前余额" + (long) a.coins + "金币";
		});
		// pages, files, uploads (plain)
		for (Map.Entry<String, JsonElement> e : s.seedObject("pagesHtml").entrySet()) {
			s.plain(e.getKey(), req -> Backend.Reply.html("<html><body><h3>" + e.getValue().getAsString() + "</h3></body></html>"));
		}
		s.plain("Redirect/Ad/*", this::adRedirect);
		s.plain("Redirect/File2/*", this::file);
		s.plain("img/*", req -> Backend.Reply.bytes("image/png", Images.png(req.path)));
		s.plain("SharePhoto", req -> Backend.Reply.bytes("image/png", Images.png(req.param("url"))));
		s.plain("UpUserPhoto/index/*", this::userPhoto);
		s.plain("FileUploadNew", this::fileUpload);
		s.plain("PayAppUpLoad", this::fileUpload);
	}

	private int pageSize() {
		return coins.get("pageSize").getAsInt();
	}

	/** A command reply (DialogMessage): code, msg and the balance the client takes over (as, ts). */
	private static JsonObject credit(Account a, int code, String msg) {
		return J.o("code", code, "msg", msg, "as", a.coins, "ts", a.earned);
	}

	private static JsonObject find(JsonArray list, String key, long id) throws ApiError {
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get(key).getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiError(0, "不存在");
	}

	// ---- start, accounts, profile ----

	/** The UserInfo reply (cn.eltelio.app.tools.UserInfo keys); uh/dh/hl keep the client on this server. */
	private JsonObject userInfo(Request req, Account a) {
		String self = req.selfUrl();
		JsonObject o = J.o("uh", self, "dh", J.a(self + "dbm/"), "hl", J.a(self), "sg", false, "uv", server.seedObject("version"));
		if (a == null) {
			o.addProperty("uid", "0");
			return o;
		}
		JsonObject u = J.o("uid", a.uid(), "dbuid", a.uid(), "user", a.name, "nick", a.nick, "tel", a.phone, "male", a.male,
				"qq", a.qq, "pay", a.pay, "by", a.birthYear, "head", a.head, "bdm", a.bindMobile, "as", a.coins,
				"las", a.lastCoins, "ts", a.earned, "am", pending(a), "day", streak(a), "dbb", a.dbb, "adds", J.a(a.addresses),
				"sh", self, "qru", self + "ShareUrl?url=index.htm?src=" + a.uid());
		o.entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
		return u;
	}

	private Object init(Request req) throws ApiError {
		Account a = req.userOrNull();
		if (a == null && !(req.str("usns").isEmpty() && req.str("openId").isEmpty())) {
			throw new ApiError(-1, "请重新登录");
		}
		return userInfo(req, a);
	}

	private Object register(Request req) throws ApiError {
		String name = req.str("user");
		if (name.isEmpty() || req.str("pwd").length() < 4) {
			throw new ApiError(0, "请输入账号和4位以上密码");
		}
		Account a = server.accounts.register(name, Wire.md5(req.str("pwd")));
		if (a == null) {
			throw new ApiError(0, "该账号已注册");
		}
		a.credit(coins.get("register").getAsInt(), "注册奖励", "es");
		Account by = server.accounts.byId(req.num("up"));
		if (by != null) { // the invite code of the install ("up") is the inviter's uid
			a.invitedBy = by.id;
			by.credit(coins.get("invite").getAsInt(), "邀请好友 " + name, "is");
		}
		return userInfo(req, a);
	}

	private Object login(Request req) throws ApiError {
		Account a = server.accounts.byName(req.str("user"));
		if (a == null || !a.password.equals(Wire.md5(req.str("pwd")))) {
			throw new ApiError(0, "账号或密码错误");
		}
		return userInfo(req, a);
	}

	private Object thirdLogin(Request req) throws ApiError {
		if (req.str("openId").isEmpty() || req.str("platform").isEmpty()) {
			throw new ApiError(0, "登录失败");
		}
		Account a = server.accounts.thirdParty(req.str("platform"), req.str("openId"));
		if (a.nick.isEmpty()) {
			a.nick = req.str("nick");
			a.head = req.str("icon");
			a.male = req.bool("male");
		}
		return userInfo(req, a);
	}

	private Object userUpdate(Request req) throws ApiError {
		Account a = req.user();
		a.phone = req.str("tel");
		a.qq = req.str("qq");
		a.pay = req.str("pay");
		a.nick = req.str("nick");
		a.male = req.bool("male");
		a.birthYear = (int) req.num("by");
		return credit(a, 1, "资料已保存");
	}

	private Object passUpdate(Request req) throws ApiError {
		Account a = req.user();
		if (!a.password.equals(Wire.md5(req.str("opd"))) || req.str("npd").length() < 4) {
			throw new ApiError(0, "原密码错误");
		}
		a.password = Wire.md5(req.str("npd"));
		return credit(a, 1, "密码已修改");
	}

	/** SendMsg: 1/2 send a code (register / forgotten password), 3/4 check it, 7/8 bind a phone; 0/4/5/6 without a code report a share. */
	private Object sendMsg(Request req) throws ApiError {
		int type = (int) req.num("type");
		String user = req.str("user");
		String code = req.str("yz");
		switch (code.isEmpty() && type == 4 ? 0 : type) {
		case 1:
		case 2:
		case 7:
			if (type == 1 && server.accounts.byName(user) != null) {
				throw new ApiError(0, "该手机号已注册");
			}
			if (type == 2 && server.accounts.byName(user) == null) {
				throw new ApiError(0, "该手机号未注册");
			}
			if (type == 7) {
				req.user();
			}
			codes.put(user, String.format("%06d", random.nextInt(1000000)));
			return J.o("code", 1, "msg", "验证码已发送：" + codes.get(user));
		case 3:
		case 4:
		case 8:
			if (code.isEmpty() || !code.equals(codes.get(user))) {
				throw new ApiError(0, "验证码错误");
			}
			codes.remove(user);
			if (type == 4) {
				Account a = server.accounts.byName(user);
				if (a == null) {
					throw new ApiError(0, "该手机号未注册");
				}
				String pwd = String.format("%06d", random.nextInt(1000000));
				a.password = Wire.md5(pwd);
				return J.o("code", 1, "msg", "密码已重置为：" + pwd);
			}
			if (type == 8) {
				Account a = req.user();
				a.bindMobile = user;
				return credit(a, 1, "手机绑定成功");
			}
			return J.o("code", 1, "msg", "验证成功，请设置密码");
		default: // a share of an activity page: user = the page's id, type = the platform
			Account a = req.user();
			if (!a.done.add("share:" + user + ":" + type + ":" + LocalDate.now())) {
				throw new ApiError(-2, "今天已分享过");
			}
			a.credit(coins.get("share").getAsInt(), "分享活动", "its");
			return credit(a, 1, "分享成功，获得" + coins.get("share").getAsInt() + "金币");
		}
	}

	private Object addrAdd(Request req) throws ApiError {
		Account a = req.user();
		JsonObject ad = J.o("id", nextId++, "cn", req.str("cn"), "ct", req.str("ct"), "cc", req.str("cc"), "ca", req.str("ca"), "pc", req.str("pc"));
		a.addresses.add(0, ad);
		return ad;
	}

	private Object addrUpdate(Request req) throws ApiError {
		Account a = req.user();
		for (JsonObject ad : a.addresses) {
			if (ad.get("id").getAsLong() == req.num("id")) {
				for (String k : new String[] { "cn", "ct", "cc", "ca", "pc" }) {
					ad.addProperty(k, req.str(k));
				}
				return credit(a, 1, "地址已保存");
			}
		}
		throw new ApiError(0, "地址不存在");
	}

	// ---- coins, check-in, tasks ----

	/** Days checked in one after another up to today or yesterday (0 when the run is broken). */
	private static int streak(Account a) {
		return a.lastCheckin != null && !a.lastCheckin.isBefore(LocalDate.now().minusDays(1)) ? a.day : 0;
	}

	private Object showUserMoney(Request req) throws ApiError {
		Account a = req.user();
		Map<String, Float> sum = new HashMap<String, Float>();
		Map<String, Float> act = new LinkedHashMap<String, Float>(); // "es" by what paid it: the activity income's rows
		JsonArray esl = new JsonArray();
		for (JsonObject e : a.ledger) {
			sum.merge(e.get("k").getAsString(), e.get("m").getAsFloat(), Float::sum);
			if (e.get("k").getAsString().equals("es")) {
				act.merge(e.get("n").getAsString(), e.get("m").getAsFloat(), Float::sum);
			}
		}
		act.forEach((n, v) -> esl.add(J.o("esn", n, "esm", v)));
		return J.o("as", a.coins, "ts", a.earned, "tks", sum.getOrDefault("tks", 0f), "is", sum.getOrDefault("is", 0f),
				"es", sum.getOrDefault("es", 0f), "its", sum.getOrDefault("its", 0f), "ls", sum.getOrDefault("ls", 0f),
				"rs", sum.getOrDefault("rs", 0f), "esl", esl);
	}

	/**
	 * TaskSyn: at 2 = the daily check-in, 25/26 = claim a new-user/activity reward, 27 = an ad action, else a lock-screen
	 * slide (an item's id with m = the reward the lock screen showed for that side) or a task done (task 502 is the app
	 * of lock item 502).
	 */
	private Object taskSyn(Request req) throws ApiError {
		Account a = req.user();
		int at = (int) req.num("at");
		long id = req.num("id");
		if (at == 2) {
			LocalDate today = LocalDate.now();
			if (today.equals(a.lastCheckin)) {
				throw new ApiError(-2, "今天已经签到过了");
			}
			a.day = streak(a) + 1;
			a.lastCheckin = today;
			int pay = coins.get("checkin").getAsInt() + (a.day - 1) * coins.get("checkinStep").getAsInt();
			a.credit(pay, "每日签到", "es");
			return credit(a, 1, "签到成功，连续" + a.day + "天，获得" + pay + "金币");
		}
		if (at == 25 || at == 26) {
			JsonObject item = find(taskGroups.getAsJsonArray(at == 25 ? "ntl" : "atl"), "id", id);
			int status = status(a, item);
			if (status == 2) {
				throw new ApiError(-2, "已领取");
			}
			if (status == 0) {
				throw new ApiError(0, "任务还未完成");
			}
			a.done.add("claim:" + id);
			a.credit(item.get("m").getAsInt(), item.get("tn").getAsString(), "es");
			return credit(a, 1, "领取成功，获得" + item.get("m").getAsInt() + "金币");
		}
		if (at == 27) {
			return credit(a, 1, "");
		}
		for (JsonElement e : lock.getAsJsonArray("tkl")) {
			JsonObject item = e.getAsJsonObject();
			if (item.get("id").getAsLong() == id && req.num("m") == item.get(req.num("ac") == 2 ? "rm" : "lm").getAsLong()) {
				if (!a.done.add("lock:" + id + ":" + LocalDate.now())) { // a slide: ac 1 left (lm), 2 right (rm)
					throw new ApiError(-2, "今天已领取");
				}
				a.credit(item.get("xcm").getAsInt(), item.get("tn").getAsString(), req.num("ac") == 2 ? "rs" : "ls");
				return credit(a, 1, "获得" + item.get("xcm").getAsInt() + "金币");
			}
		}
		for (JsonObject t : tasks) {
			if (t.get("id").getAsLong() == id) {
				if (!a.done.add("task:" + id)) {
					throw new ApiError(-2, "该任务已完成");
				}
				a.credit(t.get("cm").getAsInt(), t.get("tn").getAsString(), "tks");
				return credit(a, 1, "完成任务，获得" + t.get("cm").getAsInt() + "金币");
			}
		}
		throw new ApiError(0, "任务不存在");
	}

	/** ActLog: ac 4/5/6 = a share to WeChat Moments / Weibo / QZone (paid once a day each); other actions are recorded. */
	private Object actLog(Request req) throws ApiError {
		Account a = req.user();
		int ac = (int) req.num("ac");
		a.done.add("act:" + ac);
		if (ac < 4 || ac > 6) {
			return credit(a, 1, "");
		}
		if (!a.done.add("act:" + ac + ":" + LocalDate.now())) {
			throw new ApiError(-2, "今天已领取过分享奖励");
		}
		a.credit(coins.get("share").getAsInt(), "分享奖励", "its");
		return credit(a, 1, "分享成功，获得" + coins.get("share").getAsInt() + "金币");
	}

	private Object expClear(Request req) throws ApiError {
		Account a = req.user();
		if (!a.done.add("ExpClear")) {
			throw new ApiError(-2, "已领取");
		}
		int sum = 0;
		for (JsonElement e : taskGroups.getAsJsonArray("otl")) {
			sum += e.getAsJsonObject().get("m").getAsInt();
		}
		a.credit(sum, "过期任务奖励", "tks");
		return credit(a, 1, "领取成功，获得" + sum + "金币");
	}

	/** A TaskItem's status for a user: 0 not done, 1 can be claimed, 2 claimed. */
	private int status(Account a, JsonObject item) {
		if (a.done.contains("claim:" + item.get("id").getAsLong())) {
			return 2;
		}
		JsonElement req = item.get("xreq");
		if (req == null) {
			return 1;
		}
		String[] r = req.getAsString().split(":");
		int n = Integer.parseInt(r[1]);
		switch (r[0]) {
		case "act":
			return a.done.contains("act:" + n) ? 1 : 0;
		case "tasks":
			return finishedTasks(a) >= n ? 1 : 0;
		case "checkin":
			return streak(a) >= n ? 1 : 0;
		default: // invites
			return invited(a).size() >= n ? 1 : 0;
		}
	}

	private static int finishedTasks(Account a) {
		return (int) a.done.stream().filter(d -> d.startsWith("task:")).count();
	}

	private int pending(Account a) {
		int sum = 0;
		for (String list : new String[] { "ntl", "atl" }) {
			for (JsonElement e : taskGroups.getAsJsonArray(list)) {
				sum += status(a, e.getAsJsonObject()) == 1 ? e.getAsJsonObject().get("m").getAsInt() : 0;
			}
		}
		return sum;
	}

	private Object taskList(Request req) throws ApiError {
		Account a = req.user();
		JsonObject o = J.o("am", pending(a));
		for (String list : new String[] { "ntl", "atl", "tkl", "otl" }) {
			JsonArray items = new JsonArray();
			for (JsonElement e : taskGroups.getAsJsonArray(list)) {
				JsonObject item = e.getAsJsonObject().deepCopy();
				if (list.equals("otl") && a.done.contains("ExpClear")) {
					continue;
				}
				item.addProperty("s", list.startsWith("o") || list.startsWith("tk") ? 0 : status(a, item));
				if (item.get("s").getAsInt() == 2) {
					item.addProperty("bn", "已领取");
				}
				if (item.get("id").getAsLong() == 4097) {
					item.addProperty("ed", String.valueOf(finishedTasks(a)));
				}
				items.add(item);
			}
			o.add(list, items);
		}
		return o;
	}

	/** The seed tasks of the given ids, each with "f" (finished by this user). */
	private JsonArray tasksOf(Account a, JsonArray ids) {
		JsonArray out = new JsonArray();
		for (JsonElement id : ids) {
			for (JsonObject t : tasks) {
				if (t.get("id").getAsLong() == id.getAsLong()) {
					JsonObject c = t.deepCopy();
					c.addProperty("f", a != null && a.done.contains("task:" + id.getAsLong()));
					out.add(c);
				}
			}
		}
		return out;
	}

	/** A task page (RewardTaskPage / TaskList): "ttkl" the top tasks, "tkl" a page of the list; pages count from 1 (p 0 or none = 1). */
	private Object taskPage(Request req, JsonArray ids) throws ApiError {
		Account a = req.userOrNull();
		int p = (int) Math.max(1, req.num("p"));
		JsonObject page = J.page(tasksOf(a, ids).asList(), p - 1, pageSize(), "tkl");
		page.addProperty("cp", p);
		page.add("ttkl", p == 1 ? tasksOf(a, pages.getAsJsonArray("xtop")) : new JsonArray());
		page.add("dcl", new JsonArray());
		return page;
	}

	private Object search(Request req) throws ApiError {
		JsonArray ids = new JsonArray();
		String key = req.str("key");
		for (JsonObject t : tasks) {
			if (!key.isEmpty() && (t.get("tn").getAsString().contains(key) || t.get("ti").getAsString().contains(key))) {
				ids.add(t.get("id"));
			}
		}
		int p = (int) Math.max(1, req.num("p")); // SearchActivity sends 0 for a new search and wants cp 1 back
		JsonObject page = J.page(tasksOf(req.userOrNull(), ids).asList(), p - 1, pageSize(), "tkl");
		page.addProperty("cp", p);
		return page;
	}

	/** TaskDetailNew: the GoodsInfo of a task (id, or tid when the body has both). */
	private Object taskDetail(Request req) throws ApiError {
		long id = req.body.has("tid") ? req.num("tid") : req.num("id");
		for (JsonObject t : tasks) {
			if (t.get("id").getAsLong() == id) {
				Account a = req.userOrNull();
				boolean done = a != null && a.done.contains("task:" + id); // cm = the coins the trial still pays
				return J.o("id", id, "tn", t.get("tn"), "tt", t.get("tt"), "iu", t.get("iu"), "cm", done ? 0 : t.get("cm"),
						"pn", t.has("pn") ? t.getAsJsonArray("pn").get(0) : null, "vs", "1.0", "ft", true, "m", t.get("m"),
						"du", req.selfUrl() + "Redirect/File2/" + (a == null ? "0" : a.uid()) + "/" + id, "et", t.get("et"),
						"st", done ? "已完成" : "", "pv", J.a(t.get("iu")), "ut", "2024-01-01", "atl", t.get("atl"));
			}
		}
		throw new ApiError(0, "任务不存在");
	}

	private Object swiping(Request req) throws ApiError {
		Account a = req.user();
		JsonArray items = new JsonArray();
		for (JsonElement e : lock.getAsJsonArray("tkl")) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.addProperty("s", a.done.contains("lock:" + item.get("id").getAsLong() + ":" + LocalDate.now()));
			items.add(item);
		}
		return J.o("stl", lock.get("stl"), "tkl", items, "dcl", J.a(), "sor", req.num("sor") + 1);
	}

	private List<Account> invited(Account a) {
		List<Account> out = server.accounts.all();
		out.removeIf(x -> x.invitedBy != a.id);
		return out;
	}

	private Object recommend(Request req) throws ApiError {
		List<Account> inv = invited(req.user());
		return J.o("ts", inv.size() * coins.get("invite").getAsInt(), "un", inv.size(),
				"aun", inv.stream().filter(x -> finishedTasks(x) > 0).count());
	}

	private Object invites(Request req) throws ApiError {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Account x : invited(req.user())) {
			list.add(J.o("uid", x.id, "nick", x.nick, "head", x.head, "name", x.name, "tm", (long) x.earned, "time", "", "et", finishedTasks(x)));
		}
		JsonObject page = J.page(list, (int) req.num("p"), pageSize(), "it");
		page.addProperty("in", list.size());
		page.addProperty("im", list.size() * coins.get("invite").getAsInt());
		return page;
	}

	// ---- coin games ----

	private final Map<Long, Integer> freeSpins = new HashMap<Long, Integer>();

	private Object guessApp(Request req) throws ApiError {
		Account a = req.user();
		JsonObject game = server.seedObject("game");
		freeSpins.putIfAbsent(a.id, game.get("fn").getAsInt());
		return J.o("as", a.coins, "ts", a.coins, "fn", freeSpins.get(a.id), "bg", game.get("bg"), "tsi", game.get("tsi"));
	}

	/** A spin: stake bg x ml (a free spin when bg is 0); each wheel that stops on the chosen icon tid pays the stake twice. */
	private Object guessAppResult(Request req) throws ApiError {
		Account a = req.user();
		JsonArray icons = req.body.getAsJsonArray("tis");
		if (icons == null || icons.size() == 0) {
			throw new ApiError(0, "参数错误");
		}
		long stake = req.num("bg") * Math.max(1, req.num("ml"));
		if (stake == 0) {
			int left = freeSpins.getOrDefault(a.id, 0);
			if (left <= 0) {
				throw new ApiError(0, "没有免费次数了");
			}
			freeSpins.put(a.id, left - 1);
			stake = server.seedObject("game").get("bg").getAsInt();
		} else if (a.coins < stake) {
			throw new ApiError(0, "金币不足");
		} else {
			a.credit(-stake, "老虎机押注", "game");
		}
		JsonArray rid = new JsonArray();
		int hits = 0;
		for (int i = 0; i < 3; i++) {
			JsonElement icon = icons.get(random.nextInt(icons.size()));
			rid.add(icon);
			hits += icon.getAsLong() == req.num("tid") ? 1 : 0;
		}
		if (hits > 0) {
			a.credit(2 * stake * hits, "老虎机奖励", "game");
		}
		return J.o("as", a.coins, "ts", a.coins, "rid", rid);
	}

	/** Guess the coin: bet gd on side gu; code 1 = guessed right (twice the bet back), 0 = lost; as = the new balance. */
	private Object guessGold(Request req) throws ApiError {
		Account a = req.user();
		long bet = req.num("gd");
		if (bet <= 0 || a.coins < bet) {
			throw new ApiError(0, "金币不足");
		}
		a.credit(-bet, "猜硬币押注", "game");
		boolean win = random.nextBoolean();
		if (win) {
			a.credit(2 * bet, "猜硬币奖励", "game");
		}
		return credit(a, win ? 1 : 0, win ? "猜对了，获得" + 2 * bet + "金币" : "猜错了");
	}

	// ---- exchange shop, recharge apps ----

	private JsonObject goods(long id) throws ApiError {
		for (JsonObject g : goods) {
			if (g.get("ProductID").getAsLong() == id) {
				return g;
			}
		}
		throw new ApiError(0, "商品不存在");
	}

	private Object indexDh(Request req) {
		List<JsonObject> ads = new ArrayList<JsonObject>();
		goods.stream().filter(g -> g.has("AdImg")).forEach(ads::add);
		return J.o("il", J.a(ads), "el", J.a(goods), "sl", server.seedArray("goodsTypes"));
	}

	private Object shopProducts(Request req) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		goods.stream().filter(g -> req.num("t") == 0 || g.get("type").getAsLong() == req.num("t")).forEach(list::add);
		return J.page(list, (int) req.num("p"), pageSize(), "item");
	}

	/** ShopOrderAdd: pid, pwd (the password typed again, "" = not asked), ea (account or address), ps (remark). */
	private Object shopOrderAdd(Request req) throws ApiError {
		Account a = req.user();
		JsonObject g = goods(req.num("pid"));
		float price = g.get("SalePrice").getAsFloat();
		if (!req.str("pwd").isEmpty() && !a.password.equals(Wire.md5(req.str("pwd")))) {
			throw new ApiError(0, "密码错误");
		}
		if (g.get("RemainCount").getAsInt() <= 0) {
			throw new ApiError(0, "库存不足");
		}
		if (a.coins < price) {
			throw new ApiError(0, "金币不足");
		}
		a.credit(-price, "兑换 " + g.get("ProductName").getAsString(), "exchange");
		g.addProperty("RemainCount", g.get("RemainCount").getAsInt() - 1);
		g.addProperty("SaleCount", g.get("SaleCount").getAsInt() + 1);
		boolean instant = g.has("xdbb");
		if (instant) {
			a.dbb += g.get("xdbb").getAsFloat();
		}
		a.orders.add(0, J.o("OrderID", nextId++, "ProductName", g.get("ProductName"), "IconImage", g.get("IconImage"),
				"Created", Account.now(), "Remark", (req.str("ea") + " " + req.str("ps")).trim(), "Status", instant ? 2 : 1,
				"ProductID", g.get("ProductID"), "Address", req.str("ea"), "ea", req.str("ea")));
		JsonObject reply = credit(a, 1, "兑换成功" + (instant ? "" : "，请等待审核"));
		reply.addProperty("dbb", a.dbb);
		return reply;
	}

	private Object shopOrderDetail(Request req) throws ApiError {
		for (JsonObject o : req.user().orders) {
			if (o.get("OrderID").getAsLong() == req.num("id")) {
				JsonObject d = goods(o.get("ProductID").getAsLong()).deepCopy();
				o.entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
				return d;
			}
		}
		throw new ApiError(0, "订单不存在");
	}

	private Object payAppApply(Request req) throws ApiError {
		Account a = req.user();
		find(server.seedObject("payApps").getAsJsonArray("al"), "id", req.num("id"));
		if (!a.done.add("payApp:" + req.num("id"))) {
			throw new ApiError(-2, "已经申请过了");
		}
		return credit(a, 1, "申请已提交，上传截图后审核发放金币");
	}

	// ---- shares, feedback, versions, notices ----

	private Object shareList(Request req) {
		JsonObject shares = server.seedObject("shares");
		List<JsonElement> list = shares.getAsJsonArray("sl").asList();
		JsonObject page = J.page(list, (int) req.num("p"), pageSize(), "sl");
		page.add("bl", shares.get("bl"));
		page.add("ba", shares.get("ba"));
		return page;
	}

	private Object feedback(Request req) throws ApiError {
		Account a = req.user();
		if (req.str("fb").isEmpty()) {
			throw new ApiError(0, "请填写反馈内容");
		}
		a.feedback.add(0, J.o("qut", Account.now(), "qus", req.str("fb"), "ant", "", "ans", "已收到，我们会尽快处理"));
		return credit(a, 1, "感谢您的反馈");
	}

	/** FeedbackGetList: pages count from 1 here. */
	private Object feedbackList(Request req) throws ApiError {
		int p = (int) req.num("p");
		JsonObject page = J.page(req.user().feedback, p - 1, pageSize(), "qal");
		page.addProperty("cp", p);
		return page;
	}

	/** Update: the installed apps ("ial": ProgramRecord pn, vi) that have a newer version here. */
	private Object update(Request req) {
		JsonArray out = new JsonArray();
		JsonArray ial = req.body.has("ial") ? req.body.getAsJsonArray("ial") : new JsonArray();
		for (JsonElement v : server.seedArray("appVersions")) {
			for (JsonElement app : ial) {
				JsonObject p = app.getAsJsonObject();
				if (p.has("pn") && p.get("pn").getAsString().equals(v.getAsJsonObject().get("pn").getAsString())
						&& (!p.has("vi") || p.get("vi").getAsInt() < v.getAsJsonObject().get("xvi").getAsInt())) {
					out.add(v);
				}
			}
		}
		return out;
	}

	/** PayNotice (DailyNotifyTask's NotifyResponse): status 1 + text when the balance buys the cheapest goods. */
	private Object payNotice(Request req) {
		Account a = req.userOrNull();
		float cheapest = Float.MAX_VALUE;
		for (JsonObject g : goods) {
			cheapest = Math.min(cheapest, g.get("SalePrice").getAsFloat());
		}
		return a != null && a.coins >= cheapest
				? J.o("status", 1, "text", "您有<font color='red'>" + (long) a.coins + "</font>金币，可以去兑换礼品啦")
				: J.o("status", 0, "text", "");
	}

	// ---- plain: pages, files, uploads ----

	/** Redirect/Ad/{uid}/{id}: a web task's page (its URL from the task list). */
	private Backend.Reply adRedirect(Request req) {
		String id = req.path.substring(req.path.lastIndexOf('/') + 1);
		for (JsonObject t : tasks) {
			if (t.get("id").getAsString().equals(id) && t.get("ap").getAsString().startsWith("http")) {
				return Backend.Reply.redirect(t.get("ap").getAsString());
			}
		}
		return Backend.Reply.status(404, "no such task");
	}

	/** Redirect/File2/{uid}/{id}: the apk of a task, plugin or app version of that id (placeholder bytes). */
	private Backend.Reply file(Request req) {
		String id = req.path.substring(req.path.lastIndexOf('/') + 1);
		List<JsonElement> apps = new ArrayList<JsonElement>(tasks);
		apps.addAll(server.seedArray("plugins").asList());
		apps.addAll(server.seedArray("appVersions").asList());
		for (JsonElement e : apps) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return Backend.Reply.apk(id);
			}
		}
		return Backend.Reply.status(404, "no file for this task");
	}

	/** UpUserPhoto/index/{uid}: the new avatar; kept and served under img/. */
	private Backend.Reply userPhoto(Request req) {
		Account a = server.accounts.byId(Long.parseLong(req.path.substring(req.path.lastIndexOf('/') + 1)));
		if (a == null) {
			return Backend.Reply.status(404, "no such user");
		}
		a.head = req.selfUrl() + "img/head" + a.id + "-" + nextId++ + ".png";
		return Backend.Reply.json(J.o("code", 1, "msg", "头像已更新", "head", a.head));
	}

	/** FileUploadNew / PayAppUpLoad: screenshots of a task (multipart); the reply is a plain DialogMessage. */
	private Backend.Reply fileUpload(Request req) {
		String uid = req.param("userid") != null ? req.param("userid") : req.param("uid");
		Account a = uid == null ? null : server.accounts.byId(Long.parseLong(uid));
		if (a == null) {
			return Backend.Reply.json(J.o("code", -1, "msg", "请先登录"));
		}
		a.done.add("upload:" + req.path + ":" + (req.param("adid") != null ? req.param("adid") : req.param("id")));
		return Backend.Reply.json(J.o("code", 1, "msg", "上传成功，等待审核"));
	}
}
