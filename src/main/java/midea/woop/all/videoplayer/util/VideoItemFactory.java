package midea.woop.all.videoplayer.util;

import java.util.HashMap;

/**
 * Builds the rows that the video lists hold, one key per value.
 */
public class VideoItemFactory {

    /**
     * Every value is kept as a string. Sorting by timestamp, duration or size with FieldComparator
     * needs that field to hold a whole number.
     */
    public static HashMap<String, String> createItem(String album, String path, String timestamp,
                                                     String duration, String size) {
        HashMap<String, String> item = new HashMap<>();
        item.put("album", album);
        item.put("path", path);
        item.put("timestamp", timestamp);
        item.put("duration", duration);
        item.put("size", size);
        return item;
    }
}
