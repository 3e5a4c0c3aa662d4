/*
 * subVideos starts as an empty list, so loaders can add items to a new header without a null
 * check.
 */
package com.cydalin.transmore.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One day group of the video and music tabs, with the items taken that day.
 */
public class VideoHeader {
    public String day;
    public List<VideoInfo> subVideos = new ArrayList<>();
    public boolean isSelected;

    public VideoHeader(String day) {
        this.day = day;
    }
}
