package ui.addArticleUI

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.common.extensions.load
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import common.HorizontalListView
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beInvisibleIf
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.finish
import common.extensions.listenToInsetChanges
import common.extensions.selectFontFromAsset
import common.extensions.textChanges
import common.showAs
import common.whenAttached
import core.AWS
import core.ArticleDraftPhoto
import core.ArticleDraftVideo
import core.ArticleFormDraft
import core.ArticleId
import core.ArticleType
import core.ArticlesFormMsg
import core.getFontPath
import core.send
import core.state
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import ui.articlesUI.startArticleDetailActivity

/**
 * Each emission closes this screen, and when the Boolean is false the screen first opens the
 * detail page for the article id.
 */
val articleFinishSubject = PublishSubject.create<Pair<ArticleId, Boolean>>()
/**
 * A BehaviorSubject replays its last URI to every new subscriber; a reattached view skips a URI
 * it has already handled.
 */
val videoUploadSubject = BehaviorSubject.create<Uri>()

/**
 * This is held at top level, so it outlives any one view, and the filter below compares it by
 * reference, not by equality, so a distinct Uri object with equal content still counts as new.
 */
private var handledVideoUri: Uri? = null

/**
 * Wires the form to the shared draft state once the view is attached: the description is filled
 * once, title, type, gallery and button are redrawn on every draft, and video picks, description
 * edits and type choices each become an UpdateArticleDraft message.
 */
fun View.onViewAttached() = whenAttached {
    findViewById<NestedScrollView>(R.id.nestedScrollView).listenToInsetChanges()

    findViewById<ImageView>(R.id.add_article_back_button).setOnClickListener { finish() }
    findViewById<CardView>(R.id.add_article_edit_photos_btn).setOnClickListener {
        finish()
        context.startActivity(Intent(context, PickPhotosActivity::class.java))
    }

    bind(articleFinishSubject) { (articleId, edit) ->
        if (edit.not()) {
            activity.startArticleDetailActivity(articleId)
        }
        finish()
    }

    // Only the first draft fills the field, because edits to the description produce new drafts
    // themselves, and rewriting the field on each of them would overwrite what the user is typing.
    bind(state.articleFormDraft.take(1)) { draft ->
        findViewById<EditText>(R.id.add_article_desc_et).setText(draft.text)
    }

    bind(state.articleFormDraft) { draft ->
        findViewById<ImageView>(R.id.add_article_title_image).load(draft.photoDrafts.first().url)
        findViewById<TextView>(R.id.add_article_title_tv).text = draft.title
        findViewById<TextView>(R.id.add_article_title_tv).typeface = context.selectFontFromAsset(draft.titleFont.toString().getFontPath())
        Log.d("IT_TAG", draft.toString())

        // A null type fails this check and takes the else branch, so a draft with no type and
        // price 0 shows "Basic 0 credits", while a non-BASIC type priced 10 shows its name
        // followed by "10 credits".
        if (draft.type == ArticleType.BASIC) {
            findViewById<TextView>(R.id.add_article_type_tv).text = draft.type?.name ?: "Basic"
        } else {
            findViewById<TextView>(R.id.add_article_type_tv).text = "${draft.type?.name ?: "Basic"} ${draft.price} credits"
        }


        // The listener is set again on every draft, and request code 2 is what the activity's
        // result handling sees for the category picker.
        findViewById<CardView>(R.id.add_article_gallery_complete_button).setOnClickListener {
            activity.startActivityForResult(Intent(context, AddArticleCategoryPickerActivity::class.java), 2)
        }

        setupGallery(draft)
        updateButton(draft)
    }

    // withLatestFrom pairs each new URI with the current draft, and marking the URI as handled
    // before the work starts keeps a replayed URI from being processed twice.
    bind(videoUploadSubject.filter { it !== handledVideoUri }.withLatestFrom(state.articleFormDraft)) { (uri, draft) ->
        handledVideoUri = uri
        // The !! throws if no file can be extracted from the URI, and the thumbnail's absolute
        // path is stored as the video's cover.
        val file = AWS.extractFileFromUri(state, uri)!!
        val cover = AWS.generateVideoThumbnail(file).absolutePath
        send(ArticlesFormMsg.UpdateArticleDraft(draft.copy(videoDraft = ArticleDraftVideo(uri, cover))))
    }

    // distinctUntilChanged drops a text equal to the previous one, so repeated identical emissions
    // send no new draft.
    bind(findViewById<EditText>(R.id.add_article_desc_et).textChanges().distinctUntilChanged().withLatestFrom(state.articleFormDraft)) { (text, draft) ->
        send(ArticlesFormMsg.UpdateArticleDraft(draft.copy(text = text)))
    }

    // The whole pair, with its Unit click value, is kept as it so it can be passed to the price
    // dialog.
    bind(findViewById<View>(R.id.add_article_type_click_catcher).clicks().withLatestFrom(state.articleFormDraft)) { it ->
        val (_, draft) = it
        AlertDialog.Builder(context).apply {
            // indexOf returns -1 for a null type, so the dialog then opens with no item checked.
            setSingleChoiceItems(ArticleType.values().map { it.name }.toTypedArray(), ArticleType.values().indexOf(draft.type)) { dialog, position ->
                send(ArticlesFormMsg.UpdateArticleDraft(draft.copy(type = ArticleType.values()[position])))
                if (position == 0){
                    // The price dialog copies from the draft captured at the click, so its single
                    // update carries the chosen type and price together.
                    showPostRateDialog(it, ArticleType.values()[position])
                }else {
                    send(ArticlesFormMsg.UpdateArticleDraft(draft.copy(type = ArticleType.BASIC, price = 0)))
                }
                dialog.dismiss()
            }
        }.show()
    }

}

/**
 * Offers six fixed prices and starts with no item checked; picking position 2, for example, sends
 * a draft copy with the given type and a price of 15.
 */
fun View.showPostRateDialog(draft: Pair<Unit, ArticleFormDraft>, articleType: ArticleType) {

    val prices: Array<Int> = arrayOf(5, 10, 15, 20, 25, 30)
    val labels = arrayOfNulls<CharSequence>(6)
    // The range runs from 1 to 6 and writes to i - 1, so for example i = 1 fills slot 0 with "5
    // credits".
    for (i: Int in 1..6) {
        labels[i - 1] = "${prices[i-1]} credits"
    }

    AlertDialog.Builder(context).apply {
        setSingleChoiceItems(labels , -1) { dialog, position ->
            Log.d("PostRate", prices[position].toString())
            send(ArticlesFormMsg.UpdateArticleDraft(draft.second.copy(type = articleType, price = prices[position])))
            dialog.dismiss()
        }
    }.show()
}

/**
 * Builds one video tile followed by photo tiles of up to four each; for example 10 photos lose the
 * title photo and leave 9, which windowed(4, 4, true) splits into tiles of 4, 4 and 1.
 */
internal fun View.setupGallery(articleFormDraft: ArticleFormDraft) {
    // A draft holds at most one video, so this list has zero or one entry.
    val videos = listOfNotNull(articleFormDraft.videoDraft)
    val videoItems = listOf(
            showAs(R.layout.item_article_add_form_video_placeholder) {
                // The cancel icon appears only when there is a video, and the empty placeholder
                // only when there is none.
                findViewById<ImageView>(R.id.item_article_video_cancel_iw).beVisibleIf(videos.isNotEmpty())
                setOnClickListener { videoGallery(1201) }
                findViewById<ConstraintLayout>(R.id.item_article_video_placeholder_wrapper).beVisibleIf(videos.isEmpty())
                findViewById<ProgressBar>(R.id.item_article_video_pb).beGone()
                findViewById<ImageView>(R.id.item_article_video_cancel_iw).setOnClickListener {
                    // This clears the video from the draft captured when the gallery was built.
                    send(ArticlesFormMsg.UpdateArticleDraft(articleFormDraft.copy(videoDraft = null)))
                }
                // With no video the cover URL is null, and R.drawable.empty_photos is passed as
                // the second argument.
                findViewById<ImageView>(R.id.item_article_video_thumbnail_iw).load(videos.firstOrNull()?.coverUrl, R.drawable.empty_photos)
            }
    )
    // The first photo is the title image; the rest fill the gallery four per item.
    val photoItems = articleFormDraft.photoDrafts.drop(1).windowed(4, 4, true).mapIndexed { i, photos ->
        showAs(R.layout.item_article_add_form_photo_placeholder, photos) {
            // An empty slot keeps its space but hides its card, and the label adds 2 because the
            // gallery index starts at 0 after the title photo; tile 1, slot 0 gives index 4 and
            // the label "6".
            fun View.loadImagePreview(imageView: ImageView, positionView: TextView, cardView: View, photo: ArticleDraftPhoto?, galleryPosition: Int) {
                cardView.beInvisibleIf(photo?.url == null)
                if (photo == null) {
                    imageView.beGone()
                    imageView.load(null, R.drawable.empty_photos)
                } else {
                    positionView.text = "${galleryPosition + 2}"
                    imageView.beVisible()
                    imageView.load(photo.url, R.drawable.empty_photos)
                }
            }

            loadImagePreview(findViewById(R.id.image_1), findViewById(R.id.image1_number_tv), findViewById<CardView>(R.id.image_card1), photos.getOrNull(0), i * 4)
            // Slot order is image_1, image_3, image_2, image_4, so the second photo of a tile goes
            // to the image_3 view.
            loadImagePreview(findViewById(R.id.image_3), findViewById(R.id.image3_number_tv), findViewById<CardView>(R.id.image_card3), photos.getOrNull(1), i * 4 + 1)
            loadImagePreview(findViewById(R.id.image_2), findViewById(R.id.image2_number_tv), findViewById<CardView>(R.id.image_card2), photos.getOrNull(2), i * 4 + 2)
            loadImagePreview(findViewById(R.id.image_4), findViewById(R.id.image4_number_tv), findViewById<CardView>(R.id.image_card4), photos.getOrNull(3), i * 4 + 3)
        }
    }
    // The video tile always comes first, ahead of all photo tiles.
    val items = videoItems + photoItems
    findViewById<HorizontalListView>(R.id.add_article_gallery_rv).show(items)
}

/**
 * The button is enabled only for a description of 1 to 140 characters, so 141 characters disables
 * it and tints its background grey, while a valid text sets the tint to null.
 */
internal fun View.updateButton(draft: ArticleFormDraft) {
    if (draft.text == null || draft.text!!.isEmpty() || draft.text!!.length > 140) {
        findViewById<CardView>(R.id.add_article_gallery_complete_button).isEnabled = false
        findViewById<FrameLayout>(R.id.add_article_gallery_complete_button_background).backgroundTintList = ColorStateList.valueOf(Color.GRAY)
    } else {
        findViewById<CardView>(R.id.add_article_gallery_complete_button).isEnabled = true
        findViewById<FrameLayout>(R.id.add_article_gallery_complete_button_background).backgroundTintList = null
    }
}
