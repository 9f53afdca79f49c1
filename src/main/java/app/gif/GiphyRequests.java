/*
 * Fetches pages of trending or searched GIFs from the Giphy API through GiphyClient and turns each
 * response into a list of GifData. Both request methods compute the same offset, flatMap the
 * response through parseGifs and apply the shared NetworkTransformers transformer. parseGifs
 * picks, per entry, the smallest usable rendition as preview and a larger one as the full image.
 */
package app.gif;

import com.zenrimex.cyvabex.bean.giphy.GiphyBean;

import account.NetworkTransformers;

import giphy.GiphyClient;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

@SuppressWarnings("SpellCheckingInspection")
public abstract class GiphyRequests {

    public static Observable getTrendingGifs(int pageNum) {
        int pageSize = 20;
        // Pages hold 20 items and the offset is pageNum * 20, so page 0 starts at 0 and page 2 at
        // 40.
        return GiphyClient.getInstance().getApi().getTrendingGifObserver(pageSize, pageNum * pageSize)
                .flatMap(s -> trendingToGifs(s)).compose(NetworkTransformers.ioToMainTransformer());
    }

    /**
     * Wraps the parsed list in an Observable so flatMap emits it as a single item.
     */
    public static ObservableSource trendingToGifs(GiphyBean s) {
        return Observable.just(parseGifs(s));
    }

    public static Observable searchGifs(String text, int pageNum) {
        int pageSize = 20;
        return GiphyClient.getInstance().getApi().getSearchGifObserver(text, pageSize, pageNum * pageSize)
                .flatMap(s -> searchToGifs(s))
                .compose(NetworkTransformers.ioToMainTransformer());
    }

    public static ObservableSource searchToGifs(GiphyBean s) {
        return Observable.just(parseGifs(s));
    }

    /**
     * A null response or empty data gives an empty list. Each entry adds one GifData or is
     * skipped.
     */
    public static List parseGifs(GiphyBean giphyBean) {
        List<GifData> list = new ArrayList<>();
        if (giphyBean != null && giphyBean.getData() != null && giphyBean.getData().size() > 0) {
            List<GiphyBean.DataBean> data = giphyBean.getData();
            for (GiphyBean.DataBean d : data) {
                if (d.getImages() == null) {
                    continue;
                }
                GiphyBean.DataBean.GifBean.ImageObjectBean previewGifBean = d.getImages().getPreviewGifBean();
                GiphyBean.DataBean.GifBean.ImageObjectBean fixedWidthBean = d.getImages().getFixedWidthSmallBean();
                GiphyBean.DataBean.GifBean.ImageObjectBean fixedHeightBean = d.getImages().getFixedHeightSmallBean();
                GiphyBean.DataBean.GifBean.ImageObjectBean origin = d.getImages().getOrigin();
                GiphyBean.DataBean.GifBean.ImageObjectBean fixedHeightBig = d.getImages().getFixedHeightBean();
                GiphyBean.DataBean.GifBean.ImageObjectBean fixedWidthBig = d.getImages().getFixedWidthBean();
                // Keep the smallest of the small renditions as preview
                if (fixedWidthBean != null && (fixedHeightBean == null || fixedWidthBean.getSize() < fixedHeightBean.getSize())) {
                    fixedHeightBean = fixedWidthBean;
                }
                // && binds tighter than ||, so preview_gif is kept only when present and smaller
                // than the candidate; a preview of 400 against a candidate of 300 switches to the
                // candidate. With no preview and no candidate, preview stays null and the entry is
                // skipped.
                if (previewGifBean == null || fixedHeightBean != null && previewGifBean.getSize() >= fixedHeightBean.getSize()) {
                    previewGifBean = fixedHeightBean;
                }
                // The large image prefers fixed height, then fixed width, and uses the original
                // only when both are missing.
                if (fixedHeightBig != null) {
                    origin = fixedHeightBig;
                } else if (fixedWidthBig != null) {
                    origin = fixedWidthBig;
                }
                if (previewGifBean == null || origin == null) {
                    continue;
                }
                list.add(new GifData(previewGifBean.getUrl(), previewGifBean.getWidth(), previewGifBean.getHeight(),
                        origin.getUrl(), origin.getWidth(), origin.getHeight(),
                        d.getTitle(), "GIPHY"));
            }
        }
        return list;
    }

}
