// Stand-in for the skip.sqlplus runtime (no registry serves it): the SQLite configuration the app
// opens its database with.
package skip.sqlplus

import skip.sql.SQLiteConfiguration

val SQLiteConfiguration.Companion.plus: SQLiteConfiguration get() = SQLiteConfiguration.plusConfiguration
