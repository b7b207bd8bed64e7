/*
 * Builds a SpannableStringBuilder from the given text before handing it to TextView. While
 * auto-linking is on, each url match gets a ClickableSpan that opens it, and each @ or # match
 * only gets a colour span. Appended text is added or reused afterwards, so its spans cover the
 * tail as it stands once the link spans are set. Settings take effect only on the next setText
 * call.
 */
package ir.zendatia.papillon.papillonchef.ui.components.autolink;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that links the urls in its text and marks @mentions and #hashtags. A tapped url
 * opens in the browser. An appended text (e.g. a time or "more") can follow the text in its own
 * colour and size; where the text already ends with it, that end takes the colour and size.
 */
public class AutoLinkTextView extends AppCompatTextView {

    /**
     * Group 1 is a url running to the next whitespace. Group 2 is @ or # followed by letters,
     * digits, underscores or dots. Only one of the two groups is set per match.
     */
    private static final Pattern LINKS = Pattern.compile("(https?://\\S+|www\\.\\S+)|([@#][\\p{L}\\p{N}_.]+)");
    private static final int LINK_COLOR = Color.parseColor("#1e88e5");

    /**
     * On by default; AutoLinkTextViewDefaultDisabled turns it off in its constructor.
     */
    private boolean autoLinkEnabled = true;
    private boolean appendedTextSpanEnabled;
    private String appendedText;
    private String appendedTextColor;
    private int appendedTextSizeSp;
    private String sourceId;
    private String sourceTag;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The item the text belongs to and the kind of screen, kept with the text's links. */
    public void setSource(String id, String tag) {
        this.sourceId = id;
        this.sourceTag = tag;
    }

    public void setIsAutoLinkEnabled(boolean enabled) {
        this.autoLinkEnabled = enabled;
    }

    public void setAppendedText(boolean enabled, String text, String color, int sizeSp) {
        this.appendedTextSpanEnabled = enabled;
        this.appendedText = text;
        this.appendedTextColor = color;
        this.appendedTextSizeSp = sizeSp;
    }

    public void setAppendedTextSpanEnabled(boolean enabled) {
        this.appendedTextSpanEnabled = enabled;
    }

    /**
     * An overload, not an override: only calls whose argument's static type is String come here. A
     * CharSequence goes straight to TextView.setText without links.
     */
    public void setText(String text) {
        if (text == null) {
            super.setText(null);
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        if (autoLinkEnabled) {
            Matcher m = LINKS.matcher(text);
            while (m.find()) {
                if (m.group(1) != null) {
                    final String url = m.group(1).startsWith("www.") ? "http://" + m.group(1) : m.group(1);
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Required when the view's context is not an Activity; startActivity
                            // from such a context throws without this flag.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            widget.getContext().startActivity(intent);
                        }
                    }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sb.setSpan(new ForegroundColorSpan(LINK_COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Without this movement method, ClickableSpan never receives taps.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (appendedTextSpanEnabled && appendedText != null) {
            // For example, with appended text "2h", "Nice 2h" already ends with it, so start is 7
            // - 2 = 5 and only "2h" is styled. "Nice" does not, so start is 4, " 2h" is added and
            // the span covers the space as well.
            boolean present = text.endsWith(appendedText);
            int start = present ? sb.length() - appendedText.length() : sb.length();
            if (!present)
                sb.append(' ').append(appendedText);
            if (appendedTextColor != null)
                sb.setSpan(new ForegroundColorSpan(Color.parseColor(appendedTextColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A size of zero or less skips the size span. The true argument makes the size
            // density-independent pixels.
            if (appendedTextSizeSp > 0)
                sb.setSpan(new AbsoluteSizeSpan(appendedTextSizeSp, true), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Passes a CharSequence, so this reaches TextView.setText rather than recursing into the
        // String overload.
        super.setText(sb);
    }
}
