// Stand-in backend (see BackendServer): the prepare area. The sentences a user writes in chat, collected with their
// machine translation, and what the user does with them: the pending list (type 0), human translation orders and
// their payment (type 1 until a person has translated the sentence), Q&A (type 2), the library (type 3); the voice
// of a translation. Study, review and tests are served from the same sentences (their dates and state are plain
// fields).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class PrepareApi {

    /** A collected sentence. The public fields are the list rows' keys (AllCollectListModle); transient ones stay here. */
    public static final class Sentence {
        public long collect_id;
        public String content = "";
        public String translate = "";
        /** A file name under /voice/, or "" until one is made. */
        public String translate_voice = "";
        public String question = "";
        public String answer = "";
        /** A question about it is paid for and not yet asked. */
        public boolean isquestionpay;
        /** Edited once already. */
        public boolean ischange;
        /** In study (its translation confirmed, or translated by a person). */
        public boolean isstudy;
        /** When it was collected, epoch ms. */
        public long collect_time;
        public transient long user;
        /** 0 pending, 1 ordered for human translation (until translated), 2 Q&A, 3 library. */
        public transient int type;
        /** Marked mastered: in the library, not in study. */
        public transient boolean mastered;
        /** When it went into study, epoch ms; 0 while it is not. */
        public transient long study_time;
    }

    /** A paid service: a human translation ("translate") or a question ("question"). */
    public static final class Order {
        public String serial_id;
        public long user;
        public long collect_id;
        public String kind;
        /** What is to be translated: the sentence itself, or the store sentence chosen instead. */
        public String content = "";
        /** "0": translated by a person; else the store sentence bought. */
        public String store_id = "0";
        public double sum;
        public String pay_type = "";
        public boolean paid;
        public long time;
    }

    /** A sentence a person has translated, offered to others as a similar sentence (first ones from data.json). */
    static final class StoreItem {
        String store_id;
        String content;
        String price;
        String translate;
    }

    private static final Pattern HAN = Pattern.compile("\\p{IsHan}");
    private static final Map<Long, Sentence> SENTENCES = new LinkedHashMap<>();
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final List<StoreItem> STORE = new ArrayList<>();
    /** Per user: when the library last changed, epoch ms. */
    private static final Map<Long, Long> LIBRARY_TIME = new HashMap<>();

    private PrepareApi() {
    }

    static void register() {
        BackendServer.onReset(PrepareApi::reset);
        BackendServer.route("/collect/getAllCollectList", req -> Reply.ok(Reply.page(list(req.user().user_id, (int) req.num("type")), req)));
        BackendServer.route("/collect/getCollectLibraryStatus", PrepareApi::libraryStatus);
        BackendServer.route("/collect/getLibraryList", PrepareApi::libraryList);
        BackendServer.route("/collect/queryCollectByString", PrepareApi::search);
        BackendServer.route("/collect/deleteInfoById", PrepareApi::delete);
        BackendServer.route("/collect/changeCollect", PrepareApi::change);
        BackendServer.route("/collect/graspCollectStatus", PrepareApi::grasp);
        BackendServer.route("/collect/translateCollectForOrder", PrepareApi::translateOrder);
        BackendServer.route("/collect/translateOrderInfoChange", PrepareApi::translateOrderChange);
        BackendServer.route("/collect/payforOrder", PrepareApi::payForOrder);
        BackendServer.route("/collect/getQuestionPrice", req -> Reply.ok(Reply.map("price", money(price("question")))));
        BackendServer.route("/collect/getQuestionOrder", PrepareApi::questionOrder);
        BackendServer.route("/collect/sendQuestionById", PrepareApi::sendQuestion);
        BackendServer.route("/tencent/voice/createNewVoicePath", PrepareApi::voice);
    }

    private static void reset() {
        SENTENCES.clear();
        ORDERS.clear();
        LIBRARY_TIME.clear();
        STORE.clear();
        for (StoreItem item : BackendServer.GSON.fromJson(Store.data().get("translation_store"), StoreItem[].class)) {
            item.store_id = String.valueOf(STORE.size() + 1);
            STORE.add(item);
        }
    }

    /** Collects a sentence a user sent in chat, with its machine translation, when it holds Chinese (a Han character). */
    public static void collect(long userId, String text) {
        String sentence = text == null ? "" : text.trim();
        if (!HAN.matcher(sentence).find()) {
            return;
        }
        synchronized (BackendServer.LOCK) {
            Sentence s = new Sentence();
            s.collect_id = Store.nextId("collect");
            s.user = userId;
            s.content = sentence;
            s.translate = Translator.translate(sentence);
            s.collect_time = System.currentTimeMillis();
            SENTENCES.put(s.collect_id, s);
        }
    }

    /** A user's sentences, oldest first. */
    public static List<Sentence> sentences(long userId) {
        synchronized (BackendServer.LOCK) {
            List<Sentence> list = new ArrayList<>();
            for (Sentence s : SENTENCES.values()) {
                if (s.user == userId) {
                    list.add(s);
                }
            }
            return list;
        }
    }

    /** An order by its serial, or null. */
    public static Order order(String serial) {
        synchronized (BackendServer.LOCK) {
            return ORDERS.get(serial);
        }
    }

    /**
     * The pay provider's notify (Alipay's or WeChat's server calling the backend once the user has paid): the order is
     * paid. A human translation waits for a translator (type 1); a bought store sentence gives its translation at
     * once; a question may then be asked.
     */
    public static void paid(String serial) {
        synchronized (BackendServer.LOCK) {
            Order o = ORDERS.get(serial);
            Sentence s = o == null || o.paid ? null : SENTENCES.get(o.collect_id);
            if (o != null && !o.paid) {
                o.paid = true;
                MainApi.addExpense(o.user, o.serial_id, money(o.sum));
            }
            if (s == null) {
                return;
            }
            if (o.kind.equals("question")) {
                s.isquestionpay = true;
            } else if (o.store_id.equals("0")) {
                s.type = 1;
            } else {
                s.content = o.content;
                humanTranslation(s, store(o.store_id).translate);
            }
        }
    }

    /**
     * A translator has translated a sentence ordered for human translation: it goes into study and to Q&A, where the
     * user may ask about it, and the translation is offered to others as a similar sentence.
     */
    public static void translated(long collectId, String translation) {
        synchronized (BackendServer.LOCK) {
            Sentence s = SENTENCES.get(collectId);
            humanTranslation(s, translation);
            StoreItem item = new StoreItem();
            item.store_id = String.valueOf(STORE.size() + 1);
            item.content = s.content;
            item.translate = translation;
            item.price = money(price("store"));
            STORE.add(item);
            FriendApi.systemMessage(s.user, "您的句子“" + s.content + "”已有人工翻译：" + translation);
        }
    }

    /** A teacher answers the question asked about a sentence. */
    public static void answer(long collectId, String answer) {
        synchronized (BackendServer.LOCK) {
            Sentence s = SENTENCES.get(collectId);
            s.answer = answer;
            FriendApi.systemMessage(s.user, "您对“" + s.content + "”的提问已有解答");
        }
    }

    private static void humanTranslation(Sentence s, String translation) {
        s.translate = translation;
        s.translate_voice = "";
        s.type = 2;
        toStudy(s);
    }

    private static void toStudy(Sentence s) {
        s.isstudy = true;
        if (s.study_time == 0) {
            s.study_time = System.currentTimeMillis();
        }
    }

    /** A user's sentences of one type, newest first. */
    private static List<Sentence> list(long user, int type) {
        List<Sentence> list = new ArrayList<>();
        for (Sentence s : sentences(user)) {
            if (s.type == type) {
                list.add(0, s);
            }
        }
        return list;
    }

    /** The caller's sentence named by the param (collect_id by default); 400 when there is none. */
    private static Sentence mine(Request req, String param) {
        Sentence s = SENTENCES.get(req.num(param, 0));
        if (s == null || s.user != req.user().user_id) {
            throw Reply.error(400, "句子不存在");
        }
        return s;
    }

    private static Order myOrder(Request req) {
        Order o = ORDERS.get(req.str("serial_id"));
        if (o == null || o.user != req.user().user_id) {
            throw Reply.error(400, "订单不存在");
        }
        return o;
    }

    private static void libraryChanged(long user) {
        LIBRARY_TIME.put(user, System.currentTimeMillis());
    }

    // cus_id, type ("3"). data: {sum: the library's sentences, time: when it last changed (ms)}.
    private static Reply libraryStatus(Request req) {
        long user = req.user().user_id;
        return Reply.ok(Reply.map("sum", list(user, (int) req.num("type", 3)).size(), "time", LIBRARY_TIME.getOrDefault(user, 0L)));
    }

    // cus_id. data: the whole library as one page (the export).
    private static Reply libraryList(Request req) {
        List<Sentence> rows = list(req.user().user_id, 3);
        return Reply.ok(Reply.map("total", rows.size(), "last_page", 1, "current_page", 1, "data", rows));
    }

    // cus_id, content, pagenum, pagesize: the library's sentences whose text or translation holds content.
    private static Reply search(Request req) {
        List<Sentence> rows = new ArrayList<>();
        for (Sentence s : list(req.user().user_id, 3)) {
            if (s.content.contains(req.str("content")) || s.translate.contains(req.str("content"))) {
                rows.add(s);
            }
        }
        return Reply.ok(Reply.page(rows, req));
    }

    // cus_id, collect_id.
    private static Reply delete(Request req) {
        Sentence s = mine(req, "collect_id");
        SENTENCES.remove(s.collect_id);
        if (s.type == 3) {
            libraryChanged(s.user);
        }
        return Reply.ok("删除成功", null);
    }

    // cus_id, collect_id, old_content, content: a pending sentence is edited once; it gets a new translation.
    private static Reply change(Request req) {
        Sentence s = mine(req, "collect_id");
        String content = req.str("content").trim();
        if (s.type != 0 || s.ischange) {
            return Reply.fail(400, s.ischange ? "该词条你已修改过" : "该句不在待处理中");
        }
        if (content.isEmpty()) {
            return Reply.fail(400, "请输入句子");
        }
        s.content = content;
        s.translate = Translator.translate(content);
        s.translate_voice = "";
        s.ischange = true;
        return Reply.ok("修改成功", Reply.map("content", s.content, "translate", s.translate, "translate_voice", s.translate_voice));
    }

    // cus_id, collect_id, needStudy: into the library, mastered ("false") or into study too ("true").
    private static Reply grasp(Request req) {
        Sentence s = mine(req, "collect_id");
        if (s.type == 1) {
            return Reply.fail(400, "该句正在人工翻译");
        }
        s.type = 3;
        if (req.bool("needStudy")) {
            toStudy(s);
        } else {
            s.mastered = true;
        }
        libraryChanged(s.user);
        return Reply.ok("操作成功", null);
    }

    // cus_id, collect_id, mac, content, order (how many similar sentences): a new unpaid order with its price, and
    // the similar sentences a person has translated, with their prices.
    private static Reply translateOrder(Request req) {
        Sentence s = mine(req, "collect_id");
        if (s.type != 0) {
            return Reply.fail(400, "该句不在待处理中");
        }
        Order o = newOrder(s, "translate", price("translate"));
        List<StoreItem> similar = new ArrayList<>(STORE);
        similar.removeIf(item -> shared(s.content, item.content) == 0 || 2 * shared(s.content, item.content) < distinctHan(s.content));
        similar.sort(Comparator.comparingInt(item -> -shared(s.content, item.content)));
        List<Object> list = new ArrayList<>();
        for (StoreItem item : similar.subList(0, Math.min(similar.size(), (int) req.num("order", 5)))) {
            list.add(Reply.map("content", item.content, "price", item.price, "store_id", item.store_id));
        }
        return Reply.ok(Reply.map("order", Reply.map("collect_id", s.collect_id, "serial_id", o.serial_id,
                "original_price", price("translate_original"), "order_sum", o.sum), "list", list));
    }

    // cus_id, collect_id, mac, content, serial_id, store_id ("0" or a similar sentence's), sum, pay_type ("zfb"|"wx"):
    // what the order buys and how it is paid. data: what the pay provider's SDK is handed.
    private static Reply translateOrderChange(Request req) {
        Order o = myOrder(req);
        if (o.paid) {
            return Reply.fail(400, "订单已支付");
        }
        o.store_id = req.str("store_id").isEmpty() ? "0" : req.str("store_id");
        if (o.store_id.equals("0")) {
            o.content = SENTENCES.get(o.collect_id).content;
            o.sum = price("translate");
        } else if (store(o.store_id) == null) {
            return Reply.fail(400, "句子不存在");
        } else {
            o.content = store(o.store_id).content;
            o.sum = Double.parseDouble(store(o.store_id).price);
        }
        o.pay_type = req.str("pay_type");
        return Reply.ok(payLink(o));
    }

    // cus_id, serial_id: the app reports a payment; the order counts as paid once the pay provider has notified.
    private static Reply payForOrder(Request req) {
        return myOrder(req).paid ? Reply.ok("支付成功", null) : Reply.fail(400, "订单未支付");
    }

    // cus_id, collect_id, mac, pay_type. data: {pay_serial, pay_link: what the pay provider's SDK is handed}.
    private static Reply questionOrder(Request req) {
        Order o = newOrder(mine(req, "collect_id"), "question", price("question"));
        o.pay_type = req.str("pay_type");
        return Reply.ok(Reply.map("pay_serial", o.serial_id, "pay_link", payLink(o)));
    }

    // cus_id, collect_id, str: asks the paid question.
    private static Reply sendQuestion(Request req) {
        Sentence s = mine(req, "collect_id");
        if (!s.isquestionpay) {
            return Reply.fail(400, "请先支付");
        }
        if (req.str("str").trim().isEmpty()) {
            return Reply.fail(400, "请输入问题");
        }
        s.question = req.str("str").trim();
        s.answer = "";
        s.isquestionpay = false;
        return Reply.ok("提问成功", null);
    }

    // cus_id, content_id: makes the voice of a sentence's translation. data: its file name under /voice/.
    private static Reply voice(Request req) {
        Sentence s = mine(req, "content_id");
        s.translate_voice = Speech.speak(s.translate);
        return Reply.ok(s.translate_voice);
    }

    private static Order newOrder(Sentence s, String kind, double sum) {
        Order o = new Order();
        o.serial_id = String.format(Locale.ROOT, "LP%08d", Store.nextId("order"));
        o.user = s.user;
        o.collect_id = s.collect_id;
        o.kind = kind;
        o.content = s.content;
        o.sum = sum;
        o.time = System.currentTimeMillis();
        ORDERS.put(o.serial_id, o);
        return o;
    }

    /** Alipay: the order string; WeChat: the pay request's fields (key "signture" as the app spells it). */
    private static Object payLink(Order o) {
        if (o.pay_type.equals("zfb")) {
            return "app_id=lianpai&out_trade_no=" + o.serial_id + "&total_amount=" + money(o.sum)
                    + "&subject=" + (o.kind.equals("question") ? "疑难解答" : "人工翻译");
        }
        if (o.pay_type.equals("wx")) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            return Reply.map("prepayid", "wx" + o.serial_id, "nonceStr", nonce,
                    "timeStamp", String.valueOf(o.time / 1000), "signture", Integer.toHexString((o.serial_id + nonce).hashCode()));
        }
        throw Reply.error(400, "请选择支付方式");
    }

    private static StoreItem store(String id) {
        for (StoreItem item : STORE) {
            if (item.store_id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static double price(String name) {
        return Store.data().getAsJsonObject("prepare_price").get(name).getAsDouble();
    }

    private static String money(double sum) {
        return String.format(Locale.ROOT, "%.2f", sum);
    }

    private static int distinctHan(String text) {
        return (int) text.codePoints().filter(c -> HAN.matcher(new String(Character.toChars(c))).matches()).distinct().count();
    }

    /** How many distinct Han characters of a are in b. */
    private static int shared(String a, String b) {
        return (int) a.codePoints().filter(c -> HAN.matcher(new String(Character.toChars(c))).matches()
                && b.indexOf(c) >= 0).distinct().count();
    }
}
