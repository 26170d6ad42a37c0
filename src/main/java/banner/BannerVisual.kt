package banner

/**
 * Something shown as a banner image.
 */
interface BannerVisual {
    fun getBannerImageUrl(): String?
}
