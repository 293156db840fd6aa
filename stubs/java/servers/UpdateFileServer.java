/*
 * Replaces the server the page's update details point at (downloadUrl): serves the files of a
 * directory over HTTPS on a loopback address, https://localhost:<port>/<file name>; an unknown
 * name gets 404.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class UpdateFileServer {
    private UpdateFileServer() {
    }

    /** Starts serving dir on 127.0.0.1:port (0 picks a free one); stop() the returned server. */
    public static HttpsServer start(final File dir, int port) throws IOException {
        HttpsServer server = LocalHttpsServer.create("127.0.0.1", port);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dir, exchange.getRequestURI().getPath().substring(1));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    LocalHttpsServer.reply(exchange, 404, "text/plain", "not found");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        });
        server.start();
        return server;
    }
}
