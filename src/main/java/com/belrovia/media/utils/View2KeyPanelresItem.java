/*
 * Pairs a public name with a keyword; toString prints both quoted, as name='a', keyword='b'.
 */
package com.belrovia.media.utils;

public class View2KeyPanelresItem {
    public String name;
    public String keyword;

    @Override
    public String toString() {
        return "View2KeyPanelresItem{" +
                "name='" + name + '\'' +
                ", keyword='" + keyword + '\'' +
                '}';
    }
}
