/*
 * Wraps a UUID string as a value type that checks its length, stores it lowercased, and compares,
 * hashes, prints and encodes by that string. Writes to the stored string go through
 * willmutate/didmutate so the MutableStruct hooks see each change, and scopy duplicates an
 * instance through the private copy constructor. generateUUID wraps the string from
 * Utility.getUUID, so it is subject to the same length check.
 */
package service.m8.data

import service.m8.kit.Utility
import skip.lib.CustomDebugStringConvertible
import skip.lib.Encodable
import skip.lib.Encoder
import skip.lib.Hasher
import skip.lib.InOut
import skip.lib.MutableStruct
import skip.lib.count
import skip.lib.fatalError
import skip.lib.lowercased

public class SMUUID: CustomDebugStringConvertible, Encodable, MutableStruct {
    private var strUUID: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    public constructor(uuid: String) {
        // Only the length is checked, not the format: any 36-character string passes, and any
        // other length stops the process through fatalError.
        if (uuid.count != 36) {
            fatalError("SMUUID.InvalidUUID")
        }

        // Lowercasing here makes equality case-insensitive, so an all-uppercase 36-character value
        // equals its lowercase form.
        strUUID = uuid.lowercased()
    }

    // Copy constructor used by scopy()
    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as SMUUID
        this.strUUID = copy.strUUID
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = SMUUID(this as MutableStruct)

    public override fun encode(to: Encoder) {
        // Encodes as a bare string value, not as a keyed object.
        to.singleValueContainer().encode(strUUID)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SMUUID) {
            return false
        }
        return strUUID == other.strUUID
    }

    public fun hash(into: InOut<Hasher>) {
        into.value.combine(strUUID)
    }

    /**
     * Hashes the same lowercased string that equals compares, so equal UUIDs give equal hash
     * codes.
     */
    override fun hashCode(): Int {
        var hasher = Hasher()
        hash(InOut({ hasher }, { hasher = it }))
        return hasher.finalize()
    }

    override val debugDescription: String
        get() {
            return "<UUID: ${toStringValue()}>"
        }

    public val description: String
        get() = toStringValue()

    public override fun toString(): String {
        return description
    }

    public fun toStringValue(): String {
        return strUUID.lowercased()
    }

    public companion object {
        fun generateUUID(): SMUUID {
            return SMUUID(Utility.getUUID())
        }
    }
}
