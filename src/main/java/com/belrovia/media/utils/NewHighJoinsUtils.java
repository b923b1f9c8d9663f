/*
 * Holds the same three public string fields as HighjoinsDataUtils for one grid cell, with a
 * toString that prints them.
 */
package com.belrovia.media.utils;

/**
 * 热门入口网格里的一格
 */
public class NewHighJoinsUtils {
    public String name;
    public String icon;
    public String display_name;

    @Override
    public String toString() {
        return "NewHighJoinsUtils{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", display_name='" + display_name + '\'' +
                '}';
    }
}
