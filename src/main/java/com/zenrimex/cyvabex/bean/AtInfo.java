package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * User data (JSON) of an "At" message: the mentions, each with the mentioned uid and name and
 * the index in the text where it begins. An entry without uid is plain text.
 */
@Keep
public class AtInfo {

    private String infoType = "At";
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    @Keep
    public static class DataBean {
        private String uid;
        private String name;
        private String text;
        private String beginIndex;

        public String getUid() {
            return uid;
        }

        public DataBean setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public String getName() {
            return name;
        }

        public DataBean setName(String name) {
            this.name = name;
            return this;
        }

        public String getText() {
            return text;
        }

        public String getBeginIndex() {
            return beginIndex;
        }

        public DataBean setBeginIndex(String beginIndex) {
            this.beginIndex = beginIndex;
            return this;
        }
    }
}
