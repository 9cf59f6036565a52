// Stand-in backend (see BackendServer): the study area. Today's study, review and test, served by day from the user's
// sentences in study (PrepareApi's): each day gives the next study_byday sentences in study (the oldest first); a
// sentence studied on a day falls due for review on the days of a forgetting curve; today's test holds the sentences
// studied or reviewed today. Right in the test: mastered, it leaves study; wrong: its reviews start again.
package backend;

import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StudyApi {

    /** Days from the study day to the first review, and from each review to the next (the last repeats). */
    private static final int[] REVIEW_DAYS = {1, 2, 4, 7, 15};

    /**
     * The backend's clock. A review falls due only on a later day than the study, so a test may set it back to study
     * "yesterday"; reset puts the real clock back.
     */
    public static Clock clock = Clock.systemDefaultZone();

    /** One sentence's study state. */
    private static final class Progress {
        /** The day it was given for study. */
        LocalDate day;
        /** Opened on that day. */
        boolean opened;
        /** Reviews done since its study (or since its last wrong test). */
        int reviews;
        /** The next review; null once mastered. */
        LocalDate due;
        LocalDate reviewed;
        LocalDate tested;
    }

    private static final Map<Long, Progress> PROGRESS = new HashMap<>();

    private StudyApi() {
    }

    static void register() {
        BackendServer.onReset(() -> {
            PROGRESS.clear();
            clock = Clock.systemDefaultZone();
        });
        BackendServer.route("/study/checkStudyHasNew", StudyApi::hasNew);
        BackendServer.route("/study/getTodayStudy", StudyApi::list);
        BackendServer.route("/study/updateStudyStatus", StudyApi::studied);
        BackendServer.route("/study/updateReviewStatus", StudyApi::reviewed);
        BackendServer.route("/study/updateTestStatus", req -> tested(req, true));
        BackendServer.route("/study/updateTestTime", req -> tested(req, false));
    }

    private static LocalDate today() {
        return LocalDate.now(clock);
    }

    /** Tops today's study up to study_byday from the sentences in study not yet given, the oldest in study first. */
    private static void give(Account a) {
        int given = 0;
        List<PrepareApi.Sentence> waiting = new ArrayList<>();
        for (PrepareApi.Sentence s : PrepareApi.sentences(a.user_id)) {
            Progress p = PROGRESS.get(s.collect_id);
            if (p != null && today().equals(p.day)) {
                given++;
            } else if (p == null && s.isstudy && !s.mastered) {
                waiting.add(s);
            }
        }
        waiting.sort(Comparator.comparingLong(s -> s.study_time));
        for (PrepareApi.Sentence s : waiting.subList(0, Math.max(0, Math.min(waiting.size(), a.study_byday - given)))) {
            Progress p = new Progress();
            p.day = today();
            p.due = today().plusDays(REVIEW_DAYS[0]);
            PROGRESS.put(s.collect_id, p);
        }
    }

    /** Today's rows of a type: 0 study (status 1 once opened), 1 review (1 due, 2 reviewed today), 2 test. */
    private static List<Map<String, Object>> rows(Account a, int type) {
        give(a);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (PrepareApi.Sentence s : PrepareApi.sentences(a.user_id)) {
            Progress p = PROGRESS.get(s.collect_id);
            boolean reviewedToday = p != null && today().equals(p.reviewed);
            boolean due = p != null && p.due != null && !p.due.isAfter(today());
            boolean submitted = p != null && today().equals(p.tested);
            if (type == 0 && p != null && today().equals(p.day)) {
                rows.add(row(s, p, p.opened ? 1 : 0, false));
            } else if (type == 1 && (due || reviewedToday)) {
                rows.add(row(s, p, due ? 1 : 2, false));
            } else if (type == 2 && p != null && (p.opened && today().equals(p.day) || reviewedToday || submitted)) {
                rows.add(row(s, p, submitted ? 1 : 0, submitted));
            }
        }
        return rows;
    }

    private static Map<String, Object> row(PrepareApi.Sentence s, Progress p, int status, boolean submit) {
        LocalDate date = p.due != null ? p.due : p.tested;
        return Reply.map("collect_id", s.collect_id, "content", s.content, "translate", s.translate,
                "translate_voice", s.translate_voice, "status", status, "review_date", date.toString(), "submit", submit);
    }

    private static long count(List<Map<String, Object>> rows, String key, Object value) {
        return rows.stream().filter(r -> value.equals(r.get(key))).count();
    }

    /** What is new for the user: today's sentences not opened, the reviews due and the test rows not submitted. */
    public static long[] newCounts(Account a) {
        synchronized (BackendServer.LOCK) {
            return new long[] {count(rows(a, 0), "status", 0), count(rows(a, 1), "status", 1), count(rows(a, 2), "submit", false)};
        }
    }

    // cus_id. data: {hasNewStudy: a sentence of today's study not opened, hasNewReview: one due, hasNewTest: one
    // not submitted}.
    private static Reply hasNew(Request req) {
        long[] n = newCounts(req.user());
        return Reply.ok(Reply.map("hasNewStudy", n[0] > 0, "hasNewReview", n[1] > 0, "hasNewTest", n[2] > 0));
    }

    // cus_id, type (0 study, 1 review, 2 test), pagenum, pagesize.
    private static Reply list(Request req) {
        int type = (int) req.num("type");
        if (type < 0 || type > 2) {
            return Reply.fail(400, "参数错误：type");
        }
        return Reply.ok(Reply.page(rows(req.user(), type), req));
    }

    /** The caller's sentence named by collect_id; 400 when it was never given for study. */
    private static PrepareApi.Sentence mine(Request req) {
        for (PrepareApi.Sentence s : PrepareApi.sentences(req.user().user_id)) {
            if (s.collect_id == req.num("collect_id", 0) && PROGRESS.containsKey(s.collect_id)) {
                return s;
            }
        }
        throw Reply.error(400, "该句不在学习中");
    }

    // cus_id, collect_id: a sentence of today's study is opened.
    private static Reply studied(Request req) {
        Progress p = PROGRESS.get(mine(req).collect_id);
        if (!today().equals(p.day)) {
            return Reply.fail(400, "该句不在今日学习中");
        }
        p.opened = true;
        return Reply.ok(null);
    }

    // cus_id, collect_id: a due sentence is reviewed; its next review is set by the curve.
    private static Reply reviewed(Request req) {
        Progress p = PROGRESS.get(mine(req).collect_id);
        if (p.due == null || p.due.isAfter(today())) {
            return Reply.fail(400, "该句今日无需复习");
        }
        p.reviewed = today();
        p.due = today().plusDays(REVIEW_DAYS[Math.min(++p.reviews, REVIEW_DAYS.length - 1)]);
        return Reply.ok(null);
    }

    // cus_id, collect_id: today's test of a sentence, kept by its day; right: mastered, it leaves study; wrong: its
    // reviews start again from tomorrow.
    private static Reply tested(Request req, boolean right) {
        PrepareApi.Sentence s = mine(req);
        Progress p = PROGRESS.get(s.collect_id);
        if (today().equals(p.tested)) {
            return Reply.fail(400, "今日测验已提交 无法修改！");
        }
        if (!(p.opened && today().equals(p.day) || today().equals(p.reviewed))) {
            return Reply.fail(400, "该句不在今日测验中");
        }
        p.tested = today();
        p.reviews = 0;
        p.due = right ? null : today().plusDays(REVIEW_DAYS[0]);
        s.mastered = right;
        s.isstudy = !right;
        return Reply.ok(null);
    }
}
