/*
 * Stores the session, the FCM token and per-publisher references as JSON strings in
 * SharedPreferences using gson, and reads them back with fallbacks. It also reads stored category
 * IDs and the selected gender through Context helpers.
 */
package core

import android.content.Context
import android.content.SharedPreferences
import common.extensions.editPref
import common.extensions.preferenceIntSet
import common.extensions.preferenceString

const val SESSION = "SESSION"

const val FIREBASE_TOKEN = "FIREBASE_TOKEN"

const val PUBLISHER_REF_PREFIX = "publisher_ref_"

fun SharedPreferences.saveFcmToken(fcmToken: FCMToken) {
    editPref {
        putString(FIREBASE_TOKEN, gson.toJson(fcmToken))
    }
}

fun SharedPreferences.getFcmToken(): FCMToken {
    // An absent key yields an empty string, which gson parses to null, so FCMToken(null, false) is
    // returned instead.
    return gson.fromJson(getString(FIREBASE_TOKEN, ""), FCMToken::class.java)
        ?: FCMToken(null, false)
}

fun SharedPreferences.saveSession(session: Session) {
    editPref {
        putString(SESSION, gson.toJson(SessionWrapper(session)))
    }
}

fun SharedPreferences.getSession(): Session {
    // A missing key passes null to gson, which yields null, so callers get Session.Undefined with
    // UserType.UNDEFINED rather than null.
    val session = gson.fromJson(getString(SESSION, null), SessionWrapper::class.java)?.session
    return session ?: Session.Undefined(UserType.UNDEFINED)
}

fun SharedPreferences.putPublisherReference(publisherId: Long, reference: PublisherReference) {
    editPref {
        // Each publisher gets its own entry: publisherId 42 is stored under the key
        // publisher_ref_42.
        putString(PUBLISHER_REF_PREFIX + publisherId, gson.toJson(reference))
    }
}

fun SharedPreferences.getPublisherReference(publisherId: Long): PublisherReference? {
    return gson.fromJson(getString(PUBLISHER_REF_PREFIX + publisherId, null), PublisherReference::class.java)
}

const val CONTENT_CATEGORY_IDS = "CONTENT_CATEGORY_IDS"

const val SELECTED_GENDER = "SELECTED_GENDER"

/**
 * Null until categories have been stored.
 */
fun loadContentCategoryIds(context: Context): Set<Int>? = context.preferenceIntSet(CONTENT_CATEGORY_IDS)

/**
 * Null until a gender has been stored.
 */
fun loadSelectedGender(context: Context): Gender? = context.preferenceString(SELECTED_GENDER)?.let(Gender::valueOf)
