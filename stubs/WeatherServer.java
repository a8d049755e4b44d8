/*
 * Stand-in for the weather web service (weather_mini) that
 * com.soldanix.weatherandlocation.WeatherGetter calls, written from the app's code.
 *
 * GET /weather_mini?city=<city, UTF-8 URL-encoded, as the app sends it: without the trailing "市">
 * is answered 200 with a gzip-compressed JSON body, whatever Accept-Encoding says (the app sends an
 * empty one and always reads the body through GZIPInputStream):
 *   known city:   {"data":<the city's entry from the data file>,"status":1000,"desc":"OK"}
 *   unknown city: {"status":1002,"desc":"invilad-citykey"}
 * The data file is one JSON object, city name -> the "data" object the app reads
 * (wendu, city, forecast[0].type/high/low), loaded at start.
 *
 * Run: java stubs/WeatherServer.java [port] [datafile]
 *      (defaults 8765 and stubs/weather-cities.json; listens on 127.0.0.1)
 */

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class WeatherServer {

	/** 城市名 -> 该城市 "data" 对象的原始JSON文本 */
	private static Map<String, String> cities = new HashMap<String, String>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		String dataFile = args.length > 1 ? args[1] : "stubs/weather-cities.json";
		load(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/weather_mini", exchange -> {
			String city = null;
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String param : query.split("&")) {
					if (param.startsWith("city=")) {
						city = URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8);
					}
				}
			}
			String data = city == null ? null : cities.get(city);
			String reply = data != null
					? "{\"data\":" + data + ",\"status\":1000,\"desc\":\"OK\"}"
					: "{\"status\":1002,\"desc\":\"invilad-citykey\"}";

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
				gzip.write(reply.getBytes(StandardCharsets.UTF_8));
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, body.size());
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();

			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getProtocol() + " -> status " + (data != null ? 1000 : 1002));
			System.out.flush();
		});
		server.start();
		System.out.println("Weather stand-in on http://127.0.0.1:" + port + "/weather_mini, "
				+ cities.size() + " cities from " + dataFile);
		System.out.flush();
	}

	/**
	 * Reads the data file's top-level object: each city name to the raw JSON text of its value,
	 * which ends at the first comma or closing brace outside strings and nested brackets.
	 */
	private static void load(String json) {
		int i = json.indexOf('{') + 1;
		int keyStart;
		while ((keyStart = json.indexOf('"', i)) >= 0) {
			int keyEnd = json.indexOf('"', keyStart + 1);
			int valueStart = json.indexOf(':', keyEnd) + 1;
			int depth = 0;
			boolean inString = false;
			int j = valueStart;
			for (; j < json.length(); j++) {
				char c = json.charAt(j);
				if (inString) {
					if (c == '\\') {
						j++;
					} else if (c == '"') {
						inString = false;
					}
				} else if (c == '"') {
					inString = true;
				} else if (c == '{' || c == '[') {
					depth++;
				} else if (c == '}' || c == ']') {
					if (depth == 0) {
						break;
					}
					depth--;
				} else if (c == ',' && depth == 0) {
					break;
				}
			}
			cities.put(json.substring(keyStart + 1, keyEnd), json.substring(valueStart, j).trim());
			i = j + 1;
		}
	}
}
