// Stand-in for the physician monitoring app's web service ("/ServiceWS/PAFetalService/..."). The real
// service cannot be had here, so this small JDK-only server answers the same XML POST protocol from
// the data in stubs/webservice/service-data.xml.
//
// Reply element names that the app code does not itself name (the app-side handlers use the same):
//   Disclamair.svc/getDisclamair             Disclamair_response{status, Disclamair (HTML, escaped)}
//   Physician.svc/setFavouritePatient        patient_favorite_response{status}
//   PatientService.svc/getPatientPastHistory PastHistory_response{status, session*{monitoring_id,
//                                            monitor_session_created_, monitoring_record_count, data_duration}}
//   PatientService.svc/getGlucoseValues      Glucose_response{status, glucose*{GlucoseDate, GlucoseTime
//                                            (the reading, mg/dL), GlucoseSource, GlucoseValue (meal code 2/4/5)}}
//   PatientService.svc/getBPValues           BP_response{status, bp*{DataDate, DataTime (systolic),
//                                            DataSource (diastolic), DataValue (pulse)}}
//
// Run from the project root: java stubs/webservice/WebServiceStub.java <port> [--proxy-auth user:password] [--data file]
// Tests: WebServiceStub.start(0, null, null) ... port() ... remarks()/favourites(id)/patientListRequests(id)/changedPasswords() ... stop().
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public final class WebServiceStub {

    public record Remark(String physicianId, String patientId, String monitoringId, String text) {}

    private static final String BASE = "/ServiceWS/PAFetalService/";
    private static final Path DEFAULT_DATA = Path.of("stubs/webservice/service-data.xml");
    private static final byte[] KEY = "REPLACE_WITH_24_BYTE_KEY".getBytes(StandardCharsets.US_ASCII);
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter LIST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter READING = DateTimeFormatter.ofPattern("dd MMM yyyy kk:mm:ss:SSS", Locale.ENGLISH);
    private static final DateTimeFormatter EDD = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final String PASSWORD_RULE = "^(?=.*\\d)(?=.*[a-z])(?=.*\\W)(?!.*\\s).{6,20}$";

    private interface Op { void reply(Physician ph, Element req, Xml x, LocalDateTime now); }
    private record Route(String root, String status, boolean needsToken, Op op) {}

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile String proxyCredentials;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Physician> physicians = new LinkedHashMap<>();
    private final String disclaimer;
    private final List<Remark> remarks = new ArrayList<>();
    private final Map<String, String> changedPasswords = new LinkedHashMap<>();
    private final Map<String, List<String>> listRequests = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean verbose;

    public static WebServiceStub start(int port, String proxyUser, String proxyPassword) throws IOException {
        return start(port, proxyUser, proxyPassword, DEFAULT_DATA);
    }

    /** Binds 127.0.0.1:port (0 = a free port). With proxy credentials every request needs Proxy-Authorization. */
    public static WebServiceStub start(int port, String proxyUser, String proxyPassword, Path dataFile) throws IOException {
        WebServiceStub stub = new WebServiceStub(port, proxyUser == null ? null : proxyUser + ":" + proxyPassword, dataFile);
        stub.server.start();
        return stub;
    }

    public int port() { return server.getAddress().getPort(); }

    /** From now on every request needs these proxy credentials; a null user lifts the check. */
    public void requireProxyAuth(String proxyUser, String proxyPassword) {
        proxyCredentials = proxyUser == null ? null : proxyUser + ":" + proxyPassword;
    }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** Remarks received, oldest first. */
    public synchronized List<Remark> remarks() { return List.copyOf(remarks); }

    /** Current favourite state of each patient of that physician: patient id → favourite. */
    public synchronized Map<String, Boolean> favourites(String physicianId) {
        Map<String, Boolean> out = new LinkedHashMap<>();
        Physician ph = physicians.get(key(physicianId));
        if (ph != null) for (Patient p : ph.patients) out.put(p.id, p.favourite);
        return out;
    }

    /** Tabs of the patient lists served to that physician, oldest first: "0" active, "1" inactive. */
    public synchronized List<String> patientListRequests(String physicianId) {
        return List.copyOf(listRequests.getOrDefault(key(physicianId), List.of()));
    }

    /** Passwords changed through Changepassword: physician id → new plain-text password. */
    public synchronized Map<String, String> changedPasswords() { return new LinkedHashMap<>(changedPasswords); }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/webservice/WebServiceStub.java <port> [--proxy-auth user:password] [--data file]");
            System.exit(2);
        }
        String user = null, password = null;
        Path data = DEFAULT_DATA;
        for (int i = 1; i < args.length - 1; i += 2) {
            if (args[i].equals("--proxy-auth")) {
                int colon = args[i + 1].indexOf(':');
                user = args[i + 1].substring(0, colon);
                password = args[i + 1].substring(colon + 1);
            } else if (args[i].equals("--data")) {
                data = Path.of(args[i + 1]);
            }
        }
        WebServiceStub stub = start(Integer.parseInt(args[0]), user, password, data);
        stub.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Web-service stand-in on http://127.0.0.1:" + stub.port() + BASE
                + (user != null ? " (proxy authentication required)" : ""));
    }

    private WebServiceStub(int port, String proxyCredentials, Path dataFile) throws IOException {
        this.proxyCredentials = proxyCredentials;
        Element root = parse(Files.readAllBytes(dataFile));
        disclaimer = children(root, "disclaimer").get(0).getTextContent().trim();
        for (Element e : children(root, "physician")) {
            Physician ph = new Physician(e);
            physicians.put(key(ph.id), ph);
        }
        route("Authontication.svc/getAuthontication", "AuthenticationRetn", null, this::login);
        route("Authontication.svc/forgotpassword", "forgot_password_response", null, this::forgotPassword);
        route("Physician.svc/getPatientDetailsForPhysician", "NewDataSet", "status", this::patientList);
        route("PatientService.svc/getPatientDetails", "patient_data_response", "status", this::patientDetails);
        route("PatientService.svc/getPreviousSessionData", "patient_data_response", "status", this::previousSession);
        route("PatientService.svc/getEventData", "Events", "status", this::events);
        route("PatientService.svc/insertPatientRemarks", "PatientRemarkReturn", "Status_Code", this::remark);
        route("Physician.svc/Changepassword", "change_password_response", "status", this::changePassword);
        route("Disclamair.svc/getDisclamair", "Disclamair_response", "status", (ph, req, x, now) -> x.el("status", "1").el("Disclamair", disclaimer));
        route("Physician.svc/setFavouritePatient", "patient_favorite_response", "status", this::setFavourites);
        route("PatientService.svc/getPatientPastHistory", "PastHistory_response", "status", this::pastHistory);
        route("PatientService.svc/getPatientPhotoForPatientId", "PatientPhoto_response", "status", this::photo);
        route("PatientService.svc/getMDSValuesForSession", "mdsvalues_list", "status", this::mds);
        route("PatientService.svc/getGlucoseValues", "Glucose_response", "status", this::glucose);
        route("PatientService.svc/getBPValues", "BP_response", "status", this::bloodPressure);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** status = the reply element that carries TCF201 for a bad token; null = no token needed. */
    private void route(String path, String root, String status, Op op) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(root, status, status != null, op));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (proxyCredentials != null && !proxyAuthorized(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"stub\"");
                ex.sendResponseHeaders(407, -1);
                return;
            }
            // A request sent through the proxy carries an absolute URI; getPath() drops scheme and host.
            String path = ex.getRequestURI().getPath();
            String op = path.startsWith(BASE) ? path.substring(BASE.length()).toLowerCase(Locale.ROOT) : "";
            if (!routes.containsKey(op)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            Element req;
            try {
                req = parse(body);
            } catch (Exception e) {
                ex.sendResponseHeaders(400, -1);
                return;
            }
            String reply;
            synchronized (this) {
                reply = dispatch(op, req);
            }
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " -> " + (reply.length() > 160 ? reply.substring(0, 160) + "..." : reply));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    private boolean proxyAuthorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            return new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).equals(proxyCredentials);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String dispatch(String op, Element req) {
        Route route = routes.get(op);
        Xml x = new Xml().open(route.root);
        Physician ph = physicians.get(key(field(req, "LoginUserId")));
        if (route.needsToken && (ph == null || ph.token == null || !ph.token.equals(field(req, "Token")))) {
            x.el(route.status, "TCF201").el("status_msg", "Session expired, please log in again");
        } else {
            route.op.reply(ph, req, x, LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
        }
        return x.close(route.root).toString();
    }

    // ---------------------------------------------------------------- endpoints

    /** Login: the password is Base64(3DES/CBC/PKCS5); a success issues a new token for the user. */
    private void login(Physician caller, Element req, Xml x, LocalDateTime now) {
        Physician ph = physicians.get(key(field(req, "UserID")));
        String password = decrypt(field(req, "Password"));
        if (ph == null || !ph.password.equals(password)) {
            x.el("Status_Code", "CHP201").el("IsSystemGeneratePWD", "false");
        } else {
            ph.token = newToken();
            x.el("Status_Code", "CHP200").el("IsSystemGeneratePWD", ph.systemGenerated).el("Token", ph.token);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HEX.formatHex(bytes);
    }

    /** Forgot password: checks that the id exists and the mobile number is the registered one. */
    private void forgotPassword(Physician caller, Element req, Xml x, LocalDateTime now) {
        Physician ph = physicians.get(key(field(req, "physician_id")));
        boolean ok = ph != null && phone(ph.mobile).equals(phone(field(req, "mobile_number")));
        x.el("status", ok ? "CHP200" : "CHP201")
                .el("status_msg", ok ? "Password details sent to the registered mobile number" : "Physician id or mobile number not registered");
    }

    /** Patient list: the caller's patients of the tab asked for (Deallocated 0 active, 1 inactive). */
    private void patientList(Physician ph, Element req, Xml x, LocalDateTime now) {
        boolean inactive = field(req, "Deallocated").equals("1");
        listRequests.computeIfAbsent(key(ph.id), k -> new ArrayList<>()).add(inactive ? "1" : "0");
        x.el("status", "1");
        for (Patient p : ph.patients) {
            if (p.active == inactive) continue;
            Session last = p.current();
            String alert = "";
            for (Ev e : last.events()) if (e.type.equals("30012")) alert = LIST_DATE.format(last.start(now).plusSeconds(e.at));
            int week = Integer.parseInt(p.a("week"));
            x.open("Table").el("PatientID", p.id).el("PatientFirstName", p.a("name")).el("Criticality", p.a("criticality"))
                    .el("Age", p.a("age")).el("Trimester", week <= 13 ? 1 : week <= 27 ? 2 : 3).el("WeekOfPreg", week)
                    .el("HospitalName", p.a("hospital")).el("BranchDesc", p.a("branch")).el("Condition", p.a("condition"))
                    .el("ReceivedDate", LONG.format(last.start(now).plusSeconds(last.duration))).el("FavouritePatient", p.favourite)
                    .el("PhotoAvailableFlag", p.photo.isEmpty() ? "0" : "1").el("DisconnectedFlag", p.a("disconnected"))
                    .el("EDD", p.edd(now)).el("AlertTime", alert)
                    .el("MonitorGlucose", p.glucose == null ? "0" : "1").el("MonitorBP", p.bp == null ? "0" : "1").close("Table");
        }
    }

    /** Patient details: details plus the first chunk of the current session, its chunk count and last record id. */
    private void patientDetails(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "PatientID"));
        if (p == null) { x.el("status", "0").el("status_msg", "Patient not found"); return; }
        patientData(p, p.current(), 1, true, x, now);
    }

    /** Previous session data: chunk monitoring_count (1-based) of session session_id. */
    private void previousSession(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "patient_id"));
        Session s = p == null ? null : p.session(field(req, "session_id"));
        int chunk = parseInt(field(req, "monitoring_count"));
        if (s == null || chunk < 1 || chunk > s.chunks) { x.el("status", "0").el("status_msg", "No such session data"); return; }
        // No monitoring_id here: it would overwrite AppState.selectedSessionId while the app pages.
        patientData(p, s, chunk, false, x, now);
    }

    private void patientData(Patient p, Session s, int chunk, boolean withId, Xml x, LocalDateTime now) {
        x.el("status", "1").el("status_msg", "Success").el("name", p.a("name")).el("mobile_number", p.a("mobile"))
                .el("messengertypeid", p.a("skype").isEmpty() ? "0" : "1").el("messengerid", p.a("skype"))
                .el("blood_group", p.a("bloodGroup")).el("patient_height", p.a("height")).el("patient_weight", p.a("weight"))
                .el("EDD", p.edd(now)).el("significant_Info", p.a("info")).el("monitoring_type", p.a("monitoringType"));
        if (withId) x.el("monitoring_id", s.id);
        String start = LONG.format(s.start(now));
        int[][] d = s.samples(chunk);
        x.el("data_received_date", start).el("monitor_session_created_", start).open("session_history")
                .el("mean_FHR", Math.round(mean(d[0]) / 4)).el("mean_MHR", Math.round(mean(d[1]) / 4))
                .el("mean_UA", Math.round(mean(d[3]))).el("mean_MMOV", Arrays.stream(d[2]).filter(v -> v > 0).count() * 60 / Math.max(1, d[2].length))
                .el("FHR", hex(d[0])).el("FHRSampleRate", 4).el("MHR", hex(d[1])).el("MHRSampleRate", 4)
                .el("MAT_MOV_RATE", hex(d[2])).el("MMOVSampleRate", 4).el("TOCO", hex(d[3])).el("TOCOSampleRate", 4)
                .el("data_duration", hms(s.duration));
        for (Ev e : s.events()) {
            if (e.type.equals("30000") && s.chunkOf(e.at) == chunk) x.open("annotation").el("annotationValue", e.desc).el("annotationXAxis", e.at).close("annotation");
        }
        x.close("session_history").el("monitoring_record_count", s.chunks).el("monitoring_record_last_id", s.recordId(s.chunks));
    }

    /** Event data: the events of one session; StatusInfo Data positions are seconds from the session start. */
    private void events(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "patient_id"));
        Session s = p == null ? null : p.session(field(req, "monitoring_id"));
        if (s == null) { x.el("status", "0").el("status_msg", "No such session"); return; }
        x.el("status", "1").el("status_msg", "Success");
        for (Ev e : s.events()) {
            x.open("event").el("Created_Date", LONG.format(s.start(now).plusSeconds(e.at))).el("Event_Type", e.type)
                    .el("Event_Description", e.desc).open("StatusInfos");
            for (String[] info : e.infos) x.open("StatusInfo").el("ID", info[0]).el("Unit", info[1]).el("Data", info[2]).close("StatusInfo");
            x.close("StatusInfos").close("event");
        }
    }

    /** Remarks: records the remark. */
    private void remark(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "PatientID"));
        String text = field(req, "Remarks");
        if (p == null || text.isEmpty()) { x.el("Status_Code", "Failed"); return; }
        remarks.add(new Remark(ph.id, p.id, field(req, "MonitoringID"), text));
        x.el("Status_Code", "Successed");
    }

    /** Change password: CHP200 (stored), CPF400 wrong old password, CPF401 new password breaks the rule. */
    private void changePassword(Physician ph, Element req, Xml x, LocalDateTime now) {
        String oldPassword = decrypt(field(req, "OldPassword")), newPassword = decrypt(field(req, "NewPassword"));
        if (!key(field(req, "physicianID")).equals(key(ph.id)) || !ph.password.equals(oldPassword)) {
            x.el("status", "CPF400").el("status_msg", "Old password is incorrect");
        } else if (newPassword == null || !newPassword.matches(PASSWORD_RULE)) {
            x.el("status", "CPF401").el("status_msg", "6-20 characters with a digit, a lower-case letter and a special character, no spaces");
        } else {
            ph.password = newPassword;
            ph.systemGenerated = false;
            changedPasswords.put(ph.id, newPassword);
            x.el("status", "CHP200").el("status_msg", "Password changed successfully");
        }
    }

    /** Favourites: stores each patient's favourite state; later patient lists carry it. */
    private void setFavourites(Physician ph, Element req, Xml x, LocalDateTime now) {
        boolean allKnown = true;
        for (Element e : descendants(req, "patient")) {
            Patient p = ph.patient(field(e, "patient_id"));
            String state = field(e, "patient_favorite_status");
            if (p == null) allKnown = false;
            else p.favourite = state.equalsIgnoreCase("true") || state.equals("1");
        }
        x.el("status", allKnown ? "1" : "0");
    }

    /** Past history: all sessions of the patient, oldest first; the last one is the current session. */
    private void pastHistory(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "PatientID"));
        if (p == null) { x.el("status", "0"); return; }
        x.el("status", "1");
        for (Session s : p.sessions) {
            x.open("session").el("monitoring_id", s.id).el("monitor_session_created_", LONG.format(s.start(now)))
                    .el("monitoring_record_count", s.chunks).el("data_duration", hms(s.duration)).close("session");
        }
    }

    /** Patient photo. */
    private void photo(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "Patient_Id"));
        boolean has = p != null && !p.photo.isEmpty();
        x.el("status", has ? "1" : "0").el("status_msg", has ? "Success" : "No photo").el("PatientPhoto", has ? p.photo : "");
    }

    /** MDS values: one row of CTG analysis values per chunk of the session, computed from its samples. */
    private void mds(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "PatientID"));
        Session s = p == null ? null : p.session(field(req, "MonitorID"));
        if (s == null) { x.el("status", "PAS201"); return; }
        x.el("status", "PAS200");
        for (int c = 1; c <= s.chunks; c++) {
            int[][] d = s.samples(c);
            int[] fhr = d[0], mov = d[2];
            List<Double> epochs = new ArrayList<>();          // 3.75 s epochs (15 samples) of bpm
            int lost = 0, moves = 0;
            for (int i = 0; i < fhr.length; i++) { if (fhr[i] == 0) lost++; if (mov[i] > 0 && (i == 0 || mov[i - 1] == 0)) moves++; }
            for (int i = 0; i + 15 <= fhr.length; i += 15) { double m = mean(Arrays.copyOfRange(fhr, i, i + 15)) / 4; if (m > 0) epochs.add(m); }
            double basal = epochs.stream().mapToDouble(v -> v).sorted().skip(epochs.size() / 2).findFirst().orElse(0);
            double stv = 0;
            for (int i = 1; i < epochs.size(); i++) stv += Math.abs(60000 / epochs.get(i) - 60000 / epochs.get(i - 1));
            stv = epochs.size() > 1 ? stv / (epochs.size() - 1) : 0;
            int[] episodes = new int[4];                      // large accel, small accel, large decel, small decel
            double[] limits = {15, 10, -20, -10};
            for (int k = 0; k < 4; k++) {
                boolean in = false;
                for (double e : epochs) { boolean out = limits[k] > 0 ? e - basal > limits[k] : e - basal < limits[k]; if (out && !in) episodes[k]++; in = out; }
            }
            List<Double> ranges = new ArrayList<>();          // per-minute range of pulse intervals, ms
            for (int i = 0; i + 16 <= epochs.size(); i += 16) {
                DoubleSummaryStatistics m = epochs.subList(i, i + 16).stream().mapToDouble(v -> 60000 / v).summaryStatistics();
                ranges.add(m.getMax() - m.getMin());
            }
            long high = ranges.stream().filter(r -> r >= 32).count(), low = ranges.stream().filter(r -> r < 30).count();
            int seconds = fhr.length / 4, chunk = c;
            long annotations = s.events().stream().filter(e -> !e.type.equals("30001") && s.chunkOf(e.at) == chunk).count();
            x.open("mdsvalues").el("Basal", Math.round(basal)).el("Criteria", stv >= 3 && episodes[0] > 0 ? "Met" : "Not met")
                    .el("CriteriaMethod", "Dawes-Redman").el("HighMS", Math.round(ranges.stream().mapToDouble(r -> r).max().orElse(0)))
                    .el("HighPercentage", 100 * high / Math.max(1, ranges.size())).el("LargeAccel", episodes[0]).el("LargeDecel", episodes[2])
                    .el("Loss", Math.round(100.0 * lost / Math.max(1, fhr.length))).el("LowMS", Math.round(ranges.stream().mapToDouble(r -> r).min().orElse(0)))
                    .el("LowPercentage", 100 * low / Math.max(1, ranges.size())).el("MMR", Math.round(moves * 3600.0 / Math.max(1, seconds)))
                    .el("Mean", Math.round(mean(fhr) / 4)).el("NoOfAnnoatations", annotations)
                    .el("STV", String.format(Locale.ROOT, "%.1f", stv)).el("SmallAccel", episodes[1]).el("SmallDecel", episodes[3])
                    .el("Time", LONG.format(s.start(now).plusSeconds((long) (c - 1) * s.chunkSeconds()))).close("mdsvalues");
        }
    }

    /** Glucose values: readings of the last `days` days and of today, oldest first. */
    private void glucose(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "PatientID"));
        if (p == null || p.glucose == null) { x.el("status", "0"); return; }
        x.el("status", "1");
        int fasting = parseInt(p.glucose.getAttribute("fasting"));
        for (Reading r : readings(p.glucose, now)) {
            int meal = parseInt(r.slot[1]), level = fasting + (meal == 2 ? 48 : meal == 4 ? 22 : 0) + r.rnd.nextInt(25) - 12;
            x.open("glucose").el("GlucoseDate", READING.format(r.at)).el("GlucoseTime", level).el("GlucoseSource", "Glucometer")
                    .el("GlucoseValue", meal).close("glucose");
        }
    }

    /** Blood-pressure values. */
    private void bloodPressure(Physician ph, Element req, Xml x, LocalDateTime now) {
        Patient p = ph.patient(field(req, "PatientID"));
        if (p == null || p.bp == null) { x.el("status", "0"); return; }
        x.el("status", "1");
        int sys = parseInt(p.bp.getAttribute("sys")), dia = parseInt(p.bp.getAttribute("dia")), pulse = parseInt(p.bp.getAttribute("pulse"));
        for (Reading r : readings(p.bp, now)) {
            x.open("bp").el("DataDate", READING.format(r.at)).el("DataTime", sys + r.rnd.nextInt(17) - 8)
                    .el("DataSource", dia + r.rnd.nextInt(11) - 5).el("DataValue", pulse + r.rnd.nextInt(13) - 6).close("bp");
        }
    }

    private record Reading(LocalDateTime at, String[] slot, Random rnd) {}

    /**
     * One reading per slot ("HH:mm[ code]") per day, from `days` days ago up to today, oldest first. Today keeps
     * the slots already past; if none is, the first slot is moved to just before now, so today always has one.
     */
    private static List<Reading> readings(Element spec, LocalDateTime now) {
        List<String[]> slots = new ArrayList<>();
        for (String s : spec.getAttribute("slots").split(",")) slots.add(s.trim().split("\\s+"));
        slots.sort(Comparator.comparing(s -> LocalTime.parse(s[0])));
        LocalDateTime latest = now.minusMinutes(1).isBefore(now.toLocalDate().atStartOfDay()) ? now : now.minusMinutes(1);
        List<Reading> out = new ArrayList<>();
        for (int d = parseInt(spec.getAttribute("days")); d >= 0; d--) {
            LocalDate day = now.toLocalDate().minusDays(d);
            for (int i = 0; i < slots.size(); i++) {
                LocalDateTime at = day.atTime(LocalTime.parse(slots.get(i)[0]));
                if (d == 0 && at.isAfter(latest)) {
                    if (i > 0) break;
                    at = latest;
                }
                out.add(new Reading(at, slots.get(i), new Random(parseInt(spec.getAttribute("seed")) * 100_003L + day.toEpochDay() * 31 + i)));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- data

    private static final class Physician {
        final String id, mobile;
        String password, token;
        boolean systemGenerated;
        final List<Patient> patients = new ArrayList<>();

        Physician(Element e) {
            id = e.getAttribute("id");
            password = e.getAttribute("password");
            mobile = e.getAttribute("mobile");
            systemGenerated = Boolean.parseBoolean(e.getAttribute("systemGenerated"));
            for (Element p : children(e, "patient")) patients.add(new Patient(p));
        }

        Patient patient(String id) {
            for (Patient p : patients) if (p.id.equals(id)) return p;
            return null;
        }
    }

    private static final class Patient {
        final Element e;
        final String id, photo;
        final boolean active;
        final Element glucose, bp;
        final List<Session> sessions = new ArrayList<>();
        boolean favourite;

        Patient(Element e) {
            this.e = e;
            id = e.getAttribute("id");
            active = !e.getAttribute("active").equals("false");
            favourite = Boolean.parseBoolean(e.getAttribute("favourite"));
            List<Element> photos = children(e, "photo");
            photo = photos.isEmpty() ? "" : photos.get(0).getTextContent().replaceAll("\\s", "");
            glucose = children(e, "glucose").isEmpty() ? null : children(e, "glucose").get(0);
            bp = children(e, "bp").isEmpty() ? null : children(e, "bp").get(0);
            for (Element s : children(e, "session")) sessions.add(new Session(s));
        }

        String a(String name) { return e.getAttribute(name); }

        Session current() { return sessions.get(sessions.size() - 1); }

        Session session(String id) {
            for (Session s : sessions) if (s.id.equals(id)) return s;
            return null;
        }

        String edd(LocalDateTime now) { return EDD.format(now.toLocalDate().plusWeeks(40 - parseInt(a("week")))); }
    }

    private record Ev(int at, String type, String desc, String[][] infos) {}

    private static final class Session {
        final Element e;
        final String id;
        final int duration, chunks, fhr, mhr, every, seed;
        final boolean decel;

        Session(Element e) {
            this.e = e;
            id = e.getAttribute("id");
            duration = parseInt(e.getAttribute("duration"));
            chunks = parseInt(e.getAttribute("chunks"));
            fhr = parseInt(e.getAttribute("fhr"));
            mhr = parseInt(e.getAttribute("mhr"));
            every = e.hasAttribute("contractionEvery") ? parseInt(e.getAttribute("contractionEvery")) : 180;
            seed = parseInt(e.getAttribute("seed"));
            decel = Boolean.parseBoolean(e.getAttribute("decel"));
        }

        LocalDateTime start(LocalDateTime now) {
            if (e.hasAttribute("minutesAgo")) return now.truncatedTo(ChronoUnit.MINUTES).minusMinutes(parseInt(e.getAttribute("minutesAgo")));
            return now.toLocalDate().minusDays(parseInt(e.getAttribute("daysAgo"))).atTime(LocalTime.parse(e.getAttribute("time")));
        }

        int chunkSeconds() { return (duration + chunks - 1) / chunks; }

        int chunkOf(int second) { return second / chunkSeconds() + 1; }

        String recordId(int chunk) { return id + String.format("%03d", chunk); }

        /** The session's explicit events plus a signal-quality event per minute, by time. */
        List<Ev> events() {
            List<Ev> out = new ArrayList<>();
            for (Element c : children(e, null)) {
                int at = c.hasAttribute("at") ? parseInt(c.getAttribute("at")) : 0;
                String text = c.getTextContent().trim(), x = String.valueOf(at);
                switch (c.getTagName()) {
                    case "limits" -> out.add(new Ev(0, "30007", "Alarm limits " + c.getAttribute("low") + "-" + c.getAttribute("high") + " bpm",
                            new String[][] {{"15018", "bpm", c.getAttribute("high")}, {"15019", "bpm", c.getAttribute("low")}, {"15054", "", "16"}}));
                    case "label" -> out.add(new Ev(at, "30000", text, new String[][] {{"15023", "s", x}, {"15039", "%", c.getAttribute("y")}, {"15017", "", text}}));
                    case "warning" -> out.add(new Ev(at, "30005", text, new String[][] {{"15023", "s", x}}));
                    case "alarm" -> out.add(new Ev(at, "30012", text, new String[][] {{String.valueOf(15039 + parseInt(c.getAttribute("no"))), "s", x}}));
                    default -> { }
                }
            }
            for (int at = 0; at < duration; at += 60) {
                Random r = new Random(seed * 7919L + at);
                out.add(new Ev(at, "30001", "Signal quality", new String[][] {{"15023", "s", String.valueOf(at)},
                        {"15002", "", String.valueOf(30000 + r.nextInt(30000))}, {"15003", "", String.valueOf(500 + r.nextInt(6000))}}));
            }
            out.sort(Comparator.comparingInt(Ev::at));
            return out;
        }

        /**
         * Samples of one chunk at 4 per second: [0] FHR and [1] MHR in quarter bpm (0 = no signal),
         * [2] maternal movement 0..3, [3] UA (TOCO) 0..255. Deterministic for session and chunk.
         */
        int[][] samples(int chunk) {
            int from = (chunk - 1) * chunkSeconds(), n = Math.max(0, Math.min(duration, from + chunkSeconds()) - from) * 4;
            int[][] d = new int[4][n];
            Random rnd = new Random(seed * 1000L + chunk);
            for (int i = 0; i < n; i++) {
                double t = from + i / 4.0, contraction = contraction(t);
                double acc = (t + seed * 37) % 300, f = fhr + 4 * Math.sin(2 * Math.PI * t / 47 + seed) + 2.5 * Math.sin(2 * Math.PI * t / 13)
                        + rnd.nextGaussian() * 1.2 + (acc < 30 ? 18 * Math.pow(Math.sin(Math.PI * acc / 30), 2) : 0)
                        - (decel ? 22 * contraction(t - 25) : 0);
                boolean probeSlip = (t + seed * 53) % 420 < 6;
                d[0][i] = probeSlip ? 0 : (int) Math.round(f * 4);
                d[1][i] = (int) Math.round((mhr + 3 * Math.sin(2 * Math.PI * t / 61) + rnd.nextGaussian() * 0.8) * 4);
                d[2][i] = ((int) t + seed * 11) % 97 < 4 ? 1 + (int) t % 3 : 0;
                d[3][i] = (int) Math.max(1, Math.min(255, Math.round(22 + 150 * contraction + rnd.nextGaussian() * 2)));
            }
            return d;
        }

        private double contraction(double t) {
            double phase = ((t % every) + every) % every - every / 2.0;
            return Math.exp(-phase * phase / (18 * 18));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Compact, escaped XML: no whitespace between elements. */
    private static final class Xml {
        private final StringBuilder b = new StringBuilder();

        Xml open(String name) { b.append('<').append(name).append('>'); return this; }

        Xml close(String name) { b.append("</").append(name).append('>'); return this; }

        Xml el(String name, Object value) {
            open(name);
            for (char c : String.valueOf(value).toCharArray()) {
                switch (c) {
                    case '&' -> b.append("&amp;");
                    case '<' -> b.append("&lt;");
                    case '>' -> b.append("&gt;");
                    default -> b.append(c);
                }
            }
            return close(name);
        }

        @Override public String toString() { return b.toString(); }
    }

    private static Element parse(byte[] xml) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());    // throw, without printing to stderr
            return builder.parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("bad XML: " + e.getMessage(), e);
        }
    }

    /** Direct child elements with that tag name (null = all). */
    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element c && (name == null || c.getTagName().equals(name))) out.add(c);
        }
        return out;
    }

    /** Descendant elements whose local name matches, ignoring case (as the app's handlers do). */
    private static List<Element> descendants(Element parent, String localName) {
        List<Element> out = new ArrayList<>();
        NodeList all = parent.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++) {
            Element c = (Element) all.item(i);
            if (c.getLocalName().equalsIgnoreCase(localName)) out.add(c);
        }
        return out;
    }

    /** Trimmed text of the first descendant with that local name, or "". */
    private static String field(Element parent, String localName) {
        List<Element> found = descendants(parent, localName);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    private static String key(String id) { return id == null ? "" : id.trim().toLowerCase(Locale.ROOT); }

    private static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** The app strips leading 0s and "+91" from what the user types; compare both sides that way. */
    private static String phone(String s) {
        s = s.replaceAll("[\\s-]", "").replace("+91", "");
        while (s.startsWith("0") && s.length() > 3) s = s.substring(1);
        return s.length() == 12 && s.startsWith("91") ? s.substring(2) : s;
    }

    /** Base64 (may carry line breaks) of 3DES/CBC/PKCS5 with the app's key, IV = first 8 key bytes; null if invalid. */
    private static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(KEY, 0, 8));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(int[] values) {
        StringBuilder b = new StringBuilder(values.length * 4);
        for (int v : values) b.append(HEX.toHexDigits((short) v));
        return b.toString();
    }

    private static double mean(int[] values) {
        long sum = 0, n = 0;
        for (int v : values) if (v != 0) { sum += v; n++; }
        return n == 0 ? 0 : (double) sum / n;
    }

    private static String hms(int seconds) { return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60); }
}
