// Stand-in for the MLGame channel SDK's init result.
package com.mlgame.sdk;

public class MLInitResult {
    private final String extension;

    public MLInitResult(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
