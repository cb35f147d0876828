/*
 * Sends form-encoded GET and POST requests and turns each JSON reply, through ApiUtil.toMap, into
 * an ApiResponse. The same class keeps dot rows in a local SQLite database. On the main thread a
 * request moves to a new thread while the caller blocks for the reply. Each database call opens
 * the store, creates any missing table from TABLES, does one query, insert or update, and closes
 * it again. WHERE clauses are built from a key map with bound values, and toParams flattens server
 * info into text values that save can store.
 */
package app.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.data.ApiResponse;
import app.data.DotInfo;

/**
 * Talks to the API servers (form-encoded requests, JSON replies) and keeps dots in the local
 * SQLite store.
 */
public class DotApiClient {

    private static final String DB_NAME = "abib.db";

    /**
     * The local store's tables and their columns; every column holds text.
     */
    private static final Map<String, List<String>> TABLES = new HashMap<>();

    static {
        TABLES.put("DOT_INFO", Arrays.asList("dotId", "dotSeq", "dotNm", "serviceTarget", "offlineYn", "displayOrientation"));
        TABLES.put("DOT_METADATA", Arrays.asList("dotSeq", "langCd", "title", "detail"));
        TABLES.put("DOT_OFFLINE_INFO", Arrays.asList("dotSeq", "dotOfflineSeq", "fileName", "fileConnectUri", "downloadFileYn"));
    }

    public Activity activity;
    public Context context;

    public DotApiClient(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * GET puts the encoded params after "?" in the URL.
     */
    public ApiResponse get(String url, Map<String, Object> params) {
        return request("GET", url, params);
    }

    /**
     * POST sends the encoded params as the request body.
     */
    public ApiResponse post(String url, Map<String, Object> params) {
        return request("POST", url, params);
    }

    /**
     * Android refuses network calls on the main thread, so there the request runs on its own
     * thread while the caller waits for the reply.
     */
    private ApiResponse request(final String method, final String url, final Map<String, Object> params) {
        // Off the main thread, send runs directly on the caller's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return send(method, url, params);
        }
        FutureTask<ApiResponse> task = new FutureTask<>(new Callable<ApiResponse>() {
            @Override
            public ApiResponse call() {
                return send(method, url, params);
            }
        });
        new Thread(task).start();
        try {
            // Blocks the caller until send returns, which can take up to the 10 s connect plus 10
            // s read timeouts; an interrupted wait gives null, the same as a failed send.
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the server cannot be reached or its reply is not JSON.
     */
    private ApiResponse send(String method, String url, Map<String, Object> params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs follow the HashMap's iteration order, not insertion order; for example {os:
            // "Android", appId: "a b"} can give "appId=a+b&os=Android". A null value is sent as
            // the text "null".
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (form.length() > 0) form.append("&");
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            boolean isGet = method.equals("GET");
            // With empty params a GET still ends in "?".
            HttpURLConnection conn = (HttpURLConnection) new URL(isGet ? url + "?" + form : url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (!isGet) {
                // setDoOutput must come before getOutputStream, or no body can be written.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws here for error statuses of 400 and up, so those replies end
            // in the catch and give null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine drops line breaks; JSON allows that, since whitespace between tokens
            // carries no meaning.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            // JSONObject throws when the body is not a JSON object, which also ends in null.
            return new ApiResponse(ApiUtil.toMap(new JSONObject(body.toString())));
        } catch (Exception e) {
            Log.e("DotApiClient", method + " " + url + ": " + e);
            return null;
        }
    }

    private SQLiteDatabase open() {
        // Each call re-runs the CREATE statements, so a table exists before its first query or
        // insert; the caller must close the returned database.
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        for (Map.Entry<String, List<String>> table : TABLES.entrySet()) {
            // For DOT_METADATA this runs "CREATE TABLE IF NOT EXISTS DOT_METADATA (dotSeq TEXT,
            // langCd TEXT, title TEXT, detail TEXT)".
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " (" + String.join(" TEXT, ", table.getValue()) + " TEXT)");
        }
        return db;
    }

    /**
     * The rows of table whose columns equal the key's values, or null when there are none.
     */
    public List<DotInfo> query(String table, Map<String, String> key) {
        ArrayList<String> args = new ArrayList<>();
        // where fills args in the same order as its placeholders. An empty key gives an empty
        // clause, so every row of the table is read.
        String where = where(key, args);
        SQLiteDatabase db = open();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + (where.isEmpty() ? "" : " WHERE " + where), args.toArray(new String[0]));
        List<DotInfo> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            DotInfo row = new DotInfo();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Values are read as strings, since every column is TEXT, and are stored under the
                // column names.
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        db.close();
        // Null rather than an empty list, so callers must check for null before iterating.
        return rows.isEmpty() ? null : rows;
    }

    public boolean save(String table, Map<String, String> values) {
        SQLiteDatabase db = open();
        // insert returns -1 when the row could not be written.
        long rowId = db.insert(table, null, toContentValues(table, values));
        db.close();
        return rowId != -1;
    }

    /**
     * Updates the rows whose key columns all match and returns false when none matched.
     */
    public boolean save(String table, Map<String, String> values, Map<String, String> key) {
        ArrayList<String> args = new ArrayList<>();
        String where = where(key, args);
        SQLiteDatabase db = open();
        // With an empty key the clause is empty, so every row of the table is updated.
        int rows = db.update(table, toContentValues(table, values), where, args.toArray(new String[0]));
        db.close();
        return rows > 0;
    }

    /**
     * The plain values of a dot's info as text; nested lists and objects are left out.
     */
    public HashMap<String, String> toParams(Map<String, Object> info) {
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            Object value = entry.getValue();
            // For {dotId: "A1", dotSeq: 7, metadataLang: [...], memo: null} the result is {dotId:
            // "A1", dotSeq: "7"}.
            if (value != null && !(value instanceof List) && !(value instanceof Map)) {
                params.put(entry.getKey(), String.valueOf(value));
            }
        }
        return params;
    }

    private static ContentValues toContentValues(String table, Map<String, String> values) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> value : values.entrySet()) {
            // The table must be one of the TABLES keys; keys that are not columns of that table
            // are dropped.
            if (TABLES.get(table).contains(value.getKey())) {
                contentValues.put(value.getKey(), value.getValue());
            }
        }
        return contentValues;
    }

    private static String where(Map<String, String> key, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (Map.Entry<String, String> column : key.entrySet()) {
            if (where.length() > 0) where.append(" AND ");
            where.append(column.getKey()).append(" = ?");
            args.add(column.getValue());
        }
        return where.toString();
    }
}
