/*
 * onShowCustomView keeps the page's full-screen view and its callback, hides the normal layout and
 * puts the view in the video container. onHideCustomView undoes each step and tells the WebView
 * the view is gone. videoView and videoViewCallback are set together and cleared together, so both
 * are non-null only while full screen is on. The toggled callback, if set, hears of each change
 * after the views are swapped.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen (custom) view, such as a playing video, in place of the activity's
 * normal layout, and tells a callback when full screen starts and ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;

    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * nonVideoLayout is hidden while videoLayout holds the video; loadingView shows while a video
     * loads. webView is the view that plays it.
     */
    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = nonVideoLayout;
        this.activityVideoView = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;

        // INVISIBLE, unlike GONE, keeps the normal layout's space and state while the video covers
        // it.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        // MATCH_PARENT in both directions makes the video fill the container.
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Only a view that onShowCustomView put up is taken down.
        if (videoView == null) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);

        // The WebView is told the view was hidden before the references are dropped, so the page
        // leaves full screen as well.
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // WebView shows this view while a video loads. Returning null, when no view was passed,
        // shows nothing.
        return loadingView;
    }
}
