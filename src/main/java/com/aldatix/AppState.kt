package com.aldatix

/**
 * Whether one of the app's activities is in the foreground.
 */
enum class AppState {
    RUNNING,
    BACKGROUND
}
