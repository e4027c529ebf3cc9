package ui.sessionUI

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.konektr.android.R

import common.State
import common.extensions.contentView

import core.state

/**
 * Activity to display the Terms and Conditions to the user.
 * */
class ConditionsActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.register_conditions, View::registrationConditionsView)
    }

    /**
     * Ignores the back press while the registration is loading.
     * */
    override fun onBackPressed() {
        // take(1) reads the registration state once per press. The press is dropped while the
        // state is Loading.
        state.register.take(1).subscribe { if (it != State.Loading) super.onBackPressed() }
    }
}
