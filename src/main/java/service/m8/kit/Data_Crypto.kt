/*
 * Computes the MD5 digest of a Data value through Insecure.MD5 and returns it either as a string
 * through hex() or as raw Data.
 */
package service.m8.kit

import skip.foundation.Data
import skip.foundation.Insecure

fun Data.md5(): String {

    val digest = Insecure.MD5.hash(
        this
    )

    return Data(digest).hex()
}

fun Data.md5AsData(): Data {
    val digest = Insecure.MD5.hash(
        this
    )

    return Data(digest);
}
