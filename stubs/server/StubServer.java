package server;

import com.base.lib.crypto.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend server (the real one can't be had): a plain Java program on the JDK's
 * built-in HTTP server. Every API call is a POST whose form field "p" holds the
 * request JSON encrypted with com.base.lib.crypto.AesCipher and KEY (a missing "p" counts as {}); the answer is
 * {"response_params": ...} computed from the in-memory State (seeded from seed.json), or a foreign envelope
 * where the app reads one. A request with a uid &gt; 0 whose token is not that user's current token gets HTTP
 * 401. GET serves the images, uploads, boot image, APK and web pages the answers point at, all on origin().
 * Tests call start(0) and read state (smsCode(phone) gives the code /user/login/getcode "sent"). Start alone:
 * mvn -q compile exec:java -Dexec.mainClass=server.StubServer -Dexec.classpathScope=compile -Dexec.arguments=8080
 * (exec.arguments, not exec.args, which would override the pom's own exec executions; compile scope brings
 * org.json from android-all).
 */
public class StubServer
{
	/** The same test key as the stand-in key library stubs/native/wanfantian.c returns from AESCrypt.getKey(). */
	public static final String KEY = "wft-test-key-016";

	interface Api
	{
		Object call(Req r) throws Exception;
	}

	/** A whole body sent as it is, without the response_params envelope. */
	static final class Raw
	{
		final JSONObject body;

		Raw(JSONObject body)
		{
			this.body = body;
		}
	}

	private final HttpServer http;
	private final Map<String, Api> routes = new HashMap<>();
	private final AesCipher cipher = new AesCipher();
	private String origin;
	public final State state;

	private StubServer(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		origin = "http://127.0.0.1:" + http.getAddress().getPort();
		state = new State(origin);
		new AccountApi(state).routes(routes);
		new SocialApi(state).routes(routes);
		new ShopApi(state).routes(routes);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
	}

	/** Starts the server on the port (0 = a free port). */
	public static StubServer start(int port) throws IOException
	{
		StubServer s = new StubServer(port);
		s.http.start();
		log("stand-in server on " + s.origin);
		return s;
	}

	public String origin()
	{
		return origin;
	}

	/** The last SMS code sent to the phone, or null. */
	public String smsCode(String phone)
	{
		synchronized (state)
		{
			return state.smsCodes.get(phone);
		}
	}

	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	static void log(String s)
	{
		System.out.println("[server] " + s);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if (!"POST".equals(ex.getRequestMethod()))
			{
				serveFile(ex, path);
				return;
			}
			Map<String, byte[]> form = parseForm(ex);
			JSONObject p = new JSONObject();
			if (form.containsKey("p"))
			{
				String text = new String(form.get("p"), StandardCharsets.UTF_8).trim();
				p = new JSONObject(text.startsWith("{") ? text
						: cipher.decrypt(text.replace(' ', '+').replace('-', '+').replace('_', '/'), KEY));
			}
			Api api = routes.get(path.replaceAll("/+$", ""));
			if (api == null)
			{
				log("POST " + path + " -> 404");
				send(ex, 404, "application/json", new JSONObject().put("error_msg", "not found").toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req(state, path, p, form);
			Object result;
			synchronized (state)
			{
				if (r.staleToken())
				{
					log("POST " + path + " " + p + " -> 401");
					send(ex, 401, "application/json", new JSONObject().put("error_msg", "登录已失效，请重新登录").toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				result = api.call(r);
			}
			JSONObject body;
			if (result instanceof Raw)
			{
				body = ((Raw) result).body;
			}
			else
			{
				int code = result instanceof JSONObject && ((JSONObject) result).has("status") ? ((JSONObject) result).optInt("status") : 1;
				body = new JSONObject().put("response_code", code).put("response_params", result);
			}
			String out = body.toString();
			log("POST " + path + " " + p + " -> " + (out.length() > 300 ? out.substring(0, 300) + "…" : out));
			send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			send(ex, 500, "application/json", ("{\"error_msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException
	{
		byte[] data;
		String type;
		synchronized (state)
		{
			if (path.startsWith("/web/"))
			{
				data = state.webPage(path, ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			}
			else
			{
				data = state.files.get(path);
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
			}
		}
		log(ex.getRequestMethod() + " " + path + " -> " + (data == null ? 404 : 200));
		if (data == null)
		{
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		else
		{
			send(ex, 200, type, data);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody())
		{
			if (!head)
			{
				os.write(data);
			}
		}
	}

	/** Form fields of an urlencoded or multipart body, plus the query string. */
	private static Map<String, byte[]> parseForm(HttpExchange ex) throws IOException
	{
		Map<String, byte[]> form = new HashMap<>();
		byte[] body;
		try (InputStream in = ex.getRequestBody())
		{
			body = in.readAllBytes();
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/"))
		{
			String b = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(b)))
			{
				int h = part.indexOf("\r\n\r\n");
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !m.find() || m.start() > h)
				{
					continue;
				}
				String v = part.substring(h + 4);
				v = v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
				form.put(m.group(1), v.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		else
		{
			addPairs(form, new String(body, StandardCharsets.ISO_8859_1));
		}
		addPairs(form, ex.getRequestURI().getRawQuery());
		return form;
	}

	private static void addPairs(Map<String, byte[]> form, String s)
	{
		if (s == null || s.isEmpty())
		{
			return;
		}
		for (String pair : s.split("&"))
		{
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			form.putIfAbsent(k, v.getBytes(StandardCharsets.UTF_8));
		}
	}
}
