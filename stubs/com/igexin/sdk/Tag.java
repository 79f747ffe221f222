package com.igexin.sdk;

/**
 * Stand-in for the push SDK's tag, which no registry serves: a tag name for PushManager.setTag.
 */
public class Tag {
    String name;

    public void setName(String name) {
        this.name = name;
    }
}
