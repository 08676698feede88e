/*
 * Checks HttpServerUtils against Spring's mock request, response and session. It covers the HTML
 * error page, the parsing of a POST body, the filled auto-post page and the session id in a URL.
 * Each test feeds in one input that holds the edge cases and then checks the exact output.
 */
package de.dalrefen.gov.autent.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class HttpServerUtilsTest {

	@Test
	void writesAnEscapedErrorPage() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The details hold every character that replaceHTMLSymbols escapes, and & comes out as
		// &amp; only once, so the entities made by the escaping are not escaped again.
		HttpServerUtils.writeMessage(response, ErrorCode.ILLEGAL_REQUEST, "<script>'a'&\"b\"");
		String page = response.getContentAsString();
		assertTrue(page.contains("<strong>ILLEGAL_REQUEST</strong>"));
		assertTrue(page.contains("&lt;script&gt;&#39;a&#39;&amp;&quot;b&quot;"), page);
	}

	@Test
	void parsesAPostBodyWithoutContentType() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/login");
		request.setCharacterEncoding(Utils.ENCODING);
		request.setContent("name=J%C3%BCrgen+M&flag&a=b=c&empty=&id=1&id=2".getBytes(Utils.ENCODING));
		Map<String, String[]> parameters = HttpServerUtils.getParameterMap(request);
		// Only name and id survive. The entry flag has no '=', a=b=c has two, and empty= has no
		// value, so each of them is dropped. The repeated id keeps only its last value, 2.
		assertEquals(2, parameters.size());
		// The + becomes a space, and %C3%BC decodes as UTF-8 to ü.
		assertEquals("Jürgen M", HttpServerUtils.getParameter(parameters, "name"));
		assertArrayEquals(new String[] { "2" }, parameters.get("id"));
		assertNull(HttpServerUtils.getParameter(parameters, "flag"));

		MockHttpServletRequest noEncoding = new MockHttpServletRequest("POST", "/login");
		noEncoding.setContent("name=J%C3%BCrgen".getBytes(Utils.ENCODING));
		// UTF-8 is still used when the request has no character encoding set.
		assertEquals("Jürgen", HttpServerUtils.getParameter(HttpServerUtils.getParameterMap(noEncoding), "name"));

		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/login");
		get.setContent("name=x".getBytes(Utils.ENCODING));
		// The body of a GET request is not read, so its map is empty.
		assertTrue(HttpServerUtils.getParameterMap(get).isEmpty());
	}

	@Test
	void fillsThePostPageWithoutCaching() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A blank CSS URL falls back to style.css in the ${CSS_URL} placeholder.
		HttpServerUtils.setPostContent("<form action=\"${ACTION}\"><link href=\"${CSS_URL}\">", "https://sp/post", " ", response);
		assertEquals("<form action=\"https://sp/post\"><link href=\"style.css\">", response.getContentAsString());
		assertEquals("no-cache, no-store", response.getHeader("Cache-Control"));
		assertEquals("no-cache", response.getHeader("Pragma"));
	}

	@Test
	void insertsTheSessionIdAfterThePath() throws Exception {
		MockHttpSession session = new MockHttpSession(null, "ABC123");
		// The ;jsessionid= part goes after the path, before the query and the fragment.
		assertEquals("https://sp:8443/app/start;jsessionid=ABC123?x=1&y=2#top",
				HttpServerUtils.addSessionID("https://sp:8443/app/start?x=1&y=2#top", session));
	}
}
