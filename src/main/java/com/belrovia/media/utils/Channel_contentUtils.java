/*
 * One item in a channel: a picture path and two name strings, with toString printing all three.
 */
package com.belrovia.media.utils;

/**
 * 频道里的一项：图片（相对 IMAGE_BASE_URL）、名称、搜索词
 */
public class Channel_contentUtils {
    public String pic1;
    public String name;
    public String display_name;

    @Override
    public String toString() {
        return "Channel_contentUtils{" +
                "pic1='" + pic1 + '\'' +
                ", name='" + name + '\'' +
                ", display_name='" + display_name + '\'' +
                '}';
    }
}
