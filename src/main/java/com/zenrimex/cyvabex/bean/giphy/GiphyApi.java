package com.zenrimex.cyvabex.bean.giphy;

import ep.f_2;
import ep.t_2;

import qk.l;

public interface GiphyApi {
      /**
       * Both endpoints page by limit and offset, e.g. limit 25 with offset 50 asks for the third
       * page.
       */
      @f_2("search")
      l<GiphyBean> getSearchGifObserver(@t_2("q") String q,@t_2("limit") int limit,@t_2("offset") int offset);

    @f_2("trending")
    l<GiphyBean> getTrendingGifObserver(@t_2("limit") int limit,@t_2("offset") int offset);


}
