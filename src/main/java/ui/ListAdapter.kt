/*
 * Shows a list of Language items as single-choice rows and tracks one selected position. Binding
 * shows the check mark only on the selected row. A click marks the clicked row and asks the
 * previously selected row to rebind so its mark is hidden. The chosen language's key is read back
 * later through getChoosenLanguage.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.konektr.android.R

class ListAdapter(private val list: List<Language>, val adapterOnClick: (Any?) -> Unit) :
        RecyclerView.Adapter<ListAdapter.TranslateViewHolder>() {
    /**
     * -1 means no row has been chosen yet.
     */
    private var selectedPosition = -1


    inner class TranslateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTitleView = itemView.findViewById<TextView>(R.id.name)
        val mUnselected = itemView.findViewById<ImageButton>(R.id.language_unselected)
        val mSelected = itemView.findViewById<ImageButton>(R.id.language_selected)!!
        var demoButton = itemView.findViewById<FrameLayout>(R.id.item)

        fun setItem(item: Any) {
            demoButton.setOnClickListener {
                adapterOnClick(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TranslateViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View = layoutInflater.inflate(R.layout.item_language, parent, false)
        return TranslateViewHolder(view)
    }


    override fun onBindViewHolder(holder: TranslateViewHolder, position: Int) {
        val language = list[position]
        holder.mTitleView.text = language.name
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.mSelected.visibility = View.VISIBLE
        } else {
            holder.mSelected.visibility = View.GONE
        }
        holder.demoButton.setOnClickListener {
            // Rebinding the old row hides its mark, because onBindViewHolder shows the mark only
            // at selectedPosition.
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition)
            }

            holder.mSelected.visibility = View.VISIBLE
            // position is the value captured when this holder was bound.
            selectedPosition = position
        }


    }



    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Returns the key of the clicked row. A row must have been clicked first, because -1 is not a
     * valid list index.
     */
    public fun getChoosenLanguage(): String = list[selectedPosition].key


}
