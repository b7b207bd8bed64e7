package ir.tapsell.plus;

/**
 * One user in a user list.
 * a hid, b name, c picture url, d colour, e badge, f badge colour, g points, h followed,
 * i self (no follow state; a blocked user in the block list).
 */
public class UserListItem {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public String g;
    public boolean h;
    public boolean i;
}
