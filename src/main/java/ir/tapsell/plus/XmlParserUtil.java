/*
 * XmlPullParser helpers: find an attribute value by exact name, and test whether the current event
 * is a start or end tag with a given name.
 */
package ir.tapsell.plus;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlParserUtil {
    public static String getAttribute(XmlPullParser parser, String attrName) {
        for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
            // Returns the first match by case-sensitive name, or null when none matches.
            if (parser.getAttributeName(i).equals(attrName)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    public static boolean isEndTag(XmlPullParser parser, String tagName) throws XmlPullParserException {
        // The event check runs first, so getName is compared only for tag events, where it is not
        // null.
        return parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(tagName);
    }

    public static boolean isStartTag(XmlPullParser parser, String tagName) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(tagName);
    }
}
