// Stand-in for html-textview 1.x (org.sufficientlysecure:html-textview), which is not served:
// a TextView that shows an HTML string; images are not loaded.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    /** Where the images of the HTML come from. */
    public static abstract class ImageGetter {
    }

    /** Images from the app's drawables. */
    public static class LocalImageGetter extends ImageGetter {
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the HTML as styled text with clickable links. */
    public void setHtmlFromString(String html, ImageGetter imageGetter) {
        setText(Html.fromHtml(html));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
