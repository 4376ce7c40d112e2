// Stand-in for the anime web site (animevn.biz and its www. and m. hosts), which can't be reached
// from here. It serves, from a catalog file, the pages that the app's parsers read, in the form they
// read them, plus covers and video bytes. It answers as an HTTP proxy: the app's fixed addresses
// stay, and the JVM's http.proxyHost and http.proxyPort settings point them at this server. The
// setting site.catalog chooses the catalog file (stubs/site/catalog.tsv when unset). As a real site
// can, it may be slow to send covers (coverDelay) or drop the connection on some paths (unreachable),
// and a cover that is no colour is sent as a page instead of an image.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class AnimeSite {
    public static final int PAGE_SIZE = 6;
    private static final String WWW = "http://www.animevn.biz", M = "http://m.animevn.biz";

    public static class Anime {
        public String name, slug, genres[], cover, description;
        public int id, year, episodes, views, likes;
        public double score;
        /** Server name to its quality labels, in page order. */
        public Map<String, String[]> servers = new LinkedHashMap<String, String[]>();

        public String detail() {
            return WWW + "/thong-tin-phim/" + slug + "/" + id + ".html";
        }

        public String image() {
            return WWW + "/anh/" + slug + ".png";
        }

        public String soTap() {
            return episodes + " tập";
        }
    }

    public final List<Anime> catalog = new ArrayList<Anime>();
    /** Milliseconds a cover request waits before its answer. */
    public volatile int coverDelay;
    /** Paths whose requests get no answer: the connection is closed. */
    public final Set<String> unreachable = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public AnimeSite(String catalogFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(catalogFile), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty())
                continue;
            String[] f = line.split("\t");
            Anime a = new Anime();
            a.id = catalog.size() + 1;
            a.name = f[0];
            a.slug = slug(f[0]);
            a.year = Integer.parseInt(f[1]);
            a.genres = f[2].split(",");
            a.episodes = Integer.parseInt(f[3]);
            a.views = Integer.parseInt(f[4]);
            a.likes = Integer.parseInt(f[5]);
            a.score = Double.parseDouble(f[6]);
            a.cover = f[7].equals("-") ? null : f[7];
            for (String s : f[8].split(";")) {
                String[] kv = s.split("=");
                a.servers.put(kv[0], kv[1].split(","));
            }
            a.description = f[9];
            catalog.add(a);
        }
    }

    /** Starts on a free local port and points the JVM's HTTP proxy settings at it. */
    public static AnimeSite start() throws IOException {
        AnimeSite site = new AnimeSite(System.getProperty("site.catalog", "stubs/site/catalog.tsv"));
        site.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.server.createContext("/", site::handle);
        site.server.setExecutor(Executors.newCachedThreadPool());
        site.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
        return site;
    }

    public void stop() {
        server.stop(0);
    }

    public static String slug(String name) {
        String s = Normalizer.normalize(name.toLowerCase().replace("đ", "d"), Normalizer.Form.NFD);
        return s.replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** Anime sorted by score (hay nhất), views (xem nhiều) or likes (yêu thích), best first. */
    public List<Anime> list(String list) {
        List<Anime> result = new ArrayList<Anime>(catalog);
        Comparator<Anime> order = list.equals("anime-hay-nhat") ? Comparator.comparingDouble(a -> a.score)
                : list.equals("xem-nhieu-trong-ngay") ? Comparator.comparingInt(a -> a.views)
                : Comparator.comparingInt(a -> a.likes);
        result.sort(order.reversed());
        return result;
    }

    public List<Anime> genre(String genreSlug) {
        List<Anime> result = new ArrayList<Anime>();
        for (Anime a : catalog)
            for (String g : a.genres)
                if (slug(g).equals(genreSlug))
                    result.add(a);
        return result;
    }

    /**
     * Only the path is read, so a request for any host sent through this proxy, not just the
     * site's, gets the site's page for that path, where a real proxy would forward it; a /video/
     * path ending in .mp4 answers with the path's own bytes rather than video data.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher m;
        if (unreachable.contains(path))
            exchange.close();
        else if (path.equals("/") || path.isEmpty())
            send(exchange, 200, "text/html", html(home()));
        else if ((m = match("/danh-sach/([a-z-]+)", path)) != null)
            send(exchange, 200, "text/html", html(topList(list(m.group(1)))));
        else if ((m = match("/(danh-sach|the-loai)/([a-z0-9-]+)/trang-(\\d+)\\.html", path)) != null) {
            List<Anime> all = m.group(1).equals("danh-sach") ? list(m.group(2)) : genre(m.group(2));
            send(exchange, 200, "text/html", html(paged(m.group(1) + "/" + m.group(2), all, Integer.parseInt(m.group(3)))));
        } else if ((m = match("/thong-tin-phim/[a-z0-9-]+/(\\d+)\\.html", path)) != null && anime(m.group(1)) != null)
            send(exchange, 200, "text/html", html(detail(anime(m.group(1)))));
        else if ((m = match("/xem-anime/[a-z0-9-]+/(\\d+)\\.html", path)) != null && anime(m.group(1)) != null)
            send(exchange, 200, "text/html", html(episodes(anime(m.group(1)))));
        else if ((m = match("/xem-anime/[a-z0-9-]+/(\\d+)/(\\d+)-(\\d+)\\.html", path)) != null && anime(m.group(1)) != null)
            send(exchange, 200, "text/html", html(episode(anime(m.group(1)), Integer.parseInt(m.group(2)), m.group(3))));
        else if ((m = match("/anh/([a-z0-9-]+)\\.png", path)) != null && cover(m.group(1)) != null) {
            try {
                Thread.sleep(coverDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            send(exchange, 200, "image/png", cover(m.group(1)));
        }
        else if (match("/video/.+\\.mp4", path) != null)
            send(exchange, 200, "video/mp4", path.getBytes(StandardCharsets.UTF_8));
        else
            send(exchange, 404, "text/html", html("Không tìm thấy trang.\n"));
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private Anime anime(String id) {
        int i = Integer.parseInt(id);
        return i >= 1 && i <= catalog.size() ? catalog.get(i - 1) : null;
    }

    private byte[] cover(String slug) throws IOException {
        for (Anime a : catalog)
            if (a.slug.equals(slug) && a.cover != null) {
                if (!a.cover.matches("[0-9A-Fa-f]{6}"))
                    return html("Ảnh tạm thời không có.\n");
                // A cover is drawn here as a plain 100 by 140 block of the catalog's colour rather
                // than a picture from the site.
                BufferedImage image = new BufferedImage(100, 140, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(new Color(Integer.parseInt(a.cover, 16)));
                g.fillRect(0, 0, 100, 140);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        return null;
    }

    private static byte[] html(String body) {
        return ("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n</head>\n<body>\n" + body + "</body>\n</html>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String home() {
        StringBuilder b = new StringBuilder("<ul class=\"menu\">\n");
        Set<String> genres = new LinkedHashSet<String>();
        for (Anime a : catalog)
            for (String g : a.genres)
                genres.add(g);
        for (String g : genres)
            b.append("<li><a href=\"" + WWW + "/the-loai/" + slug(g) + "/trang-1.html\" title=\"" + g + "\">" + g + "</a></li>\n");
        b.append("</ul>\n");
        for (Anime a : list("anime-hay-nhat"))
            b.append("<a class=\"item\" href=\"" + a.detail() + "\" title=\"" + a.name + "\">\n")
                    .append("<img src=\"" + a.image() + "\" class=\"post-thumb\" alt=\"" + a.name + "\" title=\"" + a.name + "\"/>\n")
                    .append("<p class=\"luotxem-slide\">" + a.views + " lượt xem</p>\n")
                    .append("<span class=\"sotap\">" + a.soTap() + "</span>\n")
                    .append("<span class=\"year-" + a.year + "\"></span>\n")
                    .append("</a>\n");
        return b.toString();
    }

    private static String topList(List<Anime> anime) {
        StringBuilder b = new StringBuilder();
        for (Anime a : anime)
            b.append("<div class=\"item\">\n")
                    .append("<a href=\"" + a.detail() + "\" title=\"" + a.name + "\" class=\"doTooltip\">\n")
                    .append("<img class=\"lazy post-thumb\" src=\"" + a.image() + "\" data-original=\"" + a.image() + "\"/>\n")
                    .append("<h2>" + a.name + "</h2>\n")
                    .append("<p class=\"luotxem-home\">" + a.views + " lượt xem</p>\n")
                    .append("<span class=\"status\" title=\"Số tập anime\">" + a.soTap() + "</span>\n")
                    .append("</a>\n</div>\n");
        return b.toString();
    }

    private static String paged(String path, List<Anime> anime, int page) {
        int pages = Math.max(1, (anime.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        StringBuilder b = new StringBuilder("<div class=\"pagination\">");
        for (int i = 1; i <= pages; i++)
            b.append("<a class='pagelink' href=" + M + "/" + path + "/trang-" + i + ".html>" + i + "</a>");
        b.append("</div>\n");
        for (Anime a : anime.subList(Math.min(anime.size(), (page - 1) * PAGE_SIZE), Math.min(anime.size(), page * PAGE_SIZE)))
            b.append("<div class=\"item\">\n")
                    .append("<a href=\"" + a.detail() + "\" title=\"" + a.name + "\"><img alt=\"" + a.name + "\" src=\"" + a.image() + "\"></a>\n")
                    .append("<p class=\"sotap_anime\">" + a.soTap() + "</p>\n")
                    .append("</div>\n");
        return b.toString();
    }

    private static String detail(Anime a) {
        StringBuilder genres = new StringBuilder();
        for (String g : a.genres)
            genres.append(genres.length() == 0 ? "" : ", ")
                    .append("<a href=\"" + WWW + "/the-loai/" + slug(g) + "/trang-1.html\" title=\"Thể loại anime " + g + "\">" + g + "</a>");
        return "<h1>" + a.name + "</h1>\n"
                + "<meta property=\"og:image\" content=\"" + a.image() + "\"/>\n"
                + "<p>Thể loại: " + genres + "</p>\n"
                + "<p class=\"sotap_anime\">" + a.soTap() + "</p>\n"
                + "<p><span class=\"info-anime\">Năm sản xuất :</span> <span class=\"info-anime-2\"><a href=\"" + WWW + "/nam/" + a.year + "\">" + a.year + "</a></span></p>\n"
                + "<p><span class=\"info-anime\">Lượt xem :</span> <span class=\"info-anime-2\">" + a.views + "</span></p>\n"
                + "<a class=\"xemanime\" href=\"" + M + "/xem-anime/" + a.slug + "/" + a.id + ".html\">Xem Anime</a>\n"
                + "<div class=\"message\">\n" + a.description + "</div>\n";
    }

    /** One block per server, each ending in "</span></div>" and a line the app's parser cuts into. */
    private static String episodes(Anime a) {
        StringBuilder b = new StringBuilder();
        for (String server : a.servers.keySet())
            b.append("<div class=\"server-name\">" + server + "</div>\n");
        int s = 1;
        for (String server : a.servers.keySet()) {
            b.append("<div class=\"movie-part\"><span>\n");
            for (int ep = 1; ep <= a.episodes; ep++)
                b.append("<a href=\"" + M + "/xem-anime/" + a.slug + "/" + a.id + "/" + s + "-" + ep + ".html\" title=\"Xem anime "
                        + a.name + " tập " + ep + "\" class=\"ep\">" + ep + "</a>\n");
            b.append("</span></div>\n<div class=\"clear\"></div>\n");
            s++;
        }
        return b.toString();
    }

    private static String episode(Anime a, int server, String ep) {
        String[] labels = new ArrayList<String[]>(a.servers.values()).get(server - 1);
        StringBuilder b = new StringBuilder("<div class=\"player-mobile\">\n");
        for (String label : labels)
            b.append("<a href=\"" + M + "/video/" + a.slug + "/" + server + "-" + ep + "-" + label.replace(' ', '-') + ".mp4\" class=\"btn\"><span class=\"chatluong\">"
                    + label + "</span></a>\n");
        return b.append("</div>\n<div class=\"serverlist\">\n</div>\n").toString();
    }
}
