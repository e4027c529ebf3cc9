/*
 * Holds a fixed table of translation languages, each pairing an English display name with a short
 * language code, and sets up the language-picker screen. The picker setup runs inside the block
 * passed to whenAttached. In that block the close icon is bound to finishing the hosting activity,
 * and the language list is given a linear layout manager. The language table is a top-level
 * immutable list, so every caller reads the same entries in the same order.
 */
package ui

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import common.whenAttached
import common.extensions.activity

/**
 * Entries are ordered by code rather than by display name. For example, Czech with cs comes before
 * Welsh with cy, and Hebrew with iw follows Italian with it. Most codes are two letters, but ceb,
 * fil, haw and hmn are three, so code that parses or compares these must not assume a fixed
 * length.
 */
val mLanguages = listOf(
        Language("Afrikaans", "af"),
        Language("Arabic", "ar"),
        Language("Azerbaijani", "az"),
        Language("Belarusian", "be"),
        Language("Bulgarian", "bg"),
        Language("Bengali", "bn"),
        Language("Bosnian", "bs"),
        Language("Catalan", "ca"),
        Language("Cebuano", "ceb"),
        Language("Corsican", "co"),
        Language("Czech", "cs"),
        Language("Welsh", "cy"),
        Language("Danish", "da"),
        Language("German", "de"),
        Language("Greek", "el"),
        Language("English", "en"),
        Language("Esperanto", "eo"),
        Language("Spanish", "es"),
        Language("Estonian", "et"),
        Language("Basque", "eu"),
        Language("Persian", "fa"),
        Language("Finnish", "fi"),
        Language("Filipino", "fil"),
        Language("French", "fr"),
        Language("Western Frisian", "fy"),
        Language("Irish", "ga"),
        Language("Scots Gaelic", "gd"),
        Language("Galician", "gl"),
        Language("Gujarati", "gu"),
        Language("Hausa", "ha"),
        Language("Hawaiian", "haw"),
        Language("Hindi", "hi"),
        Language("Hmong", "hmn"),
        Language("Croatian", "hr"),
        Language("Haitian", "ht"),
        Language("Hungarian", "hu"),
        Language("Armenian", "hy"),
        Language("Indonesian", "id"),
        Language("Igbo", "ig"),
        Language("Icelandic", "is"),
        Language("Italian", "it"),
        Language("Hebrew", "iw"),
        Language("Japanese", "ja"),
        Language("Georgian", "ka"),
        Language("Kazakh", "kk"),
        Language("Khmer", "km"),
        Language("Kannada", "kn"),
        Language("Korean", "ko"),
        Language("Kurdish", "ku"),
        Language("Kurgyz", "ky"),
        Language("Latin", "la"),
        Language("Luxembourgish", "lb"),
        Language("Lao", "lo"),
        Language("Lithuanian", "lt"),
        Language("Latvian", "lv"),
        Language("Malagasy", "mg"),
        Language("Maori", "mi"),
        Language("Macedonian", "mk"),
        Language("Malayalam", "ml"),
        Language("Mongolian", "mn"),
        Language("Marathi", "mr"),
        Language("Malay", "ms"),
        Language("Maltese", "mt"),
        Language("Burmese", "my"),
        Language("Nepali", "ne"),
        Language("Dutch", "nl"),
        Language("Norwegian", "no"),
        Language("Nyanja", "ny"),
        Language("Punjabi", "pa"),
        Language("Polish", "pl"),
        Language("Poshto", "ps"),
        Language("Portuguese", "pt"),
        Language("Romanian", "ro"),
        Language("Russian", "ru"),
        Language("Sindhi", "sd"),
        Language("Sinhala", "si"),
        Language("Slovak", "sk"),
        Language("Slovenian", "sl"),
        Language("Samoan", "sm"),
        Language("Shona", "sn"),
        Language("Somali", "so"),
        Language("Albanian", "sq"),
        Language("Serbian", "sr"),
        Language("Sesotho", "st"),
        Language("Sundanese", "su"),
        Language("Swedish", "sv"),
        Language("Swahili", "sw"),
        Language("Tamil", "ta"),
        Language("Telugu", "te"),
        Language("Tajik", "tg"),
        Language("Thai", "th"),
        Language("Turkish", "tr"),
        Language("Ukrainian", "uk"),
        Language("Urdu", "ur"),
        Language("Uzbek", "uz"),
        Language("Vietnamese", "vi"),
        Language("Xhosa", "xh"),
        Language("Yiddish", "yi"),
        Language("Yoruba", "yo"),
        Language("Chinese", "zh"),
        Language("Zulu", "zu")

)

/**
 * Both lookups use findViewById on this view, so they search only this view's own subtree, not the
 * whole window.
 */
fun View.chooseLanguagesView() {
    whenAttached {
        findViewById<ImageView>(R.id.translate_close)
                .setOnClickListener { activity.finish() }

        findViewById<RecyclerView>(R.id.all_languages_list)
                .apply {
                    // LinearLayoutManager built with only a context lays items out vertically, so
                    // the languages appear as a single scrolling column.
                    layoutManager = LinearLayoutManager(activity)

                }
    }
}
