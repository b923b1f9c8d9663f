/*
 * Holds a public list of name-and-keyword items, all printed by toString.
 */
package com.belrovia.media.utils;

import java.util.List;

public class View2KeyPanelres {
    public List<View2KeyPanelresItem> xgpanelres;

    @Override
    public String toString() {
        return "View2KeyPanelres{" +
                "xgpanelres=" + xgpanelres +
                '}';
    }
}
