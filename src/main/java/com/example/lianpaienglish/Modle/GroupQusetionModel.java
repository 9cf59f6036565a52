/*
 * A group's join questions as Gson reads them. data is a bare list with no paging, so one answer
 * holds every question. The setters let the list and each question, answer and typed answer be
 * changed on the client after parsing.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * The questions a group asks of those who join, with their answers.
 */
public class GroupQusetionModel {

    private int status;
    private String msg;
    /**
     * A plain list under data, with no last_page wrapper as in the paged models.
     */
    private List<GroupQuestion> data;

    public List<GroupQuestion> getData() {
        return data;
    }

    public void setData(List<GroupQuestion> data) {
        this.data = data;
    }

    public static class GroupQuestion {

        private String question;
        /**
         * The answer set for the question, kept apart from answer1 so both can be held for the
         * same question.
         */
        private String answer;
        /**
         * Each question carries this flag again, next to the group-level flag in GroupModle and
         * GroupDetailModle.
         */
        private boolean need_question;
        private String answer1; // the answer typed by the one who joins (client only)

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public boolean isNeed_question() {
            return need_question;
        }

        public String getAnswer1() {
            return answer1;
        }

        public void setAnswer1(String answer1) {
            this.answer1 = answer1;
        }
    }
}
