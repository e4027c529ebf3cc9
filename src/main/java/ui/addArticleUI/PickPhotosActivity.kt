/*
 * Builds the photo set and title of an article draft. The activity forwards gallery and crop
 * results into top-level subjects, and View.onView subscribes to those subjects, to UI clicks and
 * to state.articleFormDraft, sending UpdateArticleDraft messages to change the draft. Each new
 * draft comes back through state.articleFormDraft and redraws the background, the numbered photo
 * strip, the font label and the continue button. selectedPhotoSubject holds the index of the shown
 * photo and is shared by the crop, remove and strip handlers. Because the subjects and
 * currentFontInt are top-level, they outlive one screen, and the BehaviorSubjects keep their last
 * values between openings.
 */
package ui.addArticleUI

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse

import app.common.extensions.load

import common.HorizontalRecyclerListView
import common.latestToPair
import common.showAs
import common.whenAttached
import common.extensions.activity
import common.extensions.beInvisibleIf
import common.extensions.contentView
import common.extensions.createTempPhotoFile
import common.extensions.fadeIn
import common.extensions.fadeOut
import common.extensions.finish
import common.extensions.intentBool
import common.extensions.selectFontFromAsset
import common.extensions.textChanges

import core.ArticleDraftPhoto
import core.ArticleFormDraft
import core.ArticlesFormMsg
import core.TitleFont
import core.getFontPath
import core.send
import core.state

import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.io.File

import kotlin.io.copyTo

/**
 * Picks the post's photos (request 1202), crops one (UCrop) and hands the results to the view
 * code below through its subjects.
 */
class PickPhotosActivity : PhotoPickActivity() {

    /**
     * Inflates activity_pick_photos through contentView, passing View::onView, which wires up
     * everything below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.activity_pick_photos, View::onView)
    }

    /**
     * Routes results by request code. 1202 is the code the gallery requests below use, so its uri
     * list goes to photoPickerPickedSubject. A crop result is forwarded only when both the intent
     * and its UCrop output are non-null. Any other code is ignored.
     */
    override fun photosPicked(requestCode: Int, uris: Intent?) {
        when (requestCode) {
            1202 -> photoPickerPickedSubject.onNext(Matisse.obtainResult(uris))
            UCrop.REQUEST_CROP -> uris?.let(UCrop::getOutput)?.let(croppedPhotoSubject::onNext)
        }
    }

    /**
     * The subscriber finishes the screen only when the draft has no photos yet.
     */
    override fun photoCanceled() = photoPickerCancelSubject.onNext(Unit)
}

val photoPickerCancelSubject = PublishSubject.create<Unit>()
val photoPickerPickedSubject = PublishSubject.create<List<Uri>>()
/**
 * Index into draft.photoDrafts of the photo shown as background and highlighted in the strip; it
 * starts at 0.
 */
val selectedPhotoSubject = BehaviorSubject.createDefault(0)
val croppedPhotoSubject = PublishSubject.create<Uri>()
/**
 * True means the title editor and its two selector cards are shown; it starts shown.
 */
val textEditorToggledSubject = BehaviorSubject.createDefault(true)
/**
 * Receives a copy of the draft as first seen by this screen, which the close button restores.
 */
val articleCopySubject = PublishSubject.create<ArticleFormDraft>()

/**
 * Index into TitleFont.values() that the font selector last moved to. It is top-level and never
 * read from the draft, so a new screen continues from the old value.
 */
var currentFontInt = 0

fun View.onView() {
    whenAttached {

        val titleEt = findViewById<EditText>(R.id.article_photos_title_et)

        // Only push the title into the draft when it switches between empty and non-empty
        bind(titleEt.textChanges().distinctUntilChanged().withLatestFrom(state.articleFormDraft)) {
            // Example: with draft title null, typing "A" is sent. Typing "Ab" next sends nothing,
            // since both are non-empty, so the draft keeps "A" until continue stores the full
            // text.
            if (it.second.title.isNullOrEmpty() != it.first.isNullOrEmpty()) {
                send(ArticlesFormMsg.UpdateArticleDraft(it.second.copy(title = it.first)))
            }
        }

        //region Button press functionality
        val continueBtn = findViewById<CardView>(R.id.article_photos_continue_btn)
        // This handler checks only that the title is non-empty. The photo count and length limits
        // are applied to the wrapper in updateContinueButton.
        bind(continueBtn.clicks().withLatestFrom(state.articleFormDraft)) { (_, draft) ->
            if (!titleEt.text.isNullOrEmpty()) {
                send(ArticlesFormMsg.UpdateArticleDraft(draft.copy(title = titleEt.text.toString())))
                context.startActivity(Intent(context, AddArticleActivity::class.java))
                finish()
            }
        }

        // With no drafted photos there is nothing to edit, so a cancel closes the screen; with
        // photos it stays open.
        bind(photoPickerCancelSubject.withLatestFrom(state.articleFormDraft)) { (_, draft) ->
            if (draft.photoDrafts.isEmpty()) {
                finish()
            }
        }

        // Picked uris are appended as strings after the existing drafts, in picker order, and
        // duplicates are not filtered.
        bind(photoPickerPickedSubject.withLatestFrom(state.articleFormDraft)) { (list, draft) ->
            send(
                ArticlesFormMsg.UpdateArticleDraft(
                    draft.copy(
                        photoDrafts = draft.photoDrafts + list.map {
                            ArticleDraftPhoto(it.toString(), null)
                        }
                    )
                )
            )
        }

        val closeIv = findViewById<ImageView>(R.id.article_photo_close_iv)
        // withLatestFrom emits only after every other source has emitted, so clicks before the
        // backup arrives from the take(1) binding are dropped. When intentBool gives null for
        // GALLERY_PICKER, the backup is restored and AddArticleActivity reopened; either way the
        // screen finishes.
        bind(closeIv.clicks().withLatestFrom(state.articleFormDraft, articleCopySubject)) { (_, _, backup) ->
            if (intentBool("GALLERY_PICKER", null) == null) {
                send(ArticlesFormMsg.UpdateArticleDraft(backup))
                context.startActivity(Intent(context, AddArticleActivity::class.java))
            }
            finish()
        }

        with(findViewById<ImageView>(R.id.article_photos_title_text_selector_tv)) {
            setOnClickListener {
                // Flips the toggle; a missing value becomes false.
                textEditorToggledSubject.onNext(textEditorToggledSubject.value?.not() ?: false)
            }
        }

        val cropImage = findViewById<ImageView>(R.id.article_photos_crop_image)

        // The temp file is named after the selected photo's last path segment, and a url without
        // one starts no crop. The result, capped at 1920 by 1920, returns through photosPicked
        // under UCrop.REQUEST_CROP.
        bind(cropImage.clicks().withLatestFrom(
            state.articleFormDraft,
            selectedPhotoSubject
        )) { (_, draft, position) ->
            Uri.parse(draft.photoDrafts[position].url).lastPathSegment?.let { name ->

                val file = context.createTempPhotoFile(name)

                UCrop.of(
                    Uri.parse(draft.photoDrafts[position].url),
                    Uri.fromFile(file)
                )
                    .withMaxResultSize(1920, 1920)
                    .start(activity)
            }
        }

        val moreBtn = findViewById<CardView>(R.id.article_photos_more_photos_btn)
        // Keeps the total at no more than 9: with 4 photos drafted it asks for at most 5.
        bind(moreBtn.clicks().withLatestFrom(state.articleFormDraft)) { (_, draft) ->
            photoMultipleGallery(1202, 1, 9 - draft.photoDrafts.size)
        }

        val removeImage = findViewById<ImageView>(R.id.article_photos_remove_image)
        // List minus an element removes its first equal occurrence, so among equal entries the
        // earliest one goes.
        bind(removeImage
            .clicks()
            .withLatestFrom(state.articleFormDraft, selectedPhotoSubject)) { (_, draft, id) ->
            send(
                ArticlesFormMsg.UpdateArticleDraft(
                    draft.copy(photoDrafts = draft.photoDrafts - draft.photoDrafts[id])
                )
            )

            // draft is the list before removal. Removing the last item steps the selection back: 3
            // photos with id 2 gives 1, and 1 photo with id 0 stays 0. Otherwise the index stays
            // and now points at the following photo.
            if (draft.photoDrafts.size - 1 == id)
                selectedPhotoSubject.onNext(maxOf(id - 1, 0))
        }

        bind(croppedPhotoSubject.withLatestFrom(
            selectedPhotoSubject,
            state.articleFormDraft
        )) { (uri, index, draft) ->
            val path = uri.path!!

            // Lowercases the whole path and turns .jpeg into .jpg. The copy at that path replaces
            // only the selected entry; a path that is already so is used as it is.
            val fixedType = path.toLowerCase().replace(".jpeg", ".jpg")

            // Example: /cache/IMG.JPEG is copied to /cache/img.jpg, and directory names are
            // lowercased too. copyTo without overwrite throws if a file already exists at the new
            // path.
            if (fixedType != path) File(path).copyTo(File(fixedType))

            // Only the entry at the selected index is replaced, with the new path and a null
            // second field.
            send(
                ArticlesFormMsg.UpdateArticleDraft(
                    draft.copy(
                        photoDrafts = draft.photoDrafts.mapIndexed { idx, photo ->
                            if (idx == index) ArticleDraftPhoto(fixedType, null)
                            else photo
                        }
                    )
                )
            )
        }

        // Shows or hides the title field together with the font and text-toggle cards.
        bind(textEditorToggledSubject) { toggled ->
            if (toggled) {
                findViewById<CardView>(R.id.article_photos_title_font_selector_wrapper).fadeIn()
                findViewById<CardView>(R.id.article_photos_text_toggle_selector_wrapper).fadeIn()
                findViewById<EditText>(R.id.article_photos_title_et).fadeIn()
            } else {
                findViewById<CardView>(R.id.article_photos_title_font_selector_wrapper).fadeOut(gone = false)
                findViewById<CardView>(R.id.article_photos_text_toggle_selector_wrapper).fadeOut()
                findViewById<EditText>(R.id.article_photos_title_et).fadeOut()
            }
        }

        // take(1) means the backup and the title text are set once, from the first draft, so later
        // draft updates never overwrite what the user is typing.
        bind(state.articleFormDraft
            .take(1)
        ) { data ->
            articleCopySubject.onNext(data.copy())
            findViewById<EditText>(R.id.article_photos_title_et).setText(data.title)
        }

        // The first draft is skipped. After that, any draft with no photos, for example after
        // removing the last one, reopens the gallery unless the activity is finishing.
        bind(state.articleFormDraft
            .skip(1)) { draft ->
            if (draft.photoDrafts.isEmpty() && !activity.isFinishing) {
                photoMultipleGallery(1202, 2, 9)
            }
        }

        // Every draft re-applies the font, font selector and continue-button state.
        bind(state.articleFormDraft) { articleDraft ->
            parseArticleDraft(articleDraft)
        }

        val backgroundAccentColor = ContextCompat.getColor(context, R.color.premium_bg_blue)

        // The draft stream passes on only changes to photoDrafts, so title or font edits do not
        // redraw the strip or background.
        bind(
            selectedPhotoSubject
                .distinctUntilChanged()
                .latestToPair(state.articleFormDraft.distinctUntilChanged { draft -> draft.photoDrafts })
        ) { (selected, draft) ->
            draft.photoDrafts.getOrNull(selected)?.let { photo ->
                findViewById<ImageView>(R.id.article_photos_background_iv).fadeOut(150, onStart = null) {
                    // The new photo loads once the 150 ms fade-out ends. getOrNull above skips the
                    // background when the selection is out of range.
                    findViewById<ImageView>(R.id.article_photos_background_iv).fadeIn(150)
                    findViewById<ImageView>(R.id.article_photos_background_iv).load(photo.url)
                }
            }

            findViewById<HorizontalRecyclerListView>(R.id.article_photos_rv).show(
                draft.photoDrafts.mapIndexed { idx, it ->
                    showAs(R.layout.item_article_photo_picked) {
                        // The selected item gets a white number on an accent card, and the others
                        // get an accent number on white.
                        findViewById<TextView>(R.id.item_add_image_number_tv).setTextColor(
                            if (selected != idx) backgroundAccentColor else Color.WHITE
                        )

                        findViewById<CardView>(R.id.item_add_image_number_wrapper).setCardBackgroundColor(
                            ColorStateList.valueOf(
                                if (selected != idx) Color.WHITE else backgroundAccentColor
                            )
                        )

                        findViewById<ImageView>(R.id.item_add_image_iv)
                            .load(it.url)

                        findViewById<CardView>(R.id.item_add_image_selected_wrapper).beInvisibleIf(
                            selected != idx
                        )

                        // The numbers shown are 1-based.
                        findViewById<TextView>(R.id.item_add_image_number_tv).setText(
                            (idx + 1).toString()
                        )

                        findViewById<ConstraintLayout>(R.id.item_add_image_wrapper).setOnClickListener {
                            // Tapping an item selects it, and the selection stream then redraws
                            // the strip.
                            selectedPhotoSubject.onNext(idx)
                        }
                    }
                }
            )
        }
    }
}

/**
 * Applies one draft to the title typeface, the font label, the font selector's click and the
 * continue button. With a null titleFont, the label falls back to the first TitleFont.
 */
fun View.parseArticleDraft(articleDraft: ArticleFormDraft) {
    findViewById<EditText>(R.id.article_photos_title_et).apply {
        typeface = context.selectFontFromAsset(
            articleDraft.titleFont.toString().getFontPath()
        )
    }

    findViewById<TextView>(R.id.article_photos_title_font_selector_tv).apply {
        text = articleDraft.titleFont?.name ?: TitleFont.values().first().name
    }

    findViewById<CardView>(R.id.article_photos_title_font_selector_wrapper).setOnClickListener {
        // Cycles with wrap-around: with n fonts, index n-1 goes back to 0. Because it starts from
        // currentFontInt rather than the draft's font, the first tap on a new screen may not pick
        // the next font.
        if (currentFontInt == TitleFont.values().size - 1)
            currentFontInt = 0
        else
            currentFontInt++

        Log.d("checkedItem", "CurrentFontInt: $currentFontInt")

        // Copies the draft captured by the latest parseArticleDraft call, since setOnClickListener
        // replaces the earlier listener.
        send(
            ArticlesFormMsg.UpdateArticleDraft(
                articleDraft.copy(
                    titleFont = TitleFont.values().get(currentFontInt)
                )
            )
        )
    }

    findViewById<EditText>(R.id.article_photos_title_et).apply {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()

                // Re-checks the continue button on each keystroke, using the draft captured when
                // this watcher was added.
                this@parseArticleDraft.updateContinueButton(articleDraft)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    updateContinueButton(articleDraft)
}

fun View.updateContinueButton(draft: ArticleFormDraft) {
    // Enabled only with a non-empty title of at most 40 characters and at least 2 photos. Example:
    // 2 photos and a 41-character title leave it disabled.
    findViewById<FrameLayout>(R.id.article_photos_continue_btn_wrapper).isEnabled =
        !findViewById<EditText>(R.id.article_photos_title_et).text.isNullOrEmpty() &&
                draft.photoDrafts.size >= 2 &&
                findViewById<EditText>(R.id.article_photos_title_et).text.toString().length <= 40

    // Enabled clears the tint, and disabled tints it gray.
    if (findViewById<FrameLayout>(R.id.article_photos_continue_btn_wrapper).isEnabled)
        findViewById<FrameLayout>(R.id.article_photos_continue_btn_wrapper).backgroundTintList = null
    else
        findViewById<FrameLayout>(R.id.article_photos_continue_btn_wrapper).backgroundTintList =
            ColorStateList.valueOf(Color.GRAY)
}
