/*
 * Sends HTTP requests and returns the reply. Every public method ends in fetch. The form-posting
 * overloads go through post, which builds a URL-encoded body. text decodes the reply bytes as
 * UTF-8. Any failure, including a non-200 status, becomes null, so callers can only tell success
 * from failure by checking for null.
 */
package com.dormeto.autoclub.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求：每个方法返回服务器的回复，请求失败时返回null
 */
public class HttpUtil {

	/**
	 * The timeout is in milliseconds, 10 seconds, and applies separately to connecting and to each
	 * read.
	 */
	private static final int TIMEOUT = 10000;

	// GET请求
	public static String getData(String url) {
		// A null body makes fetch send a GET.
		return text(fetch(url, null));
	}

	// 登录、注册、个人资料
	public static String getData(String url, String mobile, String password) {
		// For example, mobile 13800000000 and password secret give the body
		// mobile=13800000000&password=secret.
		return post(url, "mobile", mobile, "password", password);
	}

	// 修改密码
	public static String getData(String url, String mobile, String password,
			String newPassword) {
		return post(url, "mobile", mobile, "password", password,
				"newpassword", newPassword);
	}

	// 修改资料
	public static String getData(String url, String mobile, String password,
			String name, String gender, String model, String plateNo) {
		return post(url, "mobile", mobile, "password", password, "name", name,
				"gender", gender, "model", model, "plateno", plateNo);
	}

	// 发送救援信息
	public static String getData(String url, String mobile, String type,
			String cause, String contact, String location, double longitude,
			double latitude) {
		// String.valueOf gives the plain decimal form of each coordinate; for example, 116.4 is
		// sent as "116.4".
		return post(url, "mobile", mobile, "type", type, "cause", cause,
				"contact", contact, "location", location, "longitude",
				String.valueOf(longitude), "latitude", String.valueOf(latitude));
	}

	// 下载图标
	public static Bitmap getIcon(String url) {
		byte[] data = fetch(url, null);
		// BitmapFactory returns null for bytes that are not a decodable image, so a 200 reply with
		// a non-image body also yields null.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	// POST请求，参数为名称和值交替排列
	private static String post(String url, String... fields) {
		StringBuilder form = new StringBuilder();
		try {
			// fields must alternate name and value, so an odd count throws
			// ArrayIndexOutOfBoundsException on the missing value.
			for (int i = 0; i < fields.length; i += 2) {
				// Only values are URL-encoded; names go in as written, and "&" is put only between
				// pairs.
				form.append(i > 0 ? "&" : "").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// This branch is reached only if the platform lacks UTF-8.
			return null;
		}
		return text(fetch(url, form.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private static String text(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	// 发送请求，返回回复的内容；body为null时是GET请求
	private static byte[] fetch(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			// Malformed URLs, refused connections and timeouts all throw here or below and end in
			// the catch, which returns null.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200, even another 2xx code, is treated as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// The whole reply is buffered in memory before it is returned.
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return for a bad status.
				conn.disconnect();
			}
		}
	}
}
