/*
 * Empty abstract base type that declares no members or behavior.
 */
package ir.tapsell.plus;

public abstract class BaseModel {
}
