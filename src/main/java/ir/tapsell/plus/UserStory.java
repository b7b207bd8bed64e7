package ir.tapsell.plus;

/**
 * One story of a user (cached as JSON between screens).
 * a id, b picture url, c creation time as text, d creation time, f user id, g duration,
 * h unseen, i and j story screen width and height, k show more, l clickable areas, m viewers,
 * n see more, o rt (ad unit id), p af (ad format).
 */
public class UserStory {
    public String a;
    public String b;
    public String c;
    public int d;
    public String f;
    public int g;
    public boolean h;
    public int i;
    public int j;
    public boolean k;
    public StoryClickArea[] l;
    public StoryViewers m;
    public SerializedRecord n;
    public String o;
    public int p;
}
