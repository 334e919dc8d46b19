/*
 * Stand-in for the game's server (the HSP server), used in tests and tries; not part of the SDK.
 */
package com.ixrorio.hsp.stub;

import com.ixrorio.hsp.core.XdrCodec;
import com.ixrorio.hsp.xdr.hsp13.request.ReqLogin;
import com.ixrorio.hsp.xdr.hsp13.request.ReqMapAccount;
import com.ixrorio.hsp.xdr.hsp13.request.ReqReportBI;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendCustomData;
import com.ixrorio.hsp.xdr.hsp13.response.AnsLogin;
import com.ixrorio.hsp.xdr.hsp13.response.AnsMapAccount;
import com.ixrorio.hsp.xdr.hsp13.response.AnsReportBI;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendCustomData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A small HTTP server on 127.0.0.1. A request is POSTed to {@code /hsp/<request class simple name>}
 * with the message in XDR ({@link XdrCodec}); the answer is the handler's answer message in XDR
 * (HTTP 404 for an unknown request, 400 for undecodable bytes). Handlers run one at a time, under
 * the server's lock. Login, account mapping, custom data and BI reports are built in; others (the
 * promotion part) are added with {@link #addHandler}.
 */
public class GameServer {

	public static final int DEFAULT_PORT = 18080;

	/** The answer to a mapping whose account already belongs to another member. */
	public static final int MAPPING_CONFLICT = -2130706323;

	/** The answer to a request that misses a needed value or names an unknown member. */
	public static final int BAD_REQUEST = -1;

	private static final class Route {
		final Class<?> type;
		final Function<Object, Object> handler;

		Route(Class<?> type, Function<Object, Object> handler) {
			this.type = type;
			this.handler = handler;
		}
	}

	private final int port;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer server;

	private long nextMemberNo = 100000001L;
	private final Map<String, Long> guests = new HashMap<String, Long>();
	private final Map<String, Long> accounts = new HashMap<String, Long>();
	private final Map<Long, String> memberIds = new HashMap<Long, String>();
	private final Map<Long, Map<String, Long>> customData = new HashMap<Long, Map<String, Long>>();
	private final List<ReqReportBI> biReports = new ArrayList<ReqReportBI>();

	public GameServer() {
		this(DEFAULT_PORT);
	}

	/** A server on that port of 127.0.0.1 (0: any free port, see {@link #getPort()}). */
	public GameServer(int port) {
		this.port = port;
		addHandler(ReqLogin.class, this::login);
		addHandler(ReqMapAccount.class, this::mapAccount);
		addHandler(ReqSendCustomData.class, this::sendCustomData);
		addHandler(ReqReportBI.class, this::reportBI);
	}

	/** Answers requests of that class with the handler's answer message (replaces an earlier handler). */
	@SuppressWarnings("unchecked")
	public synchronized <T> void addHandler(Class<T> type, Function<T, Object> handler) {
		routes.put(type.getSimpleName(), new Route(type, (Function<Object, Object>) handler));
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/hsp/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The port listened on (after start). */
	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			byte[] answer;
			synchronized (this) {
				Route route = routes.get(path.substring(path.lastIndexOf('/') + 1));
				if (route == null || !"POST".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				Object req;
				try {
					req = route.type.getDeclaredConstructor().newInstance();
					XdrCodec.decode(req, body);
				} catch (IOException | ReflectiveOperationException e) {
					exchange.sendResponseHeaders(400, -1);
					return;
				}
				answer = XdrCodec.encode(route.handler.apply(req));
			}
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		} finally {
			exchange.close();
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private long newMember(String idPrefix) {
		long memberNo = nextMemberNo++;
		memberIds.put(memberNo, idPrefix + memberNo);
		return memberNo;
	}

	/** Guests by device id (same device, same member); others by idp and access token. */
	private AnsLogin login(ReqLogin req) {
		AnsLogin ans = new AnsLogin();
		Long memberNo;
		if ("guest".equals(req.idp)) {
			if (isEmpty(req.deviceId)) {
				ans.result = BAD_REQUEST;
				return ans;
			}
			memberNo = guests.get(req.deviceId);
			if (memberNo == null) {
				memberNo = newMember("guest_");
				guests.put(req.deviceId, memberNo);
			}
		} else {
			if (isEmpty(req.idp) || isEmpty(req.accessToken)) {
				ans.result = BAD_REQUEST;
				return ans;
			}
			String account = req.idp + "\n" + req.accessToken;
			memberNo = accounts.get(account);
			if (memberNo == null) {
				memberNo = newMember(req.idp + "_");
				accounts.put(account, memberNo);
			}
		}
		ans.memberNo = memberNo;
		ans.memberId = memberIds.get(memberNo);
		return ans;
	}

	/** Maps the account to the member; an account of another member is a conflict. */
	private AnsMapAccount mapAccount(ReqMapAccount req) {
		AnsMapAccount ans = new AnsMapAccount();
		if (!memberIds.containsKey(req.memberNo) || isEmpty(req.idp) || isEmpty(req.accessToken)) {
			ans.result = BAD_REQUEST;
			return ans;
		}
		String account = req.idp + "\n" + req.accessToken;
		Long owner = accounts.get(account);
		if (owner != null && owner != req.memberNo) {
			ans.result = MAPPING_CONFLICT;
			return ans;
		}
		accounts.put(account, req.memberNo);
		return ans;
	}

	private AnsSendCustomData sendCustomData(ReqSendCustomData req) {
		AnsSendCustomData ans = new AnsSendCustomData();
		if (isEmpty(req.key)) {
			ans.result = BAD_REQUEST;
			return ans;
		}
		customData.computeIfAbsent(req.memberNo, k -> new HashMap<String, Long>()).put(req.key, req.value);
		return ans;
	}

	private AnsReportBI reportBI(ReqReportBI req) {
		biReports.add(req);
		return new AnsReportBI();
	}

	/** The member logged in with that account (or mapped to it), or null. */
	public synchronized Long getMemberNo(String idp, String accessToken) {
		return accounts.get(idp + "\n" + accessToken);
	}

	/** The member id of a member, or null for an unknown member. */
	public synchronized String getMemberId(long memberNo) {
		return memberIds.get(memberNo);
	}

	/** The custom value a member sent under that key, or null. */
	public synchronized Long getCustomData(long memberNo, String key) {
		Map<String, Long> data = customData.get(memberNo);
		return data == null ? null : data.get(key);
	}

	/** How many BI reports of that type came for the promotion. */
	public synchronized int getBIReportCount(int promotionId, int type) {
		int count = 0;
		for (ReqReportBI r : biReports) {
			if (r.promotionId == promotionId && r.type == type) {
				count++;
			}
		}
		return count;
	}

	/** Starts the server by itself on the port given (18080 by default); the README gives the command. */
	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		server.start();
		System.out.println("GameServer listening on http://127.0.0.1:" + server.getPort() + "/hsp");
	}
}
