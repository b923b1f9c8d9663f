/*
 * Wraps the entry response as a numeric status plus a list of HighjoinsDataUtils items; toString
 * prints both, the list through each item's toString.
 */
package com.belrovia.media.utils;

import java.util.List;

/**
 * api/getEntry 的返回：status 为 1 时 data 是热门入口
 */
public class HighjoinsUtils {
    public int status;
    public List<HighjoinsDataUtils> data;

    @Override
    public String toString() {
        return "HighjoinsUtils{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}
