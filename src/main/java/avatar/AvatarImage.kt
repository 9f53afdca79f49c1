/*
 * Holds the large avatar address that the viewer normalizes and loads with Glide.
 */
package avatar

class AvatarImage(val avatarLarge: String)
