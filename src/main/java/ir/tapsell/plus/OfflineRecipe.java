package ir.tapsell.plus;

/**
 * One full recipe read from the offline recipes table.
 * a hid, b name, c image url, d and e approved date, f like count as shown, g like count,
 * h liked by this user, i user name, j user hid, k user colour, l user picture url, m caption,
 * n steps, o other notes, p serving number, q serving type, r hardness, s preparation time,
 * t baking time, u meal, v updated at, w original image url.
 */
public class OfflineRecipe {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public int g;
    public boolean h;
    public String i;
    public String j;
    public String k;
    public String l;
    public String m;
    public String n;
    public String o;
    public int p;
    public int q;
    public int r;
    public int s;
    public int t;
    public String u;
    public int v;
    public String w;
}
