/*
 * Drives the game-over repaint loop: each message invalidates the view, and while the game is over
 * and shown, sleep re-posts a delayed message and advances a tick counter that steps the view's
 * animation indices at separate rates.
 */
package com.vallalia.streamsfree;

import android.os.Handler;
import android.os.Message;

import com.vallalia.streamsfree.model.Game;
import com.vallalia.streamsfree.view.GameView;

class RefreshHandler extends Handler {

	public static final int DELAY_MILLIS = 100;
	private GameView _view;
	private StreamsFree _streams;
	private int refresh_index;
	
	
	public RefreshHandler(GameView view,StreamsFree streams) {
		_view = view;
		_streams = streams;
		this.refresh_index =1;
	}

	@Override
	/*新しい画面描き直しの開始*/
	public void handleMessage(Message msg) {
		if(_view != null) {
			_view.invalidate();
		}

		if (StreamsFree.isShow==true){
			if (_view.game.state==Game.STATE_OVER){
				sleep(DELAY_MILLIS);		
			}
		}

	}

	/*一定時間後に次の描画を行う。*/
	public void sleep(long delayMillis) {
		// Re-posting stops once the state leaves game-over or sleeping is disabled; removing
		// pending messages first keeps just one tick queued.
		if ((_view.game.state==Game.STATE_OVER)&&(_streams.isCanSleep==true)){
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
			// The first tick after game over only clears the flag, so the counters advance from
			// the next one.
			if (this._streams.blIsFirstSleepAfterGameOver==true){
				this._streams.blIsFirstSleepAfterGameOver = false;
			}else{
				// The counter climbs to 20000, then resets to 0.
				if(this.refresh_index>19999){
					this.refresh_index =0;
				}else{
					this.refresh_index +=1;
				}
		
				/*アニメーション処理*/
				if (this.refresh_index%GameView.MAKE_POINT_ANIM_SPEED==0){
					// This index stops increasing at 40, unlike the two below, which wrap to 1
					// after passing 1000.
					if (_view.iMakePointAnimIndex<=39){
						_view.iMakePointAnimIndex++;
					}		
				}
				if (this.refresh_index%GameView.MAKE_POINT_LEVEL_SPEED==0){
					if (_view.iPointLevelIndex<=1000){
						_view.iPointLevelIndex++;
					}else{
						_view.iPointLevelIndex =1;						
					}
				}
				if (this.refresh_index%GameView.FINISH_SPEED==0){
					if (_view.iFinishIndex<=1000){
						_view.iFinishIndex++;
					}else{
						_view.iFinishIndex =1;
					}						
				}		
			}
		}
	}
}
