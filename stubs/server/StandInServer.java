// Stands in for the app's PHP backend (APP.path) and the bank's payment page: JDK only, on 127.0.0.1, demo data from data.txt.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.*;

public class StandInServer {
    private static final String R = "[#]", RR = "[##]";
    private final HttpServer http;
    private final String base;
    private final Map<String, List<String[]>> db = new HashMap<>();
    private final Set<String> marks = new HashSet<>(); // "doc:user:id" read posts, "survey:user:id" answered surveys

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in server at " + s.base);
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/server/data.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                String[] row = Arrays.copyOfRange(f, 1, f.length);
                for (int i = 0; i < row.length; i++) if (row[i].startsWith("/")) row[i] = base + row[i];
                t(f[0]).add(row);
            }
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The rows of one kind, as the app's requests left them (for tests). */
    public List<String[]> rows(String kind) {
        return t(kind);
    }

    private List<String[]> t(String kind) {
        return db.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private String[] find(String kind, int col, String value) {
        for (String[] r : t(kind)) if (r[col].equals(value)) return r;
        return null;
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = form(x.getRequestURI().getRawQuery(), false);
        byte[] out;
        String type = "text/html; charset=utf-8";
        int code = 200;
        if (path.startsWith("/media/")) {
            out = media(path);
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : "video/mp4";
        } else if (path.startsWith("/vpos/bank") || path.startsWith("/vpos/approve") || path.startsWith("/vpos/decline")) {
            String loc = bank(path, q.getOrDefault("id", ""));
            if (loc.startsWith("/")) {
                x.getResponseHeaders().set("Location", base + loc);
                code = 302;
            }
            out = loc.getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/vpos/result")) {
            out = ("<html><body><h3>" + esc(q.get("msg")) + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            String[] parts = reply(path, form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true));
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><row>");
            for (int i = 0; parts != null && i < parts.length; i++)
                b.append("<part").append(i + 1).append('>').append(b64(parts[i])).append("</part").append(i + 1).append('>');
            out = b.append("</row></result>").toString().getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
            if (parts == null) code = 404;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static Map<String, String> form(String s, boolean base64) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            String v = URLDecoder.decode(p.length > 1 ? p[1] : "", StandardCharsets.UTF_8);
            m.put(p[0], base64 ? new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8) : v);
        }
        return m;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** Parts of the reply (part1, part2, …) for an endpoint, or null for an unknown path. */
    private String[] reply(String path, Map<String, String> params) {
        String[] p = new String[16];
        for (int i = 1; i < p.length; i++) p[i] = params.getOrDefault("param" + i, "");
        String[] u = find("user", 0, p[1]);
        String uid = u == null ? "" : u[0];
        switch (path) {
            case "/start.php":
                for (String[] v : t("version"))
                    if (compare(p[1], v[0]) < 0) return new String[]{v[2] + "[-]" + v[3] + "[-]" + v[4] + "[-]" + v[1]};
                return new String[]{""};
            case "/account_panel/login_in.php":
                u = find("user", 1, p[1]);
                if (u == null || !u[2].equals(p[2])) return new String[]{"FAIL", "Wrong user code or password."};
                t("token").add(new String[]{u[0], p[7]});
                return new String[]{"OK", u[0] + R + customer(u)};
            case "/account_panel/send_new_account_request.php":
                if (p[1].trim().isEmpty() || p[2].isEmpty()) return new String[]{"FAIL", "Please enter a user code and a password."};
                if (find("user", 1, p[1]) != null) return new String[]{"FAIL", "This user code is already taken."};
                String id = String.valueOf(t("user").size() + 1);
                t("user").add(new String[]{id, p[1], p[2], p[1], "", "", "", "", ""});
                t("token").add(new String[]{id, p[3]});
                return new String[]{"OK", "Your account has been created.", id};
            case "/account_panel/get_membership_contract.php":
                return new String[]{find("text", 0, "membership")[1]};
            case "/init_scr.php":
                return init(u, p[2]);
            case "/get_notifications.php": {
                List<String> rows = new ArrayList<>();
                for (String[] n : t("notice"))
                    if (n[1].equals(uid)) {
                        rows.add(String.join(R, n[0], n[2], n[3], n[4], n[5]));
                        n[5] = "1";
                    }
                return new String[]{String.join(RR, rows)};
            }
            case "/send_remove_notification_request.php":
                for (String[] n : t("notice"))
                    if (n[0].equals(p[2]) && n[1].equals(uid)) {
                        t("notice").remove(n);
                        return new String[]{"OK", "The notification has been removed."};
                    }
                return new String[]{"FAIL", "This notification could not be found."};
            case "/get_contact_data_list.php": {
                String[] s = find("site", 0, p[2]);
                if (s == null || !sitesOf(u).contains(s[0])) return new String[]{"", ""};
                return new String[]{String.join(R, Arrays.copyOfRange(s, 3, 10)), String.join(R, s[10], s[11], s[12])};
            }
            case "/get_management_data_list.php":
                return new String[]{docs(uid, p[2], "DOC", false), "" + unread(uid, p[2], "BLOG"), "" + unread(uid, p[2], "ANNOUNCEMENT")};
            case "/get_blog_announcements_data_list.php":
                return new String[]{docs(uid, p[2], p[3], true)};
            case "/get_profile_data_list.php": {
                List<String> rows = new ArrayList<>();
                for (String[] r : t("profile"))
                    rows.add(String.join(R, r[0], r[1], r[2], r[2].equals("NOTIFICATIONS") ? "" + unreadNotices(uid) : "0"));
                return new String[]{String.join(RR, rows)};
            }
            case "/get_assistance_services_data_list.php": {
                List<String> rows = new ArrayList<>();
                for (String[] s : t("service")) {
                    List<String> places = new ArrayList<>();
                    for (String[] l : t("place"))
                        if (l[0].equals(s[0])) places.add((places.size() + 1) + "[-]" + String.join("[-]", Arrays.copyOfRange(l, 1, 6)));
                    rows.add(String.join(R, s[0], s[1], s[2], s[3], s[4], String.join("[--]", places)));
                }
                return new String[]{String.join(RR, rows)};
            }
            case "/get_finance_data_list.php": {
                List<String> rows = new ArrayList<>();
                for (String[] f : t("finance")) rows.add(String.join(R, f[0], f[1], f[2], f[3], f[4], "" + dueCount(uid, null, f[0])));
                return new String[]{String.join(RR, rows)};
            }
            case "/get_finance_personal_status_flat_depts_data_list.php": {
                List<String> rows = new ArrayList<>();
                for (String[] fl : t("flat"))
                    if (fl[1].equals(uid))
                        for (String[] pr : debts(fl[0]))
                            if (pr[1].equals(p[2])) {
                                String bal = money(balance(fl[0], pr[0]));
                                String status = "<h3>" + pr[2] + "</h3><p>" + fl[3] + "</p><p>Balance: <b>" + bal + " TL</b></p>" + (pr[3].isEmpty() ? "" : "<p>" + pr[3] + "</p>");
                                rows.add(String.join(R, pr[0], pr[2] + " - " + fl[3], bal, status, fl[0]));
                            }
                return new String[]{String.join(RR, rows)};
            }
            case "/get_finance_personal_status_flat_depts_details.php":
                return new String[]{statement(flatOf(uid, p[2]), p[3], p[4], p[5])};
            case "/vpos/get_flats_data_list.php": {
                List<String> rows = new ArrayList<>();
                for (String[] fl : t("flat"))
                    if (fl[1].equals(uid) && fl[2].equals(p[2])) rows.add(String.join(R, fl[0], fl[3], find("site", 0, fl[2])[1]));
                return new String[]{String.join(RR, rows)};
            }
            case "/vpos/get_flat_depts_data_list.php": {
                List<String> rows = new ArrayList<>();
                String[] fl = flatOf(uid, p[2]);
                if (fl != null)
                    for (String[] pr : debts(fl[0]))
                        if (balance(fl[0], pr[0]) > 0) rows.add(String.join(R, pr[0], pr[2], money(balance(fl[0], pr[0])), pr[3], fl[0]));
                String[] c = t("commission").get(0);
                return new String[]{String.join(RR, rows), "", c[0], c[1]};
            }
            case "/vpos/get_sales_contract.php":
                return new String[]{find("text", 0, "sales")[1].replace("{user}", u == null ? "" : u[3] + " " + u[4])};
            case "/vpos/send_payment_request_nkolay.php":
                return pay(uid, p[2], p[3], p[4], p[6], 0, null);
            case "/vpos/send_payment_request.php":
                return pay(uid, p[2], p[3], p[4], p[6], parse(p[10]), p[7]);
            case "/survey/get_survey_type1_items.php": {
                String[] s = find("survey", 0, p[2]);
                if (s == null) return new String[]{"", "", ""};
                List<String> rows = new ArrayList<>();
                for (String[] i : t("sitem")) if (i[0].equals(s[0])) rows.add(String.join(R, Arrays.copyOfRange(i, 1, 6)));
                return new String[]{s[0], s[2], String.join(RR, rows)};
            }
            case "/survey/send_survey_type1_request.php": {
                if (find("survey", 0, p[2]) == null || marks.contains("survey:" + uid + ":" + p[2]))
                    return new String[]{"FAIL", "This survey is not open for you."};
                Map<String, String> answers = new HashMap<>();
                for (String a : p[3].split("\\[--\\]")) {
                    String[] f = a.split("\\[-\\]", -1);
                    if (f.length == 3) answers.put(f[0], f[2]);
                }
                for (String[] i : t("sitem"))
                    if (i[0].equals(p[2]) && i[5].equals("1") && answers.getOrDefault(i[1], "").isEmpty())
                        return new String[]{"FAIL", "Please answer all the questions."};
                marks.add("survey:" + uid + ":" + p[2]);
                t("answer").add(new String[]{p[2], uid, p[3], p[5]});
                return new String[]{"OK", "Thank you for taking part in the survey."};
            }
            case "/request/send_request.php":
                if (p[3].trim().isEmpty()) return new String[]{"FAIL", "Please write your request."};
                t("request").add(new String[]{uid, p[2], p[3]});
                return new String[]{"OK", "Your request no. " + (100 + t("request").size()) + " has been sent to the management."};
            case "/request/get_request_review.php": {
                String[] r = find("review", 0, uid);
                return r == null ? new String[]{"0", ""} : new String[]{r[1], r[2]};
            }
            case "/request/send_request_review.php": {
                String[] r = find("review", 0, uid);
                if (r == null || !r[1].equals(p[2])) return new String[]{"FAIL", "There is no request awaiting your review."};
                if (!p[3].matches("[1-5]")) return new String[]{"FAIL", "Please choose a rating from 1 to 5."};
                t("review").remove(r);
                t("reviewed").add(new String[]{uid, p[2], p[3], p[4]});
                return new String[]{"OK", "Thank you for your review."};
            }
        }
        return null;
    }

    private String[] init(String[] u, String site) {
        if (u == null) return new String[]{"", "", "", "", ""};
        String uid = u[0];
        String[] s = sitesOf(u).contains(site) ? find("site", 0, site) : null;
        List<String> menu = new ArrayList<>(), sites = new ArrayList<>();
        for (String[] m : t("menu")) {
            int badge = m[5].equals("SEGUEFORMANAGEMENTVIEW") ? unread(uid, site, "BLOG") + unread(uid, site, "ANNOUNCEMENT")
                    : m[5].equals("SEGUEFOFINACEVIEW") ? dueCount(uid, site, null) : 0;
            menu.add(String.join(R, m[0], m[1], m[2], m[3], m[4], m[5], "" + badge));
        }
        for (String id : sitesOf(u)) {
            String[] r = find("site", 0, id);
            sites.add(String.join(R, r[0], r[1], r[2]));
        }
        String[] c = t("company").get(0);
        String survey = "";
        for (String[] v : t("survey")) if (v[1].equals(site) && !marks.contains("survey:" + uid + ":" + v[0])) survey = v[0];
        String[] review = find("review", 0, uid);
        return new String[]{String.join(RR, menu), "", s == null ? "" : s[13], "", s == null ? c[0] + R + c[1] : s[3] + R + s[6], "",
                customer(u), t("video").get(0)[0], String.join(RR, sites), review == null ? "0" : review[1], survey, "" + unreadNotices(uid)};
    }

    private static String customer(String[] u) {
        return String.join(R, Arrays.copyOfRange(u, 3, 8));
    }

    private static List<String> sitesOf(String[] u) {
        return u == null || u[8].isEmpty() ? List.of() : Arrays.asList(u[8].split(","));
    }

    private int unreadNotices(String uid) {
        int n = 0;
        for (String[] r : t("notice")) if (r[1].equals(uid) && r[5].equals("0")) n++;
        return n;
    }

    private int unread(String uid, String site, String kind) {
        int n = 0;
        for (String[] d : t("doc")) if (d[1].equals(site) && d[2].equals(kind) && !marks.contains("doc:" + uid + ":" + d[0])) n++;
        return n;
    }

    /** ManagementMainItem rows of one kind at a site; with markRead the badge says unread and they count as read afterwards. */
    private String docs(String uid, String site, String kind, boolean markRead) {
        List<String> rows = new ArrayList<>();
        for (String[] d : t("doc"))
            if (d[1].equals(site) && d[2].equals(kind))
                rows.add(String.join(R, d[0], d[3], d[4], d[5], markRead && marks.add("doc:" + uid + ":" + d[0]) ? "1" : "0"));
        return String.join(RR, rows);
    }

    private String[] flatOf(String uid, String flat) {
        String[] f = find("flat", 0, flat);
        return f != null && f[1].equals(uid) ? f : null;
    }

    /** Projects with ledger lines for the flat. */
    private List<String[]> debts(String flat) {
        List<String[]> list = new ArrayList<>();
        for (String[] pr : t("project"))
            for (String[] l : t("ledger"))
                if (l[0].equals(flat) && l[1].equals(pr[0])) {
                    list.add(pr);
                    break;
                }
        return list;
    }

    private double balance(String flat, String project) {
        double sum = 0;
        for (String[] l : t("ledger")) if (l[0].equals(flat) && l[1].equals(project)) sum += parse(l[4]);
        return Math.round(sum * 100) / 100.0;
    }

    /** Positive debts of the user's flats at a site (any site when null), of one finance item (all when null). */
    private int dueCount(String uid, String site, String finance) {
        int n = 0;
        for (String[] fl : t("flat"))
            if (fl[1].equals(uid) && (site == null || fl[2].equals(site)))
                for (String[] pr : debts(fl[0])) if ((finance == null || pr[1].equals(finance)) && balance(fl[0], pr[0]) > 0) n++;
        return n;
    }

    private String statement(String[] flat, String project, String from, String to) {
        StringBuilder b = new StringBuilder("<h3>" + (flat == null ? "" : flat[3]) + "</h3><p>" + from + " - " + to + "</p><table border='1'>");
        double sum = 0;
        for (String[] l : t("ledger"))
            if (flat != null && l[0].equals(flat[0]) && l[1].equals(project) && l[2].compareTo(from) >= 0 && l[2].compareTo(to) <= 0) {
                b.append("<tr><td>").append(l[2]).append("</td><td>").append(l[3]).append("</td><td align='right'>").append(l[4]).append("</td></tr>");
                sum += parse(l[4]);
            }
        return b.append("<tr><td colspan='2'><b>Total</b></td><td align='right'><b>").append(money(sum)).append(" TL</b></td></tr></table>").toString();
    }

    /** A payment request: checked, then kept as NEW until the payer approves or declines it on the bank page. */
    private String[] pay(String uid, String flat, String amount, String ids, String amounts, double commission, String card) {
        if (flatOf(uid, flat) == null) return new String[]{"FAIL", "This flat is not yours."};
        String[] i = ids.split("\\[-\\]"), a = amounts.split("\\[-\\]");
        if (ids.isEmpty() || i.length != a.length) return new String[]{"FAIL", "No debt was chosen."};
        double sum = 0;
        for (int k = 0; k < i.length; k++) {
            if (find("project", 0, i[k]) == null || !debts(flat).contains(find("project", 0, i[k])) || !(parse(a[k]) > 0))
                return new String[]{"FAIL", "Unknown debt: " + i[k]};
            sum += parse(a[k]);
        }
        if (!(Math.abs(sum + commission - parse(amount)) <= 0.011))
            return new String[]{"FAIL", "The amounts do not add up."};
        if (card != null) {
            for (int k = 0; k < 5; k++) card = new String(Base64.getMimeDecoder().decode(card), StandardCharsets.UTF_8);
            String[] c = card.split(",");
            if (c.length < 3 || !luhn(c[0])) return new String[]{"FAIL", "The card number is not valid."};
            String year = c[2].replace("/", "");
            if (year.length() == 6) year = year.substring(2);
            if (!c[1].matches("\\d{1,2}") || !year.matches("\\d{4}") || YearMonth.of(Integer.parseInt(year), Integer.parseInt(c[1])).isBefore(YearMonth.now()))
                return new String[]{"FAIL", "The card has expired."};
        }
        String id = String.valueOf(t("payment").size() + 1);
        t("payment").add(new String[]{id, uid, flat, ids, amounts, money(sum + commission), "NEW"});
        return new String[]{"OK", "Your payment has been received.", id, base + "/vpos/bank?id=" + id};
    }

    private static boolean luhn(String n) {
        if (!n.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int k = 0; k < n.length(); k++) {
            int d = n.charAt(n.length() - 1 - k) - '0';
            if (k % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /*
     * The bank step. GET /vpos/bank?id=N is the page the app opens (reply part4 of the payment requests);
     * it links to /vpos/approve?id=N and /vpos/decline?id=N. Those apply the choice (approval adds the paid
     * amounts as payments to the flat's ledger, so its debts drop) and redirect to the result address
     *   /vpos/result?id=N&status=OK&msg=<message>   or   /vpos/result?id=N&status=FAIL&msg=<message>
     * (msg percent-encoded UTF-8, spaces as %20). A payment not awaiting approval gives status=FAIL.
     * Returns the page, or the redirect's path.
     */
    private String bank(String path, String id) {
        String[] p = find("payment", 0, id);
        boolean open = p != null && p[6].equals("NEW");
        if (path.startsWith("/vpos/bank"))
            return "<html><body><h3>Stand-in bank</h3><p>" + (open ? "Payment no. " + id + ": " + p[5] + " TL</p><p><a id='approve' href='" + base + "/vpos/approve?id=" + id
                    + "'>Approve</a></p><p><a id='decline' href='" + base + "/vpos/decline?id=" + id + "'>Decline</a>" : "No payment awaits approval.") + "</p></body></html>";
        String status = "FAIL", msg = "This payment is not awaiting approval.";
        if (open && path.startsWith("/vpos/approve")) {
            String[] ids = p[3].split("\\[-\\]"), amounts = p[4].split("\\[-\\]");
            for (int k = 0; k < ids.length; k++)
                t("ledger").add(new String[]{p[2], ids[k], LocalDate.now().toString(), "Online payment no. " + id, money(-parse(amounts[k]))});
            p[6] = status = "OK";
            msg = "Your payment of " + p[5] + " TL has been approved.";
        } else if (open) {
            p[6] = "FAIL";
            msg = "The bank declined the payment.";
        }
        return "/vpos/result?id=" + id + "&status=" + status + "&msg=" + URLEncoder.encode(msg, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    /** Placeholder media: a PNG drawn here, a PDF written here, or a tiny MP4 header as the video. */
    private static byte[] media(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.5f, 0.8f)));
            g.fillRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            g.drawString(name.substring(0, 1).toUpperCase(), 28, 38);
            g.dispose();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        if (path.endsWith(".pdf")) {
            String text = "BT /F1 18 Tf 40 400 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
            String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                    "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
            StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
            for (int i = 0; i < objs.length; i++) {
                xref.append(String.format("%010d 00000 n \n", b.length()));
                b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
            }
            int start = b.length();
            b.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
            return b.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                0, 0, 0, 8, 'f', 'r', 'e', 'e'};
    }
}
