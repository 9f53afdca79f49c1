package app.call.ladder

/**
 * Both fields are mutable, so every holder of this instance sees changes.
 */
class DoodleShape(var shape: String, var size: Int)
