package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's ad server, which is not rebuilt: a plain local HTTP server on 127.0.0.1.
 * POST /config answers with the given reply file, the same for every request. POST /invite takes
 * {"Code": ...} and answers {"Result": "OK", "Points": n} once for each code of the reply file's
 * "InviteCodes" map, "Used" after that and "Unknown" for any other code.
 *
 * Alone: java stubs/adserver/standin/AdServer.java stubs/adserver/reply.json 8765
 */
public class AdServer
{
	private static final Pattern CODE = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\\d+)");

	/**
	 * How many configuration requests were answered, for the tests to wait on.
	 */
	public volatile int answered = 0;
	private final HttpServer server;
	private final Map<String, String> inviteCodes = new HashMap<>();

	public static void main(String[] args) throws IOException
	{
		new AdServer(args[0], Integer.parseInt(args[1]));
		System.out.println("ad server stand-in on port " + args[1] + ", replying with " + args[0]);
	}

	public AdServer(String replyFile, int port) throws IOException
	{
		final byte[] reply = Files.readAllBytes(Paths.get(replyFile));
		Matcher codes = Pattern.compile("\"InviteCodes\"\\s*:\\s*\\{([^}]*)\\}").matcher(new String(reply, StandardCharsets.UTF_8));
		if (codes.find())
		{
			for (Matcher code = CODE.matcher(codes.group(1)); code.find(); )
				inviteCodes.put(code.group(1), code.group(2));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/config", exchange ->
		{
			Answer(exchange, reply);
			answered++;
		});
		server.createContext("/invite", exchange -> Answer(exchange, Invite(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
		server.start();
	}

	public void Stop()
	{
		server.stop(0);
	}

	private synchronized byte[] Invite(String request)
	{
		Matcher code = Pattern.compile("\"Code\"\\s*:\\s*\"(\\w*)\"").matcher(request);
		String answer = "{\"Result\": \"Unknown\"}";
		if (code.find() && inviteCodes.containsKey(code.group(1)))
		{
			String points = inviteCodes.put(code.group(1), null);
			answer = points == null ? "{\"Result\": \"Used\"}" : "{\"Result\": \"OK\", \"Points\": " + points + "}";
		}
		return answer.getBytes(StandardCharsets.UTF_8);
	}

	private static void Answer(HttpExchange exchange, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
