// Stand-in for the MLGame channel SDK's screen-capture callback type.
package com.mlgame.sdk;

public interface IScreenCapturerCallBack {
}
