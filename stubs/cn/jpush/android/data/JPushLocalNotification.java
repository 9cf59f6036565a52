/*
 * Stand-in for the JPush client's JPushLocalNotification (cn.jiguang.sdk:jpush, not served here):
 * the title, text and id of a notification that JPushInterface.addLocalNotification shows.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {
    private String mTitle;
    private String mContent;
    private long mNotificationId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public long getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(long notificationId) {
        mNotificationId = notificationId;
    }
}
