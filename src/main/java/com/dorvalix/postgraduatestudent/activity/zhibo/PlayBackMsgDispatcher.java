/*
 * Buffers playback messages as JsonObjects ordered by their integer "timelenstamp" field and hands
 * them out in step with playback time. addAll merges each fetched batch by its first timestamp: it
 * replaces the list, cuts it and splices the batch in, or appends the batch. getDataBySeek and
 * getData share the cursor position. Each returns the entries up to the given time and moves the
 * cursor to the first later entry. Each may ask the listener for more data when fewer than 3
 * entries lie past the scan, and each drops the oldest 60 once the list is over 300 and the cursor
 * is past 240.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

//直播回放消息数据源
public class PlayBackMsgDispatcher extends LinkedList<JsonObject> {
    /**
     * Called when the unread tail runs short; getData calls it only when asked for sequential
     * loading.
     */
    private OnLoadMoreDataListener mOnLoadMoreDataListener;

    public interface OnLoadMoreDataListener {
        void onLoadMoreMsg();
    }

    public void setOnLoadMoreDataListener(OnLoadMoreDataListener onLoadMoreDataListener) {
        mOnLoadMoreDataListener = onLoadMoreDataListener;
    }

    /**
     * Only the batch's first timestamp is compared, and the batch keeps its given order. With
     * stored timestamps 10, 20, 30: a batch starting at 5 replaces everything; one starting at 20
     * removes 20 and 30 and is inserted at index 1; one starting at 40 is appended.
     */
    public void addAll(List<JsonObject> collection) {
        if (collection != null && collection.size() > 0) {
            if (size() == 0) {
                super.addAll(0, collection);
            } else {
                int firstTime = get(0).get("timelenstamp").getAsInt();
                int lastTime = get(size() - 1).get("timelenstamp").getAsInt();
                int newFirstTime = collection.get(0).get("timelenstamp").getAsInt();
                if (newFirstTime <= firstTime) {
                    clear();
                    super.addAll(0, collection);
                } else if (newFirstTime <= lastTime) {
                    int index = 0;
                    for (JsonObject jsonObject : this) {
                        if (jsonObject.get("timelenstamp").getAsInt() >= newFirstTime) {
                            // The break right after this is required, because changing the list
                            // inside the for-each loop would otherwise throw
                            // ConcurrentModificationException on the next step.
                            removeRange(index, size());
                            super.addAll(index, collection);
                            break;
                        }
                        index++;
                    }
                } else {
                    super.addAll(size(), collection);
                }
            }
        }
    }

    /**
     * Trimming rule: once the list is over 300 entries and the cursor is past 240, the first 60
     * entries are removed.
     */
    private static final int MAX_CACHE_SIZE = 300;
    private static final int CACHE_DEL_SIZE = 60;

    /**
     * Index of the first entry not yet handed out. Both getters move it, and trimming lowers it by
     * 60 so it still points at the same entry.
     */
    private int position = 0;

    /**
     * Rescans from index 0 for jumps in playback time and returns every entry up to timePosition.
     * It returns null rather than an empty list when the buffer is empty. With timestamps 10, 20,
     * 30 and a time of 25, it returns 10 and 20, sets position to 2, and calls the listener
     * because only 1 entry is left.
     */
    public List<JsonObject> getDataBySeek(long timePosition) {
        System.out.println("getData--->" + "timePosition--->" + timePosition + "size" + size());
        if (size() > 0) {
            List<JsonObject> dataList = new ArrayList<>();
            int i = 0;
            for (; i < size(); i++) {
                JsonObject jsonObject = get(i);
                if (jsonObject.get("timelenstamp").getAsLong() > timePosition) {
                    position = i;
                    break;
                }
                dataList.add(jsonObject);
                // If every entry is at or before the time, the loop ends without a break, so
                // position moves past the end here.
                if (i == size() - 1) {
                    position = size();
                }
            }
            // i is where the scan stopped, so this counts unread entries. Here the listener is
            // called whenever there is one, with no sequential flag.
            if (size() - i < 3) {
                //数据即将完毕，拉取新数据
                if (mOnLoadMoreDataListener != null) {
                    mOnLoadMoreDataListener.onLoadMoreMsg();
                }
            }
            if (size() > MAX_CACHE_SIZE) {
                // With 301 entries and position 250, entries 0 to 59 are removed and position
                // becomes 190. The returned dataList is a separate list, so it is unaffected.
                if (position > MAX_CACHE_SIZE - CACHE_DEL_SIZE) {
                    removeRange(0, CACHE_DEL_SIZE);
                    position -= CACHE_DEL_SIZE;
                }
            }
            return dataList;
        }
        return null;
    }

    /**
     * Resumes at position, so it returns only entries not yet handed out. If the time is before
     * the entry at position, it returns an empty list and leaves position unchanged.
     */
    public List<JsonObject> getData(long timePosition, boolean isSequenceLoadMore) {
        System.out.println("getData--->" + "timePosition--->" + timePosition + "size" + size());
        if (size() > 0) {
            List<JsonObject> dataList = new ArrayList<>();
            int i = position;
            for (; i < size(); i++) {
                JsonObject jsonObject = get(i);
                if (jsonObject.get("timelenstamp").getAsLong() > timePosition) {
                    position = i;
                    break;
                }
                dataList.add(jsonObject);
                if (i == size() - 1) {
                    position = size();
                }
            }
            if (size() - i < 3) {
                //数据即将完毕，拉取新数据
                if (isSequenceLoadMore) {
                    if (mOnLoadMoreDataListener != null) {
                        mOnLoadMoreDataListener.onLoadMoreMsg();
                    }
                }
            }
            if (size() > MAX_CACHE_SIZE) {
                if (position > MAX_CACHE_SIZE - CACHE_DEL_SIZE) {
                    removeRange(0, CACHE_DEL_SIZE);
                    position -= CACHE_DEL_SIZE;
                }
            }
            return dataList;
        }
        return null;
    }
}
