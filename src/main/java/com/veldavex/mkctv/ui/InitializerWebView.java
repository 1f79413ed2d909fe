/*
 * Wraps the input connection that the WebView gives the soft keyboard, so that editor actions
 * reach a listener before the WebView's own handling. When the listener returns true, the WebView
 * never sees the action. The listener can be set or replaced at any time, because the wrapper
 * reads it on each action.
 */
package com.veldavex.mkctv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.WebView;

/**
 * The activation page's WebView: the keyboard's editor actions (Next, Go, Done...) are reported to
 * its listener, which may take them.
 */
public class InitializerWebView extends WebView {
    public interface Listener {
        /**
         * imeActionId is the EditorInfo action code that the keyboard sends; return true to
         * consume it.
         */
        boolean onAction(int imeActionId);
    }

    private Listener inputActionListener;

    public InitializerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputActionListener(Listener listener) {
        inputActionListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The WebView returns null when the focused content does not accept text input, and then
        // there is no connection to wrap.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        // The second argument marks the wrapped connection as mutable.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean performEditorAction(int editorAction) {
                // The field is read once into a local, so the null check and the call use the same
                // listener.
                Listener listener = inputActionListener;
                return (listener != null && listener.onAction(editorAction)) || super.performEditorAction(editorAction);
            }
        };
    }
}
