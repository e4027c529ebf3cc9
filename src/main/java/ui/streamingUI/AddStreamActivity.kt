/*
 * Opens the stream-creation screen for a given file: start passes the Uri as a string extra under
 * EXTRA_FILE_URI, and onCreate inflates activity_stream_create with View::onView as its setup
 * block.
 */
package ui.streamingUI

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import android.view.View
import common.extensions.contentView

class AddStreamActivity : AppCompatActivity() {

    companion object {

        val EXTRA_FILE_URI = "FILE_URI"

        fun start(context: Context, uri: Uri) {

            context.startActivity(Intent(context, AddStreamActivity::class.java).apply {
                // The Uri travels in its string form, so whoever reads EXTRA_FILE_URI must parse
                // it back with Uri.parse.
                putExtra(EXTRA_FILE_URI, uri.toString())
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentView(R.layout.activity_stream_create, View::onView)
    }


}
