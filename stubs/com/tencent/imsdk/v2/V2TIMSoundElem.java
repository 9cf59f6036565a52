// Stand-in for the Tencent IM SDK's V2TIMSoundElem: a voice message's file name and length.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    private final String url;
    private final int duration;

    V2TIMSoundElem(String url, int duration) {
        this.url = url;
        this.duration = duration;
    }

    /** Hands the voice's file name (under the app's /voice/ host) to the callback on the main looper. */
    public void getUrl(V2TIMValueCallback<String> callback) {
        IMService.succeed(callback, url);
    }

    /** Milliseconds, as the app's adapter divides it by 1000. */
    public int getDuration() {
        return duration;
    }
}
