/**
 * 替身：应用接口服务器（HttpRestClient.BASE_URL）的一个小型可运行替代，用 JDK 的 HttpServer 和 fastjson 写成，
 * 数据只存在内存里，供测试和本机运行使用。
 */
package com.solvadex.android.phone.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.solvadex.android.phone.net.HttpRestClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer implements HttpHandler {

	/** 没有经纬度 */
	private static final double[] NOWHERE = { Double.NaN, Double.NaN };
	/** 用户，按 id 存放 */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** 发布的内容，按发布的先后 */
	public final List<JSONObject> posts = new ArrayList<JSONObject>();
	/** 评论和回复，按发表的先后；回复的 commentid 为被回复的评论 */
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** 赞："用户id/内容id" */
	public final Set<String> likes = new LinkedHashSet<String>();
	/** 关注："关注者id/被关注者id" */
	public final Set<String> follows = new LinkedHashSet<String>();
	/** 图片：访问路径对应 JPEG 数据 */
	public final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	/** 每个用户最后一次带来的经纬度 */
	private final Map<String, double[]> places = new HashMap<String, double[]>();
	private HttpServer server;
	private int seq;

	/**
	 * 拒绝请求：只回 status（code、text），没有 result
	 */
	private static class Refusal extends RuntimeException {
		private final String code;

		Refusal(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	/**
	 * 在 BASE_URL 的端口上启动
	 */
	public static ApiServer start() throws IOException {
		ApiServer api = new ApiServer();
		int port = URI.create(HttpRestClient.BASE_URL).getPort();
		api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		api.server.createContext("/", api);
		api.server.start();
		return api;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * 清空所有数据
	 */
	public synchronized void clear() {
		users.clear();
		posts.clear();
		comments.clear();
		likes.clear();
		follows.clear();
		pictures.clear();
		places.clear();
		seq = 0;
	}

	public static void main(String[] args) throws IOException {
		InetSocketAddress address = start().server.getAddress();
		System.out.println("ApiServer listening on http://" + address.getHostString() + ":" + address.getPort());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(method) && pictures.containsKey(path)) {
			send(exchange, 200, "image/jpeg", pictures.get(path));
			return;
		}
		JSONObject answer = new JSONObject(true);
		int httpCode = 200;
		try {
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			params.putAll(params(readBody(exchange)));
			Object result = route(method, path, params);
			if (result == null) {
				httpCode = 404;
				throw new Refusal("404", "接口不存在");
			}
			answer.put("status", obj("code", "200", "text", "ok"));
			answer.put("result", result);
		} catch (Refusal refusal) {
			answer.put("status", obj("code", refusal.code, "text", refusal.getMessage()));
		} catch (RuntimeException e) {
			httpCode = 500;
			answer.put("status", obj("code", "500", "text", "服务器内部错误"));
		}
		String json = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
		send(exchange, httpCode, "application/json; charset=utf-8", json.getBytes("UTF-8"));
	}

	/**
	 * 按请求方法和路径交给对应的接口；没有这个接口时返回 null
	 */
	private Object route(String method, String path, Map<String, String> p) {
		switch (method + " " + path) {
		case "POST /user/register":
			return register(p);
		case "POST /user/signin":
			return signin(p);
		case "POST /user/thirdparty":
			return thirdparty(p);
		case "PUT /user":
			return updateUser(p);
		case "GET /post":
			return getPosts(p);
		case "POST /post":
			return addPost(p);
		case "POST /comment":
			return addComment(p);
		case "POST /reply":
			return addReply(p);
		case "POST /like":
			return like(p);
		case "POST /fav":
			return fav(p);
		default:
			break;
		}
		String[] parts = path.split("/");
		if (parts.length != 3) {
			return null;
		}
		switch (method + " /" + parts[1] + "/{id}") {
		case "GET /user/{id}":
			return getUser(parts[2]);
		case "GET /post/{id}":
			return getPost(parts[2], p);
		case "GET /mypost/{id}":
			return getMyPosts(parts[2]);
		default:
			return null;
		}
	}

	/**
	 * 注册：用户名和密码都不能为空，用户名不能重复；昵称就是用户名
	 */
	private JSONObject register(Map<String, String> p) {
		String username = get(p, "username");
		String password = get(p, "password");
		if (username.isEmpty() || password.isEmpty()) {
			throw new Refusal("400", "用户名和密码不能为空");
		}
		for (JSONObject user : users.values()) {
			if (user.getString("username").equals(username)) {
				throw new Refusal("400", "该用户名已被注册");
			}
		}
		return login(newUser(username, password, "", username));
	}

	/**
	 * 登录
	 */
	private JSONObject signin(Map<String, String> p) {
		for (JSONObject user : users.values()) {
			boolean matched = user.getString("username").equals(get(p, "username"))
					&& user.getString("password").equals(get(p, "password"));
			if (matched) {
				return login(user);
			}
		}
		throw new Refusal("400", "用户名或密码错误");
	}

	/**
	 * 第三方登录：第一次用某个 openid 时为它建一个用户
	 */
	private JSONObject thirdparty(Map<String, String> p) {
		String openid = get(p, "openid");
		String nickname = get(p, "nickname");
		if (openid.isEmpty()) {
			throw new Refusal("400", "缺少第三方账号标识");
		}
		for (JSONObject user : users.values()) {
			if (openid.equals(user.getString("openid"))) {
				return login(user);
			}
		}
		return login(newUser(openid, "", openid, nickname.isEmpty() ? openid : nickname));
	}

	/**
	 * 用户资料，带上他关注的人
	 */
	private JSONObject getUser(String id) {
		return userInfo(findUser(id), true);
	}

	/**
	 * 修改资料：只改传来的字段；头像只在选了新图片时才传来
	 */
	private JSONObject updateUser(Map<String, String> p) {
		JSONObject user = findUser(get(p, "user[_id]"));
		for (String field : new String[] { "nickname", "gender", "city", "phone" }) {
			if (p.containsKey("user[" + field + "]")) {
				user.put(field, p.get("user[" + field + "]"));
			}
		}
		if (!get(p, "user[avatar]").isEmpty()) {
			user.put("avatar", picture(p.get("user[avatar]")));
		}
		return pick(user, "nickname", "avatar");
	}

	/**
	 * 首页的一页，从新到旧；略去范围以外的，以及给了 from 时来源不同的
	 */
	private JSONArray getPosts(Map<String, String> p) {
		int offset = (int) Math.max(0, num(get(p, "offset"), 0));
		int size = (int) num(get(p, "size"), 10);
		double range = num(get(p, "range"), Double.NaN);
		String from = get(p, "from");
		String userid = get(p, "userid");
		double[] place = place(userid, get(p, "longitude"), get(p, "latitude"));
		int skipped = 0;
		JSONArray list = new JSONArray();
		for (int i = posts.size() - 1; i >= 0 && list.size() < size; i--) {
			JSONObject info = postInfo(posts.get(i), userid, place);
			long distance = Long.parseLong(info.getString("distance"));
			if (!from.isEmpty() && !from.equals(info.getString("from"))) {
				continue;
			}
			// 没给范围时 range 为 NaN，比较的结果总是 false
			if (distance != 0 && distance > range) {
				continue;
			}
			if (skipped >= offset) {
				list.add(info);
			}
			skipped++;
		}
		return list;
	}

	/**
	 * 一条内容，带评论和回复；youlikeit 是 userid 有没有赞过
	 */
	private JSONObject getPost(String id, Map<String, String> p) {
		String userid = get(p, "userid");
		return postInfo(findPost(id), userid, place(userid, get(p, "longitude"), get(p, "latitude")));
	}

	/**
	 * 发布：图片存下后，content 为它的路径
	 */
	private JSONObject addPost(Map<String, String> p) {
		String author = findUser(get(p, "post[createdby]")).getString("id");
		String content = get(p, "post[content]");
		String picture = content.isEmpty() ? "" : picture(content);
		String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		JSONObject post = record("title", get(p, "post[title]"), "content", picture, "longitude",
				get(p, "post[longitude]"), "latitude", get(p, "post[latitude]"), "from", get(p, "post[from]"),
				"createdby", author, "created", created);
		posts.add(post);
		return postInfo(post, author, place(author, post.getString("longitude"), post.getString("latitude")));
	}

	/**
	 * 评论一条内容
	 */
	private JSONObject addComment(Map<String, String> p) {
		String userid = findUser(get(p, "comment[userid]")).getString("id");
		String postid = findPost(get(p, "comment[postid]")).getString("id");
		return saveComment(postid, userid, get(p, "comment[content]"), "");
	}

	/**
	 * 回复：被回复的必须是这条内容下的一条评论，而不是回复
	 */
	private JSONObject addReply(Map<String, String> p) {
		String userid = findUser(get(p, "reply[userid]")).getString("id");
		String postid = findPost(get(p, "reply[postid]")).getString("id");
		for (JSONObject comment : comments) {
			boolean answered = comment.getString("id").equals(get(p, "reply[commentid]"))
					&& comment.getString("postid").equals(postid) && comment.getString("commentid").isEmpty();
			if (answered) {
				return saveComment(postid, userid, get(p, "reply[content]"), comment.getString("id"));
			}
		}
		throw new Refusal("404", "评论不存在");
	}

	/**
	 * 赞；已经赞过时取消
	 */
	private JSONObject like(Map<String, String> p) {
		String userid = findUser(get(p, "like[userid]")).getString("id");
		JSONObject post = findPost(get(p, "like[postid]"));
		String key = userid + "/" + post.getString("id");
		if (!likes.remove(key)) {
			likes.add(key);
		}
		return postInfo(post, userid, place(userid, get(p, "longitude"), get(p, "latitude")));
	}

	/**
	 * selfid 关注 userid；已经关注时取消
	 */
	private JSONObject fav(Map<String, String> p) {
		JSONObject self = findUser(get(p, "fav[selfid]"));
		String key = self.getString("id") + "/" + findUser(get(p, "fav[userid]")).getString("id");
		if (!follows.remove(key)) {
			follows.add(key);
		}
		return userInfo(self, true);
	}

	/**
	 * 一个用户发布的内容，从新到旧
	 */
	private JSONArray getMyPosts(String id) {
		String userid = findUser(id).getString("id");
		JSONArray list = new JSONArray();
		for (int i = posts.size() - 1; i >= 0; i--) {
			if (userid.equals(posts.get(i).getString("createdby"))) {
				list.add(postInfo(posts.get(i), "", NOWHERE));
			}
		}
		return list;
	}

	/**
	 * 按给出的键值对生成有序的 JSON 对象
	 */
	private static JSONObject obj(String... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	/**
	 * 取另一个对象的几个字段，生成有序的 JSON 对象
	 */
	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String key : keys) {
			o.put(key, from.getString(key));
		}
		return o;
	}

	/**
	 * 新记录：先是新的 id，然后是给出的键值对
	 */
	private JSONObject record(String... kv) {
		JSONObject o = obj("id", String.valueOf(++seq));
		o.putAll(obj(kv));
		return o;
	}

	/**
	 * 用户的 LoginInfo
	 */
	private static JSONObject login(JSONObject user) {
		return pick(user, "id", "nickname", "avatar");
	}

	private JSONObject newUser(String username, String password, String openid, String nickname) {
		JSONObject user = record("username", username, "password", password, "openid", openid, "nickname", nickname,
				"avatar", "", "gender", "", "city", "", "phone", "");
		users.put(user.getString("id"), user);
		return user;
	}

	private JSONObject findUser(String id) {
		if (!users.containsKey(id)) {
			throw new Refusal("404", "用户不存在");
		}
		return users.get(id);
	}

	private JSONObject findPost(String id) {
		for (JSONObject post : posts) {
			if (post.getString("id").equals(id)) {
				return post;
			}
		}
		throw new Refusal("404", "内容不存在");
	}

	/**
	 * 存下 Base64 的 JPEG 图片，返回访问它的路径
	 */
	private String picture(String base64) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new Refusal("400", "图片数据无效");
		}
		String path = "/pic/" + (++seq) + ".jpg";
		pictures.put(path, bytes);
		return path;
	}

	/**
	 * 提问的人所在的经纬度：请求带来时记下并使用，没带来时用这个用户上次带来的
	 */
	private double[] place(String userid, String longitude, String latitude) {
		double[] place = { num(longitude, Double.NaN), num(latitude, Double.NaN) };
		if (Double.isNaN(place[0] + place[1])) {
			return places.containsKey(userid) ? places.get(userid) : NOWHERE;
		}
		if (!userid.isEmpty()) {
			places.put(userid, place);
		}
		return place;
	}

	/**
	 * UserInfo；withFavs 时带上他关注的人
	 */
	private JSONObject userInfo(JSONObject user, boolean withFavs) {
		JSONObject info = pick(user, "id", "nickname", "avatar", "gender", "city", "phone");
		if (withFavs) {
			String prefix = user.getString("id") + "/";
			JSONArray favs = new JSONArray();
			for (String follow : follows) {
				String followed = follow.substring(follow.indexOf('/') + 1);
				if (follow.startsWith(prefix) && users.containsKey(followed)) {
					favs.add(userInfo(users.get(followed), false));
				}
			}
			info.put("favs", favs);
		}
		return info;
	}

	/**
	 * PostInfo：距离是 place 到内容所在处的米数，还有赞数、asker 是否赞过、作者、评论及其回复
	 */
	private JSONObject postInfo(JSONObject post, String asker, double[] place) {
		String id = post.getString("id");
		double longitude = num(post.getString("longitude"), Double.NaN);
		double latitude = num(post.getString("latitude"), Double.NaN);
		long distance = distance(place[0], place[1], longitude, latitude);
		int count = 0;
		for (String like : likes) {
			if (like.endsWith("/" + id)) {
				count++;
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject comment : comments) {
			if (!id.equals(comment.getString("postid")) || !comment.getString("commentid").isEmpty()) {
				continue;
			}
			list.add(commentInfo(comment));
			for (JSONObject reply : comments) {
				if (comment.getString("id").equals(reply.getString("commentid"))) {
					list.add(commentInfo(reply));
				}
			}
		}
		JSONObject author = users.get(post.getString("createdby"));
		JSONObject info = pick(post, "id", "title", "content", "created", "from");
		info.put("distance", String.valueOf(distance));
		info.put("distance_str", distanceText(distance));
		info.put("likes", String.valueOf(count));
		info.put("youlikeit", String.valueOf(likes.contains(asker + "/" + id)));
		info.put("createdby", author == null ? new JSONObject(true) : userInfo(author, false));
		info.put("comments", list);
		return info;
	}

	/**
	 * 首页显示的距离：0 为"-"，不到一公里为米，再远为公里
	 */
	private static String distanceText(long distance) {
		if (distance == 0) {
			return "-";
		}
		if (distance < 1000) {
			return distance + "米";
		}
		return String.format("%.1f公里", distance / 1000.0);
	}

	/**
	 * 存下一条评论（commentid 为空）或回复（commentid 为被回复的评论）
	 */
	private JSONObject saveComment(String postid, String userid, String content, String commentid) {
		JSONObject comment = record("postid", postid, "userid", userid, "content", content, "commentid", commentid);
		comments.add(comment);
		return commentInfo(comment);
	}

	/**
	 * CommentsInfo：回复的 commentid 为被回复的评论，replyto 为那条评论作者的昵称
	 */
	private JSONObject commentInfo(JSONObject comment) {
		String answered = comment.getString("commentid");
		String commentid = answered.isEmpty() ? comment.getString("id") : answered;
		String replyto = "";
		for (JSONObject other : comments) {
			if (other.getString("id").equals(answered)) {
				replyto = nickname(other.getString("userid"));
			}
		}
		return obj("commentid", commentid, "userid", comment.getString("userid"), "nickname",
				nickname(comment.getString("userid")), "content", comment.getString("content"), "replyto", replyto);
	}

	private String nickname(String userid) {
		return users.containsKey(userid) ? users.get(userid).getString("nickname") : "";
	}

	/**
	 * 两处经纬度之间的球面距离（米，取整）；任何一处没有经纬度（NaN）时为 0
	 */
	private static long distance(double lon1, double lat1, double lon2, double lat2) {
		if (Double.isNaN(lon1 + lat1 + lon2 + lat2)) {
			return 0;
		}
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
	}

	/**
	 * s 中的数；s 为空或不是有限的数时为 fallback
	 */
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

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count = in.read(buffer);
		while (count != -1) {
			body.write(buffer, 0, count);
			count = in.read(buffer);
		}
		return body.toString("UTF-8");
	}

	/**
	 * 按 UTF-8 解析查询串或表单；同名的键以后出现的为准
	 */
	private static Map<String, String> params(String text) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return params;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static void send(HttpExchange exchange, int httpCode, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(httpCode, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
