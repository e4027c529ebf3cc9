package core

import common.Json
import common.get
import common.getInt
import common.getTimestamp

/**
 * "ONETOONE" is stored as callRevenue, "VIDEO" as contentRevenue and "total" as totalRevenue.
 */
val ChartRecordFromJson = { it: Json ->
    ChartRecord(
        date = it["date"].getTimestamp(),
        totalRevenue = it["values"]["total"].getInt(),
        callRevenue = it["values"]["ONETOONE"].getInt(),
        contentRevenue = it["values"]["VIDEO"].getInt()
    )
}
