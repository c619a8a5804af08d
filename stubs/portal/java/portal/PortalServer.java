// A stand-in for the channel's web portal (portal.example, story.portal.example, auth.tvportal.example):
// an HTTPS server on port 443 of the address stubs/portal/hosts gives portal.example. It serves the
// data files in stubs/portal/data (posts, the Clouds Tonight playlist, the TV programme, one image) in
// the shapes the app reads, computing each answer from the request, and keeps posted comments in
// memory.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class PortalServer {
  static final String DIR = "stubs/portal/";
  static final int PAGE = 5, HOME = 6;
  static List<Object> posts, playlist;
  static Object program;
  static byte[] image;

  public static void main(String[] args) { start(); }

  /** Starts the server once per JVM (a system property marks it, as test class loaders each get their own copy of this class). */
  public static synchronized void start() {
    if (System.getProperty("portal.started") != null) return;
    try {
      posts = (List<Object>) read("posts.json");
      playlist = (List<Object>) read("playlist.json");
      program = read("tv_program.json");
      image = Files.readAllBytes(Paths.get(DIR + "data/image.png"));
      char[] pw = "portal".toCharArray();
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(DIR + "portal.p12")) { ks.load(in, pw); }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pw);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("portal.example"), 443), 0);
      s.setHttpsConfigurator(new HttpsConfigurator(ssl));
      s.setExecutor(Executors.newFixedThreadPool(4));
      s.createContext("/", PortalServer::handle);
      s.start();
      System.setProperty("portal.started", "true");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static void handle(HttpExchange x) {
    try {
      Object[] r;
      synchronized (PortalServer.class) { r = answer(x); }
      byte[] body = r[2] instanceof byte[] ? (byte[]) r[2] : r[2].toString().getBytes(StandardCharsets.UTF_8);
      x.getResponseHeaders().set("Content-Type", (String) r[1]);
      x.sendResponseHeaders((Integer) r[0], body.length);
      x.getResponseBody().write(body);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      x.close();
    }
  }

  /** {status code, content type, body} for one request. */
  static Object[] answer(HttpExchange x) {
    String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
    String path = x.getRequestURI().getPath();
    Map<String, String> q = new HashMap<>();
    String raw = x.getRequestURI().getRawQuery();
    if (raw != null) for (String p : raw.split("&")) {
      int i = p.indexOf('=');
      q.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
    }
    if (host.startsWith("auth.")) return html(200, SIGN_IN);
    if (host.startsWith("story.") || path.matches("/\\d+")) {
      Map<String, Object> p = find(host.startsWith("story.") ? q.get("id") : path.substring(1));
      if (p == null) return html(404, "<p>No such story</p>");
      return html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.get("title_plain")
          + "</title></head><body><h1>" + p.get("title_plain") + "</h1>" + p.get("content")
          + "<script>if(window.JI)JI.comments_count('" + p.get("comment_count") + "')</script></body></html>");
    }
    if (path.equals("/")) {
      if ("respond.submit_comment".equals(q.get("json"))) {
        Map<String, Object> p = find(q.get("post_id"));
        if (p == null) return json(404, obj("status", "error"));
        ((List<Object>) p.computeIfAbsent("comments", k -> new ArrayList<>()))
            .add(obj("name", q.get("name"), "content", q.get("content"), "date", now()));
        p.put("comment_count", ((Number) p.get("comment_count")).longValue() + 1);
        return json(200, obj("status", "ok"));
      }
      if (q.containsKey("s")) {
        String s = q.get("s").toLowerCase(Locale.ROOT);
        List<Object> l = new ArrayList<>();
        for (Object o : posts)
          if ((((Map<String, Object>) o).get("title_plain") + " " + ((Map<String, Object>) o).get("content"))
              .toLowerCase(Locale.ROOT).contains(s)) l.add(o);
        return json(200, envelope(newest(l), num(q.get("page"), 1), num(q.get("count"), 10)));
      }
      if (q.containsKey("p")) {
        Map<String, Object> p = find(q.get("p"));
        return p == null ? json(404, obj("status", "error")) : json(200, obj("status", "ok", "post", strip(p)));
      }
    }
    if (path.equals("/ctv/home.php")) {
      Map<String, Object> r = obj("fetch-time", now(), "ids", "");
      List<String> ids = new ArrayList<>();
      Matcher t = Pattern.compile("\\[([^\\]]*)\\]").matcher(String.valueOf(q.get("topics")));
      while (t.find()) {
        if (t.group(1).equals("clouds-tonight")) {
          r.put(t.group(1), playlist.subList(0, Math.min(PAGE, playlist.size())));
          continue;
        }
        List<Object> l = new ArrayList<>();
        for (Object o : topic(t.group(1))) {
          if (l.size() == HOME) break;
          l.add(strip(o));
          ids.add(String.valueOf(((Map<String, Object>) o).get("id")));
        }
        r.put(t.group(1), l);
      }
      r.put("ids", String.join(",", ids));
      return json(200, r);
    }
    if (path.equals("/ctv/comments.php")) {
      Map<String, Object> p = find(q.get("id"));
      return p == null ? json(404, obj("status", "error")) : json(200, p.getOrDefault("comments", new ArrayList<>()));
    }
    if (path.equals("/ctv/json/tv_program.json")) return json(200, program);
    if (path.startsWith("/ctv/images/") || path.matches("/ctv/json/[^/]+/thumb\\.jpg"))
      return new Object[] {200, "image/png", image};
    Matcher m = Pattern.compile("/ctv/json/([^/]+)/(\\d+)\\.json").matcher(path);
    if (m.matches() && m.group(1).equals("clouds-tonight")) {
      int from = (num(m.group(2), 1) - 1) * PAGE;
      if (from < 0 || from >= playlist.size()) return json(404, obj("items", new ArrayList<>()));
      Map<String, Object> r = obj("items", playlist.subList(from, Math.min(from + PAGE, playlist.size())));
      if (from + PAGE < playlist.size()) r.put("nextPageToken", String.valueOf(from / PAGE + 2));
      return json(200, r);
    }
    if (m.matches()) return json(200, envelope(topic(m.group(1)), num(m.group(2), 1), PAGE));
    return html(404, "<p>Not found</p>");
  }

  /** The posts of a topic slug, newest first. */
  static List<Object> topic(String slug) {
    List<Object> l = new ArrayList<>();
    for (Object o : posts)
      for (Object c : (List<Object>) ((Map<String, Object>) o).get("categories"))
        if (slug.equals(((Map<String, Object>) c).get("slug"))) l.add(o);
    return newest(l);
  }

  static List<Object> newest(List<Object> l) {
    l.sort((a, b) -> ((String) ((Map<String, Object>) b).get("date")).compareTo((String) ((Map<String, Object>) a).get("date")));
    return l;
  }

  /** Page n (1-based) of count posts, in the portal's envelope. */
  static Map<String, Object> envelope(List<Object> all, int n, int count) {
    int from = Math.min(Math.max(n - 1, 0) * count, all.size());
    List<Object> l = new ArrayList<>();
    for (Object o : all.subList(from, Math.min(from + count, all.size()))) l.add(strip(o));
    return obj("status", "ok", "count", l.size(), "count_total", all.size(),
        "pages", (all.size() + count - 1) / count, "posts", l);
  }

  static Map<String, Object> find(String id) {
    for (Object o : posts) if (String.valueOf(((Map<String, Object>) o).get("id")).equals(id)) return (Map<String, Object>) o;
    return null;
  }

  /** A post as the portal sends it: without its stored comments. */
  static Map<String, Object> strip(Object post) {
    Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) post);
    p.remove("comments");
    return p;
  }

  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static int num(String s, int dflt) {
    try { return Integer.parseInt(s); } catch (Exception e) { return dflt; }
  }

  static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

  static String now() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }

  static Object[] html(int code, String body) { return new Object[] {code, "text/html; charset=utf-8", body}; }

  static Object[] json(int code, Object o) {
    StringBuilder b = new StringBuilder();
    write(b, o);
    return new Object[] {code, "application/json; charset=utf-8", b};
  }

  static void write(StringBuilder b, Object o) {
    if (o instanceof Map || o instanceof List) {
      boolean map = o instanceof Map, first = true;
      b.append(map ? '{' : '[');
      for (Object e : map ? ((Map<String, Object>) o).entrySet() : (List<Object>) o) {
        if (!first) b.append(',');
        first = false;
        if (map) {
          write(b, ((Map.Entry<String, Object>) e).getKey());
          b.append(':');
          e = ((Map.Entry<String, Object>) e).getValue();
        }
        write(b, e);
      }
      b.append(map ? '}' : ']');
    } else if (o instanceof String) {
      b.append('"');
      for (char c : ((String) o).toCharArray())
        if (c == '"' || c == '\\') b.append('\\').append(c);
        else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
        else b.append(c);
      b.append('"');
    } else {
      b.append(o);
    }
  }

  // A small JSON reader for the data files: objects become LinkedHashMaps, arrays ArrayLists,
  // whole numbers Longs.
  static String src;
  static int pos;

  static Object read(String name) throws Exception {
    src = new String(Files.readAllBytes(Paths.get(DIR + "data/" + name)), StandardCharsets.UTF_8);
    pos = 0;
    return parse();
  }

  static Object parse() {
    while (Character.isWhitespace(src.charAt(pos))) pos++;
    char c = src.charAt(pos);
    if (c == '{' || c == '[') {
      Map<String, Object> m = new LinkedHashMap<>();
      List<Object> l = new ArrayList<>();
      pos++;
      while (Character.isWhitespace(src.charAt(pos))) pos++;
      if (src.charAt(pos) == (c == '{' ? '}' : ']')) pos++;
      else do {
        if (c == '{') {
          String k = (String) parse();
          pos = src.indexOf(':', pos) + 1;
          m.put(k, parse());
        } else {
          l.add(parse());
        }
        while (Character.isWhitespace(src.charAt(pos))) pos++;
      } while (src.charAt(pos++) == ',');
      return c == '{' ? m : l;
    }
    if (c == '"') {
      StringBuilder b = new StringBuilder();
      while ((c = src.charAt(++pos)) != '"') {
        if (c == '\\') {
          c = src.charAt(++pos);
          if (c == 'u') {
            c = (char) Integer.parseInt(src.substring(pos + 1, pos + 5), 16);
            pos += 4;
          } else if ("bfnrt".indexOf(c) >= 0) {
            c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
          }
        }
        b.append(c);
      }
      pos++;
      return b.toString();
    }
    for (String w : new String[] {"true", "false", "null"})
      if (src.startsWith(w, pos)) {
        pos += w.length();
        return w.equals("null") ? null : Boolean.valueOf(w);
      }
    int start = pos;
    while (pos < src.length() && "+-.eE0123456789".indexOf(src.charAt(pos)) >= 0) pos++;
    String n = src.substring(start, pos);
    return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
  }

  static final String SIGN_IN = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>"
      + "<h1>Sign in</h1><form onsubmit=\"JI.login(this.n.value,'https://portal.example/ctv/images/user.jpg',"
      + "this.e.value,'https://portal.example/');return false\"><input name=\"n\" placeholder=\"Name\">"
      + "<input name=\"e\" type=\"email\" placeholder=\"E-mail\"><button>Sign in</button></form>"
      + "<script>if(location.search=='?logout')JI.logout()</script></body></html>";
}
