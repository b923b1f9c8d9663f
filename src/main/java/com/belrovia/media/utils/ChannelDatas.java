/*
 * One channel and its items; toString includes the channel and each item through their own
 * toString.
 */
package com.belrovia.media.utils;

import java.util.List;

/**
 * 一个频道：频道名与它的内容
 */
public class ChannelDatas {
    public ChannelUtils channel;
    public List<Channel_contentUtils> channel_content;

    @Override
    public String toString() {
        return "ChannelDatas{" +
                "channel=" + channel +
                ", channel_content=" + channel_content +
                '}';
    }
}
