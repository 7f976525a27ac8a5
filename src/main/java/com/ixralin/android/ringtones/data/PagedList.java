/*
 * Holds a full list and hands it out in pages of 20 through nextPage, with currentPage advancing
 * on each call. maxPage, set on construction and by addAll, decides when hasNextPage turns false.
 */
package com.ixralin.android.ringtones.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PagedList<E> extends ArrayList<E> {
    private int pageSize = 20;
    private int maxPage = -1;
    private int currentPage = 0;

    public PagedList(List<E> initList) {
        if (null != initList) {
            addAll(initList);
            // The same rounding up as addAll. For example, 45 items gives 2, then 3.
            maxPage = size() / getPageSize();

            if (size() % getPageSize() > 0) {
                maxPage++;
            }
        }

        AppUtils.logDebug("maxPage: " + maxPage);
    }

    public int getMaxPage() {
        // Only fills in maxPage lazily when no list was given; this path rounds down, unlike the
        // constructor and addAll.
        if (maxPage == -1) {
            maxPage = size() / getPageSize();
        }

        return maxPage;
    }

    @Override
    public boolean addAll(Collection c) {
        super.addAll(c);
        // Rounded up, so a last partial page counts. Always returns true.
        maxPage = (size() + getPageSize() - 1) / getPageSize();

        return true;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean hasNextPage() {
        // Reads the field directly, so while maxPage is still -1 this returns false.
        return currentPage < maxPage;
    }

    public boolean hasPaging() {
        return pageSize > 0;
    }

    public List<E> nextPage() {
        if (!hasPaging()) {
            return new ArrayList<>(this);
        }

        // With 45 items, calls return indices 0-19, 20-39, then 40-44, after which currentPage is
        // 3 and a fourth call gives an empty list.
        if (currentPage <= getMaxPage()) {
            int fromIndex = currentPage * pageSize;
            int toIndex = (currentPage + 1) * pageSize;

            // An end past the list is clamped to the last index, making it inclusive; a full page
            // instead has its exclusive end lowered by one at the check below.
            if (toIndex > size()) {
                toIndex = size() - 1;
            }

            AppUtils.logDebug("load Next from: " + fromIndex + " to: " + toIndex);

            currentPage++;

            if (toIndex - fromIndex >= pageSize) {
                toIndex--;
            }

            List<E> rs = new ArrayList<>();
            while (fromIndex <= toIndex) {
                rs.add(get(fromIndex));
                fromIndex ++;
            }

            return rs;
        }

        return new ArrayList<>();
    }
}
