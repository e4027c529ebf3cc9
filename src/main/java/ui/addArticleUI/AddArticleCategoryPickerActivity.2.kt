/*
 * Runs the category-picker step of the article form against the shared app state. Once attached,
 * it asks for the category list, shows it as a selectable list and keeps the post button in step
 * with the current draft. Tapping post sends the draft's photo URLs for upload. The creation and
 * edition results then either send the video upload, hand the article id back to the caller and
 * close, or reset the button so the user can retry. Every binding reads the draft from
 * state.articleFormDraft, so the selection and the button state both come from that one stream
 * rather than from local fields.
 */
package ui.addArticleUI

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R

import common.RecyclerListView
import common.State
import common.Update
import common.latestToPair
import common.showAs
import common.whenAttached
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.fadeIn
import common.extensions.finish
import common.extensions.isRemote
import common.extensions.snack
import common.extensions.string

import core.ArticleCategory
import core.ArticleFormDraft
import core.ArticlesFormMsg
import core.ArticlesMsg
import core.send
import core.state

import io.reactivex.rxkotlin.withLatestFrom

fun View.articlePickerView() {

    // All the bindings and the category request below are set up inside this block.
    whenAttached {

        findViewById<ImageView>(R.id.add_article_back_button).setOnClickListener {
            finish()
        }

        // The list stays empty until state.articleCategories emits a Value, which the category
        // binding further down handles.
        send(ArticlesMsg.LoadArticleCategories)

        // Refreshes the button on every draft change, for example when a photo upload finishes
        // while the category list is unchanged.
        bind(state.articleFormDraft) { draft ->
            updatePostButton(draft)
        }

        // withLatestFrom only fires on creation states and attaches the most recent draft; a draft
        // change alone does not run this block, and creation states that arrive before the draft
        // has emitted are dropped.
        bind(state.articleCreation.withLatestFrom(state.articleFormDraft)) { (articleState, draft) ->
            when (articleState) {
                is State.Value -> {

                    // UPLOAD VIDEO
                    draft.videoDraft?.let {
                        // The upload message is sent for any video draft, but UploadService is
                        // started only when url.isRemote is false.
                        send(ArticlesFormMsg.UploadArticleVideo(it, articleState.value.data.articleId))
                        if (!it.url.isRemote) {
                            activity.startService(
                                Intent(activity, UploadService::class.java)
                                    .putExtra("ADD_ARTICLE_ID_EXTRA", articleState.value.data.articleId.id)
                            )
                        }
                    }

                    // Result code 1 carries the article id and IS_EDITING false, so the caller can
                    // tell a new article from an edit, which sends true.
                    activity.setResult(
                        1,
                        Intent().apply {
                            putExtra("ADD_ARTICLE_ID_EXTRA", articleState.value.data.articleId.id)
                            putExtra("ADD_ARTICLE_IS_EDITING", false)
                        })
                    finish()
                }
                is State.Failure -> {
                    // Reverses what the loading branch of updatePostButton set: hides the spinner,
                    // shows the retry text, tints the button with the error color and re-enables
                    // it so post can be tapped again.
                    findViewById<ProgressBar>(R.id.add_article_loading_pb).beGone()
                    findViewById<TextView>(R.id.add_article_upload_btn_tv)
                        .setText(string(R.string.progress_button_try_again))
                    findViewById<ConstraintLayout>(R.id.article_categories_post_btn_bg)
                        .backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.errorColor))
                    findViewById<CardView>(R.id.article_categories_post_btn).isEnabled = true
                    snack(R.string.global_unknown_error)
                }
                else -> Unit
            }
        }

        // Same flow as creation; the only difference is that the result sets the editing flag to
        // true.
        bind(state.articleEdition.withLatestFrom(state.articleFormDraft)) { (articleState, draft) ->
            when (articleState) {
                is State.Value -> {

                    // UPLOAD VIDEO
                    draft.videoDraft?.let {
                        send(ArticlesFormMsg.UploadArticleVideo(it, articleState.value.data.articleId))
                        if (!it.url.isRemote) {
                            activity.startService(
                                Intent(activity, UploadService::class.java)
                                    .putExtra("ADD_ARTICLE_ID_EXTRA", articleState.value.data.articleId.id)
                            )
                        }
                    }

                    activity.setResult(
                        1,
                        Intent().apply {
                            putExtra("ADD_ARTICLE_ID_EXTRA", articleState.value.data.articleId.id)
                            putExtra("ADD_ARTICLE_IS_EDITING", true)
                        })
                    finish()
                }
                is State.Failure -> {
                    findViewById<ProgressBar>(R.id.add_article_loading_pb).beGone()
                    findViewById<TextView>(R.id.add_article_upload_btn_tv)
                        .setText(string(R.string.progress_button_try_again))
                    findViewById<ConstraintLayout>(R.id.article_categories_post_btn_bg)
                        .backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.errorColor))
                    findViewById<CardView>(R.id.article_categories_post_btn).isEnabled = true
                    snack(R.string.global_unknown_error)
                }
                else -> Unit
            }
        }


        // Gets the categories and the draft together, so the selected mark is recomputed from
        // draft.category whenever the draft changes.
        bind(
            latestToPair(
                state.articleCategories,
                state.articleFormDraft
            )
        ) { (articleCategories, draft) ->
            updatePostButton(draft)

            when (articleCategories) {
                is State.Value -> {
                    // Items match by category id. The third lambda gives true when the selected
                    // flag is unchanged and null when it flipped. Picking B after A turns (A,true)
                    // into (A,false): same id, different flag, so A gets null.
                    findViewById<RecyclerListView>(R.id.article_categories_rv).showOnlyChanged(
                        articleCategories.value.data.map { category ->
                            R.layout.item_article_category_picker.showAs(
                                category to (category == draft.category),
                                { v, item, payload ->
                                    with(v.findViewById<CardView>(R.id.article_category_picker_value_view)) {
                                        // The item is the Pair built above, so the unchecked cast
                                        // holds for items from this list.
                                        if ((item as Pair<ArticleCategory, Boolean>).first == draft.category)
                                            fadeIn()
                                        else beGone()
                                    }
                                },
                                { oldItem, newItem ->
                                    (oldItem as Pair<ArticleCategory, Boolean>).first.id ==
                                        (newItem as Pair<ArticleCategory, Boolean>).first.id
                                },
                                { oldItem, newItem ->
                                    if ((oldItem as Pair<ArticleCategory, Boolean>).second ==
                                        (newItem as Pair<ArticleCategory, Boolean>).second
                                    ) true else null
                                }
                            ) {

                                // Full bind: writes the name and shows the mark only for the
                                // category equal to draft.category.
                                findViewById<TextView>(R.id.article_category_picker_tv).text = category.name
                                if (category == draft.category) {
                                    findViewById<CardView>(R.id.article_category_picker_value_view).fadeIn()
                                } else {
                                    findViewById<CardView>(R.id.article_category_picker_value_view).beGone()
                                }

                                findViewById<ConstraintLayout>(R.id.article_category_picker_root)
                                    .setOnClickListener {
                                        // Sends a copy of the draft with this category. The new
                                        // draft comes back through articleFormDraft, re-renders
                                        // the marks and lets updatePostButton enable the button.
                                        send(ArticlesFormMsg.UpdateArticleDraft(draft.copy(category = category)))
                                    }
                            }
                        }
                    )
                }
                else -> Unit
            }
        }

        // The button is disabled while no category is picked or media is loading. Photo drafts
        // with a null url are skipped, so three drafts with one null url give two Uris.
        bind(findViewById<CardView>(R.id.article_categories_post_btn).clicks().withLatestFrom(state.articleFormDraft)) { (_, draft) ->
            // UPLOAD ARTICLE
            send(ArticlesFormMsg.UploadArticlePhotosToArticle( draft.photoDrafts.flatMap { it.url?.run { listOf(Uri.parse(this)) } ?: emptyList() }))
        }
    }
}


/**
 * No category: grey and disabled. A category while media is still loading: spinner, uploading
 * text, grey and disabled. Otherwise: no spinner, the post text, default tint and enabled.
 */
fun View.updatePostButton(draft: ArticleFormDraft) {

    // True if photos are Loading, or are a Value whose update is Running, or if the title photo or
    // the videos are Loading. A Value with a finished update and no other loading gives false.
    val loading = when {
        (draft.photos is State.Loading) || (draft.photos is State.Value && draft.photos.value.update is Update.Running) -> true
        (draft.titlePhoto is State.Loading) -> true
        (draft.videos is State.Loading) -> true
        else -> false
    }
    if (draft.category != null) {
        if (loading) {
            findViewById<ProgressBar>(R.id.add_article_loading_pb).beVisible()
            findViewById<TextView>(R.id.add_article_upload_btn_tv)
                .setText(string(R.string.progress_button_uploading_photos))
            findViewById<ConstraintLayout>(R.id.article_categories_post_btn_bg)
                .backgroundTintList = ColorStateList.valueOf(Color.GRAY)

            findViewById<CardView>(R.id.article_categories_post_btn).isEnabled = false

        } else {
            findViewById<ProgressBar>(R.id.add_article_loading_pb).beGone()
            findViewById<TextView>(R.id.add_article_upload_btn_tv)
                .setText(string(R.string.add_article_post))
            findViewById<ConstraintLayout>(R.id.article_categories_post_btn_bg)
                .backgroundTintList = null

            findViewById<CardView>(R.id.article_categories_post_btn).isEnabled = true

        }
    } else {
        // Without a category, only the tint and enabled state change; the spinner and the button
        // text keep whatever an earlier call left.
        findViewById<ConstraintLayout>(R.id.article_categories_post_btn_bg)
            .backgroundTintList = ColorStateList.valueOf(Color.GRAY)
        findViewById<CardView>(R.id.article_categories_post_btn).isEnabled = false

    }
}
