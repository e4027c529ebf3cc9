/*
 * Declares an empty class AwsKt with no members or behaviour.
 */
package core

class AwsKt
