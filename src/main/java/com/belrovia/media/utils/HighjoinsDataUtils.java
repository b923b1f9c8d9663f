/*
 * Plain holder for one entry in the entry response: three public string fields set directly, and a
 * toString that prints all three.
 */
package com.belrovia.media.utils;

/**
 * 一个热门入口：名称、图标（相对 IMAGE_BASE_URL）、搜索词
 */
public class HighjoinsDataUtils {
    public String name;
    public String icon;
    public String display_name;

    @Override
    public String toString() {
        return "HighjoinsDataUtils{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", display_name='" + display_name + '\'' +
                '}';
    }
}
