// Stand-in for Firebase Dynamic Links' result: the deep link (see FirebaseDynamicLinks).
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
