/*
 * Language picker screen: mLanguages is shown in a RecyclerView through ListAdapter. The done
 * button returns the adapter's chosen language to the caller as the "language_key" extra with
 * RESULT_OK, then finishes.
 */
package ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import common.extensions.contentView

import com.konektr.android.R

class TranslateLanguages : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.contentView(R.layout.choose_translate, View::chooseLanguagesView)

        val listAdapter = ListAdapter(
            mLanguages,
            adapterOnClick = { payload -> doClick(payload) }
        )

        findViewById<RecyclerView>(R.id.all_languages_list).apply {
            adapter = listAdapter
        }

        (findViewById<AppCompatButton>(R.id.btn_done))
            .apply {
                setOnClickListener {
                    Intent().apply {
                        // The value sent back is whatever getChoosenLanguage returns at tap time;
                        // setting the result before finish lets the caller receive it.
                        putExtra("language_key", listAdapter.getChoosenLanguage())
                        setResult(Activity.RESULT_OK, this)
                    }
                    finish()
                }
            }

    }

    /**
     * Row taps only log; the choice is read from the adapter when done is pressed.
     */
    fun doClick(item: Any?) {
        Log.d("Click", "Click item")
    }
}
