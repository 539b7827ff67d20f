package com.raltezo.n.virtualpets.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A list of strings stored as one comma-separated string. "" and "NULL" (an unset setting) are
 * the empty list, and empty entries are skipped.
 */
public class CommaArray {
    private final List<String> items = new ArrayList<>();

    public CommaArray(String csv) {
        if (csv == null || csv.equals("NULL"))
            return;
        for (String s : csv.split(",")) {
            if (!s.isEmpty())
                items.add(s);
        }
    }

    public CommaArray add(String s) {
        items.add(s);
        return this;
    }

    public String get(int i) {
        return items.get(i);
    }

    /**
     * An index at or past the end, or a negative one, appends the value.
     */
    public void set(int i, String s) {
        if (i < 0 || i >= items.size())
            items.add(s);
        else
            items.set(i, s);
    }

    public int size() {
        return items.size();
    }

    public String last() {
        return items.get(items.size() - 1);
    }

    public boolean contains(String s) {
        return items.contains(s);
    }

    public void remove(String s) {
        items.remove(s);
    }

    public Iterator<String> getIterator() {
        return items.iterator();
    }

    /**
     * The entries from start to the end; a negative start counts from the end.
     */
    public CommaArray getRange(int start) {
        int from = start < 0 ? items.size() + start : start;
        from = Math.max(0, Math.min(from, items.size()));
        CommaArray range = new CommaArray("");
        range.items.addAll(items.subList(from, items.size()));
        return range;
    }

    public long sum() {
        long total = 0;
        for (String s : items)
            total += Long.parseLong(s);
        return total;
    }

    public long average() {
        return items.isEmpty() ? 0 : sum() / items.size();
    }

    /**
     * The mean gap between neighbouring entries, 0 for fewer than two.
     */
    public long averageDelta() {
        if (items.size() < 2)
            return 0;
        return (Long.parseLong(last()) - Long.parseLong(items.get(0))) / (items.size() - 1);
    }

    public String arrayToString() {
        return Arrays.toString(items.toArray());
    }

    @Override
    public String toString() {
        return String.join(",", items);
    }
}
