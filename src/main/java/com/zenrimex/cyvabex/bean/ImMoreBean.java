/*
 * Pairs a type string with a display name string; both can be replaced after construction.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

@Keep
public class ImMoreBean {
    private String name;
    private String type;

    /**
     * The type comes first and the name second, which is the reverse of the field order, so
     * swapped arguments compile without error.
     */
    public ImMoreBean(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getMoreName() {
        return name;
    }

    public void setMoreName(String name) {
        this.name = name;
    }

    public String getMoreType() {
        return type;
    }

    public void setMoreType(String type) {
        this.type = type;
    }
}
