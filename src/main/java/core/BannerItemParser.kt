/*
 * Function object that delegates turning JSON into Banners to parseBannerItem.
 */
package core

import common.Json

internal class BannerItemParser : (Json) -> Banners {
    override fun invoke(json: Json): Banners = parseBannerItem(json)
}
