/*
 * Serializable data holder with five public fields and no behavior.
 */
package ir.tapsell.plus;

import java.io.Serializable;

public class SimpleRecord implements Serializable {
    public String url;
    public String label;
    public String name;
    public boolean enabled;
    public int count;
}
