package core

enum class UserState { ONLINE, OFFLINE }
