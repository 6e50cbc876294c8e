package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in backend (stubs/server): /coupon/*, /good/*, /pay/* (orders, payment notice, redeem codes,
 * refunds, merchant redemption), /place/*, /tag/*, /topic/*, /search/*, /news/*.
 */
final class ShopApi
{
	private final State st;
	private final SocialApi social;

	ShopApi(State st)
	{
		this.st = st;
		social = new SocialApi(st);
	}

	void routes(Map<String, StubServer.Api> m)
	{
		m.put("/coupon", this::home);
		m.put("/coupon/list/index", this::goodsLists);
		m.put("/coupon/home/activity", r -> couponLists(r, r.i("cid", 0)));
		m.put("/coupon/info", this::couponInfo);
		m.put("/coupon/code", this::code);
		for (String tab : new String[] {"wait", "paid", "use", "back"})
		{
			m.put("/coupon/mylist/" + tab, r -> myList(r, tab));
		}
		m.put("/coupon/home/like", r -> likeTopic(r, true));
		m.put("/coupon/home/removelike", r -> likeTopic(r, false));
		m.put("/good/index", this::good);
		m.put("/good/index/have", this::have);
		m.put("/good/index/shop", this::goodShops);
		m.put("/pay/index/index", this::createOrder);
		m.put("/pay/index/alipay", this::payParams);
		m.put("/pay/notify/index", this::notifyPaid);
		m.put("/pay/index/backpay", this::backpay);
		m.put("/pay/usecode", this::useCode);
		m.put("/place/index", this::place);
		m.put("/place/index/organizer", this::organizer);
		m.put("/tag/index/list", this::tagList);
		m.put("/tag/index", this::tag);
		m.put("/topic/index", this::topics);
		m.put("/topic/index/info", this::topic);
		m.put("/search/index", this::search);
		m.put("/search/index/hotpush", this::hotpush);
		m.put("/news/index/getNews", this::news);
	}

	// ---- catalogue helpers

	/** Tickets left of a goods: the sum over its SKUs. */
	static int have(JSONObject g)
	{
		int n = 0;
		for (JSONObject sku : State.list(g.optJSONArray("game_order")))
		{
			n += sku.optInt("total_num") - sku.optInt("buy");
		}
		return n;
	}

	/** Goods and coupons with stock that a place offers. */
	static int tickets(State st, int placeId)
	{
		int n = 0;
		for (JSONObject g : st.goods.values())
		{
			n += State.contains(g.optJSONArray("shops"), placeId) && have(g) > 0 ? 1 : 0;
		}
		for (JSONObject c : st.coupons.values())
		{
			n += State.contains(c.optJSONArray("shops"), placeId) && c.optInt("residue") > 0 ? 1 : 0;
		}
		return n;
	}

	/** A place's popularity: favourites plus reviews. */
	static int hot(State st, int placeId)
	{
		int n = 0;
		for (String m : st.marks)
		{
			n += m.startsWith("collect:") && m.endsWith(":shop:" + placeId) ? 1 : 0;
		}
		for (JSONObject p : st.posts.values())
		{
			n += p.optInt("type") == 3 && p.optInt("object_id") == placeId ? 1 : 0;
		}
		return n;
	}

	static List<JSONObject> games(State st, int organizerId)
	{
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : st.goods.values())
		{
			if (g.optInt("organizer_id") == organizerId)
			{
				l.add(g);
			}
		}
		return l;
	}

	static boolean fits(JSONObject o, int age)
	{
		return o.optInt("age_min") <= age && age <= o.optInt("age_max", 100);
	}

	private static boolean overlaps(JSONObject o, int min, int max)
	{
		return o.optInt("age_min") <= max && min <= o.optInt("age_max", 100);
	}

	private static int sold(JSONObject g)
	{
		int n = 0;
		for (JSONObject sku : State.list(g.optJSONArray("game_order")))
		{
			n += sku.optInt("buy");
		}
		return n;
	}

	private static int discount(JSONObject g)
	{
		double old = g.optDouble("old_price", 0);
		return old > 0 ? (int) Math.round(g.optDouble("price") * 10 / old) : 10;
	}

	private static double maxPrice(JSONObject g)
	{
		double max = 0;
		for (JSONObject sku : State.list(g.optJSONArray("game_order")))
		{
			max = Math.max(max, sku.optDouble("price"));
		}
		return max;
	}

	private String circleOf(JSONObject g)
	{
		JSONObject p = st.places.get(g.optJSONArray("shops").optInt(0));
		return p == null ? "" : p.optString("circle");
	}

	/** The age of the user's first baby in years, or -1. */
	private int babyAge(int uid)
	{
		for (JSONObject b : st.babies.values())
		{
			if (b.optInt("uid") == uid)
			{
				return (int) ((State.now() - b.optLong("birth")) / (365L * 86400));
			}
		}
		return -1;
	}

	private JSONObject gameItem(JSONObject g) throws JSONException
	{
		return new JSONObject().put("id", g.getInt("id")).put("cover", st.url(g.getString("cover"))).put("name", g.getString("name"))
				.put("price", g.get("price")).put("old_price", g.get("old_price")).put("have", have(g));
	}

	private JSONObject organizerObj(int id) throws JSONException
	{
		JSONObject o = st.organizers.get(id);
		return new JSONObject().put("organizer_id", id).put("name", o.getString("name")).put("phone", o.getString("phone"))
				.put("address", o.getString("address")).put("addr_x", o.get("addr_x")).put("addr_y", o.get("addr_y"));
	}

	/** The three newest reviews (post_list) and their number (post_number). */
	private JSONObject withPosts(JSONObject o, int type, int id, int viewer, boolean imgList) throws JSONException
	{
		List<JSONObject> l = social.reviews(type, id);
		JSONArray a = new JSONArray();
		for (JSONObject p : State.page(l, 1, 3))
		{
			JSONObject post = social.postObj(p, viewer, false);
			a.put(imgList ? post.put("img_list", social.imgList(p)) : post);
		}
		return o.put(imgList ? "post" : "post_list", a).put("post_number", l.size());
	}

	private boolean shared(Req r, String type, int id, boolean needed)
	{
		return !needed || st.marks.contains("share:" + r.uid() + ":" + type + ":" + id);
	}

	private JSONObject shareOf(JSONObject o, String title, String content, String img) throws JSONException
	{
		return o.put("share_title", title).put("share_content", content).put("share_img", st.url(img));
	}

	// ---- home, coupons

	/** Home feed: topics, goods and places, 10 a page; banners; categories. */
	private Object home(Req r) throws JSONException
	{
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject t : st.topics.values())
		{
			items.add(new JSONObject().put("id", t.getInt("id")).put("coupon_have", t.getJSONArray("goods").length()).put("discount", 10).put("price", "")
					.put("cover", st.url(t.getString("cover"))).put("introduce", t.getString("introduce")).put("title", t.getString("name")).put("type", "1"));
		}
		for (JSONObject g : st.goods.values())
		{
			items.add(new JSONObject().put("id", g.getInt("id")).put("coupon_have", have(g)).put("discount", discount(g)).put("price", g.get("price"))
					.put("cover", st.url(g.getString("cover"))).put("introduce", g.getString("editor_word")).put("title", g.getString("name"))
					.put("type", "5").put("is_together", g.getInt("is_together")));
		}
		for (JSONObject p : st.places.values())
		{
			items.add(new JSONObject().put("id", p.getInt("id")).put("coupon_have", tickets(st, p.getInt("id"))).put("discount", 10)
					.put("price", p.get("reference_price")).put("cover", st.url(p.getString("cover"))).put("introduce", p.getString("editor_word"))
					.put("title", p.getString("title")).put("type", "4"));
		}
		JSONArray maps = new JSONArray();
		for (JSONObject b : State.list(st.seed.getJSONArray("banners")))
		{
			maps.put(new JSONObject(b.toString()).put("cover", st.url(b.getString("cover"))).put("url", st.url(b.getString("url"))));
		}
		return new JSONObject().put("list", State.array(State.page(items, r.i("page", 1), 10))).put("maps", maps).put("tag", tagArray());
	}

	private JSONArray tagArray() throws JSONException
	{
		JSONArray a = new JSONArray();
		for (JSONObject t : st.tags.values())
		{
			a.put(new JSONObject(t.toString()).put("coin", st.url(t.getString("coin"))).put("cover", st.url(t.getString("cover"))));
		}
		return a;
	}

	/** Flash sale: coupons on sale (already) and coming (wait), of one category when tag > 0. */
	private Object couponLists(Req r, int tag) throws JSONException
	{
		JSONArray already = new JSONArray(), wait = new JSONArray();
		long now = State.now();
		for (JSONObject c : st.coupons.values())
		{
			if (tag > 0 && c.getInt("tag_id") != tag)
			{
				continue;
			}
			boolean started = c.getLong("start_time") <= now;
			JSONObject o = new JSONObject().put("buy", c.getInt("buy")).put("coupon_id", c.getInt("id")).put("img", st.url(c.getString("img")))
					.put("originalprice", c.get("originalprice")).put("price", c.get("price"))
					.put("residue", c.getLong("endtime") < now ? 0 : c.getInt("residue")).put("title", c.getString("title"));
			o.put(started ? "endtime" : tag > 0 ? "starttime" : "start_time", started ? c.getLong("endtime") : c.getLong("start_time"));
			if (tag > 0)
			{
				o.put("tag", st.tags.get(tag).getString("name"));
			}
			(started ? already : wait).put(o);
		}
		return new JSONObject().put("time", now).put("already", already).put("wait", wait);
	}

	/** Flash-sale tab: goods on sale (already) and coming (wait); the tab opens each as goods. */
	private Object goodsLists(Req r) throws JSONException
	{
		JSONArray already = new JSONArray(), wait = new JSONArray();
		long now = State.now();
		for (JSONObject g : st.goods.values())
		{
			boolean started = g.getLong("start_time") <= now;
			JSONObject o = new JSONObject().put("buy", sold(g)).put("coupon_id", g.getInt("id")).put("img", st.url(g.getString("cover")))
					.put("originalprice", g.get("old_price")).put("price", g.get("price"))
					.put("residue", g.getLong("end_time") < now ? 0 : have(g)).put("title", g.getString("name"));
			(started ? already : wait).put(o.put(started ? "endtime" : "start_time", started ? g.getLong("end_time") : g.getLong("start_time")));
		}
		return new JSONObject().put("time", now).put("already", already).put("wait", wait);
	}

	private Object couponInfo(Req r) throws JSONException
	{
		JSONObject c = st.coupons.get(r.i("id", 0));
		if (c == null)
		{
			return Req.status(0, "优惠券不存在");
		}
		int id = c.getInt("id");
		long now = State.now();
		JSONArray shops = new JSONArray(), related = new JSONArray();
		for (int i = 0; i < c.getJSONArray("shops").length(); i++)
		{
			JSONObject p = st.places.get(c.getJSONArray("shops").getInt(i));
			shops.put(new JSONObject().put("shop_id", p.getInt("id")).put("addr_x", p.get("addr_x")).put("addr_y", p.get("addr_y"))
					.put("address", p.getString("address")).put("endtime", c.getLong("close")).put("opentime", p.getString("open_time"))
					.put("phone", p.getString("phone")).put("shopname", p.getString("title")));
		}
		for (JSONObject o : st.coupons.values())
		{
			if (o != c && o.getInt("tag_id") == c.getInt("tag_id"))
			{
				related.put(new JSONObject().put("coupon_id", o.getInt("id")).put("coupon_name", o.getString("title")).put("coupon_img", st.url(o.getString("img")))
						.put("surplus", o.getInt("residue") > 0 ? "1" : "0").put("discount", o.get("discount")).put("coupon_price", o.get("price")));
			}
		}
		JSONObject out = new JSONObject();
		for (String k : new String[] {"title", "buy", "residue", "price", "originalprice", "endtime", "start_time", "close", "description", "editor_word",
				"for_age", "attend_method", "matters_attention", "limitnum", "share", "discount", "use_time", "coupon_remind", "tips", "new_user"})
		{
			out.put(k, c.get(k));
		}
		out.put("img", st.url(c.getString("img"))).put("coupon_id", id).put("tag", "1")
				.put("is_share", shared(r, "coupon", id, c.getInt("need_share") == 1) ? "1" : "0").put("shoplist", shops).put("coupon_list", related)
				.put("coupon_join", c.getLong("start_time") <= now && now < c.getLong("endtime") && c.getInt("residue") > 0 ? "1" : "0")
				.put("time", now).put("refund", 1);
		JSONObject order = st.orders.get(r.s("rid"));
		JSONArray rows = new JSONArray();
		if (order != null && order.getInt("uid") == r.uid())
		{
			for (JSONObject code : codesOf(order))
			{
				rows.put(new JSONObject().put("status", code.getInt("status")).put("code", code.getString("code")));
			}
			out.put("codeType", 2).put("orderlist", rows);
		}
		else if (r.uid() > 0)
		{
			for (JSONObject o : st.orders.values())
			{
				if (o.getInt("uid") == r.uid() && o.getInt("order_type") == 1 && o.getInt("coupon_id") == id)
				{
					rows.put(new JSONObject().put("status", orderStatus(o)).put("code", o.getString("order_sn")));
				}
			}
			if (rows.length() > 0)
			{
				out.put("codeType", 1).put("orderlist", rows);
			}
		}
		return withPosts(out, 2, id, r.uid(), true);
	}

	// ---- orders and codes

	List<JSONObject> codesOf(JSONObject order)
	{
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : st.codes.values())
		{
			if (c.optString("rid").equals(order.optString("order_sn")))
			{
				l.add(c);
			}
		}
		return l;
	}

	/** Order status: 0 unpaid, 1 paying, 2 paid, 3 refunding, 4 refunded, 5 used. */
	int orderStatus(JSONObject o)
	{
		if (o.optInt("pay_status") == 0)
		{
			return o.optBoolean("paying") ? 1 : 0;
		}
		int unused = 0, used = 0, pending = 0;
		for (JSONObject c : codesOf(o))
		{
			int s = c.optInt("status");
			unused += s == 0 ? 1 : 0;
			used += s == 1 ? 1 : 0;
			pending += s == 3 ? 1 : 0;
		}
		return pending > 0 ? 3 : unused > 0 ? 2 : used > 0 ? 5 : 4;
	}

	/** The product of an order: the coupon, or the goods. */
	private JSONObject product(JSONObject o)
	{
		return o.optInt("order_type") == 2 ? st.goods.get(o.optInt("coupon_id")) : st.coupons.get(o.optInt("coupon_id"));
	}

	private JSONObject sku(JSONObject g, int orderId)
	{
		for (JSONObject sku : State.list(g.optJSONArray("game_order")))
		{
			if (sku.optInt("order_id") == orderId)
			{
				return sku;
			}
		}
		return null;
	}

	/** Puts n tickets back into (n &gt; 0) or takes them from (n &lt; 0) the stock of an order's product. */
	private void restock(JSONObject o, int n) throws JSONException
	{
		JSONObject p = product(o);
		if (o.getInt("order_type") == 2)
		{
			JSONObject sku = sku(p, o.getInt("order_id"));
			sku.put("buy", sku.getInt("buy") - n);
		}
		else
		{
			p.put("residue", p.getInt("residue") + n).put("buy", p.getInt("buy") - n);
		}
	}

	private Object createOrder(Req r) throws JSONException
	{
		JSONObject u = r.user();
		int type = r.i("order_type", 1), id = r.i("coupon_id", 0), number = r.i("number", 1);
		JSONObject p = type == 2 ? st.goods.get(id) : st.coupons.get(id);
		if (u == null)
		{
			return Req.status(0, "请先登录");
		}
		if (p == null)
		{
			return Req.status(0, "商品不存在");
		}
		if (number < 1 || r.s("name").isEmpty() || r.s("phone").isEmpty())
		{
			return Req.status(0, "请填写数量、联系人和电话");
		}
		long now = State.now();
		JSONObject sku = type == 2 ? sku(p, r.i("order_id", 0)) : null;
		if (type == 2 && sku == null)
		{
			return Req.status(0, "请选择场次");
		}
		if (type == 2 ? now > p.getLong("end_time") : now < p.getLong("start_time") || now > p.getLong("endtime"))
		{
			return Req.status(0, "不在售卖时间内");
		}
		int bought = 0;
		boolean buyer = false;
		for (JSONObject o : st.orders.values())
		{
			if (o.getInt("uid") == r.uid())
			{
				buyer |= o.getInt("pay_status") == 1;
				bought += o.getInt("order_type") == type && o.getInt("coupon_id") == id && orderStatus(o) != 4 ? o.getInt("number") : 0;
			}
		}
		int limit = type == 2 ? p.getInt("limit_num") : p.getInt("limitnum");
		if (bought + number > limit)
		{
			return Req.status(0, "每人限购" + limit + "份");
		}
		if (type == 2 ? !shared(r, "game", id, p.getInt("is_share") == 2) : !shared(r, "coupon", id, p.getInt("need_share") == 1))
		{
			return Req.status(0, "分享后才能购买");
		}
		if (buyer && (type == 2 ? p.getInt("new_user") == 1 : !"2".equals(p.getString("new_user"))))
		{
			return Req.status(0, "仅限新用户购买");
		}
		int left = type == 2 ? sku.getInt("total_num") - sku.getInt("buy") : p.getInt("residue");
		if (number > left)
		{
			return Req.status(0, "库存不足");
		}
		String sn;
		do
		{
			sn = st.digits(14);
		}
		while (st.orders.containsKey(sn));
		double unit = type == 2 ? sku.getDouble("price") : p.getDouble("price");
		JSONObject o = new JSONObject().put("order_sn", sn).put("uid", r.uid()).put("order_type", type).put("coupon_id", id)
				.put("order_id", type == 2 ? sku.getInt("order_id") : 0).put("number", number).put("name", r.s("name")).put("phone", r.s("phone"))
				.put("price", unit * number).put("pay_status", 0).put("created", now).put("use_number", 0);
		st.orders.put(sn, o);
		restock(o, -number);
		return Req.status(1, "下单成功").put("order_sn", sn);
	}

	private Object payParams(Req r) throws JSONException
	{
		JSONObject o = st.orders.get(r.s("order_sn"));
		if (o == null || o.getInt("pay_status") != 0)
		{
			return Req.status(0, o == null ? "订单不存在" : "订单已支付");
		}
		o.put("paying", true).put("paytype", r.i("paytype", 1));
		String sn = o.getString("order_sn"), title = product(o).optString("title", product(o).optString("name"));
		Object params = r.i("paytype", 1) == 2 ? new JSONObject().put("tn", "tn" + sn)
				: "partner=\"stub\"&out_trade_no=\"" + sn + "\"&subject=\"" + title + "\"&total_fee=\"" + o.getDouble("price") + "\"";
		return Req.status(1, "OK").put("params", params);
	}

	/** The only payment-success signal: marks the order paid and issues one redeem code per ticket. */
	private Object notifyPaid(Req r) throws JSONException
	{
		JSONObject o = st.orders.get(r.s("order_sn"));
		if (o == null || r.i("pay_status", 0) != 1)
		{
			return Req.status(0, "订单不存在");
		}
		if (o.getInt("pay_status") == 1)
		{
			return Req.status(1, "订单已支付");
		}
		o.put("pay_status", 1).put("paid_time", State.now());
		JSONObject p = product(o);
		int shop = o.getInt("order_type") == 2 ? sku(p, o.getInt("order_id")).getInt("shop_id") : p.getJSONArray("shops").getInt(0);
		for (int i = 0; i < o.getInt("number"); i++)
		{
			String code;
			do
			{
				code = st.digits(12);
			}
			while (st.codes.containsKey(code));
			st.codes.put(code, new JSONObject().put("code", code).put("rid", o.getString("order_sn")).put("status", 0).put("shop_id", shop)
					.put("organizer_id", p.optInt("organizer_id")));
		}
		notice(o, 5, "支付成功", "您购买的" + title(o) + "已支付成功，兑换码已发放。");
		StubServer.log("order " + o.getString("order_sn") + " paid, codes " + State.array(codesOf(o)));
		return Req.status(1, "支付成功");
	}

	private String title(JSONObject o)
	{
		JSONObject p = product(o);
		return p.optString("title", p.optString("name"));
	}

	private void notice(JSONObject o, int type, String title, String message) throws JSONException
	{
		st.notice(o.getInt("uid"), type, title, message, new JSONObject().put("id", o.getInt("coupon_id"))
				.put("type", o.getInt("order_type") == 2 ? "game" : "coupon").put("lid", o.getString("order_sn")));
	}

	/** Refund of one unused code (sent as password): the code becomes "refund pending" and its ticket goes back to stock. */
	private Object backpay(Req r) throws JSONException
	{
		JSONObject o = st.orders.get(r.s("order_sn")), code = st.codes.get(r.s("password"));
		if (o == null || code == null || !code.getString("rid").equals(o.getString("order_sn")) || r.uid() > 0 && o.getInt("uid") != r.uid())
		{
			return Req.status("0", "兑换码不存在");
		}
		if (code.getInt("status") != 0)
		{
			return Req.status("0", "该兑换码不能退款");
		}
		code.put("status", 3).put("back_dateline", State.now());
		restock(o, 1);
		notice(o, 6, "退款申请已提交", "您的兑换码" + code.getString("code") + "已申请退款。");
		return Req.status("1", "退款申请已提交");
	}

	/** A merchant redeems a scanned code of its shop or organizer; foreign envelope plus response_params. */
	private Object useCode(Req r) throws JSONException
	{
		JSONObject u = r.user(), code = st.codes.get(r.s("code"));
		String error = "";
		if (u == null || !u.has("shop_id"))
		{
			error = "当前账号不是商家账号";
		}
		else if (code == null || code.getInt("shop_id") != u.getInt("shop_id") && code.getInt("organizer_id") != u.getInt("organizer_id"))
		{
			error = "兑换码无效";
		}
		else if (code.getInt("status") != 0)
		{
			error = code.getInt("status") == 1 ? "兑换码已使用" : "兑换码已退款";
		}
		JSONObject body = new JSONObject().put("Status", error.isEmpty() ? 0 : 1).put("Message", new JSONArray().put(error));
		if (!error.isEmpty())
		{
			return new StubServer.Raw(body.put("response_params", Req.status(0, error)));
		}
		JSONObject o = st.orders.get(code.getString("rid"));
		code.put("status", 1).put("use_dateline", State.now());
		o.put("use_number", o.getInt("use_number") + 1).put("use_dateline", State.now());
		notice(o, 7, "兑换码已使用", "您的兑换码" + code.getString("code") + "已在" + st.places.get(code.getInt("shop_id")).getString("title") + "使用。");
		return new StubServer.Raw(body.put("name", title(o)).put("response_params", Req.status(1, "验证成功")));
	}

	/** My orders: wait (unpaid), paid (codes left to use), use (codes used), back (codes refunded or pending); price is per ticket. */
	private Object myList(Req r, String tab) throws JSONException
	{
		JSONArray a = new JSONArray();
		List<JSONObject> l = new ArrayList<>(st.orders.values());
		java.util.Collections.reverse(l);
		for (JSONObject o : l)
		{
			if (o.getInt("uid") != r.uid())
			{
				continue;
			}
			int unused = 0, back = 0, pending = 0;
			for (JSONObject c : codesOf(o))
			{
				unused += c.getInt("status") == 0 ? 1 : 0;
				back += c.getInt("status") >= 2 ? 1 : 0;
				pending += c.getInt("status") == 3 ? 1 : 0;
			}
			boolean paid = o.getInt("pay_status") == 1;
			JSONObject p = product(o);
			JSONObject item = new JSONObject().put("coupon_id", o.getInt("coupon_id")).put("title", title(o))
					.put("img", st.url(p.optString("img", p.optString("cover")))).put("rid", o.getString("order_sn")).put("tag", "1")
					.put("phone", o.getString("phone")).put("name", o.getString("name")).put("order_type", o.getInt("order_type"))
					.put("price", o.getDouble("price") / o.getInt("number"));
			long close = o.getInt("order_type") == 2 ? p.getLong("end_time") : p.getLong("close");
			if ("wait".equals(tab) && !paid)
			{
				a.put(item.put("coupon_close", close).put("number", o.getInt("number")).put("pay_status", "0"));
			}
			else if ("paid".equals(tab) && paid && unused > 0)
			{
				a.put(item.put("coupon_close", close).put("number", unused));
			}
			else if ("use".equals(tab) && o.getInt("use_number") > 0)
			{
				a.put(item.put("use_dateline", o.getLong("use_dateline")).put("number", o.getInt("number")).put("use_number", o.getInt("use_number")));
			}
			else if ("back".equals(tab) && back > 0)
			{
				a.put(item.put("number", back).put("status", pending > 0 ? 0 : 1));
			}
		}
		return a;
	}

	/** The codes of one order (rid) with how to use them. */
	private Object code(Req r) throws JSONException
	{
		JSONObject o = st.orders.get(r.s("rid"));
		if (o == null || r.uid() > 0 && o.getInt("uid") != r.uid())
		{
			return Req.status(0, "订单不存在");
		}
		JSONObject p = product(o);
		boolean game = o.getInt("order_type") == 2;
		JSONObject place = st.places.get(game ? sku(p, o.getInt("order_id")).getInt("shop_id") : p.getJSONArray("shops").getInt(0));
		JSONArray rows = new JSONArray();
		for (JSONObject c : codesOf(o))
		{
			rows.put(new JSONObject().put("code", c.getString("code")).put("status", c.getInt("status")));
		}
		return new JSONObject().put("type", o.getInt("order_type")).put("id", o.getInt("coupon_id")).put("title", title(o))
				.put("attend_way", game ? sku(p, o.getInt("order_id")).getString("way") : p.getString("attend_method"))
				.put("attend_address", place.getString("address")).put("use_dateline", o.optLong("use_dateline"))
				.put("start_time", p.getLong("start_time")).put("end_time", game ? p.getLong("end_time") : p.getLong("close"))
				.put("refund_status", orderStatus(o) == 3 ? 1 : 0).put("tips", game ? p.getString("matters") : p.getString("tips"))
				.put("ask_phone", place.getString("phone")).put("back_money", game ? p.getString("back_method") : "未使用可退")
				.put("order_method", game ? p.getString("order_method") : p.getString("attend_method"))
				.put("addr_x", place.get("addr_x")).put("addr_y", place.get("addr_y")).put("order_list", rows);
	}

	// ---- goods

	private JSONArray shopsOf(JSONObject g, Req r) throws JSONException
	{
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < g.getJSONArray("shops").length(); i++)
		{
			l.add(st.places.get(g.getJSONArray("shops").getInt(i)));
		}
		l.sort(Comparator.comparingDouble(r::dist));
		JSONArray a = new JSONArray();
		for (JSONObject p : l)
		{
			a.put(new JSONObject().put("shop_id", p.getInt("id")).put("shop_name", p.getString("title")).put("circle", p.getString("circle"))
					.put("addr_x", p.get("addr_x")).put("addr_y", p.get("addr_y")));
		}
		return a;
	}

	private Object good(Req r) throws JSONException
	{
		JSONObject g = st.goods.get(r.i("id", 0));
		if (g == null)
		{
			return Req.status(0, "活动不存在");
		}
		int id = g.getInt("id");
		JSONArray skus = new JSONArray(), others = new JSONArray();
		for (JSONObject sku : State.list(g.getJSONArray("game_order")))
		{
			JSONArray time = g.getJSONArray("join_time").getJSONArray(sku.getInt("time"));
			skus.put(new JSONObject().put("order_id", sku.getInt("order_id")).put("way", sku.getString("way")).put("s_time", time.getLong(0))
					.put("e_time", time.getLong(1)).put("price", sku.get("price")).put("money", sku.get("money"))
					.put("discount", (int) Math.round(sku.getDouble("price") * 10 / sku.getDouble("money"))).put("shop_id", sku.getInt("shop_id"))
					.put("buy", sku.getInt("buy")).put("total_num", sku.getInt("total_num")));
		}
		for (JSONObject o : games(st, g.getInt("organizer_id")))
		{
			if (o != g)
			{
				others.put(gameItem(o));
			}
		}
		JSONObject out = new JSONObject();
		for (String k : new String[] {"editor_word", "age_for", "process", "matters", "price", "limit_num", "start_time", "end_time", "is_together",
				"new_user", "use_time", "order_method", "back_method", "join_way", "join_time"})
		{
			out.put(k, g.get(k));
		}
		JSONArray shops = shopsOf(g, r);
		out.put("title", g.getString("name")).put("cover", st.url(g.getString("cover"))).put("information", st.url("/web/organizer/game?id=" + id))
				.put("is_share", shared(r, "game", id, g.getInt("is_share") == 2) ? 1 : 2).put("buy", sold(g)).put("surplus_num", have(g))
				.put("discount", discount(g)).put("money", maxPrice(g)).put("time", State.now()).put("organizer", organizerObj(g.getInt("organizer_id")))
				.put("game_order", skus).put("shop", shops).put("shop_num", shops.length()).put("game_list", others);
		shareOf(out, g.getString("name"), g.getString("editor_word"), g.getString("cover"));
		return withPosts(out, 2, id, r.uid(), false);
	}

	/** My order of a goods (rid) with its codes. */
	private Object have(Req r) throws JSONException
	{
		JSONObject o = st.orders.get(r.s("rid")), g = st.goods.get(r.i("id", 0));
		if (o == null || g == null || o.getInt("uid") != r.uid() || o.getInt("coupon_id") != g.getInt("id") || o.getInt("order_type") != 2)
		{
			return Req.status(0, "订单不存在");
		}
		JSONObject sku = sku(g, o.getInt("order_id")), place = st.places.get(sku.getInt("shop_id"));
		JSONArray time = g.getJSONArray("join_time").getJSONArray(sku.getInt("time")), rows = new JSONArray(), others = new JSONArray();
		for (JSONObject c : codesOf(o))
		{
			rows.put(new JSONObject().put("code", c.getString("code")).put("status", c.getInt("status")));
		}
		for (JSONObject other : games(st, g.getInt("organizer_id")))
		{
			if (other != g)
			{
				others.put(gameItem(other));
			}
		}
		JSONObject out = new JSONObject().put("cover", st.url(g.getString("cover"))).put("price", o.getDouble("price")).put("money", sku.get("money"))
				.put("title", g.getString("name")).put("buy", sold(g)).put("surplus_num", have(g)).put("limit_num", g.getInt("limit_num"))
				.put("attend_way", sku.getString("way")).put("attend_start_time", time.getLong(0)).put("attend_end_time", time.getLong(1))
				.put("attend_address", place.getString("address")).put("attend_addr_x", place.get("addr_x")).put("attend_addr_y", place.get("addr_y"))
				.put("ask_phone", place.getString("phone")).put("order_method", g.getString("order_method")).put("back_money", g.getString("back_method"))
				.put("tips", g.getString("matters")).put("order_list", rows).put("process", g.getString("process"))
				.put("information", st.url("/web/organizer/game?id=" + g.getInt("id"))).put("matters", g.getString("matters"))
				.put("organizer", organizerObj(g.getInt("organizer_id"))).put("game_list", others);
		shareOf(out, g.getString("name"), g.getString("editor_word"), g.getString("cover"));
		return withPosts(out, 2, g.getInt("id"), r.uid(), false);
	}

	private Object goodShops(Req r) throws JSONException
	{
		JSONObject g = st.goods.get(r.i("gid", 0));
		return g == null ? new JSONArray() : State.array(State.page(State.list(shopsOf(g, r)), r.i("page", 1), r.i("limit", 10)));
	}

	// ---- places, organizers

	private Object place(Req r) throws JSONException
	{
		JSONObject p = st.places.get(r.i("id", 0));
		if (p == null)
		{
			return Req.status(0, "场所不存在");
		}
		int id = p.getInt("id");
		JSONArray goods = new JSONArray();
		for (JSONObject g : st.goods.values())
		{
			if (State.contains(g.getJSONArray("shops"), id))
			{
				goods.put(new JSONObject().put("id", g.getInt("id")).put("cover", st.url(g.getString("cover"))).put("name", g.getString("name"))
						.put("price", g.get("price")).put("coupon_have", have(g)));
			}
		}
		JSONObject out = new JSONObject();
		for (String k : new String[] {"title", "editor_word", "reference_price", "open_time", "age_for", "phone", "address", "addr_x", "addr_y"})
		{
			out.put(k, p.get(k));
		}
		out.put("is_collect", st.marks.contains("collect:" + r.uid() + ":shop:" + id) ? 1 : 0).put("cover", st.url(p.getString("cover")))
				.put("information", st.url("/web/place?id=" + id)).put("good_list", goods);
		shareOf(out, p.getString("title"), p.getString("editor_word"), p.getString("cover"));
		return withPosts(out, 3, id, r.uid(), false);
	}

	private Object organizer(Req r) throws JSONException
	{
		JSONObject o = st.organizers.get(r.i("id", 0));
		if (o == null)
		{
			return Req.status(0, "主办方不存在");
		}
		int id = o.getInt("id");
		JSONArray game = new JSONArray();
		for (JSONObject g : games(st, id))
		{
			game.put(new JSONObject().put("id", g.getInt("id")).put("thumb", st.url(g.getString("cover"))).put("name", g.getString("name"))
					.put("price", g.get("price")).put("price ", g.get("price")).put("old_price", g.get("old_price")).put("old_price ", g.get("old_price"))
					.put("have", have(g)));
		}
		JSONObject out = new JSONObject().put("is_collect", st.marks.contains("collect:" + r.uid() + ":organizer:" + id) ? 1 : 0)
				.put("cover", st.url(o.getString("cover"))).put("name", o.getString("name")).put("brief", o.getString("brief"))
				.put("information", st.url("/web/organizer?id=" + id)).put("address", o.getString("address")).put("addr_x", o.get("addr_x"))
				.put("addr_y", o.get("addr_y")).put("phone", o.getString("phone")).put("game", game);
		shareOf(out, o.getString("name"), o.getString("brief"), o.getString("cover"));
		return withPosts(out, 4, id, r.uid(), false);
	}

	// ---- tags, topics, search, news

	private JSONArray topicArray(int max) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (JSONObject t : State.page(new ArrayList<>(st.topics.values()), 1, max))
		{
			a.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")).put("coin", st.url(t.getString("cover")))
					.put("description", t.getString("introduce")).put("cover", st.url(t.getString("cover"))));
		}
		return a;
	}

	private Object tagList(Req r) throws JSONException
	{
		return new JSONObject().put("tag", tagArray()).put("topic", topicArray(4));
	}

	/** Goods or places of a category, within the age range, by popularity, stock or distance; page_num a page. */
	private Object tag(Req r) throws JSONException
	{
		int tag = r.i("id", 0), min = r.i("age_min", 0), max = r.i("age_max", 100), size = r.i("page_num", 10);
		String order = r.s("order");
		JSONArray a = new JSONArray();
		if ("place".equals(r.s("type")))
		{
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : st.places.values())
			{
				if (State.contains(p.getJSONArray("tags"), tag) && overlaps(p, min, max))
				{
					l.add(p);
				}
			}
			l.sort("close".equals(order) ? Comparator.comparingDouble(r::dist) : "ticket".equals(order)
					? Comparator.comparingInt(p -> -tickets(st, p.optInt("id"))) : Comparator.comparingInt(p -> -hot(st, p.optInt("id"))));
			for (JSONObject p : State.page(l, r.i("page", 1), size))
			{
				a.put(placeRow(p));
			}
			return new JSONObject().put("place_list", a);
		}
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : st.goods.values())
		{
			if (State.contains(g.getJSONArray("tags"), tag) && overlaps(g, min, max))
			{
				l.add(g);
			}
		}
		l.sort("ticket".equals(order) ? Comparator.comparingInt(g -> -have(g)) : Comparator.comparingInt(g -> -sold(g)));
		for (JSONObject g : State.page(l, r.i("page", 1), size))
		{
			a.put(gameItem(g).put("end_time", g.getLong("end_time")));
		}
		return new JSONObject().put("good_list", a);
	}

	private JSONObject placeRow(JSONObject p) throws JSONException
	{
		return new JSONObject().put("id", p.getInt("id")).put("cover", st.url(p.getString("cover"))).put("title", p.getString("title"))
				.put("circle", p.getString("circle")).put("ticket_num", tickets(st, p.getInt("id"))).put("reference_price", p.get("reference_price"));
	}

	private Object topics(Req r) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (JSONObject t : State.page(new ArrayList<>(st.topics.values()), r.i("page", 1), r.i("page_num", 10)))
		{
			a.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")).put("cover", st.url(t.getString("cover"))));
		}
		return a;
	}

	/** A topic with its places and goods, sorted by the order asked (for_me: fitting the user's baby), page_num a page. */
	private Object topic(Req r) throws JSONException
	{
		JSONObject t = st.topics.get(r.i("id", 0));
		if (t == null)
		{
			return Req.status(0, "专题不存在");
		}
		int id = t.getInt("id"), age = babyAge(r.uid()), size = r.i("page_num", 5), page = r.i("page", 1);
		String order = r.s("order");
		List<JSONObject> places = new ArrayList<>(), goods = new ArrayList<>();
		for (int i = 0; i < t.getJSONArray("places").length(); i++)
		{
			JSONObject p = st.places.get(t.getJSONArray("places").getInt(i));
			if (!"for_me".equals(order) || age < 0 || fits(p, age))
			{
				places.add(p);
			}
		}
		for (int i = 0; i < t.getJSONArray("goods").length(); i++)
		{
			JSONObject g = st.goods.get(t.getJSONArray("goods").getInt(i));
			if (!"for_me".equals(order) || age < 0 || fits(g, age))
			{
				goods.add(g);
			}
		}
		if ("close".equals(order))
		{
			places.sort(Comparator.comparingDouble(r::dist));
			goods.sort(Comparator.comparingDouble(g -> r.dist(st.places.get(g.optJSONArray("shops").optInt(0)))));
		}
		else if ("ticket".equals(order))
		{
			places.sort(Comparator.comparingInt(p -> -tickets(st, p.optInt("id"))));
			goods.sort(Comparator.comparingInt(g -> -have(g)));
		}
		else if ("hot".equals(order))
		{
			places.sort(Comparator.comparingInt(p -> -hot(st, p.optInt("id"))));
			goods.sort(Comparator.comparingInt(g -> -sold(g)));
		}
		JSONArray pl = new JSONArray(), gl = new JSONArray();
		for (JSONObject p : State.page(places, page, size))
		{
			pl.put(new JSONObject().put("place_id", p.getInt("id")).put("place_name", p.getString("title")).put("place_cover", st.url(p.getString("cover")))
					.put("editor_word", p.getString("editor_word")).put("place_price", p.get("reference_price")).put("discount", 10)
					.put("place_have", tickets(st, p.getInt("id"))).put("circle", p.getString("circle")));
		}
		for (JSONObject g : State.page(goods, page, size))
		{
			gl.put(new JSONObject().put("good_id", g.getInt("id")).put("good_name", g.getString("name")).put("good_cover", st.url(g.getString("cover")))
					.put("editor_word", g.getString("editor_word")).put("good_price", g.get("price")).put("discount", discount(g))
					.put("good_have", have(g)).put("circle", circleOf(g)));
		}
		JSONObject out = new JSONObject().put("view_type", t.getInt("view_type")).put("title", t.getString("name")).put("cover", st.url(t.getString("cover")))
				.put("introduce", t.getString("introduce")).put("like_number", st.count("tlike:" + id + ":"))
				.put("is_like", st.marks.contains("tlike:" + id + ":" + r.uid()) ? 1 : 0).put("place_list", pl).put("good_list", gl)
				.put("share_image", st.url(t.getString("cover")));
		return shareOf(out, t.getString("name"), t.getString("introduce"), t.getString("cover"));
	}

	private Object likeTopic(Req r, boolean like) throws JSONException
	{
		int id = r.i("like_id", 0);
		if (!st.topics.containsKey(id) || r.user() == null)
		{
			return Req.status("0", "专题不存在");
		}
		String mark = "tlike:" + id + ":" + r.uid();
		if (like ? !st.marks.add(mark) : !st.marks.remove(mark))
		{
			return Req.status("0", like ? "已经赞过了" : "还没有赞过");
		}
		return Req.status("1", like ? "点赞成功" : "已取消赞");
	}

	/** Keyword search over goods (coupon), places (location) or topics (activity); page_num a page. */
	private Object search(Req r) throws JSONException
	{
		String word = r.s("word"), type = r.s("type");
		if (!word.isEmpty())
		{
			st.searches.merge(word, 1, Integer::sum);
		}
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : "location".equals(type) ? st.places.values() : "activity".equals(type) ? st.topics.values() : st.goods.values())
		{
			String text = o.optString("title") + o.optString("name") + o.optString("editor_word") + o.optString("introduce");
			if (text.contains(word))
			{
				l.add(o);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject o : State.page(l, r.i("page", 1), r.i("page_num", 10)))
		{
			if ("location".equals(type))
			{
				a.put(placeRow(o));
			}
			else if ("activity".equals(type))
			{
				a.put(new JSONObject().put("id", o.getInt("id")).put("title", o.getString("name")).put("img", st.url(o.getString("cover"))));
			}
			else
			{
				a.put(new JSONObject().put("id", o.getInt("id")).put("cover", st.url(o.getString("cover"))).put("title", o.getString("name"))
						.put("price", o.get("price")).put("old_price", o.get("old_price")).put("end_time", o.getLong("end_time")).put("ticket_num", have(o)));
			}
		}
		return a;
	}

	/** Hot keywords: the most searched words first, then the seeded ones; foreign envelope plus response_params. */
	private Object hotpush(Req r) throws JSONException
	{
		List<String> words = new ArrayList<>(st.searches.keySet());
		words.sort(Comparator.comparingInt(w -> -st.searches.get(w)));
		for (int i = 0; i < st.seed.getJSONArray("hotwords").length(); i++)
		{
			if (!words.contains(st.seed.getJSONArray("hotwords").getString(i)))
			{
				words.add(st.seed.getJSONArray("hotwords").getString(i));
			}
		}
		JSONArray a = State.array(State.page(words, 1, 8));
		return new StubServer.Raw(new JSONObject().put("code", "success").put("msg", "").put("data", new JSONObject().put("btoptoken", a))
				.put("response_params", a));
	}

	private Object news(Req r) throws JSONException
	{
		JSONObject n = st.news.get(r.i("nid", 0));
		if (n == null)
		{
			return Req.status(0, "资讯不存在");
		}
		JSONArray imgs = new JSONArray();
		for (int i = 0; i < n.getJSONArray("img_list").length(); i++)
		{
			imgs.put(st.url(n.getJSONArray("img_list").getString(i)));
		}
		JSONObject out = new JSONObject().put("url", st.url("/web/news?id=" + n.getInt("nid"))).put("img_list", imgs);
		return shareOf(out, n.getString("title"), n.getString("body"), n.getJSONArray("img_list").getString(0));
	}
}
