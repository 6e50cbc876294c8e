/*
 * Answers the social and review endpoints in memory: routes binds each path to a handler, and each
 * handler reads its parameters from Req and reads or changes the shared State. Circle membership,
 * follows and likes are kept as strings in st.marks, such as "join:cid:uid", "follow:from:to",
 * "mlike:mid:uid" and "plike:pid:uid". These marks are looked up directly or queried by key prefix
 * through count and ids, and friends are users who follow each other. A review sent with an
 * existing cid also creates a circle post through newMsg and keeps that post's mid. Opening a
 * circle's detail stores the visit time in st.seen, and circleObj counts later posts as new.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in backend (stubs/server): /social/* (circles, circle posts, answers, likes, picture upload,
 * friends, chat) and /post/* (reviews of goods, places and organizers, with replies and likes).
 */
final class SocialApi
{
	private final State st;

	SocialApi(State st)
	{
		this.st = st;
	}

	void routes(Map<String, StubServer.Api> m)
	{
		m.put("/social/circle/index", this::myCircles);
		m.put("/social/circle/allcircle", this::allCircles);
		m.put("/social/circle/detail", this::circleDetail);
		m.put("/social/circle/saveMember", this::saveMember);
		m.put("/social/circle/quit", this::quitCircle);
		m.put("/social/circle/addmember", this::addMember);
		m.put("/social/circle/allmember", this::allMember);
		m.put("/social/index/index", this::feed);
		m.put("/social/post/detailpost", this::detailPost);
		m.put("/social/post/saveanswer", this::saveAnswer);
		m.put("/social/sendpost/upimg", this::upimg);
		m.put("/social/sendpost/index", this::sendPost);
		m.put("/social/sendpost/like", r -> likeMsg(r, true));
		m.put("/social/sendpost/deletelike", r -> likeMsg(r, false));
		m.put("/social/sendpost/delete", this::deleteMsg);
		m.put("/social/friend/index", this::friends);
		m.put("/social/friend/msglist", this::msgList);
		m.put("/social/friend/detailfriend", this::detailFriend);
		m.put("/social/friend/addfriend", r -> follow(r, true));
		m.put("/social/friend/delfriend", r -> follow(r, false));
		m.put("/social/friend/deletefriend", this::deleteFriend);
		m.put("/social/friend/sendchat", this::sendChat);
		m.put("/post/index/postlist", this::postList);
		m.put("/post/index/index", this::post);
		m.put("/post/index/info", this::postInfo);
		m.put("/post/index/postlike", r -> likePost(r, true));
		m.put("/post/index/removelike", r -> likePost(r, false));
	}

	/** The viewer: uid, or to_uid for a request that names only that. */
	private static int viewer(Req r)
	{
		return r.uid() > 0 ? r.uid() : Math.max(0, r.i("to_uid", 0));
	}

	JSONObject circleObj(int cid, int viewer) throws JSONException
	{
		JSONObject c = st.circles.get(cid);
		int posts = 0, fresh = 0;
		Long seen = st.seen.get(cid + ":" + viewer);
		for (JSONObject m : st.msgs.values())
		{
			if (m.getInt("cid") == cid)
			{
				posts++;
				fresh += seen != null && m.getLong("time") > seen ? 1 : 0;
			}
		}
		return new JSONObject().put("cid", cid).put("img", st.url(c.getString("img"))).put("c_name", c.getString("c_name"))
				.put("c_member", st.count("join:" + cid + ":")).put("message_num", posts)
				.put("is_join", st.marks.contains("join:" + cid + ":" + viewer) ? 1 : 0).put("new_post", fresh);
	}

	private JSONArray circleList(List<Integer> cids, Req r) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (int cid : State.page(cids, r.i("page", 1), r.i("pagenum", 10)))
		{
			a.put(circleObj(cid, viewer(r)));
		}
		return a;
	}

	private Object myCircles(Req r) throws JSONException
	{
		return circleList(st.circlesOf(r.i("to_uid", r.uid())), r);
	}

	private Object allCircles(Req r) throws JSONException
	{
		return circleList(new ArrayList<>(st.circles.keySet()), r);
	}

	static JSONArray parts(Req r, String key)
	{
		JSONArray a = r.arr(key);
		JSONArray out = new JSONArray();
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject part = a.optJSONObject(i);
			if (part != null && !part.optString("val").trim().isEmpty())
			{
				out.put(part);
			}
		}
		return out;
	}

	/** object_data of a circle post about goods (2), a place (3) or an organizer (4). */
	JSONObject objectData(int type, int id) throws JSONException
	{
		JSONObject o = type == 3 ? st.places.get(id) : type == 4 ? st.organizers.get(id) : st.goods.get(id);
		if (o == null)
		{
			return new JSONObject();
		}
		int tickets = type == 3 ? ShopApi.tickets(st, id) : type == 4 ? ShopApi.games(st, id).size() : ShopApi.have(o);
		return new JSONObject().put("object_id", id).put("object_title", o.optString("title", o.optString("name")))
				.put("object_ticket", tickets).put("object_img", st.url(o.optString("cover")));
	}

	private JSONObject answerObj(JSONObject a, boolean detail) throws JSONException
	{
		JSONObject o = new JSONObject().put("uid", a.getInt("uid")).put("username", st.name(a.getInt("uid")))
				.put("message", a.getString("message")).put("dateline", a.getLong("dateline"));
		return detail ? o.put("img", st.avatar(a.getInt("uid"))).put("repid", a.getInt("repid")) : o;
	}

	JSONObject msgObj(JSONObject m, int viewer) throws JSONException
	{
		int mid = m.getInt("mid"), uid = m.getInt("uid");
		JSONArray answers = m.getJSONArray("answers"), last = new JSONArray();
		for (int i = Math.max(0, answers.length() - 3); i < answers.length(); i++)
		{
			last.put(answerObj(answers.getJSONObject(i), false));
		}
		JSONObject o = new JSONObject().put("mid", mid).put("uid", uid).put("img", st.avatar(uid)).put("time", m.getLong("time"))
				.put("username", st.name(uid)).put("user_detail", st.users.get(uid).optString("sign"))
				.put("c_name", st.circles.get(m.getInt("cid")).getString("c_name")).put("title", m.getString("title"))
				.put("content", m.getJSONArray("content")).put("answer_num", answers.length())
				.put("like_num", st.count("mlike:" + mid + ":")).put("msg_type", m.getInt("msg_type"))
				.put("is_like", st.marks.contains("mlike:" + mid + ":" + viewer) ? 1 : 0).put("answer", last);
		if (m.getInt("msg_type") > 1)
		{
			o.put("object_data", objectData(m.getInt("msg_type"), m.getInt("object_id")));
		}
		return o;
	}

	/** Circle posts matching, newest first, older than the cursor mid (0 = first page). */
	private JSONArray msgPage(Req r, int cid, int author, List<Integer> inCircles, int before, int page) throws JSONException
	{
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : st.msgs.values())
		{
			if ((cid == 0 || m.getInt("cid") == cid) && (author == 0 || m.getInt("uid") == author)
					&& (inCircles == null || inCircles.contains(m.getInt("cid")) || m.getInt("uid") == r.uid())
					&& (before <= 0 || m.getInt("mid") < before))
			{
				l.add(0, m);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject m : State.page(l, page, r.i("pagenum", 10)))
		{
			a.put(msgObj(m, r.uid()));
		}
		return a;
	}

	private Object circleDetail(Req r) throws JSONException
	{
		int cid = r.i("cid", 0);
		if (!st.circles.containsKey(cid))
		{
			return Req.status(0, "圈子不存在");
		}
		JSONObject out = new JSONObject().put("circle", circleObj(cid, r.uid())).put("message", msgPage(r, cid, 0, null, r.i("last_mid", 0), 1));
		if (r.uid() > 0)
		{
			st.seen.put(cid + ":" + r.uid(), State.now());
		}
		return out;
	}

	private Object saveMember(Req r) throws JSONException
	{
		int cid = r.i("cid", 0);
		JSONArray uids = r.arr("uids");
		if (!st.circles.containsKey(cid) || uids.length() == 0)
		{
			return Req.status(0, "加入失败").put("result", false);
		}
		for (int i = 0; i < uids.length(); i++)
		{
			if (st.users.containsKey(uids.optInt(i)))
			{
				st.marks.add("join:" + cid + ":" + uids.optInt(i));
			}
		}
		return Req.status(1, "加入成功").put("result", true);
	}

	/** Leaving a circle (the app's ExitCircleListener; no path for it is visible in the app, so this one is the stand-in's). */
	private Object quitCircle(Req r) throws JSONException
	{
		if (r.user() == null || !st.marks.remove("join:" + r.i("cid", 0) + ":" + r.uid()))
		{
			return Req.status(0, "你不在这个圈子里");
		}
		return Req.status(1, "已退出圈子");
	}

	List<Integer> friendsOf(int uid)
	{
		List<Integer> l = new ArrayList<>();
		for (int other : st.ids("follow:" + uid + ":"))
		{
			if (st.marks.contains("follow:" + other + ":" + uid))
			{
				l.add(other);
			}
		}
		return l;
	}

	JSONObject friendObj(int uid, int viewer, int cid) throws JSONException
	{
		int unread = 0;
		for (JSONObject c : st.chats)
		{
			unread += c.getInt("uid") == uid && c.getInt("to_uid") == viewer ? 1 : 0;
		}
		JSONArray circles = new JSONArray();
		for (int c : st.circlesOf(uid))
		{
			circles.put(new JSONObject().put("cid", c).put("c_name", st.circles.get(c).getString("c_name")));
		}
		boolean follows = st.marks.contains("follow:" + viewer + ":" + uid);
		return new JSONObject().put("uid", uid).put("img", st.avatar(uid)).put("username", st.name(uid))
				.put("user_detail", st.users.get(uid).optString("sign")).put("unread", unread).put("concern", follows ? 1 : 0)
				.put("status", cid > 0 ? (st.marks.contains("join:" + cid + ":" + uid) ? 1 : 0) : follows ? 1 : 0).put("user_circles", circles);
	}

	/** The user's friends to add to a circle (status 1 = already a member), after last_uid, 10 at a time. */
	private Object addMember(Req r) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (int uid : friendsOf(r.uid()))
		{
			if (uid > r.i("last_uid", 0) && a.length() < 10)
			{
				a.put(friendObj(uid, r.uid(), r.i("cid", 0)));
			}
		}
		return a;
	}

	private Object allMember(Req r) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (int uid : st.ids("join:" + r.i("cid", 0) + ":"))
		{
			a.put(friendObj(uid, r.uid(), 0));
		}
		return new JSONObject().put("user_num", a.length()).put("user", a);
	}

	/** Posts of the user's circles and own posts; with no circle joined, a circle to join as header. */
	private Object feed(Req r) throws JSONException
	{
		List<Integer> mine = st.circlesOf(r.uid());
		JSONObject out = new JSONObject().put("message", msgPage(r, 0, 0, mine, r.i("mid", 0), 1));
		if (mine.isEmpty() && !st.circles.isEmpty())
		{
			out.put("circle", circleObj(st.circles.keySet().iterator().next(), r.uid()));
		}
		return out;
	}

	private Object detailPost(Req r) throws JSONException
	{
		JSONObject m = st.msgs.get(r.i("mid", 0));
		if (m == null)
		{
			return Req.status(0, "该话题已被删除");
		}
		JSONObject o = msgObj(m, r.uid());
		JSONArray answers = new JSONArray();
		for (JSONObject a : State.list(m.getJSONArray("answers")))
		{
			if (a.getInt("repid") > r.i("last_repid", 0) && answers.length() < 10)
			{
				answers.put(answerObj(a, true));
			}
		}
		return o.put("msg", o.remove("content")).put("cid", m.getInt("cid")).put("answer", answers);
	}

	private Object saveAnswer(Req r) throws JSONException
	{
		JSONObject m = st.msgs.get(r.i("mid", 0));
		JSONArray parts = parts(r, "data");
		if (m == null || r.user() == null || parts.length() == 0)
		{
			return Req.status(0, m == null ? "该话题已被删除" : "请输入内容");
		}
		int repid = st.nextId();
		m.getJSONArray("answers").put(new JSONObject().put("repid", repid).put("uid", r.uid()).put("message", parts.toString()).put("dateline", State.now()));
		return Req.status(1, "评论成功").put("pid", repid);
	}

	private Object upimg(Req r) throws JSONException
	{
		byte[] file = r.form.get("file");
		if (file == null || file.length == 0)
		{
			return Req.status(0, "上传失败");
		}
		return Req.status(1, "上传成功").put("url", st.store(file, "p" + st.nextId()).substring(1));
	}

	int newMsg(int uid, int cid, String title, JSONArray content, int type, int objectId) throws JSONException
	{
		int mid = st.nextId();
		st.msgs.put(mid, new JSONObject().put("mid", mid).put("uid", uid).put("cid", cid).put("title", title).put("content", content)
				.put("time", State.now()).put("msg_type", type).put("object_id", objectId).put("answers", new JSONArray()));
		return mid;
	}

	private Object sendPost(Req r) throws JSONException
	{
		JSONArray content = parts(r, "content");
		if (r.user() == null || !st.circles.containsKey(r.i("cid", 0)))
		{
			return Req.status("0", "圈子不存在");
		}
		if (r.s("title").isEmpty() && content.length() == 0)
		{
			return Req.status("0", "请输入内容");
		}
		return Req.status("1", "发布成功").put("mid", newMsg(r.uid(), r.i("cid", 0), r.s("title"), content, 1, 0));
	}

	private Object likeMsg(Req r, boolean like) throws JSONException
	{
		if (!st.msgs.containsKey(r.i("mid", 0)) || r.user() == null)
		{
			return Req.status(0, "该话题已被删除");
		}
		String mark = "mlike:" + r.i("mid", 0) + ":" + r.uid();
		if (like ? !st.marks.add(mark) : !st.marks.remove(mark))
		{
			return Req.status(0, like ? "已经赞过了" : "还没有赞过");
		}
		return Req.status(1, like ? "点赞成功" : "已取消赞");
	}

	private Object deleteMsg(Req r) throws JSONException
	{
		JSONObject m = st.msgs.get(r.i("mid", 0));
		if (m == null || m.getInt("uid") != r.uid())
		{
			return Req.status(0, "只能删除自己的话题");
		}
		st.msgs.remove(m.getInt("mid"));
		return Req.status(1, "删除成功");
	}

	/** status 1 friends (mutual follows), 2 following, 3 followers of to_uid. */
	private Object friends(Req r) throws JSONException
	{
		int of = r.i("to_uid", r.uid()), viewer = viewer(r);
		List<Integer> following = st.ids("follow:" + of + ":"), fans = new ArrayList<>(), mutual = friendsOf(of);
		for (String m : st.marks)
		{
			if (m.startsWith("follow:") && m.endsWith(":" + of))
			{
				fans.add(Integer.parseInt(m.split(":")[1]));
			}
		}
		int status = r.i("status", 1);
		JSONArray a = new JSONArray();
		for (int uid : State.page(status == 2 ? following : status == 3 ? fans : mutual, r.i("page", 1), r.i("pagenum", 10)))
		{
			a.put(friendObj(uid, viewer, 0));
		}
		return new JSONObject().put("friends_num", mutual.size()).put("concern_num", following.size()).put("concerned_num", fans.size()).put("friends", a);
	}

	private Object msgList(Req r) throws JSONException
	{
		int author = r.i("to_uid", r.uid());
		return author <= 0 ? new JSONArray() : msgPage(r, 0, author, null, 0, r.i("page", 1));
	}

	private Object detailFriend(Req r) throws JSONException
	{
		int uid = r.i("to_uid", 0);
		JSONObject u = st.users.get(uid);
		if (u == null)
		{
			return Req.status(0, "用户不存在");
		}
		JSONObject me = new AccountApi(st).userObj(u), f = friendObj(uid, r.uid(), 0);
		int fans = 0;
		for (String m : st.marks)
		{
			fans += m.startsWith("follow:") && m.endsWith(":" + uid) ? 1 : 0;
		}
		return new JSONObject().put("uid", uid).put("img", me.get("img")).put("username", me.get("username")).put("user_detail", f.get("user_detail"))
				.put("signature", me.get("sign")).put("is_like", f.get("concern")).put("post_num", me.get("post_num")).put("c_num", me.get("c_num"))
				.put("concern_num", st.count("follow:" + uid + ":")).put("concerned_num", fans).put("sex", me.get("sex")).put("baby_list", me.get("baby"));
	}

	private Object follow(Req r, boolean add) throws JSONException
	{
		int other = r.i("like_uid", 0);
		if (r.user() == null || !st.users.containsKey(other) || other == r.uid())
		{
			return Req.status(0, "操作失败").put("result", false);
		}
		String mark = "follow:" + r.uid() + ":" + other;
		if (add)
		{
			st.marks.add(mark);
		}
		else
		{
			st.marks.remove(mark);
		}
		return Req.status(1, add ? "关注成功" : "已取消关注").put("result", true);
	}

	private Object deleteFriend(Req r) throws JSONException
	{
		int other = r.i("_uid", 0);
		if (!st.marks.remove("follow:" + r.uid() + ":" + other))
		{
			return Req.status(0, "对方不是你的玩伴");
		}
		return Req.status(1, "删除成功");
	}

	private Object sendChat(Req r) throws JSONException
	{
		JSONArray content = parts(r, "content");
		if (r.user() == null || !st.users.containsKey(r.i("to_uid", 0)) || content.length() == 0)
		{
			return Req.status(0, "发送失败");
		}
		st.chats.add(new JSONObject().put("id", st.nextId()).put("uid", r.uid()).put("to_uid", r.i("to_uid", 0)).put("content", content).put("time", State.now()));
		return Req.status(1, "发送成功");
	}

	JSONObject postObj(JSONObject p, int viewer, boolean replies) throws JSONException
	{
		int pid = p.getInt("pid"), uid = p.getInt("uid");
		JSONObject o = new JSONObject().put("id", pid).put("uid", uid).put("author", st.name(uid)).put("author_img", st.avatar(uid))
				.put("dateline", p.getLong("dateline")).put("subject", p.getString("subject")).put("type", p.getInt("type"))
				.put("object_id", p.getInt("object_id")).put("like_number", st.count("plike:" + pid + ":"))
				.put("reply_number", p.getJSONArray("replies").length()).put("is_like", st.marks.contains("plike:" + pid + ":" + viewer) ? 1 : 0)
				.put("mid", p.optInt("mid")).put("user_detail", st.users.get(uid).optString("sign")).put("message", p.getJSONArray("message"));
		if (replies)
		{
			JSONArray l = new JSONArray();
			for (JSONObject rep : State.list(p.getJSONArray("replies")))
			{
				l.put(new JSONObject().put("uid", rep.getInt("uid")).put("username", st.name(rep.getInt("uid"))).put("message", rep.getString("message"))
						.put("dateline", rep.getLong("dateline")));
			}
			o.put("reply_list", l);
		}
		return o;
	}

	/** Reviews of one object, newest first. */
	List<JSONObject> reviews(int type, int objectId)
	{
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : st.posts.values())
		{
			if (p.optInt("type") == type && p.optInt("object_id") == objectId)
			{
				l.add(0, p);
			}
		}
		return l;
	}

	/** The review's images as absolute URLs (the img_list variant of /coupon/info). */
	JSONArray imgList(JSONObject p) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (JSONObject part : State.list(p.getJSONArray("message")))
		{
			if (part.optInt("t") == 2)
			{
				a.put(st.url("/" + part.optString("val").replaceFirst("^/", "")));
			}
		}
		return a;
	}

	private Object postList(Req r) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (JSONObject p : reviews(r.i("type", 2), r.i("object_id", 0)))
		{
			if ((r.i("last_id", 0) <= 0 || p.getInt("pid") < r.i("last_id", 0)) && a.length() < r.i("pagenum", 10))
			{
				a.put(postObj(p, r.uid(), true));
			}
		}
		return new JSONObject().put("post", a);
	}

	/** A review of goods (2), a place (3) or an organizer (4), optionally also posted in a circle; or a reply (pid). */
	private Object post(Req r) throws JSONException
	{
		JSONArray message = parts(r, "message");
		if (r.user() == null || message.length() == 0)
		{
			return Req.status("0", "请输入内容").put("error_msg", "请输入内容");
		}
		if (r.p.has("pid"))
		{
			JSONObject p = st.posts.get(r.i("pid", 0));
			if (p == null)
			{
				return Req.status(0, "评论不存在").put("error_msg", "评论不存在");
			}
			int repid = st.nextId();
			p.getJSONArray("replies").put(new JSONObject().put("repid", repid).put("uid", r.uid()).put("message", message.toString()).put("dateline", State.now()));
			return Req.status(1, "回复成功").put("pid", repid);
		}
		int type = r.i("type", 2), id = r.i("object_id", 0);
		JSONObject target = type == 3 ? st.places.get(id) : type == 4 ? st.organizers.get(id) : st.goods.containsKey(id) ? st.goods.get(id) : st.coupons.get(id);
		if (target == null && !(type == 2 && st.news.containsKey(id)))
		{
			return Req.status("0", "评价对象不存在").put("error_msg", "评价对象不存在");
		}
		int pid = st.nextId(), cid = r.i("cid", 0);
		String subject = target == null ? st.news.get(id).getString("title") : target.optString("title", target.optString("name"));
		JSONObject p = new JSONObject().put("pid", pid).put("uid", r.uid()).put("type", type).put("object_id", id).put("subject", subject)
				.put("message", message).put("dateline", State.now()).put("replies", new JSONArray());
		if (st.circles.containsKey(cid))
		{
			p.put("mid", newMsg(r.uid(), cid, subject, message, type, id));
		}
		st.posts.put(pid, p);
		return Req.status("1", "评价成功").put("pid", pid);
	}

	private Object postInfo(Req r) throws JSONException
	{
		JSONObject p = st.posts.get(r.i("pid", 0));
		if (p == null)
		{
			return Req.status(0, "评论不存在");
		}
		JSONObject o = postObj(p, r.uid(), false);
		JSONArray l = new JSONArray();
		for (JSONObject rep : State.list(p.getJSONArray("replies")))
		{
			if (rep.getInt("repid") > r.i("last_repid", 0) && l.length() < r.i("pagenum", 10))
			{
				l.put(new JSONObject().put("uid", rep.getInt("uid")).put("username", st.name(rep.getInt("uid"))).put("message", rep.getString("message"))
						.put("dateline", rep.getLong("dateline")).put("img", st.avatar(rep.getInt("uid"))).put("repid", rep.getInt("repid")));
			}
		}
		return new JSONObject().put("img", o.get("author_img")).put("dateline", o.get("dateline")).put("username", o.get("author"))
				.put("user_alias", o.get("user_detail")).put("title", o.get("subject")).put("uid", o.get("uid")).put("message", p.getJSONArray("message"))
				.put("reply_number", o.get("reply_number")).put("like_number", o.get("like_number")).put("is_like", o.get("is_like")).put("reply_list", l);
	}

	private Object likePost(Req r, boolean like) throws JSONException
	{
		if (!st.posts.containsKey(r.i("pid", 0)) || r.user() == null)
		{
			return Req.status(0, "评论不存在");
		}
		String mark = "plike:" + r.i("pid", 0) + ":" + r.uid();
		if (like ? !st.marks.add(mark) : !st.marks.remove(mark))
		{
			return Req.status(0, like ? "已经赞过了" : "还没有赞过");
		}
		return Req.status(1, like ? "点赞成功" : "已取消赞");
	}
}
