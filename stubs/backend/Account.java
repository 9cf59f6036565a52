// Stand-in backend (see BackendServer): a user account with the profile fields the app reads (InfoModle's keys).
package backend;

public final class Account {
    /** The "连派号". */
    public long user_id;
    public String user_name = "";
    public String sex = "";
    public String education = "";
    public String address = "";
    /** Comma list. */
    public String hobby = "";
    /** Key spelled so by the app. */
    public String signture = "";
    /** A file name under /img/, or "". */
    public String icon = "";
    public String study_day = "0";
    public String study_grasp = "0";
    public String study_collect = "0";
    // The per-user settings; a new account takes them from the data file's "study_setting".
    public int study_byday;
    public String sound_start = "";
    public String sound_end = "";
    public boolean hasSound;
    public boolean isremind_collect;
    public boolean isremind_menu;
    // Server-side only (transient: Gson leaves them out when an account is sent as a profile).
    public transient String phone = "";
    public transient String pwd = "";
    public transient String mac = "";
    /** The IM user signature and the token handed out at the last login. */
    public transient String usersig = "";
    public transient String token = "";
}
