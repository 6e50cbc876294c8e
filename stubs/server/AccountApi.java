package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in backend (stubs/server): /application/* and /user/* — boot, init, versions, share,
 * feedback, the coupon/place search, accounts and sessions, profile, babies, contacts, favourites, notices.
 */
final class AccountApi
{
	private final State st;

	AccountApi(State st)
	{
		this.st = st;
	}

	void routes(Map<String, StubServer.Api> m)
	{
		m.put("/application/index/boot", this::boot);
		m.put("/application/index/init", this::init);
		m.put("/application/index/versions", this::versions);
		m.put("/application/index/share", this::share);
		m.put("/application/index/feedback", this::feedback);
		m.put("/application/search", this::search);
		m.put("/user/login/getcode", this::getcode);
		m.put("/user/login/register", this::register);
		m.put("/user/login/localin", this::localin);
		m.put("/user/login/in", this::in);
		m.put("/user/login/bindphone", this::bindphone);
		m.put("/user/login/editpassword", this::editpassword);
		m.put("/user/login/out", this::out);
		m.put("/user/info", this::info);
		m.put("/user/info/resetNew", this::resetNew);
		m.put("/user/info/memberImg", this::memberImg);
		m.put("/user/info/baby", this::baby);
		m.put("/user/phone", this::phones);
		m.put("/user/phone/editphone", this::editphone);
		m.put("/user/phone/deletephone", this::deletephone);
		m.put("/user/collect/index", this::collections);
		m.put("/user/collect/update", this::collect);
		m.put("/user/message/index", this::messages);
		m.put("/user/message/update", this::updateMessages);
	}

	private Object boot(Req r) throws JSONException
	{
		JSONObject b = st.seed.getJSONObject("boot");
		return new JSONObject().put("boot_img", new JSONObject().put("index_720_1280", st.url(b.getString("img"))))
				.put("end_time", st.day(b.getInt("end_day")));
	}

	private Object init(Req r) throws JSONException
	{
		JSONObject i = new JSONObject(st.seed.getJSONObject("init").toString());
		JSONObject w = i.getJSONObject("webView");
		for (String k : new String[] {"img", "to_url", "share_img"})
		{
			w.put(k, st.url(w.getString(k)));
		}
		return i;
	}

	private Object versions(Req r) throws JSONException
	{
		JSONObject v = new JSONObject(st.seed.getJSONObject("version").toString());
		return v.put("packageurl", st.url(v.getString("packageurl")));
	}

	private Object share(Req r) throws JSONException
	{
		if (r.uid() > 0 && !r.s("type").isEmpty())
		{
			st.marks.add("share:" + r.uid() + ":" + r.s("type") + ":" + r.s("share_id"));
		}
		return Req.status(1, "分享成功");
	}

	private Object feedback(Req r) throws JSONException
	{
		if (r.s("message").isEmpty())
		{
			return Req.status(0, "请填写反馈内容");
		}
		st.feedback.add(new JSONObject().put("uid", r.uid()).put("phone", r.s("phone")).put("message", r.s("message")).put("time", State.now()));
		return Req.status(1, "感谢您的反馈");
	}

	/** Places or coupons by distance, for the user's age, or by popularity, filtered by word; 10 a page. */
	private Object search(Req r) throws JSONException
	{
		String type = r.s("type"), word = r.s("word");
		int age = r.i("age", -1);
		List<JSONObject> out = new ArrayList<>();
		if ("coupon".equals(r.s("res_type")))
		{
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : st.coupons.values())
			{
				if (c.getString("title").contains(word) && (!"for_me".equals(type) || age < 0 || ShopApi.fits(st.places.get(c.getJSONArray("shops").getInt(0)), age)))
				{
					l.add(c);
				}
			}
			if ("distance".equals(type))
			{
				l.sort(Comparator.comparingDouble(c -> r.dist(st.places.get(c.optJSONArray("shops").optInt(0)))));
			}
			else if ("hot".equals(type))
			{
				l.sort(Comparator.comparingInt(c -> -c.optInt("buy")));
			}
			for (JSONObject c : State.page(l, r.i("page", 1), 10))
			{
				out.add(new JSONObject().put("img", st.url(c.getString("img"))).put("coupon_id", c.getInt("id")).put("title", c.getString("title"))
						.put("buy", c.getInt("buy")).put("residue", c.getInt("residue")).put("price", c.get("price"))
						.put("originalprice", c.get("originalprice")).put("start_time", c.get("start_time")).put("endtime", c.get("endtime"))
						.put("tag", st.tags.get(c.getInt("tag_id")).getString("name")).put("discount", c.get("discount")));
			}
		}
		else
		{
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : st.places.values())
			{
				if (p.getString("title").contains(word) && (!"for_me".equals(type) || age < 0 || ShopApi.fits(p, age)))
				{
					l.add(p);
				}
			}
			if ("hot".equals(type))
			{
				l.sort(Comparator.comparingInt(p -> -ShopApi.hot(st, p.optInt("id"))));
			}
			else
			{
				l.sort(Comparator.comparingDouble(r::dist));
			}
			for (JSONObject p : State.page(l, r.i("page", 1), 10))
			{
				out.add(new JSONObject().put("img", st.url(p.getString("cover"))).put("shop_id", p.getInt("id")).put("title", p.getString("title"))
						.put("price", p.get("reference_price")).put("editor_word", p.getString("editor_word"))
						.put("is_coupon", ShopApi.tickets(st, p.getInt("id")) > 0 ? "1" : "0").put("distance", Math.round(r.dist(p))));
			}
		}
		return State.array(out);
	}

	/** UserObj: the profile the app saves after login, register, localin and /user/info. */
	JSONObject userObj(JSONObject u) throws JSONException
	{
		int uid = u.getInt("uid");
		JSONArray babies = new JSONArray();
		for (JSONObject b : st.babies.values())
		{
			if (b.getInt("uid") == uid)
			{
				babies.put(new JSONObject().put("id", b.getInt("id")).put("name", b.getString("name")).put("img", st.url(b.optString("img")))
						.put("sex", b.getInt("sex")).put("birth", b.getLong("birth")));
			}
		}
		int posts = 0;
		for (JSONObject msg : st.msgs.values())
		{
			posts += msg.getInt("uid") == uid ? 1 : 0;
		}
		JSONObject o = new JSONObject().put("uid", uid).put("token", u.getString("token")).put("username", u.getString("username"))
				.put("img", st.url(u.getString("img"))).put("phone", u.optString("phone")).put("sign", u.optString("sign"))
				.put("sex", u.optInt("sex")).put("post_num", posts).put("c_num", st.circlesOf(uid).size())
				.put("share_word", "快来和我一起遛娃吧").put("baby_flag", babies.length() > 0 ? 1 : 0).put("baby", babies);
		if (u.has("shop_id"))
		{
			o.put("merchant", new JSONObject().put("shop_id", u.getInt("shop_id")).put("shop_name", st.places.get(u.getInt("shop_id")).getString("title"))
					.put("organizer_id", u.getInt("organizer_id")).put("organizer_name", st.organizers.get(u.getInt("organizer_id")).getString("name")));
		}
		return o;
	}

	private JSONObject loggedIn(JSONObject u, String message) throws JSONException
	{
		u.put("token", st.token());
		return userObj(u).put("status", 1).put("message", message);
	}

	private boolean codeOk(Req r)
	{
		String code = st.smsCodes.get(r.s("phone"));
		return code != null && code.equals(r.s("code"));
	}

	private Object getcode(Req r) throws JSONException
	{
		String phone = r.s("phone");
		if (!phone.matches("1\\d{10}"))
		{
			return Req.status(0, "手机号码格式不正确");
		}
		if (r.i("check_phone", 0) == 1 && st.userByPhone(phone) != null)
		{
			return Req.status(0, "该手机号已注册");
		}
		String code = st.digits(6);
		st.smsCodes.put(phone, code);
		StubServer.log("SMS to " + phone + ": verify code " + code);
		return Req.status(1, "验证码已发送");
	}

	private Object register(Req r) throws JSONException
	{
		String phone = r.s("phone");
		if (st.userByPhone(phone) != null)
		{
			return Req.status(0, "该手机号已注册");
		}
		if (!codeOk(r))
		{
			return Req.status(0, "验证码错误");
		}
		if (r.s("password").length() < 6)
		{
			return Req.status(0, "密码不能少于6位");
		}
		st.smsCodes.remove(phone);
		JSONObject u = newUser("玩伴" + phone.substring(phone.length() - 4)).put("phone", phone).put("password", r.s("password"));
		for (JSONObject m : State.list(st.seed.getJSONArray("merchants")))
		{
			if (phone.equals(m.getString("phone")))
			{
				u.put("shop_id", m.getInt("shop_id")).put("organizer_id", m.getInt("organizer_id"));
			}
		}
		return loggedIn(u, "注册成功");
	}

	private JSONObject newUser(String name) throws JSONException
	{
		int uid = st.nextId();
		JSONObject u = new JSONObject().put("uid", uid).put("username", name).put("img", "/img/avatar.png").put("sex", 0).put("sign", "")
				.put("created", State.now());
		st.users.put(uid, u);
		return u;
	}

	private Object localin(Req r) throws JSONException
	{
		JSONObject u = st.userByPhone(r.s("phone"));
		if (u == null || !u.optString("password").equals(r.s("password")) || r.s("password").isEmpty())
		{
			return Req.status(0, "手机号或密码错误");
		}
		return loggedIn(u, "登录成功");
	}

	/** Third-party sign-in: finds or creates the user bound to (type, markid); failure has no response_params. */
	private Object in(Req r) throws JSONException
	{
		String bind = r.s("type") + ":" + r.s("markid");
		if (r.s("type").isEmpty() || r.s("markid").isEmpty() || r.s("token").isEmpty())
		{
			return new StubServer.Raw(Req.status(0, "登录失败，请重试"));
		}
		for (JSONObject u : st.users.values())
		{
			if (bind.equals(u.optString("bind")))
			{
				return loggedIn(u, "登录成功");
			}
		}
		return loggedIn(newUser(("qq".equals(r.s("type")) ? "QQ用户" : "weixin".equals(r.s("type")) ? "微信用户" : "微博用户") + (st.users.size() + 1)).put("bind", bind), "登录成功");
	}

	private Object bindphone(Req r) throws JSONException
	{
		JSONObject u = r.user(), other = st.userByPhone(r.s("phone"));
		if (u == null)
		{
			return Req.status(0, "请先登录");
		}
		if (!codeOk(r))
		{
			return Req.status(0, "验证码错误");
		}
		if (other != null && other != u)
		{
			if (!"unbind".equals(r.s("action")))
			{
				return Req.status(2, "该手机号已绑定其他账号，是否解除原绑定并绑定到当前账号？");
			}
			other.remove("phone");
		}
		st.smsCodes.remove(r.s("phone"));
		u.put("phone", r.s("phone"));
		if (!r.s("password").isEmpty())
		{
			u.put("password", r.s("password"));
		}
		if (contacts(u.getInt("uid")).isEmpty())
		{
			int id = st.nextId();
			st.contacts.put(id, new JSONObject().put("id", id).put("uid", u.getInt("uid")).put("name", u.getString("username")).put("phone", r.s("phone")));
		}
		return Req.status(1, "绑定成功");
	}

	private Object editpassword(Req r) throws JSONException
	{
		JSONObject u = st.userByPhone(r.s("phone"));
		if (u == null)
		{
			return Req.status(0, "该手机号未注册");
		}
		if (!codeOk(r))
		{
			return Req.status(0, "验证码错误");
		}
		if (r.s("password").length() < 6)
		{
			return Req.status(0, "密码不能少于6位");
		}
		st.smsCodes.remove(r.s("phone"));
		u.put("password", r.s("password"));
		return Req.status(1, "密码修改成功");
	}

	/** Ends the session when the token is current; answers 1 in any case so a stale session can be cleared. */
	private Object out(Req r) throws JSONException
	{
		JSONObject u = r.user();
		if (u != null && u.optString("token").equals(r.s("token")))
		{
			u.put("token", "");
		}
		return Req.status(1, "已退出登录");
	}

	private Object info(Req r) throws JSONException
	{
		JSONObject u = r.user();
		if (u == null)
		{
			return Req.status(0, "请先登录");
		}
		int unread = 0;
		for (JSONObject n : st.notices.values())
		{
			unread += n.getInt("uid") == r.uid() && n.getInt("is_new") == 1 ? 1 : 0;
		}
		return userObj(u).put("news_count", unread);
	}

	private Object resetNew(Req r) throws JSONException
	{
		JSONObject u = r.user();
		if (u == null)
		{
			return Req.status(0, "请先登录");
		}
		if (r.p.has("username"))
		{
			if (r.s("username").isEmpty())
			{
				return Req.status(0, "昵称不能为空");
			}
			u.put("username", r.s("username"));
		}
		if (r.p.has("sign"))
		{
			u.put("sign", r.s("sign"));
		}
		if (r.p.has("sex"))
		{
			u.put("sex", r.i("sex", 0));
		}
		return Req.status(1, "修改成功");
	}

	private Object memberImg(Req r) throws JSONException
	{
		JSONObject u = r.user(), baby = st.babies.get(r.i("child_id", 0));
		if (u == null || r.s("img").isEmpty() || r.p.has("child_id") && (baby == null || baby.getInt("uid") != r.uid()))
		{
			return Req.status(0, "上传失败");
		}
		String path = st.store(r.s("img").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), "avatar" + st.nextId());
		(baby != null ? baby : u).put("img", path);
		return Req.status(1, "上传成功").put("url", st.url(path));
	}

	private Object baby(Req r) throws JSONException
	{
		String act = r.s("act");
		JSONObject b = st.babies.get(r.i("link_id", 0));
		if (r.user() == null || !"add".equals(act) && (b == null || b.getInt("uid") != r.uid()))
		{
			return Req.status(0, "宝贝不存在").put("error_msg", new JSONObject().put("message", "宝贝不存在"));
		}
		if ("del".equals(act))
		{
			st.babies.remove(b.getInt("id"));
			return Req.status(1, "删除成功");
		}
		if (r.s("username").isEmpty())
		{
			return Req.status(0, "请填写宝贝名字").put("error_msg", new JSONObject().put("message", "请填写宝贝名字"));
		}
		if (b == null)
		{
			int id = st.nextId();
			b = new JSONObject().put("id", id).put("uid", r.uid()).put("img", "");
			st.babies.put(id, b);
		}
		b.put("name", r.s("username")).put("sex", r.i("sex", 1)).put("birth", r.i("old", 0));
		return Req.status(1, "保存成功").put("baby_id", b.getInt("id"));
	}

	List<JSONObject> contacts(int uid)
	{
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : st.contacts.values())
		{
			if (c.optInt("uid") == uid)
			{
				l.add(c);
			}
		}
		return l;
	}

	private Object phones(Req r) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (JSONObject c : contacts(r.uid()))
		{
			a.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("phone", c.getString("phone")));
		}
		return a;
	}

	private Object editphone(Req r) throws JSONException
	{
		if (r.user() == null || r.s("name").isEmpty() || !r.s("phone").matches("\\d{7,12}"))
		{
			return Req.status("0", "请填写正确的姓名和电话");
		}
		JSONObject c = st.contacts.get(r.i("id", 0));
		if (r.p.has("id") && (c == null || c.getInt("uid") != r.uid()))
		{
			return Req.status("0", "联系人不存在");
		}
		if (c == null)
		{
			int id = st.nextId();
			c = new JSONObject().put("id", id).put("uid", r.uid());
			st.contacts.put(id, c);
		}
		c.put("name", r.s("name")).put("phone", r.s("phone"));
		return Req.status("1", "保存成功");
	}

	private Object deletephone(Req r) throws JSONException
	{
		JSONObject c = st.contacts.get(r.i("id", 0));
		if (c == null || c.getInt("uid") != r.uid())
		{
			return Req.status("0", "联系人不存在");
		}
		st.contacts.remove(c.getInt("id"));
		return Req.status("1", "删除成功");
	}

	/** Favourites, newest first, 10 a page. */
	private Object collections(Req r) throws JSONException
	{
		List<String> l = new ArrayList<>();
		for (String m : st.marks)
		{
			if (m.startsWith("collect:" + r.uid() + ":"))
			{
				l.add(m);
			}
		}
		Collections.reverse(l);
		JSONArray a = new JSONArray();
		for (String m : State.page(l, r.i("page", 1), 10))
		{
			String[] k = m.split(":");
			int id = Integer.parseInt(k[3]);
			JSONObject o = new JSONObject().put("id", id).put("type", k[2]);
			if ("shop".equals(k[2]))
			{
				JSONObject p = st.places.get(id);
				o.put("cover", st.url(p.getString("cover"))).put("title", p.getString("title")).put("circle", p.getString("circle"))
						.put("coupon_num", ShopApi.tickets(st, id)).put("reference_price", p.get("reference_price"));
			}
			else
			{
				JSONObject g = st.organizers.get(id);
				List<JSONObject> games = ShopApi.games(st, id);
				double min = 0;
				for (JSONObject game : games)
				{
					min = min == 0 ? game.getDouble("price") : Math.min(min, game.getDouble("price"));
				}
				o.put("cover", st.url(g.getString("cover"))).put("title", g.getString("name")).put("circle", g.getString("address"))
						.put("coupon_num", games.size()).put("reference_price", min);
			}
			a.put(o);
		}
		return a;
	}

	private Object collect(Req r) throws JSONException
	{
		String type = r.s("type");
		int id = r.i("link_id", 0);
		if (r.user() == null || !("shop".equals(type) && st.places.containsKey(id) || "organizer".equals(type) && st.organizers.containsKey(id)))
		{
			return Req.status(0, "收藏失败");
		}
		String mark = "collect:" + r.uid() + ":" + type + ":" + id;
		if ("del".equals(r.s("act")))
		{
			st.marks.remove(mark);
			return Req.status(1, "已取消收藏");
		}
		st.marks.add(mark);
		return Req.status(1, "收藏成功");
	}

	/** System notices of the user, newest first, older than message_id when it is not 0; 10 at a time. */
	private Object messages(Req r) throws JSONException
	{
		List<JSONObject> l = new ArrayList<>();
		int before = r.i("message_id", 0);
		for (JSONObject n : st.notices.values())
		{
			if (n.getInt("uid") == r.uid() && (before <= 0 || n.getInt("id") < before))
			{
				l.add(0, n);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject n : State.page(l, 1, 10))
		{
			JSONObject o = new JSONObject(n.toString());
			o.remove("uid");
			a.put(o);
		}
		return a;
	}

	private Object updateMessages(Req r) throws JSONException
	{
		JSONArray ids = r.arr("id");
		int n = 0;
		for (int i = 0; i < ids.length(); i++)
		{
			JSONObject m = st.notices.get(ids.optInt(i));
			if (m != null && m.getInt("uid") == r.uid())
			{
				n++;
				if ("del".equals(r.s("act")))
				{
					st.notices.remove(m.getInt("id"));
				}
				else
				{
					m.put("is_new", 0);
				}
			}
		}
		return n == 0 ? Req.status(0, "消息不存在") : Req.status(1, "del".equals(r.s("act")) ? "删除成功" : "已标记为已读");
	}
}
