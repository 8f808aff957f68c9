package com.evrotro.hotels;

/**
 * A currency prices can be shown in; checked marks the one chosen.
 */
public class Currency {
    private String code;
    private String desc;
    private boolean checked;

    public Currency(String code, String desc, boolean checked) {
        this.code = code;
        this.desc = desc;
        this.checked = checked;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isChecked() {
        return checked;
    }
}
