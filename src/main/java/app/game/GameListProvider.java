/*
 * Builds the fixed catalogue of games, with each entry's title read from string resources through
 * the given context. The first entry has no address and id "0". The other five each have a page
 * address, a string id, a drawable and a boolean flag.
 */
package app.game;

import android.content.Context;

import com.zenrimex.cyvabex.bean.GameListBean;

import app.res.ResourceIds;
import app.res.StringIds;
import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class GameListProvider {

    public static List<GameListBean> getGameList(Context context) {
        // A new list is created on every call, so each title matches the context's current
        // resources. Ids are strings and do not follow list position (5, 3, 6, 2, 1 after the
        // first), so code must look entries up by id and not by index.
        return CollectionsKt.listOf(new GameListBean[]{
                new GameListBean(null,"0",ResourceIds.game_default, context.getString(StringIds.im_toolbox_text),false),
                new GameListBean("http://static.games.example/games/hexagon/index.html", "5", ResourceIds.game_hexagon, context.getString(StringIds.game_id_hexagon),false),
                new GameListBean("http://static.games.example/games/color_word/index.html","3",ResourceIds.game_color_words2,context.getString(StringIds.game_id_colorwords),false),
                new GameListBean("http://static.games.example/games/ludo/index.html","6",ResourceIds.game_ludo,context.getString(StringIds.game_id_ludo),false),
                new GameListBean("http://static.games.example/games/spacebuster/index.html","2",ResourceIds.game_star_shooter,context.getString(StringIds.game_id_spaceBuster),true),
                new GameListBean("https://games.example/app/h5/index.html","1",ResourceIds.game_addone,context.getString(StringIds.game_id_addone),true)
        });
    }
}
