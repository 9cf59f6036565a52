package com.example.lianpaienglish.Modle;

/**
 * Which study tabs have new content; the red dots follow it, and the client clears a flag
 * through its setter once the tab is seen.
 */
public class HasNewModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private boolean hasNewStudy;
        private boolean hasNewReview;
        private boolean hasNewTest;

        public boolean isHasNewStudy() {
            return hasNewStudy;
        }

        public void setHasNewStudy(boolean hasNewStudy) {
            this.hasNewStudy = hasNewStudy;
        }

        public boolean isHasNewReview() {
            return hasNewReview;
        }

        public void setHasNewReview(boolean hasNewReview) {
            this.hasNewReview = hasNewReview;
        }

        public boolean isHasNewTest() {
            return hasNewTest;
        }

        public void setHasNewTest(boolean hasNewTest) {
            this.hasNewTest = hasNewTest;
        }
    }
}
