package ir.tapsell.plus;

import java.util.ArrayList;

/**
 * One notification.
 * a id, b content, c quoted content, d seen, e occurred at, f time as text, g actors (NotificationActor),
 * h subject type (what the row ends with), i item id, j item type, k item picture url, l item url, m actor followed.
 */
public class NotificationItem {
    public int a;
    public String b;
    public String c;
    public boolean d;
    public int e;
    public String f;
    public ArrayList<NotificationActor> g;
    public int h;
    public String i;
    public int j;
    public String k;
    public String l;
    public boolean m;
}
