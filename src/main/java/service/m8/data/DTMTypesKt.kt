/*
 * Gives a constructor-style call that builds a DTMTypes from a raw name, returning null when the
 * name is unknown.
 */
@file:JvmName("DTMTypesKt")

package service.m8.data

fun DTMTypes(rawValue: String): DTMTypes? {
    return DTMTypes.init(rawValue)
}
