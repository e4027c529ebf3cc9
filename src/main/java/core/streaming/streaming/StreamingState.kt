package core.streaming.streaming

enum class StreamingState { ONLINE, OFFLINE }
