// Stand-in for AWS's region names.
package com.amazonaws.regions

enum class Regions {
    EU_CENTRAL_1
}
