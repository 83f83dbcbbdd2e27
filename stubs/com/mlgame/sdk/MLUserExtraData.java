// Stand-in for the MLGame channel SDK's role data; toString shows the keys and values it holds.
package com.mlgame.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class MLUserExtraData {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return "MLUserExtraData" + params;
    }
}
