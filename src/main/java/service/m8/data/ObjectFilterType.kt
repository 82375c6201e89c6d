/*
 * Range comparison kinds, which ObjectFilterBundle turns into SQL operators.
 */
package service.m8.data

enum class ObjectFilterType {
    lessThan,
    lessThanOrEqualTo,
    greaterThan,
    greaterThanOrEqualTo;

    companion object {
    }
}
