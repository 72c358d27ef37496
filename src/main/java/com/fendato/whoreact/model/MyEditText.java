/*
 * Lets soft keyboards commit images into an AppCompat EditText. onCreateInputConnection advertises
 * the MIME types in IMAGE_MIME_TYPES and wraps the connection. Each committed item is then checked
 * against the same list, read permission is requested when it was granted, and the content goes to
 * the registered listener. If no listener is set when content arrives, accepted content is still
 * acknowledged but goes nowhere.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * EditText that accepts pictures and GIFs sent by the keyboard (rich content) and hands them to
 * the KeyBoardInputCallbackListener.
 */
public class MyEditText extends AppCompatEditText {

    /**
     * Used twice, once to advertise the accepted types to the keyboard and once to re-check each
     * committed item, so a change here affects both.
     */
    private static final String[] IMAGE_MIME_TYPES = new String[]{"image/png", "image/jpeg", "image/jpg", "image/gif"};
    private KeyBoardInputCallbackListener mKeyBoardInputCallbackListener;

    public interface KeyBoardInputCallbackListener {
        void onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts);
    }

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyBoardInputCallbackListener(KeyBoardInputCallbackListener listener) {
        mKeyBoardInputCallbackListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // When the superclass gives no connection there is nothing to wrap, and null is returned
        // without rich-content support.
        if (inputConnection == null) {
            return null;
        }
        // Must be set before createWrapper, which receives the same outAttrs along with the
        // listener.
        EditorInfoCompat.setContentMimeTypes(outAttrs, IMAGE_MIME_TYPES);
        return InputConnectionCompat.createWrapper(inputConnection, outAttrs, new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                boolean supported = false;
                // The item is accepted if its description has any listed type. For example, a
                // keyboard sending only image/webp matches none, and the commit returns false.
                for (String mimeType : IMAGE_MIME_TYPES) {
                    if (inputContentInfo.getDescription().hasMimeType(mimeType)) {
                        supported = true;
                        break;
                    }
                }
                if (!supported) {
                    return false;
                }
                // Permission is requested only from API 25 (N_MR1) and only when the keyboard set
                // the grant-read flag. If the request throws, the commit is refused instead of
                // being passed on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                        && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    try {
                        inputContentInfo.requestPermission();
                    } catch (Exception e) {
                        return false;
                    }
                }
                if (mKeyBoardInputCallbackListener != null) {
                    mKeyBoardInputCallbackListener.onCommitContent(inputContentInfo, flags, opts);
                }
                // true tells the keyboard the content was taken, even when no listener is set to
                // receive it.
                return true;
            }
        });
    }
}
