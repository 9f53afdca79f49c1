package app.ui.wallpaper

/**
 * One wallpaper of the chat background picker: the drawable shown in the grid and the name of the
 * large drawable that a chat stores as its background.
 */
class WallpaperItem(val drawableName: String, val largeResourceName: String?)
