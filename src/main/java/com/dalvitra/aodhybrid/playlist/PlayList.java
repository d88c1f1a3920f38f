/*
 * Serializable ordered list of media items with a cursor on the current one. Moves and index
 * changes are checked against the list size and silently ignored when out of range.
 */
package com.dalvitra.aodhybrid.playlist;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayList implements Serializable {

    /**
     * Starts at 0 and is changed only by the move methods and setItemIndex; add and remove never
     * change it.
     */
    private int currentMediaItem = 0;

    private List<MediaItem> list = new ArrayList<>();

    public MediaItem getCurrentMediaItem() {
        // On an empty list this throws IndexOutOfBoundsException, since index 0 does not exist.
        return list.get(currentMediaItem);
    }

    public boolean hasMoreItems() {
        return isValidIndex(currentMediaItem + 1);
    }

    public MediaItem moveForward() {
        // At the last item this returns null and the cursor stays put, so a caller can detect the
        // end.
        if (isValidIndex(currentMediaItem + 1)) {
            return list.get(++currentMediaItem);
        } else {
            return null;
        }
    }

    public MediaItem moveBackwards() {
        // At the first item this returns null and the cursor stays at 0.
        if (isValidIndex(currentMediaItem - 1)) {
            return list.get(--currentMediaItem);
        } else {
            return null;
        }
    }

    public void setItemIndex(int idx) {
        if (isValidIndex(idx)) {
            this.currentMediaItem = idx;
        }
    }

    private boolean isValidIndex(int idx) {
        // Valid means 0 through size−1; for a list of 3, index 3 and index −1 are both rejected.
        return (idx >= 0) && (idx < list.size());
    }

    public void add(MediaItem mediaItem) {
        list.add(mediaItem);
    }

    public void remove(MediaItem mediaItem) {
        list.remove(mediaItem);
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper stringHelper = MoreObjects.toStringHelper(this);
        // Each item is added under the same "MediaItem" label, in list order.
        for (MediaItem item : list) {
            stringHelper.add("MediaItem", item);
        }
        return stringHelper.toString();
    }

}
