/*
 * Replaces each mapped letter with one of its presentation forms, chosen by whether its neighbours
 * join it. Characters missing from the table pass through unchanged and also break the joining.
 * The static block fills FORMS before convert can run, and convert makes a single pass over the
 * text, looking only one character back and one ahead.
 */
package ir.zendatia.papillon.papillonchef;

import java.util.HashMap;

/**
 * Joins Persian letters for platforms that draw them unjoined: each letter becomes its isolated,
 * final, initial or medial presentation form by whether it joins its neighbours.
 */
public class TextConverter {

    /** letter -> isolated, final, initial, medial forms; letters that join only to the right have two. */
    private static final HashMap<Character, char[]> FORMS = new HashMap<>();

    /**
     * Stores the code points as chars in the order given. The number of forms, 2 or 4, is what
     * convert later uses to decide whether a letter can join the character after it.
     */
    private static void add(char letter, int... forms) {
        char[] f = new char[forms.length];
        for (int i = 0; i < forms.length; i++)
            f[i] = (char) forms[i];
        FORMS.put(letter, f);
    }

    static {
        // A two-form row lists only the isolated and final forms, because that letter never joins
        // the letter after it.
        add('\u0622', 0xFE81, 0xFE82);
        add('\u0623', 0xFE83, 0xFE84);
        add('\u0624', 0xFE85, 0xFE86);
        add('\u0625', 0xFE87, 0xFE88);
        add('\u0626', 0xFE89, 0xFE8A, 0xFE8B, 0xFE8C);
        add('\u0627', 0xFE8D, 0xFE8E);
        add('\u0628', 0xFE8F, 0xFE90, 0xFE91, 0xFE92);
        add('\u0629', 0xFE93, 0xFE94);
        add('\u062A', 0xFE95, 0xFE96, 0xFE97, 0xFE98);
        add('\u062B', 0xFE99, 0xFE9A, 0xFE9B, 0xFE9C);
        add('\u062C', 0xFE9D, 0xFE9E, 0xFE9F, 0xFEA0);
        add('\u062D', 0xFEA1, 0xFEA2, 0xFEA3, 0xFEA4);
        add('\u062E', 0xFEA5, 0xFEA6, 0xFEA7, 0xFEA8);
        add('\u062F', 0xFEA9, 0xFEAA);
        add('\u0630', 0xFEAB, 0xFEAC);
        add('\u0631', 0xFEAD, 0xFEAE);
        add('\u0632', 0xFEAF, 0xFEB0);
        add('\u0633', 0xFEB1, 0xFEB2, 0xFEB3, 0xFEB4);
        add('\u0634', 0xFEB5, 0xFEB6, 0xFEB7, 0xFEB8);
        add('\u0635', 0xFEB9, 0xFEBA, 0xFEBB, 0xFEBC);
        add('\u0636', 0xFEBD, 0xFEBE, 0xFEBF, 0xFEC0);
        add('\u0637', 0xFEC1, 0xFEC2, 0xFEC3, 0xFEC4);
        add('\u0638', 0xFEC5, 0xFEC6, 0xFEC7, 0xFEC8);
        add('\u0639', 0xFEC9, 0xFECA, 0xFECB, 0xFECC);
        add('\u063A', 0xFECD, 0xFECE, 0xFECF, 0xFED0);
        add('\u0641', 0xFED1, 0xFED2, 0xFED3, 0xFED4);
        add('\u0642', 0xFED5, 0xFED6, 0xFED7, 0xFED8);
        add('\u0643', 0xFED9, 0xFEDA, 0xFEDB, 0xFEDC);
        add('\u0644', 0xFEDD, 0xFEDE, 0xFEDF, 0xFEE0);
        add('\u0645', 0xFEE1, 0xFEE2, 0xFEE3, 0xFEE4);
        add('\u0646', 0xFEE5, 0xFEE6, 0xFEE7, 0xFEE8);
        add('\u0647', 0xFEE9, 0xFEEA, 0xFEEB, 0xFEEC);
        add('\u0648', 0xFEED, 0xFEEE);
        add('\u0649', 0xFEEF, 0xFEF0);
        add('\u064A', 0xFEF1, 0xFEF2, 0xFEF3, 0xFEF4);
        add('\u067E', 0xFB56, 0xFB57, 0xFB58, 0xFB59);
        add('\u0686', 0xFB7A, 0xFB7B, 0xFB7C, 0xFB7D);
        add('\u0698', 0xFB8A, 0xFB8B);
        add('\u06A9', 0xFB8E, 0xFB8F, 0xFB90, 0xFB91);
        add('\u06AF', 0xFB92, 0xFB93, 0xFB94, 0xFB95);
        add('\u06CC', 0xFBFC, 0xFBFD, 0xFBFE, 0xFBFF);
    }

    public static String convert(String text) {
        // Each input char produces exactly one output char, so the output keeps the input's
        // length.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char[] forms = FORMS.get(text.charAt(i));
            if (forms == null) {
                out.append(text.charAt(i));
                continue;
            }
            // The previous letter connects to this one only if it has four forms. A two-form
            // letter, any unmapped character or the start of the text breaks the connection.
            char[] prev = i > 0 ? FORMS.get(text.charAt(i - 1)) : null;
            boolean joinsPrev = prev != null && prev.length == 4;
            // This letter joins forward only if it has four forms and the next char is any mapped
            // letter, two-form or four-form. A space, punctuation or the end of the text stops the
            // join.
            boolean joinsNext = forms.length == 4 && i + 1 < text.length() && FORMS.containsKey(text.charAt(i + 1));
            // forms[2] and forms[3] are read only when joinsNext holds, and joinsNext requires
            // four forms, so two-form entries are never indexed past 1. For example, a four-form
            // letter between two mapped letters takes forms[3]; the same letter at the start of a
            // word takes forms[2]; a two-form letter after a four-form one takes forms[1].
            if (joinsPrev)
                out.append(joinsNext ? forms[3] : forms[1]);
            else
                out.append(joinsNext ? forms[2] : forms[0]);
        }
        return out.toString();
    }
}
