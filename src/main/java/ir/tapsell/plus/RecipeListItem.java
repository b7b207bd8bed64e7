package ir.tapsell.plus;

/**
 * One recipe in a recipe list (list JSON or the offline recipes table).
 * a hid, b name, c image url, d and e approved date (e is the paging key), f like count as shown,
 * g like count, h liked by this user, i user name, j user hid, k user colour, l user picture url.
 */
public class RecipeListItem {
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
}
