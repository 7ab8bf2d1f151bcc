// Stand-in for the video-of-the-day feed server, which can't be had here. A small HTTP server that
// reads its entries from the file "entries" in the folder it is given, one a line:
// date (yyyy-MM-dd) TAB title TAB link TAB picture file TAB video file, the files beside it.
// GET /feed.php?offset=N answers the entry N days back from the newest (the oldest past its end) as
// the JSON object the app reads; GET /<file> serves a file that an entry names; anything else is a 404.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {

	private static final Pattern OFFSET = Pattern.compile("(?:^|&)offset=(\\d+)(?:&|$)");

	private final Path folder;
	private final List<String[]> entries = new ArrayList<>();
	private final HttpServer server;

	public FeedServer(Path folder, int port) throws IOException {
		this.folder = folder;
		for (String line : Files.readAllLines(folder.resolve("entries"), StandardCharsets.UTF_8))
			if (!line.isEmpty()) entries.add(line.split("\t", -1));
		entries.sort((a, b) -> b[0].compareTo(a[0]));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body = null;
		int status = 404;
		if (path.equals("/feed.php")) {
			Matcher offset = OFFSET.matcher(query == null ? "" : query);
			status = 400;
			if (offset.find()) {
				String[] entry = entries.get((int) Math.min(Long.parseLong(offset.group(1)), entries.size() - 1));
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
				body = String.format("{\"date\":%s,\"title\":%s,\"link\":%s,\"file\":%s,\"video\":%s}", json(entry[0]),
						json(entry[1]), json(entry[2]), json(base + entry[3]), json(base + entry[4])).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				status = 200;
			}
		} else {
			for (String[] entry : entries)
				if (path.equals("/" + entry[3]) || path.equals("/" + entry[4])) {
					body = Files.readAllBytes(folder.resolve(path.substring(1)));
					status = 200;
				}
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}

	private static String json(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
