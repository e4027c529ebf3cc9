/*
 * Immutable holder for four authorization strings, with each field named in toString.
 */
package core

data class AuthorizationData(val uuid: String, val platform: String, val type: String, val name:String){
    override fun toString(): String {
        return "AuthorizationData(uuid=$uuid, platform=$platform, type=$type, name=$name)"
    }
}
