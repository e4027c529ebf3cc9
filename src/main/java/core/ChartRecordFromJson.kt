package core

import common.Json
import common.get
import common.getInt
import common.getTimestamp

/**
 * The "VIDEO" value is stored as group, and "total" as totalEarned.
 */
val ChartRecordFromJson = { it: Json ->
    ChartRecord(
        date = it["date"].getTimestamp(),
        totalEarned = it["values"]["total"].getInt(),
        onetoone = it["values"]["ONETOONE"].getInt(),
        group = it["values"]["VIDEO"].getInt()
    )
}
