/*
 * Plain media fields filled by the loaders, with identity reduced to the path.
 */
package com.cydalin.transmore.data;

/**
 * One media row of the video and music tabs. Two entries are the same item when their paths are
 * equal, which is what the loaders' contains() checks rely on.
 */
public class VideoInfo {
    public String path;
    public String name;
    /** yyyy-MM-dd key of the day group. */
    public String day;
    public String thumbPath;
    public long id;
    /** Milliseconds since the epoch. */
    public long dateTime;
    /** Milliseconds. */
    public long duration;
    public long size;
    public int width;
    public int height;
    public boolean isSelected;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoInfo)) {
            return false;
        }
        VideoInfo other = (VideoInfo) obj;
        // Only path counts. Two rows with the same path but a different id or size are equal, and
        // two rows with null paths are equal too.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so HashSet and HashMap treat entries with
        // the same path as one key.
        return path == null ? 0 : path.hashCode();
    }
}
