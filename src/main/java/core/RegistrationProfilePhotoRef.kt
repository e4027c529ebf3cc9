/*
 * Property reference that reads registrationProfilePhoto from an AppState when invoked.
 */
package core

val RegistrationProfilePhotoRef = AppState::registrationProfilePhoto
