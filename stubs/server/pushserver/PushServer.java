// スタンドイン：プッシュサーバ（www.push-server.example/and_manage/*.php）の代役。
// 起動：java -Djavax.net.ssl.keyStore=stubs/server/pushserver.p12 -Djavax.net.ssl.keyStorePassword=pushserver stubs/server/pushserver/PushServer.java <お知らせファイル>
// お知らせファイルは1行1件「pkgname,no,?,title,message,?,url」。127.0.0.1:443（HTTPS）で待ち受け、受けた要求を表示する。
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class PushServer {
	//端末登録（duid + pkgname → 送信内容）
	public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new LinkedHashMap<>());
	//起動・終了ログ
	public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
	private final Path newsFile;
	private HttpsServer server;

	public PushServer(Path newsFile) {
		this.newsFile = newsFile;
	}

	public static void main(String[] args) throws IOException {
		new PushServer(Paths.get(args[0])).start();
		System.out.println("push server on https://127.0.0.1:443, news from " + args[0]);
	}

	public void start() throws IOException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		server.createContext("/and_manage/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (ex.getRequestURI().getRawQuery() != null) {
			form = ex.getRequestURI().getRawQuery() + "&" + form;
		}
		Map<String, String> params = parse(form);
		System.out.println(ex.getRequestMethod() + " " + path + " " + params);

		String answer;
		String type = "text/plain";
		switch (path) {
		case "/and_manage/regdevice.php":
			devices.put(params.get("duid") + "/" + params.get("pkgname"), params);
			answer = "OK";
			break;
		case "/and_manage/logdevice.php":
			logs.add(params);
			answer = "OK";
			break;
		case "/and_manage/getnewinfo.php":
			List<String> news = news(params.get("pkgname"));
			answer = news.isEmpty() ? "0" : news.get(news.size() - 1);
			break;
		case "/and_manage/defaulturl.php":
			type = "text/html";
			StringBuilder page = new StringBuilder("<html><body><h1>お知らせ</h1>");
			for (String record : news(params.get("pkgname"))) {
				String[] f = record.split(",", 0);
				page.append("<h2>").append(f[2]).append("</h2><p>").append(f[3]).append("</p><a href=\"").append(f[5]).append("\">").append(f[5]).append("</a>");
			}
			answer = page.append("</body></html>").toString();
			break;
		default:
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	//アプリのお知らせ（pkgnameなしなら全件）を番号順に、pkgnameを除いて返す
	private List<String> news(String pkgname) throws IOException {
		List<String> records = new ArrayList<>();
		for (String line : Files.readAllLines(newsFile, StandardCharsets.UTF_8)) {
			String[] f = line.split(",", 2);
			if (f.length == 2 && (pkgname == null || f[0].equals(pkgname))) {
				records.add(f[1]);
			}
		}
		records.sort((a, b) -> Integer.compare(number(a), number(b)));
		return records;
	}

	private static int number(String record) {
		return Integer.parseInt(record.substring(0, record.indexOf(',')));
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
