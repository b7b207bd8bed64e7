package ir.tapsell.plus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One picture or video post in a feed or search list (handed to the picture screen in an intent).
 * a hid, b approved date as shown, c approved date (paging key), d name, e caption, f url,
 * g urls of a multi-picture post (else null), h shown page of g, i media type (2 video),
 * j like count, k comment count, l comments allowed (1 yes, 2 no), m user name, n user hid,
 * o user colour, p user picture url, q liked, r caption processed, s caption truncated,
 * t short caption, u page url, v display height, w comment count as shown, x like count as shown,
 * y recipe step (-1 none).
 */
public class MediaPost implements Serializable {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public ArrayList<String> g;
    public int h;
    public int i;
    public int j;
    public int k;
    public int l;
    public String m;
    public String n;
    public String o;
    public String p;
    public boolean q;
    public boolean r;
    public boolean s;
    public String t;
    public String u;
    public int v;
    public String w;
    public String x;
    public int y = -1;
}
