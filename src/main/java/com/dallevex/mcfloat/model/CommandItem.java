package com.dallevex.mcfloat.model;

import java.io.Serializable;

/**
 * One game command of the command tab: name and description to show, the command text to run.
 */
public class CommandItem implements Serializable {
    public String name;
    public String value;
    public String desc;
    public String type;
    public String code;
    public String defaultValue;

    public CommandItem(String name, String value, String desc, String type, String code, String defaultValue) {
        this.name = name;
        this.value = value;
        this.desc = desc;
        this.type = type;
        this.code = code;
        this.defaultValue = defaultValue;
    }
}
