/*
 * Generic holder whose root view serves as the LayoutContainer containerView for synthetic view
 * lookup.
 */
package common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class ViewHolder(
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), LayoutContainer
