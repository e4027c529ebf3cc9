/*
 * When the activity is created, it shows the about-app settings screen by passing the
 * settings_about_app layout and View::aboutAppView to contentView.
 */
package ui.profileUI

import android.view.View
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.konektr.android.R

import common.extensions.contentView

class AboutAppActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.settings_about_app, View::aboutAppView)
    }
}
