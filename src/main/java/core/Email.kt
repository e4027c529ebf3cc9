package core

data class Email(val value: String)
