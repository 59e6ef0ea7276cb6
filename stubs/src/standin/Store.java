package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data: named tables of rows (maps), seeded from dataDir/NAME.json (a JSON
 * array of objects) at start and on reset(). Every read hands out copies.
 */
public class Store {

    private final File dataDir;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    public Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        reset();
    }

    /** Drops everything that was posted and reads the seed files again. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() throws IOException {
        tables.clear();
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null)
            throw new IOException("No seed data folder: " + dataDir.getAbsolutePath());
        Arrays.sort(files);
        for (File file : files) {
            Object seed = Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object row : seed instanceof List ? (List<Object>) seed : Arrays.asList(seed))
                rows.add((Map<String, Object>) row);
            tables.put(file.getName().substring(0, file.getName().length() - 5), rows);
        }
    }

    public synchronized List<Map<String, Object>> all(String table) {
        return select(table, null);
    }

    /** The rows whose fields match every filter (see matches). */
    public synchronized List<Map<String, Object>> select(String table, Map<String, String> filters) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows(table))
            if (filters == null || matches(row, filters))
                found.add(copy(row));
        return found;
    }

    /** The first row whose field equals value, or null. */
    public synchronized Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : rows(table))
            if (text(row.get(field)).equals(text(value)))
                return copy(row);
        return null;
    }

    /** Stores a copy of row, giving it the next "id" when it has none, and returns the stored row. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> stored = copy(row);
        if (stored.get("id") == null)
            stored.put("id", nextId(table));
        rows(table).add(stored);
        return copy(stored);
    }

    /** Puts changes into every row whose field equals value; returns how many rows changed. */
    public synchronized int update(String table, String field, Object value, Map<String, Object> changes) {
        int n = 0;
        for (Map<String, Object> row : rows(table)) {
            if (text(row.get(field)).equals(text(value))) {
                row.putAll(copy(changes));
                n++;
            }
        }
        return n;
    }

    public synchronized int delete(String table, String field, Object value) {
        List<Map<String, Object>> rows = rows(table);
        int before = rows.size();
        rows.removeIf(row -> text(row.get(field)).equals(text(value)));
        return before - rows.size();
    }

    public synchronized long nextId(String table) {
        long max = 0;
        for (Map<String, Object> row : rows(table)) {
            try {
                max = Math.max(max, Long.parseLong(text(row.get("id"))));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    private List<Map<String, Object>> rows(String table) {
        return tables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    /**
     * True when, for each filter, the row's field is one of the filter's comma-separated values
     * (a missing field reads as "", true/false as 1/0).
     */
    public static boolean matches(Map<String, Object> row, Map<String, String> filters) {
        for (Map.Entry<String, String> f : filters.entrySet()) {
            boolean any = false;
            for (String wanted : f.getValue().split(",", -1))
                if (text(wanted.trim()).equals(text(row.get(f.getKey()))))
                    any = true;
            if (!any)
                return false;
        }
        return true;
    }

    /** Keeps only the fields named in a comma-separated projection; all of them when it is null. */
    public static List<Map<String, Object>> project(List<Map<String, Object>> rows, String projection) {
        if (projection == null || projection.trim().isEmpty())
            return rows;
        List<String> fields = Arrays.asList(projection.split(","));
        for (Map<String, Object> row : rows)
            row.keySet().retainAll(fields);
        return rows;
    }

    /** A value as the filters compare it: numbers without a trailing .0, booleans as 1 and 0. */
    public static String text(Object value) {
        if (value == null)
            return "";
        if (value instanceof Boolean)
            return (Boolean) value ? "1" : "0";
        if (value instanceof Double && (Double) value == Math.rint((Double) value))
            return String.valueOf(((Double) value).longValue());
        String s = value.toString();
        return s.equals("true") ? "1" : s.equals("false") ? "0" : s;
    }

    /** A filter (see matches) on one field. */
    public static Map<String, String> only(String field, Object value) {
        Map<String, String> filter = new LinkedHashMap<>();
        filter.put(field, text(value));
        return filter;
    }

    /** A whole number that a field holds, 0 when it holds none. */
    public static long number(Object value) {
        try {
            return Long.parseLong(text(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The list that a field holds, or a new empty one. */
    @SuppressWarnings("unchecked")
    public static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    /** The map that a field holds, or a new empty one. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                map.put(e.getKey(), copy(e.getValue()));
            return (T) map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value)
                list.add(copy(item));
            return (T) list;
        }
        return value;
    }
}
