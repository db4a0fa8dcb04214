/*
 * Stand-in for pastebin.com (HTTP, port 80) and archive.moe (HTTPS, port 443), which can't be reached here.
 * Start it from the project root, as root: java stubs/SiteStandIn.java
 * It listens on 127.0.0.1 and builds every page from the files beside it:
 *   pastes/KEY.txt  one paste: author (empty line for a guest), title, first edit date, last edit date, then its text
 *   posts.txt       one archive post a line: board, date (yyyy-MM-dd) and text, separated by tabs
 *   standin.p12     the keystore archive.moe's TLS is served with (password standin), the programs' trust store too
 * The programs reach it through the settings in jvm.args: hosts puts both sites at 127.0.0.1.
 */
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SiteStandIn {
	static final int PASTES_PER_PAGE = 2;
	static final int POSTS_PER_PAGE = 25;
	static final DateTimeFormatter SEARCH_DATE = DateTimeFormatter.ofPattern("y-M-d");
	static final String NOT_FOUND = "<html><head><title>Pastebin.com - Not Found (#404)</title></head><body></body></html>";

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs");
	}

	public static HttpServer[] start(String dir) throws Exception {
		char[] password = "standin".toCharArray();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File(dir, "standin.p12"), password), password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		HttpServer pastebin = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		pastebin.createContext("/", e -> pastebin(e, dir));
		HttpsServer archive = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		archive.setHttpsConfigurator(new HttpsConfigurator(tls));
		archive.createContext("/", e -> archive(e, dir));
		pastebin.start();
		archive.start();
		return new HttpServer[]{pastebin, archive};
	}

	static void pastebin(HttpExchange e, String dir) throws IOException {
		String path = e.getRequestURI().getPath();
		if(path.equals("/")){
			send(e, 200, "text/html", "<html><head><title>Pastebin.com - #1 paste tool since 2002!</title></head><body></body></html>");
		}else if(path.startsWith("/u/")){
			userPage(e, dir, path.split("/"));
		}else{
			boolean raw = path.equals("/raw.php");
			String key = raw ? String.valueOf(e.getRequestURI().getQuery()).substring(2) : path.substring(1);
			File file = new File(dir + "/pastes", key + ".txt");
			if(!file.isFile()){
				send(e, 404, "text/html", NOT_FOUND);
				return;
			}
			List<String> paste = Files.readAllLines(file.toPath());
			List<String> text = paste.subList(4, paste.size());
			if(raw){
				send(e, 200, "text/plain", String.join("\n", text) + "\n");
				return;
			}
			StringBuilder page = new StringBuilder("<html><head><title>" + escape(paste.get(1)) + " - Pastebin.com</title></head><body>");
			if(!paste.get(0).isEmpty()){
				page.append("<a href=\"/u/" + paste.get(0) + "\">" + escape(paste.get(0)) + "</a>");
			}
			page.append("<span title=\"" + escape(paste.get(2)) + "\">created</span><span title=\"" + escape(paste.get(3)) + "\">edited</span><ol>");
			for(String line : text){
				page.append("<li>" + escape(line) + "</li>");
			}
			send(e, 200, "text/html", page + "</ol></body></html>");
		}
	}

	static void userPage(HttpExchange e, String dir, String[] path) throws IOException {
		String name = path[2];
		int number = path.length > 3 ? Integer.parseInt(path[3]) : 1;
		File[] files = new File(dir, "pastes").listFiles();
		Arrays.sort(files);
		StringBuilder rows = new StringBuilder();
		int count = 0;
		for(File file : files){
			List<String> paste = Files.readAllLines(file.toPath());
			if(paste.get(0).equals(name) && count++ / PASTES_PER_PAGE == number - 1){
				String key = file.getName().replace(".txt", "");
				rows.append("<tr><td><img src=\"/i/t.gif\" alt=\"\"><a href=\"/" + key + "\">" + escape(paste.get(1)) + "</a></td></tr>");
			}
		}
		if(count == 0){
			send(e, 404, "text/html", NOT_FOUND);
		}else if(rows.length() == 0){
			e.getResponseHeaders().set("Location", "/");
			e.sendResponseHeaders(302, -1);
			e.close();
		}else{
			send(e, 200, "text/html", "<html><head><title>" + name + "'s Pastebin - Pastebin.com</title></head><body><table>" + rows + "</table></body></html>");
		}
	}

	// /BOARD/search/text/TEXT/start/Y-M-D/end/Y-M-D/page/N/
	static void archive(HttpExchange e, String dir) throws IOException {
		String[] path = e.getRequestURI().getRawPath().split("/");
		if(path.length < 11 || !path[2].equals("search")){
			send(e, 404, "text/html", "<html><head><title>404</title></head><body></body></html>");
			return;
		}
		String text = URLDecoder.decode(path[4], StandardCharsets.UTF_8);
		LocalDate start = LocalDate.parse(path[6], SEARCH_DATE);
		LocalDate end = LocalDate.parse(path[8], SEARCH_DATE);
		int number = Integer.parseInt(path[10]);
		List<String> found = new ArrayList<String>();
		for(String line : Files.readAllLines(new File(dir, "posts.txt").toPath())){
			String[] post = line.split("\t", 3);
			LocalDate date = LocalDate.parse(post[1]);
			if(post[0].equals(path[1]) && post[2].contains(text) && !date.isBefore(start) && date.isBefore(end)){
				found.add(post[2]);
			}
		}
		StringBuilder page = new StringBuilder("<html><head><title>/" + path[1] + "/ - Search</title></head><body>");
		for(int i = (number - 1) * POSTS_PER_PAGE; i < found.size() && i < number * POSTS_PER_PAGE; i++){
			page.append("<article class=\"post\"><div class=\"text\">" + escape(found.get(i)).replaceAll("https?://[^\\s<]+", "<a href=\"$0\">$0</a>") + "</div></article>");
		}
		send(e, 200, "text/html", page + "</body></html>");
	}

	static String escape(String s){
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void send(HttpExchange e, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		e.sendResponseHeaders(code, bytes.length);
		e.getResponseBody().write(bytes);
		e.close();
	}
}
