/*
 * Runs AppClient against a JDK HttpServer on a loopback port chosen by the system. The server
 * echoes back the method, the query and the request body, so each assertion shows exactly what the
 * client sent. A separate test checks that a 500 answer, a refused connection and an address
 * without a scheme each surface as AppException.
 */
package com.talvonia.android.edo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talvonia.android.edo.AppException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppClientTest {
	/**
	 * Created before each test and stopped after it; base is its address, with the port the system
	 * gave it.
	 */
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers "METHOD query|body"; /broken answers 500
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// Reads until read returns -1 at the end of the body; a GET has no body, so the
				// echo ends right after the bar.
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				boolean broken = exchange.getRequestURI().getPath().equals("/broken");
				// URI.getQuery returns the decoded query, or null when there is none, which is
				// printed as the word null.
				byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + "|"
						+ body.toString("UTF-8")).getBytes("UTF-8");
				exchange.sendResponseHeaders(broken ? 500 : 200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static Map<String, Object> params() {
		// A LinkedHashMap keeps insertion order, so the expected strings can list the parameters
		// in a fixed order.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("mobile", "13800000000");
		params.put("lid", 3);
		params.put("name", "a b&c");
		return params;
	}

	@Test
	public void getSendsTheParamsInTheQueryAndPostSendsAForm() throws Exception {
		// The echoed query comes back decoded, so the values appear unescaped whatever encoding
		// was used on the wire.
		assertEquals("GET mobile=13800000000&lid=3&name=a b&c|", AppClient.get(base + "/api/x.ashx", params()));
		// The form body is echoed raw, so the encoding shows: the space becomes %20 and the
		// ampersand %26.
		assertEquals("POST null|mobile=13800000000&lid=3&name=a%20b%26c", AppClient.post(base + "/api/x.ashx", params()));
		// A string argument is posted as the body as it is, with no form encoding.
		assertEquals("POST null|raw text", AppClient.post(base + "/adstat.ashx", "raw text"));
	}

	@Test
	public void failuresThrowAppException() throws Exception {
		// The three cases are an HTTP 500 answer, port 1 where the connection is expected to be
		// refused, and an address with no scheme.
		String[] urls = {base + "/broken", "http://127.0.0.1:1/refused", "null/api/ads/adstat.ashx"};
		for (String url : urls) {
			try {
				AppClient.get(url);
				// Reached only if no AppException was thrown; the failing URL is the failure
				// message.
				fail(url);
			} catch (AppException expected) {
			}
		}
	}
}
