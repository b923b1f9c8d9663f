package com.evvara.xo.pulltorefresh;

/**
 * 下拉/上拉时显示的提示文字
 */
public interface ILoadingLayout {

    /** 拉动中、尚未到达刷新距离时的文字 */
    void setPullLabel(CharSequence pullLabel);

    /** 刷新进行中的文字 */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** 已超过刷新距离、松手即刷新时的文字 */
    void setReleaseLabel(CharSequence releaseLabel);
}
