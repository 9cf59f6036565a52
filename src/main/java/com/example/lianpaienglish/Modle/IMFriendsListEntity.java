package com.example.lianpaienglish.Modle;

/**
 * A friend in the pick list of group building, with whether it is picked (client only).
 */
public class IMFriendsListEntity {

    private String icon;
    private String showname;
    private boolean select;
    private int user_id;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
