// Stand-in for the app's backend: the data and the work behind every API_* path (R.string, under
// http://workclient.example/) and every work-diary path (HttpInfo.HTTP_HOST + ResourceList.API_MAP); written
// for this project's build and tests only. Used by StubServer; everything is kept in memory.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static stubs.server.StubServer.obj;

final class Backend {

    /** Labels a new user's work diary starts with (joined like the app joins them). */
    static final String DEFAULT_LABELS = "날씨^^|^^작업내용^^|^^특이사항";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String LABEL_SEPARATOR = "^^|^^";

    final StubServer.FileStore files;
    private final SecureRandom random = new SecureRandom();

    static final class User {
        String no, name, email, password, kakao, payUser = "N", labels = DEFAULT_LABELS;
    }

    static final class Project {
        String no, ownerNo, name = "", address = "", memo = "", lat = "", lng = "", progress = "0", progressMemo = "";
        String createdAt, updatedAt;
        String relationName = "", relationPh = "", relationEmail = "", relationMemo = "";
        List<String> shares = new ArrayList<>();
    }

    static final class Plan {
        String no, projectNo, name = "", file = "", thumb = "", picWidth = "0", picHeight = "0", createdAt;
    }

    /** A pin on a plan; pins and photos share the floorpic_no numbering. */
    static final class Pin {
        String no, planNo, title = "", news = "0";
        int x, y;
    }

    static final class Photo {
        String no, pinNo, name = "", memo = "", file = "", thumb = "", news = "", createdAt;
    }

    /** A distance line ("bluetooth") drawn on a photo. */
    static final class Line {
        String no, photoNo, distance = "";
        int xStart, yStart, xEnd, yEnd;
    }

    static final class Diary {
        String no, projectNo, userNo, regDate, subject = "", workName = "", label = "", data = "", excel = "";
    }

    /** A refusal: answered with this code and message instead of 200. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Project> projects = new LinkedHashMap<>();
    private final Map<String, Plan> plans = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final Map<String, Line> lines = new LinkedHashMap<>();
    private final Map<String, Diary> diaries = new LinkedHashMap<>();
    private int userSeq, projectSeq, planSeq, picSeq, lineSeq, diarySeq;

    Backend(Path fileDir) {
        files = new StubServer.FileStore(fileDir);
    }

    /** Answers one POST; path is relative to HOST, e.g. "api/login" or "api/workdaily/list". */
    synchronized Map<String, Object> call(String path, StubServer.Request r) throws IOException {
        boolean diary = path.startsWith("api/workdaily/");
        try {
            Object data = diary ? workDiary(path.substring("api/workdaily/".length()), r) : api(path, r);
            if (data instanceof Reply) {
                return ((Reply) data).body;
            }
            return obj("code", diary ? (Object) 200 : "200", "message", "", "data", data);
        } catch (Refusal e) {
            return obj("code", diary ? (Object) e.code : String.valueOf(e.code), "message", e.getMessage());
        }
    }

    /** A whole reply body for the calls that do not answer under "data". */
    private static final class Reply {
        final Map<String, Object> body;

        Reply(Map<String, Object> body) {
            this.body = body;
        }
    }

    // ------------------------------------------------------------------------------------------ API_*

    private Object api(String path, StubServer.Request r) throws IOException {
        switch (path) {
            case "api/version":
                return list(obj("version", System.getProperty("stub.version", "1.0.0")));
            case "api/login": {
                User u = userByEmail(r.get("email"));
                if (u == null || !u.password.equals(r.get("password"))) {
                    throw new Refusal(400, "아이디 또는 비밀번호를 다시 확인하세요.");
                }
                return session(u);
            }
            case "api/signup": {
                String email = text(r, "email").trim();
                String password = text(r, "password");
                if (email.isEmpty() || password.isEmpty()) {
                    throw new Refusal(400, "이메일과 비밀번호를 입력해 주세요.");
                }
                if (!password.equals(r.get("chk_password"))) {
                    throw new Refusal(400, "비밀 번호가 일치하지 않습니다.");
                }
                if (userByEmail(email) != null) {
                    throw new Refusal(409, "이미 등록된 아이디 입니다.");
                }
                return userJson(newUser(text(r, "name"), email, password, "N"));
            }
            case "api/id_check": {
                User u = userByEmail(r.get("email"));
                return u == null ? list() : list(userJson(u));
            }
            case "api/kakao": {
                String kakaoId = text(r, "email").trim();
                if (kakaoId.isEmpty() || text(r, "password").isEmpty()) {
                    throw new Refusal(400, "카카오 계정 정보가 없습니다.");
                }
                User u = userByEmail(kakaoId);
                if (u == null) {
                    u = newUser(r.get("name") == null || r.get("name").isEmpty() ? kakaoId : r.get("name"), kakaoId, r.get("password"), "Y");
                } else if (!u.password.equals(r.get("password"))) {
                    throw new Refusal(400, "비밀번호가 일치하지 않습니다.");
                }
                return session(u);
            }
            case "api/send_email": {
                User u = userByEmail(r.get("email"));
                if (u == null) {
                    throw new Refusal(404, "등록되지 않은 이메일 입니다.");
                }
                // no mail goes out from here: the new temporary password is printed instead
                String temporary = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
                u.password = sha256(temporary);
                System.out.println("stub server: temporary password for " + u.email + ": " + temporary);
                return obj("email", u.email);
            }
            case "api/change_pwd": {
                User u = user(r);
                if (!u.password.equals(r.get("password"))) {
                    throw new Refusal(400, "현재 비밀번호가 일치하지 않습니다.");
                }
                if (text(r, "modi_pwd").isEmpty()) {
                    throw new Refusal(400, "새 비밀번호를 입력해 주세요.");
                }
                u.password = r.get("modi_pwd");
                return obj("no", u.no);
            }
            case "api/member_search": {
                User me = user(r);
                User u = userByEmail(r.get("email"));
                return u == null || u == me ? list() : list(userJson(u));
            }
            case "api/project/list":
            case "api/project/popup_list": {
                User me = user(r);
                List<Object> out = new ArrayList<>();
                List<Project> visible = new ArrayList<>();
                for (Project p : projects.values()) {
                    if (canSee(me, p)) visible.add(p);
                }
                visible.sort(Comparator.comparing((Project p) -> Integer.parseInt(p.no)).reversed());
                for (Project p : visible) {
                    Map<String, Object> json = projectJson(p);
                    if (path.endsWith("popup_list")) {
                        List<Object> planList = new ArrayList<>();
                        for (Plan plan : plansOf(p.no)) planList.add(planJson(plan));
                        json.put("floorplan", planList);
                    }
                    out.add(json);
                }
                return out;
            }
            case "api/project/add": {
                User me = user(r);
                Project p = new Project();
                p.no = String.valueOf(++projectSeq);
                p.ownerNo = me.no;
                p.createdAt = now();
                setProject(p, r);
                projects.put(p.no, p);
                return projectJson(p);
            }
            case "api/project/modify": {
                User me = user(r);
                Project p = visibleProject(me, r.get("project_no"));
                // share members see the project read-only; the work-diary list still sends the whole
                // project back when they leave it, which must change nothing
                if (p.ownerNo.equals(me.no)) setProject(p, r);
                return projectJson(p);
            }
            case "api/project/delete": {
                User me = user(r);
                Project p = visibleProject(me, r.get("project_no"));
                if (!p.ownerNo.equals(me.no)) {
                    throw new Refusal(403, "공유받은 프로젝트는 삭제할 수 없습니다.");
                }
                for (Plan plan : plansOf(p.no)) deletePlan(plan);
                diaries.values().removeIf(d -> d.projectNo.equals(p.no));
                projects.remove(p.no);
                return obj("project_no", p.no);
            }
            case "api/plan/list": {
                Project p = visibleProject(user(r), r.get("project_no"));
                List<Object> out = new ArrayList<>();
                for (Plan plan : plansOf(p.no)) out.add(planJson(plan));
                return out;
            }
            case "api/plan/add": {
                Project p = visibleProject(user(r), r.get("project_no"));
                Plan plan = new Plan();
                plan.no = String.valueOf(++planSeq);
                plan.projectNo = p.no;
                plan.name = text(r, "floorplan_name");
                plan.createdAt = now();
                setPlanImage(plan, r);
                plans.put(plan.no, plan);
                return planJson(plan);
            }
            case "api/plan/modify": {
                Plan plan = plan(user(r), r.get("floorplan_no"));
                if (r.get("floorplan_name") != null) plan.name = r.get("floorplan_name");
                if (r.files.get("photo") != null) {
                    // a new picture makes the old pin positions meaningless
                    for (Pin pin : pinsOf(plan.no)) deletePin(pin);
                    setPlanImage(plan, r);
                }
                return planJson(plan);
            }
            case "api/plan/delete": {
                User me = user(r);
                List<Plan> doomed = new ArrayList<>();
                for (String no : text(r, "floorplan_no").split(",")) {
                    if (!no.trim().isEmpty()) doomed.add(plan(me, no.trim()));
                }
                if (doomed.isEmpty()) {
                    throw new Refusal(400, "삭제할 도면을 선택해 주세요.");
                }
                for (Plan plan : doomed) deletePlan(plan);
                return obj("count", doomed.size());
            }
            case "api/pin/list": {
                Plan plan = plan(user(r), r.get("floorplan_no"));
                List<Object> out = new ArrayList<>();
                for (Pin pin : pinsOf(plan.no)) out.add(pinJson(pin));
                return out;
            }
            case "api/pin/add": {
                Plan plan = plan(user(r), r.get("floorplan_no"));
                int x = coordinate(r, "x_coordinate");
                int y = coordinate(r, "y_coordinate");
                Pin pin = pinAt(plan.no, x, y);
                if (pin == null) {
                    pin = new Pin();
                    pin.no = String.valueOf(++picSeq);
                    pin.planNo = plan.no;
                    pin.x = x;
                    pin.y = y;
                    pin.title = text(r, "floor_title");
                    if (r.files.get("photo") == null && !text(r, "news").isEmpty()) pin.news = r.get("news");
                    pins.put(pin.no, pin);
                }
                if (r.files.get("photo") == null) {
                    return obj("id", pin.no);
                }
                Photo photo = new Photo();
                photo.no = String.valueOf(++picSeq);
                photo.pinNo = pin.no;
                photo.name = text(r, "floorpic_name");
                photo.memo = text(r, "floorpic_memo");
                photo.news = text(r, "news");
                photo.createdAt = now();
                photo.file = files.save(r.files.get("photo"));
                photo.thumb = files.thumbnail(photo.file);
                photos.put(photo.no, photo);
                return obj("id", photo.no);
            }
            case "api/pin/photos": {
                Plan plan = plan(user(r), r.get("floorplan_no"));
                Pin pin = pinAt(plan.no, coordinate(r, "x_coordinate"), coordinate(r, "y_coordinate"));
                List<Object> out = new ArrayList<>();
                if (pin != null) {
                    for (Photo photo : photosOf(pin.no)) {
                        if (text(r, "news").isEmpty() || photo.news.equals(r.get("news"))) {
                            out.add(obj("data", photoJson(photo), "bluetooth", linesJson(photo.no)));
                        }
                    }
                }
                return out;
            }
            case "api/pin/edit": {
                User me = user(r);
                Photo photo = photos.get(text(r, "floorpic_no"));
                Pin pin = photo != null ? pins.get(photo.pinNo) : pin(me, r.get("floorpic_no"));
                plan(me, pin.planNo);
                if (photo != null && r.get("floorpic_name") != null) photo.name = r.get("floorpic_name");
                if (photo != null && r.get("floorpic_memo") != null) photo.memo = r.get("floorpic_memo");
                if (r.get("floor_title") != null) pin.title = r.get("floor_title");
                return photo != null ? photoJson(photo) : pinJson(pin);
            }
            case "api/pin/delete": {
                User me = user(r);
                Photo photo = photos.get(text(r, "floorpic_no"));
                if (photo != null) {
                    plan(me, pins.get(photo.pinNo).planNo);
                    deletePhoto(photo);
                } else {
                    deletePin(pin(me, r.get("floorpic_no")));
                }
                return obj("floorpic_no", r.get("floorpic_no"));
            }
            case "api/pin/move": {
                User me = user(r);
                Photo photo = photos.get(text(r, "floorpic_no"));
                Pin pin = photo != null ? pins.get(photo.pinNo) : pin(me, r.get("floorpic_no"));
                plan(me, pin.planNo);
                pin.x = coordinate(r, "x_coordinate");
                pin.y = coordinate(r, "y_coordinate");
                return pinJson(pin);
            }
            case "api/distance/list":
                return obj("bluetooth", linesJson(photo(user(r), r.get("floorpic_no")).no));
            case "api/distance/add": {
                Photo photo = photo(user(r), r.get("floorpic_no"));
                int xs = coordinate(r, "x_start"), ys = coordinate(r, "y_start");
                int xe = coordinate(r, "x_end"), ye = coordinate(r, "y_end");
                Line line = null;
                for (Line l : linesOf(photo.no)) {
                    if (l.xStart == xs && l.yStart == ys && l.xEnd == xe && l.yEnd == ye) line = l;
                }
                if (line == null) {
                    line = new Line();
                    line.no = String.valueOf(++lineSeq);
                    line.photoNo = photo.no;
                    line.xStart = xs;
                    line.yStart = ys;
                    line.xEnd = xe;
                    line.yEnd = ye;
                    lines.put(line.no, line);
                }
                line.distance = text(r, "distance");
                return new Reply(obj("code", "200", "message", "", "request", linesJson(photo.no)));
            }
            case "api/distance/delete": {
                User me = user(r);
                Line line = lines.get(text(r, "bluetooth_no"));
                if (line == null) {
                    throw new Refusal(404, "측정 정보가 없습니다.");
                }
                Photo photo = photo(me, line.photoNo);
                lines.remove(line.no);
                return new Reply(obj("code", "200", "message", "", "request", linesJson(photo.no)));
            }
            default:
                throw new Refusal(404, "지원하지 않는 요청입니다: " + path);
        }
    }

    // ------------------------------------------------------------------------------------------ work diary

    private Object workDiary(String name, StubServer.Request r) throws IOException {
        User me = user(r);
        switch (name) {
            case "setview":
                return obj("group_label", me.labels);
            case "setregister":
                if (r.get("group_label") == null) {
                    throw new Refusal(400, "설정에 실패 하였습니다.");
                }
                me.labels = r.get("group_label");
                return obj("group_label", me.labels);
            case "list": {
                Project p = visibleProject(me, r.get("project_no"));
                String month = text(r, "search_date");
                List<Diary> found = new ArrayList<>();
                for (Diary d : diaries.values()) {
                    if (d.projectNo.equals(p.no) && d.regDate.startsWith(month)) found.add(d);
                }
                found.sort(Comparator.comparing((Diary d) -> d.regDate).thenComparing(d -> Integer.parseInt(d.no)));
                List<Object> rows = new ArrayList<>();
                for (Diary d : found) rows.add(diaryJson(d));
                return obj("list_count", rows.size(), "list_data", rows);
            }
            case "register": {
                Project p = visibleProject(me, r.get("project_no"));
                Diary d = new Diary();
                d.no = String.valueOf(++diarySeq);
                d.projectNo = p.no;
                d.userNo = me.no;
                d.regDate = now();
                setDiary(d, r);
                diaries.put(d.no, d);
                return diaryJson(d);
            }
            case "modify": {
                Diary d = diary(me, r.get("wd_idx"));
                setDiary(d, r);
                return diaryJson(d);
            }
            case "delete": {
                List<Diary> doomed = new ArrayList<>();
                for (String no : text(r, "wd_idx").split(Pattern.quote(LABEL_SEPARATOR))) {
                    if (!no.trim().isEmpty()) doomed.add(diary(me, no.trim()));
                }
                if (doomed.isEmpty()) {
                    throw new Refusal(400, "삭제할 작업일지를 선택해 주세요.");
                }
                for (Diary d : doomed) diaries.remove(d.no);
                return obj("count", doomed.size());
            }
            case "view":
                return diaryJson(diary(me, r.get("wd_idx")));
            case "download":
                return obj("file_excel", diary(me, r.get("wd_idx")).excel);
            default:
                throw new Refusal(404, "지원하지 않는 요청입니다: workdaily/" + name);
        }
    }

    private void setDiary(Diary d, StubServer.Request r) throws IOException {
        if (r.get("subject") != null) d.subject = r.get("subject");
        if (r.get("work_name") != null) d.workName = r.get("work_name");
        if (r.get("group_label") != null) d.label = r.get("group_label");
        if (r.get("group_data") != null) d.data = r.get("group_data");
        if (r.files.get("file_excel") != null) d.excel = files.save(r.files.get("file_excel"));
    }

    private Diary diary(User me, String no) {
        Diary d = no == null ? null : diaries.get(no);
        if (d == null) {
            throw new Refusal(404, "작업일지가 없습니다.");
        }
        visibleProject(me, d.projectNo);
        return d;
    }

    private static Map<String, Object> diaryJson(Diary d) {
        return obj("wd_idx", d.no, "project_no", d.projectNo, "user_no", d.userNo, "reg_date", d.regDate,
                "subject", d.subject, "work_name", d.workName, "group_label", d.label, "group_data", d.data,
                "file_excel", d.excel);
    }

    // ------------------------------------------------------------------------------------------ users

    private User newUser(String name, String email, String password, String kakao) {
        User u = new User();
        u.no = String.valueOf(++userSeq);
        u.name = name;
        u.email = email;
        u.password = password;
        u.kakao = kakao;
        users.put(u.no, u);
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equals(email == null ? null : email.trim())) return u;
        }
        return null;
    }

    /** The user of the request's token. */
    private User user(StubServer.Request r) {
        String no = tokens.get(text(r, "token"));
        if (no == null || users.get(no) == null) {
            throw new Refusal(401, "로그인 정보가 없습니다. 다시 로그인해 주세요.");
        }
        return users.get(no);
    }

    private Map<String, Object> session(User u) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), u.no);
        return obj("token", token.toString(), "no", u.no, "email", u.email, "name", u.name, "kakao", u.kakao,
                "pay_user", u.payUser);
    }

    private static Map<String, Object> userJson(User u) {
        return obj("no", u.no, "name", u.name, "email", u.email);
    }

    // ------------------------------------------------------------------------------------------ projects

    private static boolean canSee(User me, Project p) {
        return p.ownerNo.equals(me.no) || p.shares.contains(me.no);
    }

    private Project visibleProject(User me, String no) {
        Project p = no == null ? null : projects.get(no);
        if (p == null || !canSee(me, p)) {
            throw new Refusal(404, "프로젝트가 없습니다.");
        }
        return p;
    }

    /** Takes the fields present in the request (the owner's add or modify). */
    private void setProject(Project p, StubServer.Request r) {
        if (r.get("project_name") != null) p.name = r.get("project_name");
        if (r.get("project_address") != null) p.address = r.get("project_address");
        if (r.get("project_memo") != null) p.memo = r.get("project_memo");
        if (r.get("lat") != null) p.lat = r.get("lat");
        if (r.get("lng") != null) p.lng = r.get("lng");
        if (r.get("relation_name") != null) p.relationName = r.get("relation_name");
        if (r.get("relation_ph") != null) p.relationPh = r.get("relation_ph");
        if (r.get("relation_email") != null) p.relationEmail = r.get("relation_email");
        if (r.get("relation_memo") != null) p.relationMemo = r.get("relation_memo");
        if (r.get("shares") != null) {
            List<String> shares = new ArrayList<>();
            for (String no : r.get("shares").split(",")) {
                no = no.trim();
                if (users.containsKey(no) && !no.equals(p.ownerNo) && !shares.contains(no)) shares.add(no);
            }
            p.shares = shares;
        }
        if (r.get("progress") != null && !r.get("progress").isEmpty()) p.progress = r.get("progress");
        if (r.get("progress_memo") != null) p.progressMemo = r.get("progress_memo");
        p.updatedAt = now();
    }

    private Map<String, Object> projectJson(Project p) {
        List<String> names = new ArrayList<>(), emails = new ArrayList<>();
        for (String no : p.shares) {
            names.add(users.get(no).name);
            emails.add(users.get(no).email);
        }
        int planCount = plansOf(p.no).size();
        return obj("project_no", p.no, "user_no", p.ownerNo, "project_name", p.name,
                "project_address", p.address, "project_memo", p.memo, "lat", p.lat, "lng", p.lng,
                "progress", p.progress, "progress_memo", p.progressMemo,
                "created_at", p.createdAt, "updated_at", p.updatedAt,
                "floorplan_cnt", String.valueOf(planCount),
                "share_info", String.join(",", p.shares), "share_name", String.join(",", names),
                "share_email", String.join(",", emails),
                "relation_name", splitKeep(p.relationName), "relation_ph", splitKeep(p.relationPh),
                "relation_email", splitKeep(p.relationEmail), "relation_memo", splitKeep(p.relationMemo));
    }

    // ------------------------------------------------------------------------------------------ plans

    private Plan plan(User me, String no) {
        Plan plan = no == null ? null : plans.get(no);
        if (plan == null) {
            throw new Refusal(404, "도면이 없습니다.");
        }
        visibleProject(me, plan.projectNo);
        return plan;
    }

    private List<Plan> plansOf(String projectNo) {
        List<Plan> out = new ArrayList<>();
        for (Plan plan : plans.values()) {
            if (plan.projectNo.equals(projectNo)) out.add(plan);
        }
        return out;
    }

    private void setPlanImage(Plan plan, StubServer.Request r) throws IOException {
        StubServer.Upload photo = r.files.get("photo");
        if (photo != null) {
            plan.file = files.save(photo);
            plan.thumb = files.thumbnail(plan.file);
        }
        plan.picWidth = text(r, "pic_width").isEmpty() ? "0" : r.get("pic_width");
        plan.picHeight = text(r, "pic_height").isEmpty() ? "0" : r.get("pic_height");
    }

    private void deletePlan(Plan plan) {
        for (Pin pin : pinsOf(plan.no)) deletePin(pin);
        plans.remove(plan.no);
    }

    private Map<String, Object> planJson(Plan plan) {
        int photoCount = 0;
        List<Pin> planPins = pinsOf(plan.no);
        for (Pin pin : planPins) photoCount += photosOf(pin.no).size();
        return obj("floorplan_no", plan.no, "project_no", plan.projectNo,
                "user_no", projects.get(plan.projectNo).ownerNo, "floorplan_name", plan.name,
                "floorplan_file", plan.file, "thumbnail1", plan.thumb,
                "pic_width", plan.picWidth, "pic_height", plan.picHeight,
                "location_cnt", String.valueOf(planPins.size()), "pic_cnt", String.valueOf(photoCount),
                "created_at", plan.createdAt);
    }

    // ------------------------------------------------------------------------------------------ pins, photos, lines

    private Pin pin(User me, String no) {
        Pin pin = no == null ? null : pins.get(no);
        if (pin == null) {
            throw new Refusal(404, "위치 정보가 없습니다.");
        }
        plan(me, pin.planNo);
        return pin;
    }

    private Photo photo(User me, String no) {
        Photo photo = no == null ? null : photos.get(no);
        if (photo == null) {
            throw new Refusal(404, "사진이 없습니다.");
        }
        plan(me, pins.get(photo.pinNo).planNo);
        return photo;
    }

    private Pin pinAt(String planNo, int x, int y) {
        for (Pin pin : pins.values()) {
            if (pin.planNo.equals(planNo) && pin.x == x && pin.y == y) return pin;
        }
        return null;
    }

    private List<Pin> pinsOf(String planNo) {
        List<Pin> out = new ArrayList<>();
        for (Pin pin : pins.values()) {
            if (pin.planNo.equals(planNo)) out.add(pin);
        }
        return out;
    }

    private List<Photo> photosOf(String pinNo) {
        List<Photo> out = new ArrayList<>();
        for (Photo photo : photos.values()) {
            if (photo.pinNo.equals(pinNo)) out.add(photo);
        }
        return out;
    }

    private List<Line> linesOf(String photoNo) {
        List<Line> out = new ArrayList<>();
        for (Line line : lines.values()) {
            if (line.photoNo.equals(photoNo)) out.add(line);
        }
        return out;
    }

    private void deletePin(Pin pin) {
        for (Photo photo : photosOf(pin.no)) deletePhoto(photo);
        pins.remove(pin.no);
    }

    private void deletePhoto(Photo photo) {
        lines.values().removeIf(l -> l.photoNo.equals(photo.no));
        photos.remove(photo.no);
    }

    private Map<String, Object> pinJson(Pin pin) {
        Plan plan = plans.get(pin.planNo);
        return obj("floorpic_no", pin.no, "floorplan_no", pin.planNo, "project_no", plan.projectNo,
                "x_coordinate", String.valueOf(pin.x), "y_coordinate", String.valueOf(pin.y),
                "floor_title", pin.title, "news", pin.news, "pic_cnt", String.valueOf(photosOf(pin.no).size()));
    }

    private Map<String, Object> photoJson(Photo photo) {
        Pin pin = pins.get(photo.pinNo);
        return obj("floorpic_no", photo.no, "floorplan_no", pin.planNo,
                "project_no", plans.get(pin.planNo).projectNo, "location_no", pin.no,
                "x_coordinate", String.valueOf(pin.x), "y_coordinate", String.valueOf(pin.y),
                "floor_title", pin.title, "floorpic_name", photo.name, "floorpic_memo", photo.memo,
                "floorpic_file", photo.file, "thumbnail1", photo.thumb, "thumbnail2", photo.thumb,
                "news", photo.news, "created_at", photo.createdAt);
    }

    private List<Object> linesJson(String photoNo) {
        List<Object> out = new ArrayList<>();
        for (Line l : linesOf(photoNo)) {
            out.add(obj("bluetooth_no", l.no, "floorpic_no", l.photoNo,
                    "x_start", String.valueOf(l.xStart), "y_start", String.valueOf(l.yStart),
                    "x_end", String.valueOf(l.xEnd), "y_end", String.valueOf(l.yEnd), "distance", l.distance));
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static String text(StubServer.Request r, String name) {
        return r.get(name) == null ? "" : r.get(name);
    }

    /** Whole pixels; the app parseInt()s them back. */
    private static int coordinate(StubServer.Request r, String name) {
        try {
            return (int) Math.round(Double.parseDouble(text(r, name).trim()));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "좌표 값이 올바르지 않습니다: " + name);
        }
    }

    /** "a,,b" -> ["a","","b"]; "" -> [""] (the app's "nobody"); trailing empty entries are kept. */
    private static List<String> splitKeep(String joined) {
        return Arrays.asList(joined.split(",", -1));
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
