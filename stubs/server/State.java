package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's state (part of stubs/server, the stand-in backend): the catalogue seeded from seed.json
 * and everything requests create. Records are org.json objects keyed by id; marks holds the relations
 * (circle members, follows, likes, favourites, shares) as "kind:a:b" strings. Tests read it under
 * synchronized (state).
 */
public class State
{
	public final String origin;
	public final long started = now();
	public final JSONObject seed;
	public final Map<Integer, JSONObject> users = new LinkedHashMap<>(), babies = new LinkedHashMap<>(),
			contacts = new LinkedHashMap<>(), circles = new LinkedHashMap<>(), msgs = new LinkedHashMap<>(),
			posts = new LinkedHashMap<>(), notices = new LinkedHashMap<>(), places = new LinkedHashMap<>(),
			organizers = new LinkedHashMap<>(), goods = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(),
			tags = new LinkedHashMap<>(), topics = new LinkedHashMap<>(), news = new LinkedHashMap<>();
	/** Orders by order_sn (= rid); redeem codes by code. */
	public final Map<String, JSONObject> orders = new LinkedHashMap<>(), codes = new LinkedHashMap<>();
	/** Last SMS code sent to each phone. */
	public final Map<String, String> smsCodes = new HashMap<>();
	public final Set<String> marks = new LinkedHashSet<>();
	/** When a user last opened a circle ("cid:uid"), for new_post. */
	public final Map<String, Long> seen = new HashMap<>();
	/** How often each word was searched, for the hot keywords. */
	public final Map<String, Integer> searches = new HashMap<>();
	public final List<JSONObject> chats = new ArrayList<>(), feedback = new ArrayList<>();
	/** Files served by GET: generated images, uploads, the APK. */
	public final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int ids = 100;

	State(String origin)
	{
		this.origin = origin;
		try (InputStream in = State.class.getResourceAsStream("/server/seed.json"))
		{
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			load("tags", "id", tags);
			load("circles", "cid", circles);
			load("places", "id", places);
			load("organizers", "id", organizers);
			load("goods", "id", goods);
			load("coupons", "id", coupons);
			load("topics", "id", topics);
			load("news", "nid", news);
			for (JSONObject g : goods.values())
			{
				g.put("start_time", day(g.getInt("start_day"))).put("end_time", day(g.getInt("end_day")));
				JSONArray times = g.getJSONArray("join_time");
				for (int i = 0; i < times.length(); i++)
				{
					times.put(i, new JSONArray().put(day(times.getJSONArray(i).getInt(0))).put(day(times.getJSONArray(i).getInt(1))));
				}
				for (JSONObject sku : list(g.getJSONArray("game_order")))
				{
					sku.put("buy", 0);
				}
			}
			for (JSONObject c : coupons.values())
			{
				c.put("start_time", day(c.getInt("start_day"))).put("endtime", day(c.getInt("end_day")))
						.put("close", day(c.getInt("close_day"))).put("buy", 0);
			}
			makeImages(seed);
			files.put("/img/avatar.png", png("/img/avatar.png", 48, 48));
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(apk))
			{
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write("stand-in APK of the stand-in server".getBytes(StandardCharsets.UTF_8));
			}
			files.put(seed.getJSONObject("version").getString("packageurl"), apk.toByteArray());
		}
		catch (IOException | JSONException e)
		{
			throw new IllegalStateException("seed.json", e);
		}
	}

	private void load(String name, String key, Map<Integer, JSONObject> into) throws JSONException
	{
		for (JSONObject o : list(seed.getJSONArray(name)))
		{
			into.put(o.getInt(key), o);
		}
	}

	/** Generates a small solid PNG for every "/img/…" path the seed names. */
	private void makeImages(Object o) throws IOException, JSONException
	{
		if (o instanceof JSONObject)
		{
			for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext();)
			{
				makeImages(((JSONObject) o).get(it.next()));
			}
		}
		else if (o instanceof JSONArray)
		{
			for (int i = 0; i < ((JSONArray) o).length(); i++)
			{
				makeImages(((JSONArray) o).get(i));
			}
		}
		else if (o instanceof String && ((String) o).startsWith("/img/"))
		{
			boolean boot = o.equals(seed.getJSONObject("boot").getString("img"));
			files.put((String) o, png((String) o, boot ? 72 : 64, boot ? 128 : 48));
		}
	}

	private static byte[] png(String name, int w, int h) throws IOException
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	long day(int offset)
	{
		return started + offset * 86400L;
	}

	int nextId()
	{
		return ++ids;
	}

	String token()
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 32; i++)
		{
			b.append(Integer.toHexString(random.nextInt(16)));
		}
		return b.toString();
	}

	String digits(int n)
	{
		StringBuilder b = new StringBuilder().append(1 + random.nextInt(9));
		while (b.length() < n)
		{
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	/** An absolute URL on this server for a path the state keeps ("/img/x.png"); other values stay. */
	String url(String path)
	{
		return path != null && path.startsWith("/") ? origin + path : path;
	}

	/** Stores an uploaded or Base64 JPEG under /upload/ (and its .thumb.jpg) and returns the path. */
	String store(byte[] data, String name)
	{
		boolean raw = data.length > 2 && ((data[0] & 0xff) == 0xff || (data[0] & 0xff) == 0x89);
		byte[] bytes = raw ? data : Base64.getMimeDecoder().decode(data);
		String path = "/upload/" + name + ".jpg";
		files.put(path, bytes);
		files.put(path + ".thumb.jpg", bytes);
		return path;
	}

	static List<JSONObject> list(JSONArray a)
	{
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
		{
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	static boolean contains(JSONArray a, int v)
	{
		for (int i = 0; a != null && i < a.length(); i++)
		{
			if (a.optInt(i) == v)
			{
				return true;
			}
		}
		return false;
	}

	/** Page (1-based; less counts as 1) of a list. */
	static <T> List<T> page(List<T> l, int page, int size)
	{
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static JSONArray array(Collection<?> c)
	{
		JSONArray a = new JSONArray();
		for (Object o : c)
		{
			a.put(o);
		}
		return a;
	}

	/** Metres between two points given as longitude/latitude. */
	static double distance(double x1, double y1, double x2, double y2)
	{
		double r = Math.PI / 180, a = Math.sin((y2 - y1) * r / 2), b = Math.sin((x2 - x1) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(y1 * r) * Math.cos(y2 * r) * b * b));
	}

	int count(String prefix)
	{
		int n = 0;
		for (String m : marks)
		{
			n += m.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	/** The ids after a prefix in marks ("join:3:" gives the members of circle 3). */
	List<Integer> ids(String prefix)
	{
		List<Integer> l = new ArrayList<>();
		for (String m : marks)
		{
			if (m.startsWith(prefix))
			{
				l.add(Integer.parseInt(m.substring(prefix.length())));
			}
		}
		return l;
	}

	/** The circles a user has joined. */
	List<Integer> circlesOf(int uid)
	{
		List<Integer> l = new ArrayList<>();
		for (int cid : circles.keySet())
		{
			if (marks.contains("join:" + cid + ":" + uid))
			{
				l.add(cid);
			}
		}
		return l;
	}

	JSONObject userByPhone(String phone)
	{
		for (JSONObject u : users.values())
		{
			if (phone.equals(u.optString("phone")))
			{
				return u;
			}
		}
		return null;
	}

	String name(int uid)
	{
		JSONObject u = users.get(uid);
		return u == null ? "" : u.optString("username");
	}

	String avatar(int uid)
	{
		JSONObject u = users.get(uid);
		return u == null ? "" : url(u.optString("img"));
	}

	void notice(int uid, int type, String title, String message, JSONObject link) throws JSONException
	{
		int id = nextId();
		notices.put(id, new JSONObject().put("id", id).put("uid", uid).put("type", type).put("title", title)
				.put("message", message).put("is_new", 1).put("time", now()).put("link_id", link));
	}

	/** A simple page for the /web/ paths the app opens and the URLs the answers hand out. */
	String webPage(String path, String query)
	{
		int id = 0;
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			if (pair.startsWith("id=") || pair.startsWith("uid="))
			{
				try
				{
					id = Integer.parseInt(pair.substring(pair.indexOf('=') + 1));
				}
				catch (NumberFormatException e)
				{
					id = 0;
				}
			}
		}
		JSONObject o = null;
		String title = null, text = "";
		switch (path)
		{
			case "/web/index/statement":
				title = "用户协议";
				text = "本服务为测试用替身服务器。";
				break;
			case "/web/circle":
				o = msgs.get(id);
				title = o == null ? null : o.optString("title");
				text = o == null ? "" : o.optJSONArray("content").toString();
				break;
			case "/web/circle/code":
			case "/web/redirect":
				title = users.containsKey(id) ? name(id) : null;
				text = "uid " + id;
				break;
			case "/web/coupon":
				o = coupons.get(id);
				title = o == null ? null : o.optString("title");
				text = o == null ? "" : o.optString("description");
				break;
			case "/web/coupon/newactivity":
				o = topics.get(id);
				title = o == null ? null : o.optString("name");
				text = o == null ? "" : o.optString("introduce");
				break;
			case "/web/organizer":
				o = organizers.get(id);
				title = o == null ? null : o.optString("name");
				text = o == null ? "" : o.optString("brief");
				break;
			case "/web/organizer/game":
				o = goods.get(id);
				title = o == null ? null : o.optString("name");
				text = o == null ? "" : o.optString("process");
				break;
			case "/web/place":
				o = places.get(id);
				title = o == null ? null : o.optString("title");
				text = o == null ? "" : o.optString("editor_word");
				break;
			case "/web/activity":
				JSONObject w = seed.optJSONObject("init").optJSONObject("webView");
				title = w.optInt("id") == id ? w.optString("share_title") : null;
				text = w.optString("share_content");
				break;
			case "/web/news":
				o = news.get(id);
				title = o == null ? null : o.optString("title");
				text = o == null ? "" : o.optString("body");
				break;
			default:
				break;
		}
		if (title == null)
		{
			title = "页面不存在";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

/** One API request: its path, the decrypted "p" (keys trimmed: "pagenum " reads as "pagenum") and the form. */
final class Req
{
	final State st;
	final String path;
	final JSONObject p = new JSONObject();
	final Map<String, byte[]> form;

	Req(State st, String path, JSONObject raw, Map<String, byte[]> form) throws JSONException
	{
		this.st = st;
		this.path = path;
		this.form = form;
		for (Iterator<String> it = raw.keys(); it.hasNext();)
		{
			String k = it.next();
			p.put(k.trim(), raw.get(k));
		}
	}

	String s(String key)
	{
		return p.optString(key, "").trim();
	}

	int i(String key, int def)
	{
		try
		{
			return p.has(key) && !s(key).isEmpty() ? Integer.parseInt(s(key).replaceAll("\\.0+$", "")) : def;
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	double d(String key)
	{
		try
		{
			return Double.parseDouble(s(key));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** The caller's uid, 0 when anonymous. */
	int uid()
	{
		return Math.max(0, i("uid", 0));
	}

	/** The caller's user record; null when anonymous. */
	JSONObject user()
	{
		return st.users.get(uid());
	}

	/** True for a request naming a uid whose session token it does not carry (the login calls excepted). */
	boolean staleToken()
	{
		if (uid() == 0 || path.matches("/user/login/(getcode|register|localin|in|editpassword|out)/?"))
		{
			return false;
		}
		JSONObject u = user();
		return u == null || u.optString("token").isEmpty() || !u.optString("token").equals(s("token"));
	}

	/** A JSON array sent as a string ("[12,34]", possibly URL-encoded) or as an array. */
	JSONArray arr(String key)
	{
		Object v = p.opt(key);
		if (v instanceof JSONArray)
		{
			return (JSONArray) v;
		}
		String t = s(key);
		if (t.contains("%"))
		{
			t = java.net.URLDecoder.decode(t, StandardCharsets.UTF_8);
		}
		try
		{
			return new JSONArray(t.isEmpty() ? "[]" : t);
		}
		catch (JSONException e)
		{
			return new JSONArray();
		}
	}

	/** The distance in metres from the caller's addr_x/addr_y to a record's. */
	double dist(JSONObject o)
	{
		return State.distance(d("addr_x"), d("addr_y"), o.optDouble("addr_x"), o.optDouble("addr_y"));
	}

	/** A status answer: {"status":s,"message":m}. */
	static JSONObject status(Object s, String message) throws JSONException
	{
		return new JSONObject().put("status", s).put("message", message);
	}
}
