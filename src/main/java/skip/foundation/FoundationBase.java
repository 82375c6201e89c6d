/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package skip.foundation;

public abstract class FoundationBase {
}
