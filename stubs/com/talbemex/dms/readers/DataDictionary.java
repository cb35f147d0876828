// Stand-in for the watermark reader SDK's status dictionary, written for this project.
package com.talbemex.dms.readers;

import java.util.Map;

public class DataDictionary {
    public Map<String, Object> values;

    public DataDictionary(Map<String, Object> values) {
        this.values = values;
    }

    public Object getValue(String key) {
        return values == null ? null : values.get(key);
    }
}
