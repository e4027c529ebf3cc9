/*
 * Property reference to Permission.granted, usable as that same predicate.
 */
package ui.streamingUI

import com.tbruyelle.rxpermissions2.Permission

private val permissionGrantedAlt = Permission::granted
