/*
 * Unpacks the map from ApiUtil.toMap into typed result and data parts; a missing part keeps its
 * defaults (empty status, zero code and count, empty items).
 */
package app.data;

import app.scanlog.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server reply: {"result":{"status","code","count"},"data":{"items":[...]}}.
 */
public class ApiResponse {

    public static class ApiResult {
        public String status = "";
        public int code;
        public int count;
    }

    public static class ApiData {
        public List<HashMap<String, Object>> items = new ArrayList<>();
    }

    public ApiResult result = new ApiResult();
    public ApiData data = new ApiData();

    @SuppressWarnings("unchecked")
    public ApiResponse(Map<String, Object> map) {
        Map<String, Object> resultMap = (Map<String, Object>) map.get("result");
        if (resultMap != null) {
            // A missing status turns into the text "null", so checks such as equals("S") fail.
            result.status = String.valueOf(resultMap.get("status"));
            result.code = toInt(resultMap.get("code"));
            result.count = toInt(resultMap.get("count"));
        }
        Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
        if (dataMap != null && dataMap.get("items") != null) {
            // The items list is kept as given, not copied, and each element is taken to be a map.
            data.items = (List<HashMap<String, Object>>) dataMap.get("items");
        }
    }

    private static int toInt(Object value) {
        // Numbers are truncated by intValue (2.9 gives 2); any other value goes through
        // CommonUtil's trimmed-text parse.
        return value instanceof Number ? ((Number) value).intValue() : CommonUtil.parseIntSafe(CommonUtil.toTrimmedString(value));
    }
}
