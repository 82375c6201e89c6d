/*
 * Declares an empty abstract class in the module package, with no members.
 */
package mibetec.module;

public abstract class AuthModuleBase {
}
