/*
 * Serializable data holder with public name, code, description and url fields and no behavior.
 */
package ir.tapsell.plus;

import java.io.Serializable;

public class SerializedRecord implements Serializable {
    public String name;
    public int code;
    public String description;
    public String url;
}
