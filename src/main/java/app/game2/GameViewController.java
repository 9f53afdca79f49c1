/*
 * Keeps the result, play and wait views of a game layout in step with the game's state and, in
 * multiplayer mode, reports scores to the host. The constructor looks these views up in the layout
 * that host.getLayout returns; later callbacks only toggle their visibility.
 */
package app.game2;

import android.view.View;

import com.zenrimex.cyvabex.JTApp;

import app.sprite.GameController;
import app.res.ViewIds;

public class GameViewController implements GameListener {

  public boolean multiplayer;
  public GameController host;
  public View resultView;
  public View playView;
  public View waitView;

  public GameViewController(boolean multiplayer, GameController host) {
    this.multiplayer = multiplayer;
    this.host = host;

    View view = host.getLayout(multiplayer);
    resultView = view.findViewById(ViewIds.resultView);
    playView = view.findViewById(ViewIds.playView);
    waitView = view.findViewById(ViewIds.waitView);
  }

  @Override
  public void onUpdate() {

    if (multiplayer) {
      // In multiplayer, each update sends the total score twice: once as a ready notice, and once
      // as JSON under the remote_key taken from the extras.
      int score = host.getGame(multiplayer).getTotalScore();
      host.notifyReady(true, score);

      String key = host.getExtras().getString("remote_key");
      String json = GameController.buildScoreJson(JTApp.context, score);
      host.sendRemoteKey(key, json);
    }
  }

  @Override
  public void onStateChanged() {

    GameEngine.GameState state = host.getGame(multiplayer).getState();

    if (state == GameEngine.GameState.GameOver) {

      // On game over, multiplayer first reports my_max_score from the extras for game_id, and then
      // only the result view is shown.
      if (multiplayer) {
        int myMaxScore = host.getExtras().getInt("my_max_score");
        String gameId = host.getExtras().getString("game_id");
        host.reportMaxScore(gameId, myMaxScore);
      }

      resultView.setVisibility(View.VISIBLE);
      playView.setVisibility(View.GONE);
      waitView.setVisibility(View.INVISIBLE);

    } else if (state == GameEngine.GameState.GameRunning) {

      resultView.setVisibility(View.GONE);

      // While running, the score picks the layout: 1 shows the play view, plus the wait view in
      // multiplayer; 2 records has_ever_played in the extras and hides both views. Any other score
      // leaves the play and wait views unchanged.
      switch (host.getGame(multiplayer).getScore()) {

        case 1:
          playView.setVisibility(View.VISIBLE);
          waitView.setVisibility(multiplayer ? View.VISIBLE : View.INVISIBLE);
          break;

        case 2:
          host.getExtras().putBoolean("has_ever_played", true);
          playView.setVisibility(View.GONE);
          waitView.setVisibility(View.INVISIBLE);
          break;
      }
    }
  }

}
