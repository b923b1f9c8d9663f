/*
 * A response holding a status code and a list of channels; toString prints both.
 */
package com.belrovia.media.utils;

import java.util.List;

/**
 * api/getChannel 的返回：status 为 1 时 data 是频道列表
 */
public class AllChanels {
    public int status;
    /**
     * Each element pairs one channel with its items.
     */
    public List<ChannelDatas> data;

    @Override
    public String toString() {
        return "AllChanels{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }
}
