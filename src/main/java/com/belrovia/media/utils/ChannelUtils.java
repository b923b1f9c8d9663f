/*
 * Holds a channel's name; toString prints it quoted.
 */
package com.belrovia.media.utils;

/**
 * 频道信息
 */
public class ChannelUtils {
    public String name;

    @Override
    public String toString() {
        return "ChannelUtils{" +
                "name='" + name + '\'' +
                '}';
    }
}
