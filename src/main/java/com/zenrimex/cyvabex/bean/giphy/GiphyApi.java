/*
 * Retrofit GET endpoints for GIF search by query term and for trending GIFs, both paged by limit
 * and offset, each emitting the parsed GiphyBean through an RxJava Observable.
 */
package com.zenrimex.cyvabex.bean.giphy;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.rxjava3.core.Observable;

public interface GiphyApi {
      @GET("search")
      Observable<GiphyBean> getSearchGifObserver(@Query("q") String q,@Query("limit") int limit,@Query("offset") int offset);

    @GET("trending")
    Observable<GiphyBean> getTrendingGifObserver(@Query("limit") int limit,@Query("offset") int offset);


}
