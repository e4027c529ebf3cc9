package ui.streamingUI

import com.tbruyelle.rxpermissions2.Permission

/**
 * Function reference to Permission.granted, usable wherever a Permission-to-Boolean mapper is
 * expected.
 */
val permissionGranted = Permission::granted
