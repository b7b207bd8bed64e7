package ir.tapsell.plus;

import java.io.Serializable;

/**
 * A user shown in the story feed (a feed user, the current user, a highlight shown as a user, or a
 * slider item opened as a story). Passed between screens in intents.
 * a id, b hid, c name, d picture url, e unseen, f special, g has stories, h ring state,
 * i ring state to restore, j feed type (1 normal, 2 papad ad, 3 sponsored, 4), k ad user id,
 * l ad user token, m cl_in_st_pg, n highlight id, o highlight name, p highlight picture url,
 * q its stories are not to be used yet (the story page waits for them).
 */
public class StoryFeedUser implements Serializable {
    public String a;
    public String b;
    public String c;
    public String d;
    public boolean e;
    public String f;
    public boolean g;
    public int h;
    public int i;
    public int j;
    public String k;
    public String l;
    public int m;
    public String n;
    public String o;
    public String p;
    public boolean q;
}
