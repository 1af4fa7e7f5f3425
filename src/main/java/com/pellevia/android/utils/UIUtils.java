/*
 * Small view helpers: a comment popup at the bottom of the window, toggling the soft keyboard,
 * toasts, and fitting a text into a fixed width by shrinking its size.
 */
package com.pellevia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevia.android.R;

public class UIUtils {

    /**
     * Returned by showCommentDialog so the caller can read the text, wire the send button and
     * dismiss the popup itself.
     */
    public static class CommentView {
        public View mSendView;
        public EditText mContentText;
        public PopupWindow popupWindow;
    }

    /**
     * Shows the comment input (R.layout.dialog_comment) at the bottom of the activity's window.
     */
    public static CommentView showCommentDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_comment, null);
        CommentView commentView = new CommentView();
        commentView.mContentText = view.findViewById(R.id.comment_dialog_text);
        commentView.mSendView = view.findViewById(R.id.comment_dialog_send);
        // The last argument makes the popup focusable, which lets its EditText take focus and
        // typing.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Lets the popup be placed with the soft keyboard in mind rather than being covered by it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        commentView.popupWindow = popupWindow;
        return commentView;
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles: the keyboard is shown if hidden and hidden if shown, so two calls return to the
        // starting state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shrinks the text size until text fits in maxWidth pixels on one line, then sets the text.
     */
    public static void adjustTvTextSize(TextView tv, int maxWidth, String text) {
        int avail = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        // Measures with a copy of the view's paint, so the view keeps its size until the final
        // setTextSize.
        TextPaint paint = new TextPaint(tv.getPaint());
        float size = paint.getTextSize();
        // Steps down 1px at a time. A text 240px wide at 30px with 200px available stops at 25px.
        // The size never goes below 1, so a text that cannot fit ends at 1px.
        while (size > 1 && paint.measureText(text) > avail) {
            size--;
            paint.setTextSize(size);
        }
        // The paint size is in pixels, so the unit must be COMPLEX_UNIT_PX or the value would be
        // scaled again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv.setText(text);
    }
}
