/*
 * An open subclass of DiaryItem that adds no members.
 */
package service.m8

open class BasicItem: DiaryItem() {
}
