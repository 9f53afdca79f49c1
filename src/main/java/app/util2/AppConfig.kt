package app.util2

import app.config.ConfigManager

/** Switches of the app read from its configuration. */
object AppConfig {
  /** Whether per-chat feature switches are followed; off unless the configuration turns it on. */
  @JvmStatic
  fun isFeatureEnabled(): Boolean = ConfigManager.getBoolean("chat_feature_events", false)
}
