// Stand-in for the controller servlet: a small HTTP server on localhost that stores the user
// configurations under DATA_FOLDER/applets/controller/user/config/<workspace>/ and serves every
// other path as a file of DATA_FOLDER. Start: java -cp target/classes stubs.ControllerServlet PORT DATA_FOLDER
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ControllerServlet {

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), new File(args[1]));
  }

  public static HttpServer start(int port, File data) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange -> handle(exchange, data));
    server.start();
    return server;
  }

  static void handle(HttpExchange exchange, File data) throws IOException {
    Map<String, String> params = new LinkedHashMap<String, String>();
    String query = exchange.getRequestURI().getRawQuery();
    if (query != null)
      for (String pair : query.split("&")) {
        String[] kv = pair.split("=", 2);
        params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    String path = exchange.getRequestURI().getPath();
    System.out.println(exchange.getRequestMethod() + " " + path + " " + params);
    byte[] body = exchange.getRequestBody().readAllBytes();
    File file = new File(data, path);
    String reply = null;
    if (path.equals("/applets/controller/servlet/ControllerServlet")) {
      File folder = new File(data,
        "applets/controller/user/config/" + params.get("workspacename"));
      file = new File(folder, String.valueOf(params.get("file")));
      String command = String.valueOf(params.get("command"));
      if (command.equals("addConfig")) {
        folder.mkdirs();
        int n = 1;
        while (new File(folder, "cfg" + n + ".xml").exists())
          n++;
        Files.write(new File(folder, "cfg" + n + ".xml").toPath(), body);
        reply = n + ",cfg" + n + ".xml";
      }
      else if (command.equals("replaceConfig") && file.isFile()) {
        Files.write(file.toPath(), body);
        reply = "ok";
      }
      else if (command.equals("deleteConfig") && file.delete())
        reply = "ok";
      else if (!command.equals("getUserConfig"))
        reply = "Failure";
    }
    byte[] out = reply != null ? reply.getBytes(StandardCharsets.UTF_8)
      : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    exchange.sendResponseHeaders(out != null ? 200 : 404, out != null ? out.length : -1);
    try (OutputStream stream = exchange.getResponseBody()) {
      if (out != null)
        stream.write(out);
    }
  }
}
