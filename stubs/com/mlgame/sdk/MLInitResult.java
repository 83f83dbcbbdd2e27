// Stand-in for the MLGame channel SDK's init result.
package com.mlgame.sdk;

public class MLInitResult {
    private String extension;

    public String getExtension() {
        return extension;
    }
}
