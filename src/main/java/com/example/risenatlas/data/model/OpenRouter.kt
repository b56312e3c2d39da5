package com.example.risenatlas.data.model

data class Message(val role: String, val content: String)

data class OpenRouterRequest(
    val model: String = "google/gemini-2.0-flash-001",
    val messages: List<Message>
)

/**
 * A chat completion reply. OpenRouter may answer 200 with an error instead of choices.
 */
data class OpenRouterResponse(
    val choices: List<Choice>?,
    val error: OpenRouterError?
)

data class Choice(val message: Message)

data class OpenRouterError(val message: String)
