/*
 * Loads a bitmap from a URL through a Volley ImageLoader and reports the outcome to an optional
 * observer. setImageUrl keeps at most one live ImageContainer. A repeat call with the same URL is
 * ignored, a new URL cancels the old request, and detaching from the window cancels whatever is
 * still pending. The view is blanked before each load, so a reused view never shows the previous
 * picture while the new one arrives.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads its picture from a URL through a Volley ImageLoader and reports the
 * outcome to a ResponseObserver.
 */
public class FeedImageView extends AppCompatImageView {

    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    /**
     * Optional; every callback checks it for null, so the view also works with no observer set.
     */
    private ResponseObserver mObserver;
    /**
     * The request for the current URL, whether running or finished. It is null when nothing has
     * been requested yet or after a cancel.
     */
    private ImageLoader.ImageContainer mImageContainer;

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    /**
     * Starts loading the URL; a request still running for an earlier URL is cancelled.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mImageContainer != null) {
            // The URL matches the request already held, so the method returns early and the
            // download is neither restarted nor the image briefly blanked.
            if (url != null && url.equals(mImageContainer.getRequestUrl())) {
                return;
            }
            // The old request is cancelled first so that a late reply for the old URL cannot
            // overwrite the new image.
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        // The picture is cleared before the URL is checked, so with an empty URL the view stays
        // blank and the observer gets onError.
        setImageBitmap(null);
        if (TextUtils.isEmpty(url)) {
            if (mObserver != null) {
                mObserver.onError();
            }
            return;
        }
        // The returned container is kept so that a later URL or a detach can cancel this request.
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // an immediate reply without a bitmap only means "not cached, loading"
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    if (mObserver != null) {
                        mObserver.onSuccess();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mObserver != null) {
                    mObserver.onError();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // It cancels and blanks only when a request exists, and the observer is not called, so a
        // detached view reports neither success nor error for that URL.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
            setImageBitmap(null);
        }
        super.onDetachedFromWindow();
    }
}
