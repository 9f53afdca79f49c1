/*
 * Keeps a capped undo/redo stack of bitmaps, with a cursor marking the current entry. push drops
 * and recycles every entry after the cursor, appends the bitmap (or moves it to the end if the
 * same instance is already stored), evicts the oldest entries beyond the capacity and points the
 * cursor at the newest entry. undo and redo only move the cursor. Registered listeners are told
 * after every push, undo, redo and clear, even when nothing moved.
 */
package app.imageedit;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BitmapHistory {

    /**
     * Always positive: a zero or negative request becomes 10.
     */
    public final int capacity;
    public LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
    /**
     * -1 while the history is empty; push and clear are what reset it.
     */
    public int cursor = -1;

    public BitmapHistory() {
        this(10);
    }

    public static void recycleBitmap(final Bitmap bmp) {
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    public List<HistoryListener> listeners = new ArrayList<HistoryListener>(2);

    public void addListener(HistoryListener l) {
        if (null != l && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public BitmapHistory(int capa) {
        capacity = capa <= 0 ? 10 : capa;
    }

    public boolean hasPrevious() {
        // With entries [A, B] and the cursor at 1, index 0 is valid, so undo can step back; when
        // empty (cursor -1) this is false.
        return cursor - 1 >= 0 && cursor - 1 < bitmaps.size();
    }

    public boolean hasNext() {
        return cursor + 1 >= 0 && cursor + 1 < bitmaps.size();
    }

    public Bitmap currentBitmap() {
        if (cursor >= 0 && cursor < bitmaps.size()) {
            final Bitmap bmp = bitmaps.get(cursor);
            if (null != bmp && !bmp.isRecycled()) {
                return bmp;
            }
        }
        return null;
    }

    /**
     * Returns null, and leaves the cursor in place, when there is no entry to move to. Listeners
     * are notified either way.
     */
    public synchronized Bitmap undo() {
        Bitmap dst = null;
        if (hasPrevious()) {
            cursor--;
            dst = currentBitmap();
        }
        notifyListeners();
        return dst;
    }

    public synchronized Bitmap redo() {
        Bitmap dst = null;
        if (hasNext()) {
            cursor++;
            dst = currentBitmap();
        }
        notifyListeners();
        return dst;
    }

    public synchronized boolean isAtLatest() {
        // Also true when empty, since -1 equals 0 - 1, which lets the loop in push end at once on
        // an empty list.
        return cursor == bitmaps.size() - 1;
    }

    public void notifyListeners() {
        for (HistoryListener l : listeners) {
            l.onHistoryChanged(this);
        }
    }

    public synchronized boolean push(Bitmap bmp) {
        if (null == bmp || bmp.isRecycled()) {
            return false;
        }

        // Drop every entry after the cursor before adding the new one.
        while (!isAtLatest()) {
            Bitmap b = bitmaps.pollLast();
            recycleBitmap(b);
        }


        // Matches by reference only, so an equal but distinct bitmap is added as a new entry.
        Bitmap same = null;
        for (Bitmap b : bitmaps) {
            if (bmp == b && !bmp.isRecycled()) {
                same = b;
                break;
            }
        }
        if (null != same) {
            bitmaps.remove(same);
            bitmaps.addLast(same);
            trimToCapacity();
        } else {
            bitmaps.addLast(bmp);
            trimToCapacity();
        }

        // Whichever branch ran, the new or moved bitmap is the newest entry, so the cursor points
        // at it.
        cursor = bitmaps.size() - 1;
        notifyListeners();
        return true;
    }

    public synchronized void clear() {
        for (Bitmap b : bitmaps) {
            recycleBitmap(b);
        }
        bitmaps.clear();
        cursor = -1;
        notifyListeners();
    }

    public void removeListener(HistoryListener l) {
        if (null != l && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Evicts from the oldest end and recycles each evicted bitmap.
     */
    public final synchronized void trimToCapacity() {
        while (bitmaps.size() > capacity) {
            final Bitmap b = bitmaps.pollFirst();
            recycleBitmap(b);
        }
    }

    public interface HistoryListener {
        void onHistoryChanged(BitmapHistory history);
    }
}
