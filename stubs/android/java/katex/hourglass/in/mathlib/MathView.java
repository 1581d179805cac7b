/*
 * Stand-in for the KaTeX MathView library, which no registry here serves. It is not a renderer:
 * a WebView that loads the given text as a page, with the members the app calls.
 */
package katex.hourglass.in.mathlib;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {
    private String displayText = "";
    private int textSize = 16;
    private int textColor = Color.BLACK;

    public MathView(Context context) {
        super(context);
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayText(String text) {
        displayText = text == null ? "" : text;
        render();
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setTextSize(int size) {
        textSize = size;
        render();
    }

    public void setTextColor(int color) {
        textColor = color;
        render();
    }

    private void render() {
        String page = "<html><body style=\"font-size:" + textSize + "px;color:"
                + String.format("#%06X", 0xFFFFFF & textColor) + "\">"
                + TextUtils.htmlEncode(displayText) + "</body></html>";
        loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }
}
