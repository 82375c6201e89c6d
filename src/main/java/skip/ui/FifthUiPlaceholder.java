/*
 * Declares an empty abstract UI class with no fields or methods.
 */
package skip.ui;

public abstract class FifthUiPlaceholder {
}
