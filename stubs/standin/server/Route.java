// Local stand-in for the weather services: one endpoint of the stand-in server and the registry
// that every area (WebApiRoutes, ...) adds its endpoints to.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A method, a path pattern matched after /{version}/{key}/ and its handler. In a pattern "*"
 * stands for one segment (read back with Call.part) and a last "**" for all the rest. A signed
 * route checks the request's signature against the key in the URL first.
 */
public final class Route {
	public interface Handler {
		/** The answer: a Reply as it is, null as an empty 200, anything else as JSON. */
		Object answer(Call call) throws Exception;
	}

	static final List<Route> ALL = new CopyOnWriteArrayList<>();

	final String method;
	final String[] pattern;
	final boolean signed;
	final Handler handler;
	/** Whether the pattern is matched from the path's root (a static file host), not after /{version}/{key}/. */
	boolean site;

	private Route(String method, String pattern, boolean signed, Handler handler) {
		this.method = method;
		this.pattern = pattern.split("/");
		this.signed = signed;
		this.handler = handler;
	}

	public static void get(String pattern, Handler h) { ALL.add(new Route("GET", pattern, true, h)); }
	public static void post(String pattern, Handler h) { ALL.add(new Route("POST", pattern, true, h)); }
	public static void put(String pattern, Handler h) { ALL.add(new Route("PUT", pattern, true, h)); }
	public static void delete(String pattern, Handler h) { ALL.add(new Route("DELETE", pattern, true, h)); }
	/** A route that takes no signature (the keystore, public files). */
	public static void open(String method, String pattern, Handler h) { ALL.add(new Route(method, pattern, false, h)); }
	/** A GET of a static file host's path, matched from the root; it takes no signature. */
	public static void site(String pattern, Handler h) {
		Route r = new Route("GET", pattern, false, h);
		r.site = true;
		ALL.add(r);
	}

	/** The segments that the stars matched, or null when the request is not for this route. */
	String[] match(String m, String[] segs) {
		if (!method.equals(m))
			return null;
		boolean rest = pattern[pattern.length - 1].equals("**");
		int fixed = rest ? pattern.length - 1 : pattern.length;
		if (rest ? segs.length < fixed : segs.length != fixed)
			return null;
		String[] caught = new String[segs.length];
		int n = 0;
		for (int i = 0; i < fixed; i++) {
			if (pattern[i].equals("*"))
				caught[n++] = segs[i];
			else if (!pattern[i].equals(segs[i]))
				return null;
		}
		if (rest)
			caught[n++] = String.join("/", java.util.Arrays.copyOfRange(segs, fixed, segs.length));
		return java.util.Arrays.copyOf(caught, n);
	}

	/** A finished answer: status, content type and body (sent with its Content-Length). */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(int status, Object value) {
			return new Reply(status, "application/json", Data.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Thrown by a handler to answer with the API's error JSON {code, message, status}. */
	public static final class Fail extends RuntimeException {
		final int status, code;

		public Fail(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}

		Reply reply() {
			return Reply.json(status, Data.obj("code", code, "message", getMessage(), "status", status));
		}
	}
}
