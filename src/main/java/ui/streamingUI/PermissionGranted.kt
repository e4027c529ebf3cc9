/*
 * Predicate that reads the granted flag of an RxPermissions Permission result.
 */
package ui.streamingUI

import com.tbruyelle.rxpermissions2.Permission

private val permissionGranted = { p: Permission -> p.granted }
