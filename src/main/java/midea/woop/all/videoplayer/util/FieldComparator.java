package midea.woop.all.videoplayer.util;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders rows by the numeric value of one field: "dsc" from the largest, any other order from the
 * smallest.
 */
public class FieldComparator implements Comparator<HashMap<String, String>> {

    private final String field;
    private final boolean descending;

    public FieldComparator(String field, String order) {
        this.field = field;
        this.descending = "dsc".equals(order);
    }

    @Override
    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
        // Both values must be whole numbers; a missing or non-numeric one throws
        // NumberFormatException. Long.compare avoids overflow from subtraction.
        int result = Long.compare(Long.parseLong(first.get(field)), Long.parseLong(second.get(field)));
        // Long.compare gives only -1, 0 or 1, so negating it never overflows.
        return descending ? -result : result;
    }
}
