/*
 * A runtime-visible annotation with a required tags array and an objectTypeIndication that
 * defaults to -1.
 */
package ir.tapsell.plus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ElementaryStreamDescriptor {
    int objectTypeIndication() default -1;

    int[] tags();
}
