/*
 * Holds a single RegistrationData value as its only property.
 */
package ui.sessionUI

import core.RegistrationData

class RegisterDataWrapper(val data: RegistrationData) {

}
