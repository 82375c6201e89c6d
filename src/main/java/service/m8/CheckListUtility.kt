/*
 * An empty open class with no members, which other classes may extend.
 */
package service.m8

open class CheckListUtility
