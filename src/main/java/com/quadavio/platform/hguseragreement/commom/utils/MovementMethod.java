/*
 * Changes link handling on a TextView so that a tap past the final character is consumed and no
 * link fires, as happens after a link that ends the text. Every other touch goes to the default
 * link handling.
 */
package com.quadavio.platform.hguseragreement.commom.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Description:点击文本末尾之后的区域时不触发链接
 */
public class MovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();

                //超出TextView右侧区域
                touchX -= widget.getTotalPaddingLeft();
                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll, since the Layout queries below measure from the text's own origin.
                touchY -= widget.getTotalPaddingTop();
                touchX += widget.getScrollX();
                touchY += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(touchY);
                int off = layout.getOffsetForHorizontal(line, touchX);
                // An offset equal to the text length means the touch lies beyond the last
                // character. Returning true consumes the event so the link ending the text is not
                // clicked; actions other than down and up skip this check.
                if (off >= widget.getText().length())
                    return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
