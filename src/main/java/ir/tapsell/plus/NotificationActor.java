package ir.tapsell.plus;

/**
 * One actor of a notification: a type, b id, c name, d picture url, e url.
 */
public class NotificationActor {
    public int a;
    public String b;
    public String c;
    public String d;
    public String e;
}
