// Stand-in for the Firebase Kotlin entry point: the object the ktx extension properties (e.g.
// Firebase.dynamicLinks) hang on.
package com.google.firebase.ktx

object Firebase
