package ir.tapsell.plus;

/**
 * Turns a post from a list into the post of the picture screen.
 */
public abstract class MediaPostMapper {

    /** Copies every field. A post from a list holds all its details, so it is marked complete. */
    public static MediaPostDetail map(MediaPost post) {
        MediaPostDetail media = new MediaPostDetail();
        media.a = post.a;
        media.b = post.b;
        media.c = post.c;
        media.d = post.d;
        media.e = post.e;
        media.f = post.f;
        media.g = post.g;
        media.h = post.h;
        media.i = post.i;
        media.j = post.j;
        media.k = post.k;
        media.l = post.l;
        media.m = post.m;
        media.n = post.n;
        media.o = post.o;
        media.p = post.p;
        media.q = post.q;
        media.r = post.r;
        media.s = post.s;
        media.t = post.t;
        media.u = post.u;
        media.v = post.v;
        media.w = post.w;
        media.x = post.x;
        media.y = post.y;
        media.z = true;
        return media;
    }
}
