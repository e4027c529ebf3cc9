package common

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * Pages through the photos of a gallery, one full-size photo a page.
 */
class GalleryPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs)
