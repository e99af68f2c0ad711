package searchpage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the bank's rate search page: an HTTP server on 127.0.0.1 that answers
 * GET /search/whpj/search.jsp?erectDate=Y-M-D&nothing=Y-M-D&pjname=CODE from a data file,
 * one published rate a line: publish date and time, currency code, currency name, then
 * 现汇买入价, 现钞买入价, 现汇卖出价, 现钞卖出价, 中行折算价. It keeps the rows whose day lies from
 * erectDate to nothing and whose code is pjname (every code for 0), and sends them in GBK as a
 * table below a header row, as the bank does.
 */
public class SearchPageServer {

	public static final String DATA = "stubs/searchpage/rates.csv";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

	/** Serves dataFile on a free port and points the JVM's HTTP proxy settings at it. */
	public static HttpServer start(String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/search/whpj/search.jsp", exchange -> answer(exchange, dataFile));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void answer(HttpExchange exchange, String dataFile) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		LocalDate from = LocalDate.parse(query.get("erectDate"), DAY);
		LocalDate to = LocalDate.parse(query.get("nothing"), DAY);
		String code = query.get("pjname");
		StringBuilder page = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\"></head>\n"
				+ "<body><table>\n<tr><th>货币名称</th><th>现汇买入价</th><th>现钞买入价</th><th>现汇卖出价</th>"
				+ "<th>现钞卖出价</th><th>中行折算价</th><th>发布时间</th></tr>\n");
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split(",");
			if (f.length < 8) {
				continue;
			}
			LocalDate day = LocalDate.parse(f[0].substring(0, 10));
			if (day.isBefore(from) || day.isAfter(to) || !("0".equals(code) || f[1].equals(code))) {
				continue;
			}
			page.append("<tr><td>").append(f[2]);
			for (int i = 3; i < 8; i++) {
				page.append("</td><td>").append(f[i]);
			}
			page.append("</td><td>").append(f[0]).append("</td></tr>\n");
		}
		byte[] body = page.append("</table></body></html>\n").toString().getBytes("GBK");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
