/*
 * Stands in for the share-link upload server (upload.example/file/store) that FileUploader posts
 * to. It runs on this machine (JDK com.sun.net.httpserver): POST /file/store takes the multipart
 * form FileUploader sends (fields "filetype" and "upfile"), stores the file in a folder and
 * answers {"imageurl": "<address of the stored file>"}; GET /files/<name> hands the file back.
 * Point the app at it with the system property share.upload.url = url() + "/file/store".
 */
package unnamed.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadServer {

    private final HttpServer server;
    private final File dir;

    /** Listens on the loopback address, on a free port, storing files in dir. */
    public UploadServer(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file/store", this::store);
        server.createContext("/files/", this::serve);
    }

    public UploadServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's base address, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File dir() {
        return dir;
    }

    private void store(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=([^;]+)").matcher(type);
        if (m == null || !m.find()) {
            reply(ex, 400, "text/plain", new byte[0]);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] file = part(body, ("--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1));
        if (file == null) {
            reply(ex, 400, "text/plain", new byte[0]);
            return;
        }
        String name = UUID.randomUUID() + ".png";
        Files.write(new File(dir, name).toPath(), file);
        String json = "{\"imageurl\":\"" + url() + "/files/" + name + "\"}";
        reply(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File f = new File(dir, name);
        if (!f.isFile()) {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        reply(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
    }

    /** The content of the part named "upfile", or null. */
    private static byte[] part(byte[] body, byte[] boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String b = new String(boundary, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf(b, at)) >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            if (headEnd < 0) {
                return null;
            }
            String head = text.substring(at, headEnd);
            int start = headEnd + 4;
            int end = text.indexOf("\r\n" + b, start);
            if (end < 0) {
                return null;
            }
            if (head.contains("name=\"upfile\"")) {
                byte[] out = new byte[end - start];
                System.arraycopy(body, start, out, 0, out.length);
                return out;
            }
            at = end + 2;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
