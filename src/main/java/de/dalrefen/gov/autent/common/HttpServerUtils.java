/*
 * Helpers for servlet code: writing an HTML status page for an error code, reading request
 * parameters with a fallback parser for raw form-encoded POST bodies, filling placeholders in an
 * HTML template, and inserting the session id into a URL path. Output methods set the content type
 * and encoding before getting the writer, since the servlet API ignores a charset set after
 * getWriter.
 */
package de.dalrefen.gov.autent.common;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class HttpServerUtils {

	private HttpServerUtils() {
		// nothing to do
	}

	/**
	 * Code text and description are both escaped with replaceHTMLSymbols; closing the writer ends
	 * the response, so nothing more can be written.
	 */
	public static void writeMessage(HttpServletResponse response, ErrorCode code, String... details) throws IOException {
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding(Utils.ENCODING);
		PrintWriter output = response.getWriter();

		output.println("<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset=US-ASCII\"></head><h2>Request handled</h2>");
		output.println("<table><tr><td>Code:</td><td><strong>" + Utils.replaceHTMLSymbols(code.toString()) + "</strong></td></tr>");
		output.println("<tr><td valign=\"top\">Description:</td><td>" + Utils.replaceHTMLSymbols(code.toDescription(details)) + "</td></tr></table>");
		output.println("</html>");
		output.close();
	}

	public static Map<String, String[]> getParameterMap(HttpServletRequest req) throws IOException {
		Map<String, String[]> result = req.getParameterMap();
		// The fallback runs only when the container found no parameters, no content type is set
		// and the method is POST. The body is split on '&' and each piece on '=', keeping only
		// pieces with exactly two parts: 'a=b' maps a to {b}, while 'a=' or 'a=b=c' is skipped,
		// and a repeated name keeps its last value.
		if ((result == null || result.isEmpty()) && req.getContentType() == null && "POST".equals(req.getMethod())) {
			String content;
			result = new HashMap<>();
			content = Utils.readFromStream(req.getInputStream());
			// Without a request encoding the names and values are decoded as UTF-8.
			String encoding = req.getCharacterEncoding() == null ? Utils.ENCODING : req.getCharacterEncoding();
			StringTokenizer tokens = new StringTokenizer(content, "&");
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				String[] splitToken = token.split("=");
				if (splitToken.length == 2) {
					result.put(URLDecoder.decode(splitToken[0], encoding), new String[]{URLDecoder.decode(splitToken[1], encoding)});
				}
			}
		}
		return result;
	}

	public static String getParameter(Map<String, String[]> parameterMap, String parameterName) {
		String[] results = parameterMap.get(parameterName);
		// Yields null when the name is absent or maps to an empty array.
		return (results != null && results.length > 0) ? results[0] : null;
	}

	public static void setPostContent(String content, String url, String cssUrl, HttpServletResponse resp) throws IOException {
		// Every ${ACTION} becomes the URL unescaped, and ${CSS_URL} becomes the escaped CSS URL or
		// 'style.css' when it is null or blank.
		content = content.replace("${ACTION}", url);
		content = content.replace("${CSS_URL}", cssUrl != null && !cssUrl.trim().isEmpty() ? Utils.replaceHTMLSymbols(cssUrl) : "style.css");
		resp.setHeader("Cache-Control", "no-cache, no-store");
		resp.setHeader("Pragma", "no-cache");
		resp.setContentType("text/html; charset=UTF-8");
		resp.setCharacterEncoding(Utils.ENCODING);
		resp.getWriter().write(content);
	}

	// add session id to any URL
	public static String addSessionID(String url, HttpSession session) throws MalformedURLException {
		return addSessionID(new URL(url), session).toString();
	}

	/**
	 * Rebuilds the URL as path;jsessionid=ID?query#ref, so '/app?x=1' with session abc becomes
	 * '/app;jsessionid=abc?x=1'. Blank query or reference parts are dropped; protocol, host and
	 * port are kept, with a missing port staying -1, meaning the protocol default.
	 */
	public static URL addSessionID(URL url, HttpSession session) throws MalformedURLException {
		StringBuilder urlPath = new StringBuilder();
		if (url.getPath() != null) {
			urlPath.append(url.getPath());
		}
		if (session.getId() != null) {
			urlPath.append(";jsessionid=");
			urlPath.append(session.getId());
		}
		if (url.getQuery() != null && !url.getQuery().trim().isEmpty()) {
			urlPath.append('?');
			urlPath.append(url.getQuery());
		}
		if (url.getRef() != null && !url.getRef().trim().isEmpty()) {
			urlPath.append('#');
			urlPath.append(url.getRef());
		}
		return new URL(url.getProtocol(), url.getHost(), url.getPort(), urlPath.toString());
	}
}
