/*
 * Draws the board of a card-placing game on a custom View and turns touches into card moves.
 * baseInit builds the fixed bitmaps and the 20 mass sprites once. init then binds a Game and
 * creates one card sprite per entry in its card sequence. setMainActivity must be called before
 * the first draw, because onDraw reads the activity's loading flag. Each frame paints the
 * background, every card up to game.iCardIndex according to its state, the remaining-card counter
 * and, once the game is over, the scoring expression, level plate and buttons. The layout origin
 * and the Paint are static, so every instance shares them.
 */
package com.vallalia.streamsfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.vallalia.streamsfree.R;
import com.vallalia.streamsfree.StreamsFree;
import com.vallalia.streamsfree.model.ButtonSprite;
import com.vallalia.streamsfree.model.CardSprite;
import com.vallalia.streamsfree.model.Game;
import com.vallalia.streamsfree.model.MassSprite;
import com.vallalia.streamsfree.model.PersistentState;
import com.vallalia.streamsfree.utile.Tools;

import java.util.HashMap;

public class GameView extends View{
	/**
	 * Bound by init. onTouchEvent returns early while it is null, but the drawing methods read it
	 * without a check.
	 */
	public Game game;
	private StreamsFree _streams;
	
	//common fields
	private static final int PADDING_LEFT = 10;
	private static final int PADDING_TOP = 5;
	/**
	 * Top-left corner of the centred background bitmap. baseInit computes it from the scaled image
	 * size and then passes it through getMoreScaleX/Y. Because it is static, the last view
	 * constructed sets it for all views.
	 */
	public static int massBgStartX;
	public static int massBgStartY;
	public static int screen_width;
	public static int screen_height;
	/**
	 * Static and recreated by each baseInit call, so every instance draws with the most recently
	 * created blue Paint.
	 */
	public static Paint paint;
	
	//play fields
	public MassSprite selectedMass;
	/**
	 * Twenty drop slots. A slot's iCardIndex is -1 while it is empty; otherwise it holds the index
	 * of the card placed there. The touch code pairs it with CardSprite.iMassIndex.
	 */
	public MassSprite[] arrMassSprite;
	/**
	 * Set on ACTION_DOWN when a placed small card is touched and cleared on ACTION_UP. While it is
	 * non-null, the MOVE and UP branches act on it.
	 */
	public CardSprite dragedCard;
	/**
	 * Indexed by position in game.arrCardSequence. The entry at game.iCardIndex is the card in
	 * play, and lower entries are cards already placed.
	 */
	public CardSprite[] arrCardSprite;
	/**
	 * Tokens of the end-of-game expression. Card ids are keys into hashMakePointAnimCard, ","
	 * separates cards and "/" separates groups. It must be set before drawMakePointAnim runs in
	 * STATE_OVER.
	 */
	public String[] arrAnswerCardId=null;
	/**
	 * Keyed by String.valueOf of each card id, so repeated ids in the sequence share one entry.
	 */
	public HashMap<String, Bitmap> hashMakePointAnimCard;
	/**
	 * Ten digit images, indexed by digit value.
	 */
	private Bitmap[] CardRemainNumberImgArray=null;   //卡片剩余数枚
	/**
	 * Indices 0 to 9 are digits, and index 10 is the plus sign drawn to the left of each group
	 * score.
	 */
	private Bitmap[] GroupPointNumberImgArray=null;   //每小组分数枚
	private Bitmap[] TotalPointNumberImgArray=null;   //总显分数
	
	private Bitmap bmpPauseBack;
	private Bitmap bmpLastDispbar;
	private Bitmap bmpFinish;   //ＦＩＮＩＳＨ字片
	private Bitmap bmpFinishBlank;   //ＦＩＮＩＳＨ空字片
	private Bitmap bmpPointCalBase;
	private Bitmap bmpMassBack;
	/**
	 * Per-level offsets indexed by game.iPointLevel. drawScoreLevel passes them through getRealX
	 * and getRealY when it places the menu and retry buttons under the level plate.
	 */
	private  static int []arrLevelBmpShadeOnX = {28,13,5,15,52};   
	/**
	 * Vertical counterparts of arrLevelBmpShadeOnX, with the same indexing.
	 */
	private  static int []arrLevelBmpShadeOnY = {25,30,36,34,20};  
	
	private ButtonSprite btsGoHome;
	private ButtonSprite btsReplay;
	
	/**
	 * Set in init to a point near the right edge of the background. Both coordinates are halved
	 * before being handed to initAndStartCardFly.
	 */
	public int iCardFlyStartX;
	public int iCardFlyStartY=StreamsFree.getRealY(125);
	/**
	 * Where makeCardFlyMove draws the card bitmap. The fly animation's translation is applied on
	 * top of this point.
	 */
	private float fCardFlyStartX;
	private float fCardFlyStartY;
	private Transformation transformationCardFly;
	private Transformation transformationShowBigCard;
	private float fShowBigCardStartX;
	private float fShowBigCardStartY;
	
	private AnimationSet animsetCardFly;
	private AnimationSet animsetShowBigCard;
	
	/**
	 * Clamped to 39 in drawMakePointAnim. Card images in the expression appear only while their
	 * running count is at most this value. Group scores, the level plate and the buttons appear
	 * once it reaches 39.
	 */
	public int iMakePointAnimIndex;      //合成动画序号
	/**
	 * Its parity decides whether drawScoreLevel shows the lit plate or the blank one for blinking
	 * levels.
	 */
	public int iPointLevelIndex;         //积分等级动画序号
	/**
	 * Its parity makes the FINISH bar blink until the expression is complete.
	 */
	public int iFinishIndex;
	public static final int MAKE_POINT_ANIM_SPEED=1;//合成动画速度
	public static final int MAKE_POINT_LEVEL_SPEED=4;//积分等级动画速度
	public static final int FINISH_SPEED=3;   //ＦＩＮＩＳＨ字片闪烁速度
	/**
	 * Lets the first draw during loading finish without building controls, so the loading screen
	 * gets one frame before initControls runs on the next draw.
	 */
	private boolean isFirstTimeShow=true;   //是否第一次呈现
	public int iPausePos;
	public int tempx;
	public int tempy;
	private final static int BIG_CARD_OFFSET=4;
	
	private View.OnTouchListener cardBackTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getAction();
			return true;
		}
	};
	
	/**
	 * All three constructors go through baseInit, so bitmaps and mass sprites exist whichever way
	 * the view is created.
	 */
	public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
	}
	public GameView(Context context) {
        super(context);
        baseInit(context);
	}
	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit(context);
	}

	/**
	 * Required before the first onDraw, which dereferences this reference to read isLoading and
	 * call initControls.
	 */
	public void setMainActivity(StreamsFree streams) {
		this._streams = streams;
	}
	
	/**
	 * Decodes every fixed bitmap and builds the mass sprites. Each slot corner comes from
	 * MassSprite's position tables. A table value is scaled with getRealX/Y, added to the
	 * background origin, and the sum is scaled again with getMoreScaleX/Y.
	 */
	private void baseInit(Context context){
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		hashMakePointAnimCard = new HashMap<String, Bitmap>() ;// 卡片合成动画对象
		paint = new Paint();
		paint.setColor(Color.BLUE);
		selectedMass = null;
		dragedCard = null;
		
		bmpPauseBack=BitmapFactory.decodeResource(context.getResources(), R.drawable.pause_mode_back_eng);
		
		// The remaining-card bar is the only bitmap here chosen by the StreamsFree.isJapanese
		// flag.
		if(StreamsFree.isJapanese){
			bmpLastDispbar=BitmapFactory.decodeResource(context.getResources(), R.drawable.last_dispbar_jpn);
		}else{
			bmpLastDispbar=BitmapFactory.decodeResource(context.getResources(), R.drawable.last_dispbar_eng);
		}
		bmpFinish=BitmapFactory.decodeResource(context.getResources(), R.drawable.last_dispbar_fin);
		bmpFinishBlank=BitmapFactory.decodeResource(context.getResources(), R.drawable.last_dispbar_fin_n);
		bmpMassBack=BitmapFactory.decodeResource(context.getResources(), R.drawable.mass_image);
		// Centring uses the scaled size. For example, REAL_WIDTH 800 and a 600-pixel-wide scaled
		// image give massBgStartX 100 before getMoreScaleX is applied.
		bmpMassBack=StreamsFree.scaleBmp(bmpMassBack, StreamsFree.SCALE_MORE);
		massBgStartX=(StreamsFree.REAL_WIDTH-bmpMassBack.getWidth())/2;
		massBgStartY=(StreamsFree.REAL_HEIGHT-bmpMassBack.getHeight())/2;
		
		// The centred origin is scaled a second time here, and then again per corner in the loop
		// below.
		massBgStartX=StreamsFree.getMoreScaleX(massBgStartX);
		massBgStartY=StreamsFree.getMoreScaleY(massBgStartY);
		// Both arrays have 20 fixed entries. init writes one card sprite per sequence entry, so
		// the sequence can hold at most 20.
		arrMassSprite=new MassSprite[20];
		arrCardSprite=new CardSprite[20];
		for(int i=0;i<20;i++){
			arrMassSprite[i]=new MassSprite(context,
					StreamsFree.getMoreScaleX(massBgStartX+ StreamsFree.getRealX(MassSprite.arrMassPosLeftTop[i][0])),StreamsFree.getMoreScaleY(massBgStartY+ StreamsFree.getRealY(MassSprite.arrMassPosLeftTop[i][1])),MassSprite.arrAngle[i], 
					StreamsFree.getMoreScaleX(massBgStartX+ StreamsFree.getRealX(MassSprite.arrMassPosRightBottom[i][0])),StreamsFree.getMoreScaleY(massBgStartY+ StreamsFree.getRealY(MassSprite.arrMassPosRightBottom[i][1])),
					StreamsFree.getMoreScaleX(massBgStartX+ StreamsFree.getRealX(MassSprite.arrMassPosRightTop[i][0])),StreamsFree.getMoreScaleY(massBgStartY+ StreamsFree.getRealY(MassSprite.arrMassPosRightTop[i][1])),
					StreamsFree.getMoreScaleX(massBgStartX+ StreamsFree.getRealX(MassSprite.arrMassPosLeftBottom[i][0])),StreamsFree.getMoreScaleY(massBgStartY+ StreamsFree.getRealY(MassSprite.arrMassPosLeftBottom[i][1])));
		}
		
		//+ 初始化动画元素序号
		
		iMakePointAnimIndex=0;
		// Animation counters start at zero, so the expression begins with its first card and the
		// FINISH bar begins lit.
		iPointLevelIndex=0;
		iFinishIndex=0;
		
		//创建返回主页和重玩按钮
		btsGoHome=new ButtonSprite(context,305,247,StreamsFree.getRealX(50),StreamsFree.getRealY(34) , R.drawable.menu_button_push,R.drawable.menu_button);
		// drawScoreLevel moves both buttons with setFrame_2 every time it draws, so these
		// positions are only initial.
		btsReplay=new ButtonSprite(context,385,247,StreamsFree.getRealX(50),StreamsFree.getRealY(34) , R.drawable.retry_button_push,R.drawable.retry_button);
		bmpPointCalBase=BitmapFactory.decodeResource(context.getResources(), R.drawable.points_cal_disp_base);
		
		//得分等级
		arrBmpPointLevel[Game.POINT_LEVEL_BRA]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_bravo);
		arrBmpPointLevelBlank[Game.POINT_LEVEL_BRA]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_bravo_n);
		arrBmpPointLevel[Game.POINT_LEVEL_NTB]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_ntb);
		arrBmpPointLevelBlank[Game.POINT_LEVEL_NTB]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_ntb_n);
		arrBmpPointLevel[Game.POINT_LEVEL_GRE]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_great);
		arrBmpPointLevelBlank[Game.POINT_LEVEL_GRE]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_great_n);
		arrBmpPointLevel[Game.POINT_LEVEL_GDJ]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_gj);
		arrBmpPointLevelBlank[Game.POINT_LEVEL_GDJ]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_gj_n);
		arrBmpPointLevel[Game.POINT_LEVEL_JES]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_jesus);
		arrBmpPointLevelBlank[Game.POINT_LEVEL_JES]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_dispplate_jesus_n);
		
		//加载卡片剩余数枚
		if(null==CardRemainNumberImgArray){
			// Ten entries, indexed by digit value 0 to 9.
			CardRemainNumberImgArray=new Bitmap[10];
			CardRemainNumberImgArray[0]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no0);
			CardRemainNumberImgArray[1]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no1);
			CardRemainNumberImgArray[2]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no2);
			CardRemainNumberImgArray[3]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no3);
			CardRemainNumberImgArray[4]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no4);
			CardRemainNumberImgArray[5]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no5);
			CardRemainNumberImgArray[6]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no6);
			CardRemainNumberImgArray[7]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no7);
			CardRemainNumberImgArray[8]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no8);
			CardRemainNumberImgArray[9]=BitmapFactory.decodeResource(context.getResources(), R.drawable.cardset_no9);
		}

		//加载每小组分数枚
		if(null==GroupPointNumberImgArray){
			// Eleven entries: digits 0 to 9 and the plus sign at index 10.
			GroupPointNumberImgArray=new Bitmap[11];
			GroupPointNumberImgArray[0]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num0);
			GroupPointNumberImgArray[1]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num1);
			GroupPointNumberImgArray[2]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num2);
			GroupPointNumberImgArray[3]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num3);
			GroupPointNumberImgArray[4]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num4);
			GroupPointNumberImgArray[5]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num5);
			GroupPointNumberImgArray[6]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num6);
			GroupPointNumberImgArray[7]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num7);
			GroupPointNumberImgArray[8]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num8);
			GroupPointNumberImgArray[9]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num9);
			GroupPointNumberImgArray[10]=BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_plus);
		}
		//加载总显分数枚
		if(null==TotalPointNumberImgArray){
			// Ten entries, indexed by digit value, used only by drawScoreLevel.
			TotalPointNumberImgArray=new Bitmap[10];
			TotalPointNumberImgArray[0]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_0);
			TotalPointNumberImgArray[1]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_1);
			TotalPointNumberImgArray[2]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_2);
			TotalPointNumberImgArray[3]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_3);
			TotalPointNumberImgArray[4]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_4);
			TotalPointNumberImgArray[5]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_5);
			TotalPointNumberImgArray[6]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_6);
			TotalPointNumberImgArray[7]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_7);
			TotalPointNumberImgArray[8]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_8);
			TotalPointNumberImgArray[9]=BitmapFactory.decodeResource(context.getResources(), R.drawable.point_9);
		}
	}
	/**
	 * Declared below baseInit, but field initializers run before any constructor body, so the
	 * array already exists when baseInit fills it. It holds five entries, indexed by the
	 * Game.POINT_LEVEL_* constants.
	 */
	private Bitmap[] arrBmpPointLevel = new Bitmap[5];      //分数等级图片
	private Bitmap[] arrBmpPointLevelBlank = new Bitmap[5];  //分数等级空图片
	/**
	 * Binds a game and builds its card art. The first loop reads 20 sequence entries, so the
	 * sequence needs at least 20. The second loop makes one sprite per entry, and arrCardSprite
	 * holds 20. The card sequence must therefore have exactly 20 entries.
	 */
	public void init(Context context, Game g){

		// The card's fly start is getRealX(63 - 4) to the left of the background's right edge,
		// with the background centred in REAL_WIDTH.
		iCardFlyStartX=(StreamsFree.REAL_WIDTH - bmpMassBack.getWidth())/2 + bmpMassBack.getWidth() - StreamsFree.getRealX(63 - 4);
		this.game = g ;
		for(int i=0; i<20; i++){
			hashMakePointAnimCard.put(String.valueOf(game.arrCardSequence[i]), BitmapFactory.decodeResource(context.getResources(), Game.MAKE_POINT_CARD_IMAGE[game.arrCardSequence[i]]));
		}
		for(int i=0;i<game.arrCardSequence.length;i++){
			// Every card starts at the same 70 by 110 frame near the top right of the background.
			// Touch code moves each one to a slot later.
			arrCardSprite[i]=new CardSprite(context, game.arrCardSequence[i],massBgStartX  + bmpMassBack.getWidth() - StreamsFree.getRealX(85),StreamsFree.getRealY(36), 70, 110);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// 第一次只显示加载画面，第二次绘制时再初始化控件
		
		if(_streams.isLoading){			
			if(isFirstTimeShow){
				isFirstTimeShow=false;
				invalidate();			
			}else{
				_streams.initControls();
				_streams.isLoading = false;
				invalidate();
			}
		}else{	
			if(_streams.lltLoadingImg.getVisibility()==View.VISIBLE){
				_streams.lltLoadingImg.setVisibility(View.GONE);
			}
			drawCanvas(canvas);
		}
	}
	
	/**
	 * Paints the cards from 0 to game.iCardIndex by state. The i < 20 bound keeps the loop inside
	 * the arrays after iCardIndex becomes 20 at game end. The counter and end-of-game overlay are
	 * drawn last, so they sit on top of the cards.
	 */
	private void drawCanvas(Canvas canvas){ /*绘制主背景*/
		canvas.drawBitmap(bmpMassBack, massBgStartX, massBgStartY, paint);
		for(int i=0; i<=game.iCardIndex && i < 20; i++){
			CardSprite tmpCard = arrCardSprite[i];
			switch(tmpCard.state){
			case CardSprite.STATE_BIG:
				// Within this class only the current card is set to STATE_BIG, so the sprite at
				// game.iCardIndex is the one drawn.
				arrCardSprite[game.iCardIndex].drawInPos(canvas, paint);
				break;
			case CardSprite.STATE_SMALL:
			case CardSprite.STATE_FIXED:
				MassSprite tmpMass = arrMassSprite[tmpCard.iMassIndex];
				// Rotation is about the slot's top-left corner by the slot angle. save and restore
				// keep the rotation from affecting later cards.
				canvas.save();
				canvas.rotate(tmpMass.iAngle, tmpMass.LeftTopX, tmpMass.LeftTopY);
				tmpCard.drawInPos(canvas, paint);
				canvas.restore();
				break;
			case CardSprite.STATE_DRAGED:
				canvas.save();
				// The angle and pivot come from ACTION_MOVE, which sets them to the angle of the
				// slot under the finger and to the finger position.
				canvas.rotate(dragedCard.iAngle, dragedCard.iAngleX, dragedCard.iAngleY);
				dragedCard.drawInPos(canvas, paint);
				canvas.restore();
				break;
			case CardSprite.STATE_FLYING:
				// makeCardFlyMove advances the animation and keeps requesting frames until it
				// switches the card to STATE_SMALL.
				makeCardFlyMove(canvas);
				break;
			case CardSprite.STATE_BIG_SHOWING:
				// Draws the card offset by 2 pixels for one frame, then switches it to STATE_BIG
				// and requests a redraw.
				canvas.drawBitmap(arrCardSprite[game.iCardIndex].image, arrCardSprite[game.iCardIndex].frame.left+2, arrCardSprite[game.iCardIndex].frame.top+2, paint);
				arrCardSprite[game.iCardIndex].setState(CardSprite.STATE_BIG);
				invalidate();
				break;
			default:
				break;
			}
		}
		
		showRemainedCardNumbers(canvas );
		drawMakePointAnim(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		boolean result=true;
		if(null==game){
			return result;
		}
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			switch(game.state){
			case Game.STATE_PLAYING:
				// An index above 19 means all cards are placed. This check also keeps
				// arrCardSprite[game.iCardIndex] in bounds.
				if(game.iCardIndex > 19){
					return true;
				}
				MassSprite tmpMass=null;
				int tmpIndex = -1;
				CardSprite sprite = arrCardSprite[game.iCardIndex];
				// The first slot containing the point wins, so if slots overlap, the lower index
				// takes the touch.
				for(int i=0;i<20;i++){
					if(arrMassSprite[i].isContain((int)event.getRawX(), (int)event.getRawY())){
						tmpMass=arrMassSprite[i];
						tmpIndex = i;
						break;
					}
				}
				if(tmpMass!=null){
					// When the current card is big and the touched slot is empty: play that slot's
					// sound, link card and slot both ways, put the final frame at the slot corner
					// and start the fly. The card is drawn at the halved start and translated from
					// the halved start to the corner minus it. For example, iCardFlyStartX 700
					// starts at 350 + 350 = 700 and ends at 350 + (LeftTopX − 350) = LeftTopX.
					if(arrCardSprite[game.iCardIndex].state==CardSprite.STATE_BIG){
						if(tmpMass.iCardIndex==-1){
							PersistentState.soundEffect.play(StreamsFree.getIniIsSoundMute(), StreamsFree.getIniSound(), tmpIndex, 0);
							
							CardSprite tmpSmallCard=arrCardSprite[game.iCardIndex];
							tmpSmallCard.iMassIndex=tmpIndex;
							tmpSmallCard.setState(CardSprite.STATE_FLYING);
							tmpMass.iCardIndex=game.iCardIndex;
							tmpSmallCard.setFrame_2(tmpMass.LeftTopX, tmpMass.LeftTopY,tmpSmallCard.image.getWidth(),tmpSmallCard.image.getHeight());
							//启动拖动卡片动画
							initAndStartCardFly(iCardFlyStartX/2, iCardFlyStartY/2, tmpMass.LeftTopX - iCardFlyStartX/2, tmpMass.LeftTopY - iCardFlyStartY/2, tmpMass);
							invalidate();
							return true;
						}
					}else if(arrCardSprite[game.iCardIndex].state==CardSprite.STATE_SMALL){
						// While the current card is small, a card already resting in the touched
						// slot can be picked up. Dragging starts on the next MOVE.
						if(tmpMass.iCardIndex > -1 && arrCardSprite[tmpMass.iCardIndex].state == CardSprite.STATE_SMALL){
							dragedCard = arrCardSprite[tmpMass.iCardIndex];
							return true;
						}
					}
				}
				break;
			case Game.STATE_OVER:
				// After the game ends, touches only act as button taps, handed to the activity.
				if(btsGoHome.isContain((int)event.getRawX(), (int)event.getRawY())){
					_streams.doGoBackHomeTouched();
					return result;
				}
				if(btsReplay.isContain((int)event.getRawX(), (int)event.getRawY())){
					_streams.doReplayTouched();
					return result;
				}
				
				break;
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			switch(game.state){
			case Game.STATE_PLAYING:
				if(dragedCard!=null){
					// The rotation pivot follows the finger. Every slot under the finger sets the
					// card's angle, so with overlapping slots the last one checked wins.
					dragedCard.iAngleX=(int)event.getRawX();
					dragedCard.iAngleY=(int)event.getRawY();

					for(int i=0;i<20;i++){
						if(arrMassSprite[i].isContain((int)event.getRawX(), (int)event.getRawY())){
							dragedCard.iAngle=arrMassSprite[i].iAngle;							//卡片随方框角度旋转
							
							// The sound plays once per entry into an empty slot. Leaving the slot
							// clears isMusicPlayed, so entering it again replays the sound.
							if(arrMassSprite[i].iCardIndex<0 && !arrMassSprite[i].isMusicPlayed){
								PersistentState.soundEffect.play(StreamsFree.getIniIsSoundMute(), StreamsFree.getIniSound(), i, 0);
								arrMassSprite[i].isMusicPlayed = true;
							}
							
						}else {
							arrMassSprite[i].isMusicPlayed = false;//离开方框后可再次播放音效
						}
					}
					dragedCard.setState(CardSprite.STATE_DRAGED);											//拖动状态
					// The card frame is drawn at a fixed offset up and to the left of the finger.
					dragedCard.OnTouchMove((int)event.getRawX()-13, (int)event.getRawY()-20);			//定位
					invalidate();
				}
				break;
			}
			
			break;
		case MotionEvent.ACTION_UP:
			
			switch(game.state){
			case Game.STATE_PLAYING:
				if(dragedCard!=null){
					MassSprite tmpMass = null;
					int tmpIndex = -1; 
					//查找手指下的空方框
					for(int i=0;i<20;i++){
						if(arrMassSprite[i].isContain((int)event.getRawX(), (int)event.getRawY())){
							if(arrMassSprite[i].iCardIndex==-1){
								tmpMass = arrMassSprite[i];
								tmpIndex = i;
								break;
							}
						}
					}
					 //无空方框时卡片飞回原来位置
					if(tmpMass!=null){
						//方框有效卡片降至方框，原方框状态修改，新方框状态修改
						arrMassSprite[dragedCard.iMassIndex].iCardIndex=-1;
						dragedCard.setFrame_2(tmpMass.LeftTopX, tmpMass.LeftTopY,dragedCard.image.getWidth(),dragedCard.image.getHeight());
						tmpMass.iCardIndex=game.iCardIndex;
						dragedCard.iMassIndex=tmpIndex;
						dragedCard.setState(CardSprite.STATE_SMALL);
					}else{
						// With no empty slot under the finger, the card flies back to its own
						// slot. This path uses view-relative getX and getY, halved, as the start
						// of the translation.
						tmpMass=arrMassSprite[dragedCard.iMassIndex];
						dragedCard.setState(CardSprite.STATE_FLYING);
						dragedCard.setFrame_2(tmpMass.LeftTopX, tmpMass.LeftTopY,dragedCard.image.getWidth(),dragedCard.image.getHeight());
						initAndStartCardFly((int)event.getX()/2, (int)event.getY()/2, tmpMass.LeftTopX - (int)event.getX()/2, tmpMass.LeftTopY - (int)event.getY()/2, tmpMass);
					}
					// Ends the drag, so later MOVE events do nothing until a new card is picked
					// up.
					dragedCard = null;
					invalidate();
				}
				break;
			}
			
			break;
			
		default:
			break;
		}
		return !result;
	}
	
	private void setMakePointCardArray(){
		for(int i=0; i<20; i++){
		}
	}
	
	//合成动画
	private void drawMakePointAnim(Canvas c){
		if(game.state == Game.STATE_OVER){
			if(iMakePointAnimIndex > 39){
				iMakePointAnimIndex=39;
			}
			
			
			//使表达式居中
			int iStartPostion=(StreamsFree.REAL_WIDTH-bmpPointCalBase.getWidth())/2;
			int iOriStartPostion=iStartPostion;
			
			int iGroupsNumberTemp=0;   //统计以/为区分符找出小组数
			// Counts "/" tokens to estimate the gaps the expression will need.
			for(int i=0;i<arrAnswerCardId.length;i++){
				if("/".equals(arrAnswerCardId[i])){
					iGroupsNumberTemp++;
				}
			}
			// Shifts the start right by half the unused width. That is the base width minus
			// getRealX(5), minus getRealX(3 per group + 15), minus 20 card widths. For example,
			// with identity scaling, base 400, 3 groups and 15-pixel cards, the shift is (400 − 5
			// − 24 − 300) / 2 = 35.
			iStartPostion=iStartPostion+(bmpPointCalBase.getWidth()-StreamsFree.getRealX(5)-StreamsFree.getRealX(iGroupsNumberTemp*3+15)-hashMakePointAnimCard.get(arrAnswerCardId[0]).getWidth()*20)/2;//使表达式居中
			
			
			c.drawBitmap(bmpPointCalBase, iOriStartPostion, StreamsFree.getRealY(5)+bmpFinish.getHeight(), paint);
			
			int iAnwserLength=arrAnswerCardId.length;
			int iTemp = 0;
			int iGroupIndex=0;      //小组标记序列
			//保存小组分数图像位置
			int[] arrGroupPointImgPos=new int[game.arrGroupPoint.length];
			
			for (int i=0; i<iAnwserLength && iTemp <= iMakePointAnimIndex; i++) {
				
				//表达式中的符号图片未添加
				if(",".indexOf(arrAnswerCardId[i])>-1){
					iStartPostion=iStartPostion+StreamsFree.getRealX(20);// 加号 手动调整位置
				}else if("/".indexOf(arrAnswerCardId[i])>-1){
					iStartPostion=iStartPostion+StreamsFree.getRealX(23);// 小组符号 手动调整位置
					//循环到＂／＂记录小组分数要出现的位置
					arrGroupPointImgPos[iGroupIndex]=iStartPostion;
					iGroupIndex++;
				}else{
					c.drawBitmap(hashMakePointAnimCard.get(arrAnswerCardId[i]), iStartPostion, StreamsFree.getRealY(5)+bmpFinish.getHeight()+StreamsFree.getRealY(15), paint);
					iTemp++;
				}
			}
			//保存小组分数图像位置
			arrGroupPointImgPos[iGroupIndex]=StreamsFree.getRealX(23) + iStartPostion;
			if(iMakePointAnimIndex>=39){
				//显示小组分数
				for(int m=0; m<game.arrGroupPoint.length;m++ ){
					// Groups scoring below 1 show no number.
					if(game.arrGroupPoint[m] >= 1){
						int [] iGroupPointIMG=Tools.makeNumberToArray(String.valueOf(game.arrGroupPoint[m]));

						int iGroupPointPos;
						// Each score is centred between its group's right marker and the previous
						// marker. The left edge of the base is used for the first group. For
						// example, markers at 100 and 180 give 180 − (180 − 100) / 2 = 140.
						if(m==0){
							iGroupPointPos=arrGroupPointImgPos[m]-(arrGroupPointImgPos[m]-(StreamsFree.REAL_WIDTH-bmpPointCalBase.getWidth())/2)/2;
						}else{
							iGroupPointPos=arrGroupPointImgPos[m]-(arrGroupPointImgPos[m]-arrGroupPointImgPos[m-1])/2;
							}
						
						// Moves right by half the estimated width of the digits plus the plus
						// sign. Digits are then drawn right to left, each moving left by its width
						// plus getRealX(1).
						iGroupPointPos=iGroupPointPos+(iGroupPointIMG.length*(GroupPointNumberImgArray[10].getWidth()+1)+GroupPointNumberImgArray[10].getWidth())/2;
						for(int j=iGroupPointIMG.length-1;j>=0;j--){
							iGroupPointPos=iGroupPointPos-StreamsFree.getRealX(1)-GroupPointNumberImgArray[iGroupPointIMG[j]].getWidth();
							// When the digit to the right is 0, the gap is adjusted by the value
							// of the current digit: 0 and 5 move 3 further left, 1 moves 1 right,
							// and any other digit moves 1 left.
							if( j!=iGroupPointIMG.length-1 && iGroupPointIMG[j+1]==0 ){
								switch(iGroupPointIMG[j]){
								
								case 0:
									// 0 和 1间距有调整
									iGroupPointPos=iGroupPointPos-StreamsFree.getRealX(3);// 间距 分数最前显示位置
									break;
								case 1:
									iGroupPointPos=iGroupPointPos+StreamsFree.getRealX(1);// 间距 分数最前显示位置
									
									break;
								case 5:
									iGroupPointPos=iGroupPointPos-StreamsFree.getRealX(3);// 间距 分数最前显示位置
									break;
								default:
									iGroupPointPos=iGroupPointPos-StreamsFree.getRealX(1);// 间距 分数最前显示位置
									break;	
								}
							}
							c.drawBitmap(GroupPointNumberImgArray[iGroupPointIMG[j]], iGroupPointPos, StreamsFree.getRealY(5)+bmpFinish.getHeight()+StreamsFree.getRealY(51), paint);
						}
						// The plus sign goes just left of the leftmost digit, drawn getRealY(1)
						// higher than the digits.
						iGroupPointPos=iGroupPointPos-1-GroupPointNumberImgArray[10].getWidth();
						c.drawBitmap(GroupPointNumberImgArray[10], iGroupPointPos, StreamsFree.getRealY(5)+bmpFinish.getHeight()+StreamsFree.getRealY(50), paint);
					}
				} 
				//显示分数等级图片和总显分数
				// 得分音乐
				game.playPointLevelMusic();
				drawScoreLevel(c,paint);
				c.drawBitmap(bmpFinish, massBgStartX + bmpMassBack.getWidth() - bmpFinish.getWidth() ,StreamsFree.getRealY(5),paint);
			}else{
				//ＦＩＮＩＳＨ字片闪烁
				if(iFinishIndex%2==0){
					c.drawBitmap(bmpFinish, massBgStartX + bmpMassBack.getWidth() - bmpFinish.getWidth() ,StreamsFree.getRealY(5),paint);
				}else{

					c.drawBitmap(bmpFinishBlank, massBgStartX + bmpMassBack.getWidth() - bmpFinish.getWidth() ,StreamsFree.getRealY(5),paint);

				}
			}
			
		}
		
	}
	
	//卡片剩余枚数
	private void showRemainedCardNumbers(Canvas c) {
		c.drawBitmap(bmpLastDispbar, massBgStartX  + bmpMassBack.getWidth() - bmpLastDispbar.getWidth(), StreamsFree.getRealY(5), paint);
		// Shown only while playing or paused and while the index is still inside the 20-card
		// array.
		if((game.state == Game.STATE_PLAYING || game.state == Game.STATE_PAUSE) && game.iCardIndex <= 19){
			int iRemained = 40;
			if(arrCardSprite[game.iCardIndex].state == CardSprite.STATE_BACK){
				iRemained -= game.iCardIndex;
			}else{
				iRemained = iRemained - game.iCardIndex - 1;
			}
			if(iRemained < 20){
				iRemained = 20;
			}
			
			int x = massBgStartX + bmpMassBack.getWidth() - StreamsFree.getRealX(40);
			if (iRemained > 10)
			{
				c.drawBitmap(CardRemainNumberImgArray[iRemained / 10], x, StreamsFree.getRealY(14), paint);
				c.drawBitmap(CardRemainNumberImgArray[iRemained % 10], x + CardRemainNumberImgArray[iRemained / 10].getWidth() , StreamsFree.getRealY(14), paint);
			}
			else
			{
				c.drawBitmap(CardRemainNumberImgArray[iRemained % 10], x + CardRemainNumberImgArray[iRemained % 10].getWidth(), StreamsFree.getRealY(14), paint);
			}
		}
	}
			
	//积分等级图片及分数大显绘图
	private  void drawScoreLevel(Canvas c,Paint p){
		// The plate is anchored at getRealX(186) from the background's left edge. The original
		// point is kept so the button layout ignores the JES shift below.
		int iTotalPointPosX=massBgStartX +StreamsFree.getRealX(186);
		int iTotalPointPosY=StreamsFree.getRealY(149)+5;
		int iOriTotalPointPosX=iTotalPointPosX;
		int iOriTotalPointPosY=iTotalPointPosY;
		if(game.iPointLevel==Game.POINT_LEVEL_JES){
			   iTotalPointPosX=iTotalPointPosX-StreamsFree.getRealX(20);
		}
		// The NTB and GDJ plates always show steadily with the total. Other levels blink by the
		// parity of iPointLevelIndex, showing only the blank plate on odd values.
		if(game.iPointLevel==Game.POINT_LEVEL_NTB||game.iPointLevel==Game.POINT_LEVEL_GDJ){
			c.drawBitmap(arrBmpPointLevel[game.iPointLevel],iTotalPointPosX,iTotalPointPosY,p);
			int[] arrPointImg=Tools.makeNumberToArray(String.valueOf(game.iTotalPoints));

			for(int i=arrPointImg.length-1;i>=0;i--){

				// Digits are drawn right to left with their bottoms aligned at getRealY(49) below
				// the plate top. x moves left by the next digit's width plus getRealX(2), starting
				// getRealX(110) into the plate.
				c.drawBitmap(TotalPointNumberImgArray[arrPointImg[i]],iTotalPointPosX+StreamsFree.getRealX(110),iTotalPointPosY+StreamsFree.getRealY(49)-TotalPointNumberImgArray[arrPointImg[i]].getHeight(),p);
				if(i>0){
					iTotalPointPosX=iTotalPointPosX-StreamsFree.getRealX(2)-TotalPointNumberImgArray[arrPointImg[i-1]].getWidth();
				}
			}
			
		}else{
			//分数等级图片闪烁
			if(iPointLevelIndex%2==0){
				
				c.drawBitmap(arrBmpPointLevel[game.iPointLevel],iTotalPointPosX,iTotalPointPosY,p);
				int[] arrPointImg=Tools.makeNumberToArray(String.valueOf(game.iTotalPoints));
				
				
				for(int i=arrPointImg.length-1;i>=0;i--){
					
					c.drawBitmap(TotalPointNumberImgArray[arrPointImg[i]],iTotalPointPosX+StreamsFree.getRealX(110),iTotalPointPosY+StreamsFree.getRealY(49)-TotalPointNumberImgArray[arrPointImg[i]].getHeight(),p);
					if(i>0){
						iTotalPointPosX=iTotalPointPosX-StreamsFree.getRealX(2)-TotalPointNumberImgArray[arrPointImg[i-1]].getWidth();
					}
				}
			}else{
				c.drawBitmap(arrBmpPointLevelBlank[game.iPointLevel],iTotalPointPosX,iTotalPointPosY,p);
			}
		}
		
		//重新设置按钮位置
		
		btsGoHome.setFrame_2((arrBmpPointLevelBlank[game.iPointLevel].getWidth()-StreamsFree.getRealX(arrLevelBmpShadeOnX[game.iPointLevel]+100+30))/2+iOriTotalPointPosX, arrBmpPointLevelBlank[game.iPointLevel].getHeight()+iOriTotalPointPosY-StreamsFree.getRealY(arrLevelBmpShadeOnY[game.iPointLevel]+34), StreamsFree.getRealX(50), StreamsFree.getRealY(34));
		btsReplay.setFrame_2((arrBmpPointLevelBlank[game.iPointLevel].getWidth()-StreamsFree.getRealX(arrLevelBmpShadeOnX[game.iPointLevel]+100+30))/2+iOriTotalPointPosX+StreamsFree.getRealX(90), arrBmpPointLevelBlank[game.iPointLevel].getHeight()+iOriTotalPointPosY-StreamsFree.getRealY(arrLevelBmpShadeOnY[game.iPointLevel]+34), StreamsFree.getRealX(50), StreamsFree.getRealY(34));
		btsGoHome.drawInPos(c, p);
		btsReplay.drawInPos(c, p);
		}
	
	
	/**
	 * 卡片拖动模拟动画
	 */
	public void initAndStartCardFly(float startX, float startY, float aimX, float aimY, MassSprite tmpMass)
	{
		Animation animTran = new TranslateAnimation(startX, aimX, startY, aimY);
		animTran.setDuration(200);
		animTran.setInterpolator(new DecelerateInterpolator(1f));
		animTran.setFillBefore(true);
		animTran.setFillAfter(true);
		
		fCardFlyStartX = startX;
		fCardFlyStartY = startY;
		transformationCardFly = new Transformation();
		
		 Animation animRotate = new RotateAnimation(0f, tmpMass.iAngle, Animation.ABSOLUTE, tmpMass.LeftTopX, Animation.ABSOLUTE, tmpMass.LeftTopY);
		 animRotate.setDuration(200);
		 animRotate.setInterpolator(new DecelerateInterpolator(1f));
		 animRotate.setFillBefore(true);
		 animRotate.setFillAfter(true);
		
		animsetCardFly = new AnimationSet(true);
		animsetCardFly.addAnimation(animTran);
		animsetCardFly.setFillBefore(true);
		animsetCardFly.setFillAfter(true);
		animsetCardFly.addAnimation(animRotate);
		invalidate();
	}
	/**
	 * Steps the fly by uptime and draws the current card at fCardFlyStartX/Y under the animation's
	 * matrix. When the animation ends, the card becomes small at its slot and the set is dropped.
	 * If this was the 20th card, it becomes fixed, iCardIndex moves to 20 and the activity is told
	 * the game is over. Each call requests another frame.
	 */
	private void makeCardFlyMove(Canvas canvas){
		long curTime = SystemClock.uptimeMillis();
		if(null != animsetCardFly){
			
			if(!animsetCardFly.isInitialized()){
				// Initialized lazily and only once per set, using the card image size and the
				// origin screen size as the parent size.
				animsetCardFly.initialize(
						arrCardSprite[game.iCardIndex].image.getWidth(),
						arrCardSprite[game.iCardIndex].image.getHeight(), 
						StreamsFree.ORIGIN_WIDTH, 
						StreamsFree.ORIGIN_HEIGHT
						);
			}
			
			boolean more=animsetCardFly.getTransformation(curTime, transformationCardFly);
			
			if(more){
				Matrix m = canvas.getMatrix();
				// setMatrix replaces the canvas matrix rather than combining with it, so the saved
				// matrix is put back right after drawing.
				canvas.setMatrix(transformationCardFly.getMatrix());
				canvas.drawBitmap(arrCardSprite[game.iCardIndex].image,
						fCardFlyStartX, fCardFlyStartY, null);
				canvas.setMatrix(m);
			}else{
				
				arrCardSprite[game.iCardIndex].setState(CardSprite.STATE_SMALL);
				
				CardSprite tmpCard = arrCardSprite[game.iCardIndex];
				MassSprite tmpMass = arrMassSprite[tmpCard.iMassIndex];
				tmpCard.setState(CardSprite.STATE_SMALL);
				canvas.save();
				canvas.rotate(tmpMass.iAngle, tmpMass.LeftTopX, tmpMass.LeftTopY);
				tmpCard.drawInPos(canvas, paint);
				
				canvas.restore();
				
				animsetCardFly = null;
				if(game.iCardIndex >= 19){
					arrCardSprite[game.iCardIndex].setState(CardSprite.STATE_FIXED);
					game.iCardIndex = 20;
					_streams.setGameOver();
				}
			}
			invalidate();
		}
	}	

	/**
	 * 卡片单击放大模拟动画
	 */
	public void initAndShowBigCardAnim(float startX, float startY){
		
		Animation animTran = new TranslateAnimation(startX, startX, (startY+1)/2, startY-(1+startY)/2);
		animTran.setDuration(200);
		animTran.setFillBefore(true);
		animTran.setFillAfter(true);
		
		fShowBigCardStartX = startX;
		fShowBigCardStartY = startY;
		transformationShowBigCard = new Transformation();
		animsetShowBigCard = new AnimationSet(true);
		animsetShowBigCard.addAnimation(animTran);
		animsetShowBigCard.setFillBefore(true);
		animsetShowBigCard.setFillAfter(true);
		invalidate();
	}
	/**
	 * Works like makeCardFlyMove, but sizes the set against the real screen. When the slide ends,
	 * it switches the current card to STATE_BIG, draws it in place and drops the set.
	 */
	private void showBigCardAnim(Canvas canvas){
		long curTime = SystemClock.uptimeMillis();
		if(null != animsetShowBigCard){
			
			if(!animsetShowBigCard.isInitialized()){
				
				animsetShowBigCard.initialize(
						arrCardSprite[game.iCardIndex].image.getWidth(),
						arrCardSprite[game.iCardIndex].image.getHeight(), 
						StreamsFree.REAL_WIDTH, 
						StreamsFree.REAL_HEIGHT
						);
			}
			
			boolean more=animsetShowBigCard.getTransformation(curTime, transformationShowBigCard);
			
			if(more){
				Matrix m = canvas.getMatrix();
				canvas.setMatrix(transformationShowBigCard.getMatrix());
				canvas.drawBitmap(arrCardSprite[game.iCardIndex].image,
						fShowBigCardStartX, fShowBigCardStartY, null);
				canvas.setMatrix(m);
			}else{
				
				arrCardSprite[game.iCardIndex].setState(CardSprite.STATE_BIG);
				
				CardSprite tmpCard = arrCardSprite[game.iCardIndex];
				
				tmpCard.drawInPos(canvas, paint);
				
				animsetShowBigCard = null;
			}
			invalidate();
		}
	}	
	
	
	
	
	/**
	 * Releases every mass and card sprite and empties the map of expression images. It is meant
	 * for when the view is no longer used, since drawing afterwards would find the map empty.
	 */
	public void doRelease() {
		for(MassSprite obj: arrMassSprite){
			obj.release();
		}
		for(CardSprite obj: arrCardSprite){
			obj.release();
		}
		
		hashMakePointAnimCard.clear();
	}
	
	
}
