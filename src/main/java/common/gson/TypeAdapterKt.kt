/*
 * Builds Gson runtime type adapter factories so that Session and RegistrationData values carry a
 * type field naming their subclass. Helpers create such factories and register several on a
 * GsonBuilder in one call.
 */
package common.gson

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import core.RegistrationData
import core.Session

/**
 * Only these four subtypes round-trip, and any other Session subclass fails to serialize or parse.
 */
val session = RuntimeTypeAdapterFactory.of(Session::class.java)
    .registerSubtype(Session.Undefined::class.java)
    .registerSubtype(Session.Basic::class.java)
    .registerSubtype(Session.Premium::class.java)
    .registerSubtype(Session.Publisher::class.java)

val registerData: RuntimeTypeAdapterFactory<RegistrationData> =
    RuntimeTypeAdapterFactory.of(RegistrationData::class.java)
        .registerSubtype(RegistrationData.BasicRegistrationData::class.java)
        .registerSubtype(RegistrationData.PublisherRegistrationData::class.java)

/**
 * Returns a factory with no subtypes, so the caller must register each one.
 */
inline fun <reified T> valueOf(): RuntimeTypeAdapterFactory<T> = RuntimeTypeAdapterFactory.of(T::class.java)

fun GsonBuilder.registerTypes(vararg types: TypeAdapterFactory): GsonBuilder {
    types.forEach(::registerTypeAdapterFactory)
    return this
}
