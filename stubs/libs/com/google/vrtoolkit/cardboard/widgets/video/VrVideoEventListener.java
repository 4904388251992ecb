// Stand-in for the Google VR SDK's VrVideoEventListener (com.google.vrtoolkit.cardboard.widgets.
// video, the VR video widget). Written from this app's calls only: the events VrVideoView reports;
// each method does nothing unless overridden.
package com.google.vrtoolkit.cardboard.widgets.video;

public class VrVideoEventListener {

    /** The video is prepared and playing. */
    public void onLoadSuccess() {
    }

    /** The video could not be opened or played. */
    public void onLoadError(String errorMessage) {
    }

    /** The view was tapped. */
    public void onClick() {
    }

    /** About every 100 ms while the video plays. */
    public void onNewFrame() {
    }

    /** Playback reached the end. */
    public void onCompletion() {
    }
}
