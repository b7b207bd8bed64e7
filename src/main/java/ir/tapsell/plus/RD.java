package ir.tapsell.plus;

import java.util.ArrayList;

/**
 * The picture or video shown on the picture screen, with its details.
 * a hid, b approved date as shown, d name, e approved date, f url, g urls of a multi-picture post
 * (else null), h shown page of g, i media type (2 video), j like count, k comment count,
 * l comments allowed (1 yes, 2 no), m user name, n user hid, o user colour, p user picture url,
 * q liked, r caption processed, s caption truncated, t short caption, u page url,
 * v display height, w comment count as shown, x like count as shown, y recipe step (-1 none),
 * z complete (need not be fetched again).
 */
public class RD {
    public String a;
    public String b;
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
    public int y;
    public boolean z;

    /** A video (media type 2). */
    public boolean a() {
        return i == 2;
    }
}
