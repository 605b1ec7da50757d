package unnamed;

/**
 * Whether an image is already in the file cache (no download).
 */
public final class ImageStore {

    public static boolean isAvailable(ImageRequest request) {
        return ImageLoaderFacade.isCached(request);
    }
}
