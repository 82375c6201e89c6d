/*
 * Holds one immutable form field, with its identifier, type, question, the given response and a
 * sortOrder position, all set once in the constructor.
 */
package service.m8

class FieldItem {
    internal val uuid: String
    internal val fieldType: String
    internal val response: String
    internal val sortOrder: Int
    internal val question: String

    constructor(uuid: String, fieldType: String, response: String, sortOrder: Int, question: String) {
        this.uuid = uuid
        this.fieldType = fieldType
        this.response = response
        this.sortOrder = sortOrder
        this.question = question
    }
}
