// Stand-in for Firebase Dynamic Links' ktx accessor `Firebase.dynamicLinks` (see FirebaseDynamicLinks).
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.instance
