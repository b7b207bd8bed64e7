package ir.tapsell.plus;

/**
 * One entry of the notification summary list: a type (which channel and notification id it uses),
 * the texts shown and an optional image url (null when the entry has none).
 */
public class NotificationSummary {
    public int type;
    public String title;
    public String text;
    public String ticker;
    public String imageUrl;

    @Override
    public String toString() {
        return type + ": " + title;
    }
}
