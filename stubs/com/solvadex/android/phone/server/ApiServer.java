// Stand-in: a small working replacement of the app's API server (JDK HttpServer + fastjson), keeping everything in memory, for tests and local runs.
package com.solvadex.android.phone.server;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;

import com.alibaba.fastjson.*;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.solvadex.android.phone.net.HttpRestClient;
import com.sun.net.httpserver.*;

public class ApiServer implements HttpHandler {

	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	public final List<JSONObject> posts = new ArrayList<JSONObject>();
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	public final Set<String> likes = new LinkedHashSet<String>();
	public final Set<String> follows = new LinkedHashSet<String>();
	public final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	private HttpServer server;
	private int seq;

	/** Thrown by a route to answer {"status":{"code","text"}} without a result. */
	private static class Refusal extends RuntimeException {
		final String code;
		Refusal(String code, String text) { super(text); this.code = code; }
	}

	public static ApiServer start() throws IOException {
		ApiServer api = new ApiServer();
		api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(HttpRestClient.BASE_URL).getPort()), 0);
		api.server.createContext("/", api);
		api.server.start();
		return api;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void clear() {
		for (Collection<?> c : Arrays.asList(posts, comments, likes, follows, users.values(), pictures.values())) c.clear();
		seq = 0;
	}

	public static void main(String[] args) throws IOException {
		InetSocketAddress a = start().server.getAddress();
		System.out.println("ApiServer listening on http://" + a.getHostString() + ":" + a.getPort());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
		if ("GET".equals(method) && pictures.containsKey(path)) {
			send(ex, 200, "image/jpeg", pictures.get(path));
			return;
		}
		JSONObject answer = new JSONObject(true);
		int http = 200;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = ex.getRequestBody().read(buf)) > 0;) body.write(buf, 0, n);
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			p.putAll(params(body.toString("UTF-8")));
			Object result = route(method, path.split("/"), p);
			if (result == null) {
				http = 404;
				throw new Refusal("404", "接口不存在");
			}
			answer.put("status", obj("code", "200", "text", "ok"));
			answer.put("result", result);
		} catch (Refusal r) {
			answer.put("status", obj("code", r.code, "text", r.getMessage()));
		} catch (RuntimeException e) {
			http = 500;
			answer.put("status", obj("code", "500", "text", "服务器内部错误"));
		}
		send(ex, http, "application/json; charset=utf-8",
				JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8"));
	}

	private Object route(String m, String[] s, Map<String, String> p) {
		String a = s.length > 1 ? s[1] : "", b = s.length > 2 ? s[2] : null;
		boolean get = "GET".equals(m), post = "POST".equals(m) && b == null, user = "POST".equals(m) && "user".equals(a);
		if (s.length > 3) {
			return null;
		} else if (user && "register".equals(b)) {
			for (JSONObject u : users.values()) {
				if (u.getString("username").equals(get(p, "username"))) throw new Refusal("400", "该用户名已被注册");
			}
			return login(newUser(get(p, "username"), get(p, "password"), "", get(p, "username")));
		} else if (user && "signin".equals(b)) {
			for (JSONObject u : users.values()) {
				if (u.getString("username").equals(get(p, "username")) && u.getString("password").equals(get(p, "password"))) return login(u);
			}
			throw new Refusal("400", "用户名或密码错误");
		} else if (user && "thirdparty".equals(b)) {
			String openid = get(p, "openid"), nick = get(p, "nickname");
			if (openid.isEmpty()) throw new Refusal("400", "缺少第三方账号标识");
			for (JSONObject u : users.values()) {
				if (openid.equals(u.getString("openid"))) return login(u);
			}
			return login(newUser(openid, "", openid, nick.isEmpty() ? openid : nick));
		} else if (get && "user".equals(a) && b != null) {
			return userInfo(findUser(b), true);
		} else if ("PUT".equals(m) && "user".equals(a) && b == null) {
			JSONObject u = findUser(get(p, "user[_id]"));
			for (String f : new String[] { "nickname", "gender", "city", "phone" }) {
				if (p.containsKey("user[" + f + "]")) u.put(f, p.get("user[" + f + "]"));
			}
			if (!get(p, "user[avatar]").isEmpty()) u.put("avatar", picture(p.get("user[avatar]")));
			return pick(u, "nickname", "avatar");
		} else if (get && "post".equals(a) && b == null) {
			int offset = (int) Math.max(0, num(get(p, "offset"), 0)), size = (int) num(get(p, "size"), 10), skipped = 0;
			double range = num(get(p, "range"), Double.NaN);
			JSONArray list = new JSONArray();
			for (int i = posts.size() - 1; i >= 0 && list.size() < size; i--) {
				JSONObject info = postInfo(posts.get(i), get(p, "userid"), get(p, "longitude"), get(p, "latitude"));
				long d = Long.parseLong(info.getString("distance"));
				if (!get(p, "from").isEmpty() && !get(p, "from").equals(info.getString("from"))) continue;
				if (d != 0 && d > range) continue; // false when range is NaN (no range given)
				if (skipped++ >= offset) list.add(info);
			}
			return list;
		} else if (get && "post".equals(a)) {
			return postInfo(findPost(b), get(p, "userid"), get(p, "longitude"), get(p, "latitude"));
		} else if (post && "post".equals(a)) {
			String author = findUser(get(p, "post[createdby]")).getString("id"), content = get(p, "post[content]");
			JSONObject np = record("title", get(p, "post[title]"), "content", content.isEmpty() ? "" : picture(content),
					"longitude", get(p, "post[longitude]"), "latitude", get(p, "post[latitude]"), "from", get(p, "post[from]"),
					"createdby", author, "created", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
			posts.add(np);
			return postInfo(np, author, np.getString("longitude"), np.getString("latitude"));
		} else if (post && ("comment".equals(a) || "reply".equals(a))) {
			String userid = findUser(get(p, a + "[userid]")).getString("id"), postid = findPost(get(p, a + "[postid]")).getString("id");
			String answered = "";
			for (JSONObject c : "reply".equals(a) ? comments : Collections.<JSONObject> emptyList()) {
				if (c.getString("id").equals(get(p, "reply[commentid]")) && c.getString("postid").equals(postid)
						&& c.getString("commentid").isEmpty()) answered = c.getString("id");
			}
			if ("reply".equals(a) && answered.isEmpty()) throw new Refusal("404", "评论不存在");
			JSONObject c = record("postid", postid, "userid", userid, "content", get(p, a + "[content]"), "commentid", answered);
			comments.add(c);
			return commentInfo(c);
		} else if (post && "like".equals(a)) {
			String userid = findUser(get(p, "like[userid]")).getString("id");
			JSONObject liked = findPost(get(p, "like[postid]"));
			if (!likes.remove(userid + "/" + liked.getString("id"))) likes.add(userid + "/" + liked.getString("id"));
			return postInfo(liked, userid, get(p, "longitude"), get(p, "latitude"));
		} else if (post && "fav".equals(a)) {
			JSONObject self = findUser(get(p, "fav[selfid]"));
			String key = self.getString("id") + "/" + findUser(get(p, "fav[userid]")).getString("id");
			if (!follows.remove(key)) follows.add(key);
			return userInfo(self, true);
		} else if (get && "mypost".equals(a) && b != null) {
			String userid = findUser(b).getString("id");
			JSONArray list = new JSONArray();
			for (int i = posts.size() - 1; i >= 0; i--) {
				if (userid.equals(posts.get(i).getString("createdby"))) list.add(postInfo(posts.get(i), "", "", ""));
			}
			return list;
		}
		return null;
	}

	/** An ordered JSON object of the given key/value pairs. */
	private static JSONObject obj(String... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
		return o;
	}

	/** An ordered JSON object of the given fields of another one. */
	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) o.put(k, from.getString(k));
		return o;
	}

	/** A new stored object: a fresh id, then the given key/value pairs. */
	private JSONObject record(String... kv) {
		JSONObject o = obj("id", String.valueOf(++seq));
		o.putAll(obj(kv));
		return o;
	}

	/** LoginInfo of a user. */
	private static JSONObject login(JSONObject u) {
		return pick(u, "id", "nickname", "avatar");
	}

	private JSONObject newUser(String username, String password, String openid, String nickname) {
		JSONObject u = record("username", username, "password", password, "openid", openid, "nickname", nickname,
				"avatar", "", "gender", "", "city", "", "phone", "");
		users.put(u.getString("id"), u);
		return u;
	}

	private JSONObject findUser(String id) {
		if (!users.containsKey(id)) throw new Refusal("404", "用户不存在");
		return users.get(id);
	}

	private JSONObject findPost(String id) {
		for (JSONObject post : posts) {
			if (post.getString("id").equals(id)) return post;
		}
		throw new Refusal("404", "内容不存在");
	}

	/** Stores Base64 JPEG text as a picture and answers the path it is served under. */
	private String picture(String base64) {
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			String path = "/pic/" + (++seq) + ".jpg";
			pictures.put(path, bytes);
			return path;
		} catch (IllegalArgumentException e) {
			throw new Refusal("400", "图片数据无效");
		}
	}

	private JSONObject userInfo(JSONObject u, boolean withFavs) {
		JSONObject r = pick(u, "id", "nickname", "avatar", "gender", "city", "phone");
		if (withFavs) {
			JSONArray favs = new JSONArray();
			for (String f : follows) {
				JSONObject other = f.startsWith(u.getString("id") + "/") ? users.get(f.substring(f.indexOf('/') + 1)) : null;
				if (other != null) favs.add(userInfo(other, false));
			}
			r.put("favs", favs);
		}
		return r;
	}

	private JSONObject postInfo(JSONObject post, String asker, String lon, String lat) {
		String id = post.getString("id");
		double nan = Double.NaN;
		long d = distance(num(lon, nan), num(lat, nan), num(post.getString("longitude"), nan), num(post.getString("latitude"), nan));
		int count = 0;
		for (String like : likes) {
			if (like.endsWith("/" + id)) count++;
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : comments) {
			if (!id.equals(c.getString("postid")) || !c.getString("commentid").isEmpty()) continue;
			list.add(commentInfo(c));
			for (JSONObject r : comments) {
				if (c.getString("id").equals(r.getString("commentid"))) list.add(commentInfo(r));
			}
		}
		JSONObject author = users.get(post.getString("createdby")), r = pick(post, "id", "title", "content", "created", "from");
		r.put("distance", String.valueOf(d));
		r.put("distance_str", d == 0 ? "-" : d < 1000 ? d + "米" : String.format("%.1f公里", d / 1000.0));
		r.put("likes", String.valueOf(count));
		r.put("youlikeit", String.valueOf(likes.contains(asker + "/" + id)));
		r.put("createdby", author == null ? new JSONObject(true) : userInfo(author, false));
		r.put("comments", list);
		return r;
	}

	private JSONObject commentInfo(JSONObject c) {
		String answered = c.getString("commentid"), replyto = "";
		for (JSONObject t : comments) {
			if (t.getString("id").equals(answered)) replyto = nickname(t.getString("userid"));
		}
		return obj("commentid", answered.isEmpty() ? c.getString("id") : answered, "userid", c.getString("userid"),
				"nickname", nickname(c.getString("userid")), "content", c.getString("content"), "replyto", replyto);
	}

	private String nickname(String userid) {
		return users.containsKey(userid) ? users.get(userid).getString("nickname") : "";
	}

	/** Haversine distance in whole metres; 0 when either side has no coordinates (NaN). */
	private static long distance(double lon1, double lat1, double lon2, double lat2) {
		if (Double.isNaN(lon1 + lat1 + lon2 + lat2)) return 0;
		double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
	}

	/** The number in s, or fallback when s is empty or not a finite number. */
	private static double num(String s, double fallback) {
		try {
			double d = Double.parseDouble(s.trim());
			return Double.isNaN(d) || Double.isInfinite(d) ? fallback : d;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String get(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** Decodes a query string or form body (UTF-8) into a map; later keys win. */
	private static Map<String, String> params(String text) throws UnsupportedEncodingException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange ex, int http, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(http, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
