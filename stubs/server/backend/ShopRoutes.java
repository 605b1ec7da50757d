/*
 * Stand-in for the app's backend server: the shop ("夺宝", the 1-yuan lottery) host, ServerApi's dbmHost = this
 * server under "dbm/". In memory: products sold in periods of shares (one share = one
 * shop coin, "dbb"); a full period reveals its lucky number after a countdown (the sum of the last 50 buy times
 * mod the shares, + 10000001, as CalActivity shows it) and the next period opens; recharge and cart orders that are
 * credited only when the client reports a paid result; buy records and numbers; winnings with shipping address and
 * receipt; show-offs with uploaded images; the nick. The user is the main account (usns + pwds of every body).
 * Reply keys: decisions/json-keys.md, section DBM. Seed: the "dbm" section of seed.json; the countdown in seconds is
 * its "drawSeconds", or the setting -Dbackend.drawSeconds.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShopRoutes implements Routes {
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
	private static final int FIRST_NUMBER = 10000001;

	/** A product: its seed entry (client keys pid pn pn2 iu ims info tc bu; own keys xsid category, xmax periods). */
	private static final class Item {
		final JsonObject seed;
		final long id;
		final int total, max;
		final List<Period> periods = new ArrayList<Period>();

		Item(JsonObject seed) {
			this.seed = seed;
			id = seed.get("pid").getAsLong();
			total = seed.get("tc").getAsInt();
			max = seed.has("xmax") ? seed.get("xmax").getAsInt() : Integer.MAX_VALUE;
		}

		Period latest() {
			return periods.get(periods.size() - 1);
		}

		boolean open() {
			return latest().joined < total;
		}
	}

	private static final class Period {
		final Item item;
		final int no;
		int joined;
		final List<Buy> buys = new ArrayList<Buy>();
		LocalDateTime drawAt; // set when the last share is sold
		List<Buy> calc; // the 50 buys before (and with) the last one, newest first
		long sum;
		int lucky;
		Buy winning;
		boolean drawn;
		// the prize (set when drawn): delivery status and address (PrizeInfo keys)
		int status;
		String name = "", phone = "", address = "", courier = "", tracking = "";
		JsonObject show;

		Period(Item item, int no) {
			this.item = item;
			this.no = no;
		}
	}

	/** One purchase: count shares with the numbers first .. first + count - 1. */
	private static final class Buy {
		final long id;
		final Account user;
		final Period period;
		final int count, first;
		final LocalDateTime time;

		Buy(long id, Account user, Period period, int count, int first, LocalDateTime time) {
			this.id = id;
			this.user = user;
			this.period = period;
			this.count = count;
			this.first = first;
			this.time = time;
		}
	}

	/** A payment the client is to make: a recharge (lines null) or the unpaid part of a cart. */
	private static final class Order {
		final String id;
		final Account user;
		final int amount;
		final List<JsonObject> lines;
		boolean paid;

		Order(String id, Account user, int amount, List<JsonObject> lines) {
			this.id = id;
			this.user = user;
			this.amount = amount;
			this.lines = lines;
		}
	}

	private Backend server;
	private JsonObject seed;
	private final List<Item> items = new ArrayList<Item>();
	private final List<Buy> buys = new ArrayList<Buy>();
	private final List<Period> shows = new ArrayList<Period>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Map<Long, List<JsonObject>> recharges = new HashMap<Long, List<JsonObject>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private long nextId = 1;

	@Override
	public void addTo(Backend s) {
		server = s;
		seed = s.seedObject("dbm");
		for (JsonElement e : seed.getAsJsonArray("products")) {
			Item it = new Item(e.getAsJsonObject());
			it.periods.add(new Period(it, 1));
			items.add(it);
		}
		api(s, "DBShopIndex", this::index);
		api(s, "DBShopNew", req -> withUser(req, J.page(revealed(), (int) req.num("p"), pageSize(), "rpl")));
		api(s, "DBShopTypeIndex", this::typeIndex);
		api(s, "DBShopSearch", this::search);
		api(s, "DBShopOrderDetail", this::detail);
		api(s, "DBShopUserRecord", this::joinUsers);
		api(s, "DBShopGetUser", this::luckyUsers);
		api(s, "DBShopCalculateDetail", this::calculation);
		api(s, "DBShopUserCode", this::userCode);
		api(s, "DBShopIsExpired", this::isExpired);
		api(s, "DBShopUsersCart", this::cart);
		api(s, "DBShopRechargeInit", req -> J.o("dbb", req.user().dbb, "ptl", seed.get("ptl")));
		api(s, "DBShopRecharge", this::recharge);
		api(s, "DBShopByClient", this::payResult);
		api(s, "DBRechargeRecord", this::rechargeRecords);
		api(s, "DBShopUsersRecord", this::buyRecords);
		api(s, "DBShopUsersZJRecord", this::winnings);
		api(s, "DBShopEditAddress", this::editAddress);
		api(s, "DBShopUserConfirm", this::confirm);
		api(s, "DBSDImgUpLoad2", this::submitShow);
		api(s, "DBShopSDIndex", this::showList);
		api(s, "SetUserNick", this::nick);
		s.plain("dbm/DBSDImgUpLoad/index/*", this::upload);
		s.plain("dbm/img/*", req -> {
			byte[] img = images.get(req.path.substring("dbm/img/".length()));
			return img == null ? Backend.Reply.status(404, "no such image") : Backend.Reply.bytes("image/jpeg", img);
		});
	}

	/** Registers dbm/PATH; every call first reveals the periods whose countdown has run out. */
	private void api(Backend s, String path, Backend.Api handler) {
		s.api("dbm/" + path, req -> {
			reveal();
			return handler.handle(req);
		});
	}

	private int pageSize() {
		return seed.get("pageSize").getAsInt();
	}

	private static String stamp(LocalDateTime t) {
		return t.format(STAMP);
	}

	private Item item(long pid) throws ApiError {
		for (Item it : items) {
			if (it.id == pid) {
				return it;
			}
		}
		throw new ApiError(0, "商品不存在");
	}

	private Period period(Item it, long np) throws ApiError {
		if (np <= 0) {
			return it.latest();
		}
		if (np > it.periods.size()) {
			throw new ApiError(0, "该期不存在");
		}
		return it.periods.get((int) np - 1);
	}

	// ---- periods, the draw -------------------------------------------------------------------------------------

	private void reveal() {
		LocalDateTime now = LocalDateTime.now();
		for (Item it : items) {
			for (Period p : it.periods) {
				if (p.drawAt != null && !p.drawn && !now.isBefore(p.drawAt)) {
					p.drawn = true;
				}
			}
		}
	}

	private long drawSeconds() {
		return Long.getLong("backend.drawSeconds", seed.get("drawSeconds").getAsLong());
	}

	/** Buys count shares of the open period for a; a full period gets its lucky number and the next one opens. */
	private void buy(Account a, Item it, int count) {
		LocalDateTime now = LocalDateTime.now();
		Period p = it.latest();
		Buy b = new Buy(nextId++, a, p, count, FIRST_NUMBER + p.joined, now);
		p.joined += count;
		p.buys.add(b);
		buys.add(b);
		if (p.joined < it.total) {
			return;
		}
		p.calc = new ArrayList<Buy>(buys.subList(Math.max(0, buys.size() - 50), buys.size()));
		java.util.Collections.reverse(p.calc);
		for (Buy c : p.calc) {
			p.sum += Long.parseLong(stamp(c.time).substring(9)); // the value CalActivity shows of each buy (its ubt from index 9)
		}
		p.lucky = (int) (p.sum % it.total) + FIRST_NUMBER;
		for (Buy c : p.buys) {
			if (p.lucky >= c.first && p.lucky < c.first + c.count) {
				p.winning = c;
			}
		}
		p.drawAt = now.plusSeconds(drawSeconds());
		p.drawn = !now.isBefore(p.drawAt);
		if (it.periods.size() < it.max) {
			it.periods.add(new Period(it, p.no + 1));
		}
	}

	private int bought(Period p, Account a) {
		int n = 0;
		for (Buy b : p.buys) {
			n += b.user == a ? b.count : 0;
		}
		return n;
	}

	// ---- reply models ------------------------------------------------------------------------------------------

	/** unnamed.UserInfo of an account. */
	private static JsonObject user(Account a) {
		return J.o("uid", a.id, "un", a.nick, "ua", a.name, "ui", a.head);
	}

	/** The winner (unnamed.UserInfo "lu") of a drawn period. */
	private JsonObject winner(Period p) {
		JsonObject u = user(p.winning.user);
		u.addProperty("ubt", stamp(p.winning.time));
		u.addProperty("rn", String.valueOf(p.lucky));
		u.addProperty("bc", bought(p, p.winning.user));
		u.addProperty("rid", p.winning.id);
		u.addProperty("rt", stamp(p.drawAt));
		return u;
	}

	/** LotteryProduct of a period. */
	private JsonObject lottery(Period p) {
		JsonObject s = p.item.seed;
		return J.o("pid", p.item.id, "np", p.no, "pn", s.get("pn"), "pn2", s.get("pn2"), "iu", s.get("iu"), "tc", p.item.total,
				"jc", p.joined, "bu", s.get("bu"), "lu", p.drawn ? winner(p) : null,
				"dt", p.drawAt != null ? stamp(p.drawAt) : null, "nt", stamp(LocalDateTime.now()));
	}

	/** ProductItem of a product's open period. */
	private static JsonObject productItem(Item it) {
		JsonObject s = it.seed;
		return J.o("pid", it.id, "np", it.latest().no, "pn", s.get("pn"), "pn2", s.get("pn2"), "iu", s.get("iu"), "tc", it.total,
				"jc", it.latest().joined, "bu", s.get("bu"));
	}

	/** The full periods, latest first (counting down or drawn). */
	private List<JsonObject> revealed() {
		List<Period> full = new ArrayList<Period>();
		for (Item it : items) {
			for (Period p : it.periods) {
				if (p.drawAt != null) {
					full.add(p);
				}
			}
		}
		full.sort(Comparator.comparing((Period p) -> p.drawAt).reversed());
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Period p : full) {
			list.add(lottery(p));
		}
		return list;
	}

	/** Adds the user's shop coins and shop user id ("dbb", "dbuid"; 0 and "0" before login). */
	private static JsonObject withUser(Request req, JsonObject o) {
		Account a = req.userOrNull();
		o.addProperty("dbb", a == null ? 0 : a.dbb);
		o.addProperty("dbuid", a == null ? "0" : a.uid());
		return o;
	}

	/** A command reply (DialogMessage) with the shop-coin balance the client takes over. */
	private static JsonObject done(Account a, int code, String msg) {
		return J.o("code", code, "msg", msg, "dbb", a.dbb);
	}

	// ---- home, lists, detail -----------------------------------------------------------------------------------

	private Object index(Request req) {
		List<JsonObject> latest = revealed();
		int n = Math.min(latest.size(), seed.get("homeRevealed").getAsInt());
		return withUser(req, J.o("bl", seed.get("bl"), "sl", seed.get("sl"), "rpl", J.a(latest.subList(0, n))));
	}

	/** DBShopTypeIndex: sid (category, <= 0 = all), sort: -1 recommended, 0 popular, 1 newest, 2 progress, 3/4 shares up/down. */
	private Object typeIndex(Request req) {
		long sid = req.num("sid");
		List<Item> list = new ArrayList<Item>();
		for (Item it : items) {
			if (it.open() && (sid <= 0 || it.seed.get("xsid").getAsLong() == sid)) {
				list.add(it);
			}
		}
		Comparator<Item> order = null;
		switch ((int) req.num("sort")) {
		case 0:
			order = Comparator.comparingInt((Item it) -> {
				int sold = 0;
				for (Period p : it.periods) {
					sold += p.joined;
				}
				return sold;
			}).reversed();
			break;
		case 1:
			order = Comparator.comparingLong((Item it) -> it.id).reversed();
			break;
		case 2:
			order = Comparator.comparingDouble((Item it) -> (double) it.latest().joined / it.total).reversed();
			break;
		case 3:
			order = Comparator.comparingInt((Item it) -> it.total);
			break;
		case 4:
			order = Comparator.comparingInt((Item it) -> it.total).reversed();
			break;
		default:
		}
		if (order != null) {
			list.sort(order);
		}
		return productPage(list, (int) req.num("p"));
	}

	private Object search(Request req) {
		String key = req.str("key").trim();
		List<Item> list = new ArrayList<Item>();
		for (Item it : items) {
			if (it.open() && it.seed.get("pn").getAsString().contains(key)) {
				list.add(it);
			}
		}
		return productPage(list, (int) req.num("p"));
	}

	/** unnamed.PageResult: lpl, cp, tp. */
	private JsonObject productPage(List<Item> list, int p) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Item it : list) {
			out.add(productItem(it));
		}
		return J.page(out, p, pageSize(), "lpl");
	}

	/** DBShopOrderDetail: id (product), np (period; <= 0 = the latest) → Product. */
	private Object detail(Request req) throws ApiError {
		Item it = item(req.num("id"));
		Period p = period(it, req.num("np"));
		JsonObject o = lottery(p);
		o.addProperty("nid", it.id);
		o.addProperty("lnp", it.latest().no);
		o.add("info", it.seed.get("info"));
		o.add("ims", it.seed.get("ims"));
		return o;
	}

	/** DBShopUserRecord: id, np, p → BulletinPage {bul: UserDetail of every buy, newest first, tp}. */
	private Object joinUsers(Request req) throws ApiError {
		Period p = period(item(req.num("id")), req.num("np"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = p.buys.size() - 1; i >= 0; i--) {
			Buy b = p.buys.get(i);
			JsonObject u = user(b.user);
			u.addProperty("ubt", stamp(b.time));
			u.addProperty("bc", b.count);
			u.addProperty("rid", b.id);
			list.add(u);
		}
		return J.page(list, (int) req.num("p"), pageSize(), "bul");
	}

	/** DBShopGetUser: id, p → LuckyUserPage {cp, tp, lul: LuckyItem {pid, np, lu}}, the product's past winners. */
	private Object luckyUsers(Request req) throws ApiError {
		Item it = item(req.num("id"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = it.periods.size() - 1; i >= 0; i--) {
			Period p = it.periods.get(i);
			if (p.drawn) {
				list.add(J.o("pid", it.id, "np", p.no, "lu", winner(p)));
			}
		}
		return J.page(list, (int) req.num("p"), pageSize(), "lul");
	}

	/** DBShopCalculateDetail: id (product) → CalculateDetail of its latest drawn period. */
	private Object calculation(Request req) throws ApiError {
		Item it = item(req.num("id"));
		for (int i = it.periods.size() - 1; i >= 0; i--) {
			Period p = it.periods.get(i);
			if (p.drawn) {
				List<JsonObject> ul = new ArrayList<JsonObject>();
				for (Buy b : p.calc) {
					JsonObject u = user(b.user);
					u.addProperty("ubt", stamp(b.time));
					ul.add(u);
				}
				return J.o("ul", J.a(ul), "sv", String.valueOf(p.sum), "tc", it.total, "ts", stamp(p.drawAt));
			}
		}
		throw new ApiError(0, "尚未揭晓");
	}

	/** DBShopUserCode: rid (a buy) → NoticeItem {pn, np, bc, nl the numbers, rn the lucky number once drawn}. */
	private Object userCode(Request req) throws ApiError {
		long rid = req.num("rid");
		for (Buy b : buys) {
			if (b.id == rid) {
				StringBuilder nl = new StringBuilder();
				for (int i = 0; i < b.count; i++) {
					nl.append(i == 0 ? "" : ",").append(b.first + i);
				}
				Period p = b.period;
				return J.o("pn", p.item.seed.get("pn"), "np", p.no, "bc", b.count, "nl", nl.toString(),
						"rn", p.drawn ? String.valueOf(p.lucky) : "");
			}
		}
		throw new ApiError(0, "记录不存在");
	}

	// ---- cart, payment, recharge -------------------------------------------------------------------------------

	/** A cart line (CartItem: pid, np, bc) that can no longer be bought: unknown product, or its period is closed. */
	private boolean expired(JsonObject line) {
		for (Item it : items) {
			if (it.id == line.get("pid").getAsLong()) {
				return !it.open() || it.latest().no != line.get("np").getAsInt();
			}
		}
		return true;
	}

	/** DBShopIsExpired: pbl → ReceiptInfo {eid expired product ids, ptl pay types, b the shop-coin balance}. */
	private Object isExpired(Request req) throws ApiError {
		Account a = req.user();
		StringBuilder eid = new StringBuilder();
		for (JsonElement e : req.body.getAsJsonArray("pbl")) {
			if (expired(e.getAsJsonObject())) {
				eid.append(eid.length() == 0 ? "" : ",").append(e.getAsJsonObject().get("pid").getAsLong());
			}
		}
		return J.o("eid", eid.toString(), "ptl", seed.get("ptl"), "b", a.dbb);
	}

	/**
	 * DBShopUsersCart: pbl, ub (pay with shop coins), pt → ApiResponse: code 0 = bought with shop coins, 1 = pay the
	 * rest (m, oid) first, -1 = refused (msg); b = the shop-coin balance.
	 */
	private Object cart(Request req) throws ApiError {
		Account a = req.user();
		List<JsonObject> lines = new ArrayList<JsonObject>();
		int total = 0;
		for (JsonElement e : req.body.getAsJsonArray("pbl")) {
			JsonObject line = e.getAsJsonObject();
			if (expired(line)) {
				return J.o("code", -1, "msg", "商品“" + (line.has("pn") ? line.get("pn").getAsString() : "") + "”本期已结束", "b", a.dbb);
			}
			Item it = item(line.get("pid").getAsLong());
			int count = line.get("bc").getAsInt();
			if (count <= 0 || count > it.total - it.latest().joined) {
				return J.o("code", -1, "msg", "“" + it.seed.get("pn").getAsString() + "”本期只剩" + (it.total - it.latest().joined) + "份",
						"b", a.dbb);
			}
			lines.add(line);
			total += count;
		}
		if (lines.isEmpty()) {
			return J.o("code", -1, "msg", "无可购买商品", "b", a.dbb);
		}
		if (req.bool("ub") && a.dbb >= total) {
			buyLines(a, lines);
			return J.o("code", 0, "msg", "购买成功，共" + total + "人次，祝您好运", "b", a.dbb);
		}
		int pay = total - (req.bool("ub") ? (int) a.dbb : 0);
		Order o = order(a, pay, lines);
		return J.o("code", 1, "msg", "", "b", a.dbb, "tt", "夺宝", "ti", "夺宝" + total + "人次", "m", pay, "oid", o.id, "tn", o.id);
	}

	private void buyLines(Account a, List<JsonObject> lines) throws ApiError {
		for (JsonObject line : lines) {
			int count = line.get("bc").getAsInt();
			a.dbb -= count;
			buy(a, item(line.get("pid").getAsLong()), count);
		}
	}

	private Order order(Account a, int amount, List<JsonObject> lines) {
		Order o = new Order("DB" + stamp(LocalDateTime.now()) + nextId++, a, amount, lines);
		orders.put(o.id, o);
		return o;
	}

	private JsonObject payType(long pt) throws ApiError {
		for (JsonElement e : seed.getAsJsonArray("ptl")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("pt").getAsLong() == pt && t.get("en").getAsBoolean()) {
				return t;
			}
		}
		throw new ApiError(0, "不支持的支付方式");
	}

	/** DBShopRecharge: m (yuan), pt → ApiResponse code 1 with the order to pay (oid, m). */
	private Object recharge(Request req) throws ApiError {
		Account a = req.user();
		int m = (int) req.num("m");
		int min = Math.max(1, payType(req.num("pt")).get("min").getAsInt());
		if (m < min) {
			throw new ApiError(0, "该支付方式最少充值" + min + "元");
		}
		Order o = order(a, m, null);
		return J.o("code", 1, "msg", "", "b", a.dbb, "tt", "夺宝币充值", "ti", "充值" + m + "夺宝币", "m", m, "oid", o.id, "tn", o.id);
	}

	/**
	 * DBShopByClient: st (1 = the client's payment succeeded), si (the pay result text), oid. A paid order credits its
	 * amount in shop coins once (a recharge record); a cart order then buys its lines that are still open.
	 */
	private Object payResult(Request req) throws ApiError {
		Account a = req.user();
		Order o = orders.get(req.str("oid"));
		if (o == null || o.user != a) {
			throw new ApiError(0, "订单不存在");
		}
		if (req.num("st") != 1) {
			return done(a, 0, "支付未完成，订单未付款");
		}
		if (o.paid) {
			return done(a, 1, "订单已支付");
		}
		o.paid = true;
		a.dbb += o.amount;
		rechargesOf(a).add(0, J.o("rd", "充值" + o.amount + "夺宝币", "rt", Account.now(), "t", 1));
		if (o.lines == null) {
			return done(a, 1, "充值成功，获得" + o.amount + "夺宝币");
		}
		List<JsonObject> open = new ArrayList<JsonObject>();
		int total = 0;
		for (JsonObject line : o.lines) {
			Item it = item(line.get("pid").getAsLong());
			if (!expired(line) && line.get("bc").getAsInt() <= it.total - it.latest().joined) {
				open.add(line);
				total += line.get("bc").getAsInt();
			}
		}
		if (total > a.dbb) {
			return done(a, 1, "支付成功，夺宝币不足，未能购买");
		}
		buyLines(a, open);
		return done(a, 1, open.size() == o.lines.size() ? "购买成功，祝您好运" : "购买成功，部分商品本期已结束，款项已存为夺宝币");
	}

	private List<JsonObject> rechargesOf(Account a) {
		return recharges.computeIfAbsent(a.id, k -> new ArrayList<JsonObject>());
	}

	/** DBRechargeRecord: p → RechargeRecordPage {cp, tp, rrl: {rd, rt, t}}: paid orders, and coins exchanged for shop coins (t 3). */
	private Object rechargeRecords(Request req) throws ApiError {
		Account a = req.user();
		List<JsonObject> list = new ArrayList<JsonObject>(rechargesOf(a));
		for (JsonObject order : a.orders) { // exchange orders of the main host's goods that give shop coins ("xdbb")
			for (JsonElement g : server.seedArray("goods")) {
				if (g.getAsJsonObject().has("xdbb") && g.getAsJsonObject().get("ProductID").equals(order.get("ProductID"))) {
					list.add(J.o("rd", "兑换" + order.get("ProductName").getAsString(), "rt", order.get("Created"), "t", 3));
				}
			}
		}
		list.sort(Comparator.comparing((JsonObject r) -> r.get("rt").getAsString()).reversed());
		return J.page(list, (int) req.num("p"), pageSize(), "rrl");
	}

	// ---- records, winnings, show-offs --------------------------------------------------------------------------

	/** DBShopUsersRecord: userid, t (0 all, 1 not yet revealed, 2 revealed), p → RewardList {cp, tp, ubrl: {rp, rid, bc}}. */
	private Object buyRecords(Request req) {
		long uid = req.num("userid");
		long t = req.num("t");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = buys.size() - 1; i >= 0; i--) {
			Buy b = buys.get(i);
			if (b.user.id == uid && (t == 0 || (t == 2) == b.period.drawn)) {
				list.add(J.o("rp", lottery(b.period), "rid", b.id, "bc", b.count));
			}
		}
		return J.page(list, (int) req.num("p"), pageSize(), "ubrl");
	}

	private List<Period> prizesOf(long uid) {
		List<Period> list = new ArrayList<Period>();
		for (Item it : items) {
			for (Period p : it.periods) {
				if (p.drawn && p.winning.user.id == uid) {
					list.add(p);
				}
			}
		}
		list.sort(Comparator.comparing((Period p) -> p.drawAt).reversed());
		return list;
	}

	/**
	 * DBShopUsersZJRecord: userid, p → the user's winnings, each entry LotteryProduct and PrizeInfo in one (cp, tp,
	 * rpl); the delivery fields only for the user's own. A prize whose address was given is shipped when its owner
	 * lists the winnings next (status 3).
	 */
	private Object winnings(Request req) {
		long uid = req.num("userid");
		Account me = req.userOrNull();
		boolean own = me != null && me.id == uid;
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Period p : prizesOf(uid)) {
			if (own && p.status == 2) {
				p.status = 3;
				p.courier = seed.get("courier").getAsString();
				p.tracking = "SF" + (1000000000L + p.winning.id);
			}
			JsonObject o = lottery(p);
			o.addProperty("rid", p.winning.id);
			o.addProperty("rn", String.valueOf(p.lucky));
			o.addProperty("s", p.status);
			if (own) {
				o.add("cn", J.of(p.name));
				o.add("ct", J.of(p.phone));
				o.add("ea", J.of(p.address));
				o.add("ec", J.of(p.courier));
				o.add("en", J.of(p.tracking));
			}
			list.add(o);
		}
		return J.page(list, (int) req.num("p"), pageSize(), "rpl");
	}

	/** The caller's prize won with the buy rid. */
	private Period prize(Account a, long rid) throws ApiError {
		for (Period p : prizesOf(a.id)) {
			if (p.winning.id == rid) {
				return p;
			}
		}
		throw new ApiError(0, "奖品不存在");
	}

	/** DBShopEditAddress: pid (the prize's rid), ea = AddressInfo.toString(): "name,phone,province,address,postcode". */
	private Object editAddress(Request req) throws ApiError {
		Account a = req.user();
		Period p = prize(a, req.num("pid"));
		if (p.status > 2) {
			throw new ApiError(0, "奖品已发货，不能修改地址");
		}
		String[] parts = (req.str("ea") + ",,,,").split(",", -1);
		p.name = parts[0];
		p.phone = parts[1];
		p.address = parts[2] + parts[3];
		p.status = 2;
		return done(a, 1, "收货地址已提交，奖品将尽快发出");
	}

	/** DBShopUserConfirm: pid (the prize's rid); a shipped prize (3) becomes received (4). */
	private Object confirm(Request req) throws ApiError {
		Account a = req.user();
		Period p = prize(a, req.num("pid"));
		if (p.status != 3) {
			throw new ApiError(0, p.status < 3 ? "奖品尚未发货" : "已确认收货");
		}
		p.status = 4;
		return done(a, 1, "已确认收货，欢迎晒单");
	}

	/** DBSDImgUpLoad/index/{dbuid}/{rid}: the raw image of a show-off; the reply is the image's URL (plain text). */
	private Backend.Reply upload(Request req) throws IOException {
		String[] parts = req.path.split("/");
		Account a = server.accounts.byId(Long.parseLong(parts[parts.length - 2]));
		if (a == null || req.raw.length == 0) {
			return Backend.Reply.status(400, "no user or no image");
		}
		try {
			prize(a, Long.parseLong(parts[parts.length - 1]));
		} catch (ApiError e) {
			return Backend.Reply.status(400, e.getMessage());
		}
		String name = "sd" + nextId++ + ".jpg";
		images.put(name, req.raw);
		return Backend.Reply.text("text/plain; charset=UTF-8", req.selfUrl() + "dbm/img/" + name);
	}

	/** DBSDImgUpLoad2: rid, title, text, ps (image URLs) — one show-off of a received prize. */
	private Object submitShow(Request req) throws ApiError {
		Account a = req.user();
		Period p = prize(a, req.num("rid"));
		if (p.status != 4) {
			throw new ApiError(0, "确认收货后才能晒单");
		}
		if (p.show != null) {
			throw new ApiError(0, "该奖品已晒单");
		}
		p.show = J.o("pt", req.str("title"), "ss", req.str("text"), "siu", req.str("ps"), "st", stamp(LocalDateTime.now()));
		shows.add(0, p);
		return done(a, 1, "晒单成功");
	}

	/** DBShopSDIndex: userid (0 = everybody), id (product, 0 = all), p → PagedOrders {cp, tp, spl: OrderItem}. */
	private Object showList(Request req) {
		long uid = req.num("userid");
		long pid = req.num("id");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Period p : shows) {
			if ((uid == 0 || p.winning.user.id == uid) && (pid == 0 || p.item.id == pid)) {
				JsonObject o = p.show.deepCopy();
				o.add("rp", lottery(p));
				list.add(o);
			}
		}
		return J.page(list, (int) req.num("p"), pageSize(), "spl");
	}

	private Object nick(Request req) throws ApiError {
		Account a = req.user();
		String nick = req.str("nick").trim();
		if (nick.isEmpty()) {
			throw new ApiError(0, "昵称不能为空");
		}
		a.nick = nick;
		return done(a, 1, "昵称修改成功");
	}
}
