// Stands in for the font vendor's download server (cdn.fontvendor.example): it serves the font packages listed in
// the plug-in's catalogue (assets/fonts.json) and the "字体管家" placeholder FontManager.apk, on 127.0.0.1.
package fontserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /files/wfs/FontManager.apk: a few placeholder bytes.
 * GET /files/wfs/font/NAME.apk: a zip of NAME-zh.ttf and NAME-en.ttf, both copies of one of the machine's fonts, a
 * face of its own for each package of the catalogue (the app's default caption font is DejaVuSans).
 * Both answer "Range: bytes=N-" with 206, Content-Range and the rest of the file; no Range gives 200 and all of it.
 * With acceptRanges cleared it is a server that ignores Range: 200 and all of it on every request.
 */
public class FontServer {
	static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
	private static final Map<String, String> FACES = Map.of("katong", "DejaVuSerif.ttf", "yuanti", "DejaVuSansMono.ttf",
			"shouxie", "DejaVuSerif-Bold.ttf", "kaiti", "DejaVuSansMono-Bold.ttf");
	private static final Pattern FONT_PATH = Pattern.compile("/files/wfs/font/(\\w+)\\.apk");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private HttpServer server;
	public boolean acceptRanges = true;

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher font = FONT_PATH.matcher(path);
			byte[] body;
			if (path.equals("/files/wfs/FontManager.apk")) {
				body = "FontManager placeholder package".getBytes("UTF-8");
			} else if (font.matches()) {
				body = fontPackage(font.group(1));
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			int from = 0;
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = range == null || !acceptRanges ? null : RANGE.matcher(range);
			if (m != null && m.matches()) {
				from = Integer.parseInt(m.group(1));
				if (from >= body.length) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				ex.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			}
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(m != null && m.matches() ? 206 : 200, body.length - from);
			OutputStream out = ex.getResponseBody();
			out.write(body, from, body.length - from);
			out.close();
		} catch (IOException e) {
			// the download manager aborts its length probe after the headers
		} finally {
			ex.close();
		}
	}

	static byte[] fontPackage(String name) throws IOException {
		byte[] ttf = Files.readAllBytes(Paths.get(FONT_DIR + FACES.getOrDefault(name, "DejaVuSans-Bold.ttf")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String suffix : new String[] { "-zh.ttf", "-en.ttf" }) {
			ZipEntry entry = new ZipEntry(name + suffix);
			entry.setTime(0); // the same bytes on every request, so a ranged request resumes the same file
			zip.putNextEntry(entry);
			zip.write(ttf);
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		FontServer server = new FontServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
		System.out.println("font server at " + server.url());
	}
}
