/*
 * Runs a timed pair-matching game on a SurfaceView. onCreate builds and shuffles four boards of 32
 * tiles, holding two tiles for each of 16 images, and tapping tiles turns matching pairs white.
 * Touches, countdown ticks and surface creation all end in MainView.draw. draw lays the current
 * board out 4 by 8, scales the tiles when they do not fit, and keeps the offsets and tile size
 * that the next touch hit-tests against. The start button reshuffles the board and restarts a
 * three-minute CountDown; clearing a board moves to the next one, wrapping after the fourth.
 */
package me.valrenix.gabor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * カードあわせたいよ。オセロとかパッチゲームっぽく、左上が白とかにならずに乱数で選択したい
 *
 * ・TODO なんとなく、すべて引かれたら残ったものを１枚引く、とかいやらしくでも表示する
 * ・TODO よく極小画像がありそれに気づいてジャマにレイアウトを崩すのがあるので、getHeight四捨五入で余白指定するprintを
*/
public class MainActivity extends Activity{
    /**
     * ログ出力用のタグ。
     */
    private static final String TAG = "SurfaceViewSample";    // ★終わったら消す
    /**
     * Created in onCreate; onPause reads its cd, so it has to exist before the activity can pause.
     */
    MainView view;                        //変数を外部クラスから参照するために
    Soundia2 sound;

    /**
     * Used by index: 0 when the countdown ends, 1 on a matched pair, 2 on a mismatch. Soundia2 is
     * keyed by these resource ids.
     */
    int[] resourceids = {R.raw.fanfare6, R.raw.chime13, R.raw.incorrect1};

    // ★全部確保しちゃって実メモリ使う？ 必要な面だけとか？
    int[] redma = {
            R.drawable.rma1, R.drawable.rma2, R.drawable.rma3,R.drawable.rma4,
            R.drawable.rmb1, R.drawable.rmb2, R.drawable.rmb3, R.drawable.rmb4,
            R.drawable.rmc1, R.drawable.rmc2, R.drawable.rmc3, R.drawable.rmc4,
            R.drawable.rmd1, R.drawable.rmd2, R.drawable.rmd3, R.drawable.rmd4};

    // 同種→同数とさがせるなら、int[][]の画像管理もいらなくなるはず
    int[][] gimages = {
            {R.drawable.ma1, R.drawable.ma2, R.drawable.ma3,R.drawable.ma4,
                    R.drawable.mb1, R.drawable.mb2, R.drawable.mb3, R.drawable.mb4,
                    R.drawable.mc1, R.drawable.mc2, R.drawable.mc3, R.drawable.mc4,
                    R.drawable.md1, R.drawable.md2, R.drawable.md3, R.drawable.md4},
            {R.drawable.twilight_shifteda1, R.drawable.twilight_shifteda2, R.drawable.twilight_shifteda3, R.drawable.twilight_shifteda4,
                    R.drawable.twilight_shiftedb1, R.drawable.twilight_shiftedb2, R.drawable.twilight_shiftedb3, R.drawable.twilight_shiftedb4,
                    R.drawable.twilight_shiftedc1, R.drawable.twilight_shiftedc2, R.drawable.twilight_shiftedc3, R.drawable.twilight_shiftedc4,
                    R.drawable.twilight_shiftedd1, R.drawable.twilight_shiftedd2, R.drawable.twilight_shiftedd3, R.drawable.twilight_shiftedd4},
            {R.drawable.piyg_ra1, R.drawable.piyg_ra2, R.drawable.piyg_ra3,R.drawable.piyg_ra4,
                    R.drawable.piyg_rb1, R.drawable.piyg_rb2, R.drawable.piyg_rb3, R.drawable.piyg_rb4,
                    R.drawable.piyg_rc1, R.drawable.piyg_rc2, R.drawable.piyg_rc3, R.drawable.piyg_rc4,
                    R.drawable.piyg_rd1, R.drawable.piyg_rd2, R.drawable.piyg_rd3, R.drawable.piyg_rd4},
            {R.drawable.piyga1, R.drawable.piyga2, R.drawable.piyga3,R.drawable.piyga4,
                    R.drawable.piygb1, R.drawable.piygb2, R.drawable.piygb3, R.drawable.piygb4,
                    R.drawable.piygc1, R.drawable.piygc2, R.drawable.piygc3, R.drawable.piygc4,
                    R.drawable.piygd1, R.drawable.piygd2, R.drawable.piygd3, R.drawable.piygd4}};


    // ba.getFaceの配列のもと　selectするなど、押されたときの１枚特定する用
    SPatch[][] br;


    SPatch selected;    // 押されたらselectedにする。次回押されたときselectedと一致すれば画像間によわだれできる
    /**
     * Number of boards; stage wraps modulo this value.
     */
    final int brnum = 4;
    /**
     * Distinct images per board; each board has patnum * 2 tiles, and serial j % patnum pairs tile
     * j with tile j + patnum.
     */
    final int patnum = 16;
    /**
     * Index of the board in play, from 0 to brnum - 1.
     */
    int stage = 0;

    /**
     * Scaled tile width and height, and whether draw used them. draw writes them and onTouchEvent
     * reads them; resized is never cleared once set.
     */
    int ww; int hh; boolean resized = false;


    /**
     * The boards must exist before the MainView surface is created, because surfaceCreated draws
     * br[stage] at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected = null;
        sound = new Soundia2(this, resourceids);
        // Blocks the UI thread until the sounds answer a silent play, or until the wait limit in
        // Soundia2 runs out.
        sound.initall();


        // 各面に同じ絵柄を２枚ずつ
        br = new SPatch[brnum][patnum * 2];

        // Shuffles which image set each board uses by swapping row contents, so gimages[stage]
        // still belongs to board stage when onTouchEvent reads its sizes.
        arshuffle(gimages);
        for(int i = 0; i < br.length; i++)
            for(int j = 0; j < br[i].length; j++){
                // number is unique over all boards (i * 32 + j); serial is the pair key. For
                // example, j = 3 and j = 19 both get serial 3 and the same two images, so they
                // form a pair.
                br[i][j] = new SPatch(this, i * br[i].length + j, j % patnum, gimages[i][j % patnum], redma[j % patnum]);
            }

        // Each board gets seed multiplier i + 1, so boards shuffled within the same millisecond
        // still get different orders.
        for(int i = 0; i < br.length; i++)
            SPatchShuffle(br[i], i+1);


        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("adlistener", "initialize completed");
            }
        });
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        // The callbacks only log, so no ad event changes game state.
        adView.setAdListener(new AdListener(){
                                 @Override
                                 public void onAdLoaded(){
                                     Log.d("adlistener", "onload");
                                 }
                                 @Override
                                 public void onAdFailedToLoad(LoadAdError i) {
                                     Log.d("adlistener", "onfailedtoload");
                                 }
                                 @Override public void onAdOpened(){
                                     Log.d("adlistener", "onadopened");
                                 }
                                 @Override
                                 public void onAdClicked(){
                                     Log.d("adlistener", "onadclicked");
                                 }
                                 @Override
                                 public void onAdClosed(){
                                     Log.d("adlistener", "onadclosed");
                                 }
                             }
        );

        // ★速く消すならmainviewに直接かくか
        // 広告と部品をコネクト
        view = new MainView(this);
        // Aligns the banner to the bottom edge of the layout; the game view is added to the same
        // layout first.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(params);
        RelativeLayout l = new RelativeLayout(this);
        l.addView(view);
        l.addView(adView);
        adView.loadAd(adRequest);
        setContentView(l);

        // Daily reminder, first one day after this launch; each launch sets it again.
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
    }

    /**
     * Stops the countdown so no tick redraws while paused; cd is null until the start button is
     * first pressed.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(view.cd != null) view.cd.cancel();
    }


    /**
     * surfaceが生成されたときの処理。surface上で絵を描く準備をする。
     *
     */
    class MainView extends SurfaceView implements SurfaceHolder.Callback {

        private SurfaceHolder holder = null;
        private int[] color = {Color.YELLOW, Color.BLUE, Color.RED, Color.GREEN};
        /**
         * Current countdown; each start cancels it before replacing it.
         */
        CountDown cd;

        /**
         * Left and top offsets of the board grid, rewritten by every draw and used by onTouchEvent
         * for hit rectangles.
         */
        int satan = 100;  int joutan = 100;    //テキスト表示用と盤面表示用、上下開ける
        /**
         * Start button size from the last draw; the button spans x from st to 2 * st and y from 0
         * to jt.
         */
        int st; int jt;

        /**
         * Passed to draw when no remaining time should be shown; CountDown formats two-digit
         * minutes such as 03:00, so its text never equals this.
         */
        final String min3 = "3:00";

        /**
         * Registers for surface callbacks; drawing starts only once surfaceCreated is called.
         */
        public MainView(Context context) {
            super(context);
            holder = getHolder();
            holder.addCallback(this);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e(TAG, "surfaceChanged()");
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(TAG, "surfaceCreated()");
            // First paint of the board, with no time text.
            draw(min3);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "surfaceDestroyed()");
        }

        // 開始ボタンの領域が押されたか判定する
        public boolean isHitStart(int left, int top, int width, int height, int ex, int ey){
            // Rect takes right and bottom, so they are left + width and top + height. The caller
            // passes st as both left and width, matching the button drawn at x st with width st.
            Rect rt = new Rect( left, top, width + left, height + top);
            return rt.contains(ex, ey);
        }


        /**
         * タッチイベントを取得したときの処理。開始ボタンかパッチが押されたかを判定する。
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.e(TAG, event.toString());
            // Acts only on finger lift; returning true for every action keeps the later events of
            // the gesture, including this ACTION_UP, coming to this view.
            if(event.getAction() == MotionEvent.ACTION_UP){
                float dx = event.getX();
                float dy = event.getY();

                boolean started = false;
                // A start tap restores all faces, reshuffles the board and restarts the
                // three-minute timer with 100 ms ticks. started then skips the tile loop, so the
                // same tap cannot also pick a tile.
                if( isHitStart(st, 0, st, jt, (int)dx, (int)dy) ){
                    rearrangears(br[stage]);
                    // The restored faces show no pick, so none is kept.
                    selected = null;
                    if(cd != null) cd.cancel();
                    cd = new CountDown(this, 3 * 60 * 1000, 100);
                    cd.start();
                    started = true;
                }

                // Natural tile size, used for the hit rectangles when draw has not scaled the
                // tiles.
                Bitmap bmp_temp = BitmapFactory.decodeResource(getResources(), gimages[stage][0]);
                int width = bmp_temp.getWidth(); int height = bmp_temp.getHeight();

                for(int i = 0; i < br[stage].length; i++){
                    if(started) break;
                    boolean ishit;
                    // TODO 次に、これがＴＷＩＬＩＧＨＴ版で枠で選択色変えるとか太陽で正四角形のゾーン選択色変えるもの作りたい
                    if(resized){
                        // Same grid formula as draw: tile i sits in column i % 4 and row i / 4,
                        // offset by satan and joutan. For example, i = 9 with ww 235, hh 227,
                        // satan 70 and joutan 52 gives left 70 + 235 = 305 and top 2 * 227 + 52 =
                        // 506.
                        ishit = br[stage][i].isHit(i % 4 * ww + satan, i / 4 * hh + joutan, ww, hh, (int)dx, (int)dy);
                    }else{
                        ishit = br[stage][i].isHit(i % 4 * width + satan, i/4 * height + joutan, width, height, (int)dx, (int)dy);
                    }

                    if(ishit){
                        // First pick: a white tile is already matched and is ignored; any other
                        // tile shows its selected image.
                        if(selected == null){
                            if( !br[stage][i].isWhite() ){
                                selected = br[stage][i];
                                selected.setFace(selected.imgselected);
                            }
                        }else if(selected.number != br[stage][i].number  && selected.serial == br[stage][i].serial){   // 別のものを選択し、それが一致した
                            // number tells the two tiles apart and serial joins them. Both turn
                            // white, which also keeps them from being picked again.
                            selected.setFace(R.drawable.white);
                            br[stage][i].setFace(R.drawable.white);
                            sound.play(resourceids[1]);
                            selected = null;

                            // Board cleared: it is reset and reshuffled before stage advances, so
                            // it is ready when stage wraps back to it. The timer keeps running.
                            if( isAllWhite(br[stage]) ) {
                                rearrangears(br[stage]);
                                // TODO アラート出すとか、TweetButtonとかつけて投稿→終了とか作りたい
                                stage = (stage + 1) % brnum;
                            }
                        }else if(selected.number != br[stage][i].number  && selected.serial != br[stage][i].serial){    // 別のものを選択し、それが一致せず
                            // Mismatch. A tap on a white tile also lands here, because a picked
                            // tile is never white and its partner is not either. Tapping the
                            // picked tile again matches no branch and leaves it picked.
                            sound.play(resourceids[2]);
                            selected.setFace(selected.imgnormal);
                            selected = null;
                        }

                        // Tiles do not overlap, so at most one can be hit; stop at the first.
                        break;
                    }
                }

                // Redraws without time text; the next tick, at most 100 ms later, shows the time
                // again.
                draw(min3);
            }
            return true;
        }

        /**
         * onTouchEvent()やカウントダウンにより呼び出される。surface上で実際に絵を描く。
         * @param fmttext 表示する残り時間
         */
        public void draw(String fmttext) {
            // Runs on the UI thread for both touches and countdown ticks, so the layout fields are
            // never written concurrently.
            Canvas canvas = holder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();

            final int width= getWidth(); final int height = getHeight();

            boolean fitWidth = false;
            boolean fitHeight = false;
            // The natural size of one tile decides whether the grid fits: the width needs 4 tiles,
            // and the height needs 8 tiles plus 100 px for text.
            Bitmap btmp = BitmapFactory.decodeResource(getResources(), br[0][0].imgnormal);
            if(width >= 4 *  btmp.getWidth() ) fitWidth = true;
            if(height >= 4 * btmp.getHeight() * 2 + 100 ) fitHeight = true; // 100はテキストの分
            if( !fitWidth || !fitHeight ){
                // 画面に収まらないときは縦横比57:55で縮小する
                ww = (width - 100) / 4;
                hh = (int)((ww / 57.0) *55.0) ;
                if(height <= 4 * hh * 2 + 100){
                    hh = (height - 100) / 8;
                    ww = (int)((hh / 55.0) *57.0);
                }
                resized = true;
            }

            for (int i = 0; i < br[stage].length; i++) {
                // Decodes each tile's current face (normal, selected or white), so a face change
                // shows on the next draw.
                btmp = BitmapFactory.decodeResource(getResources(), br[stage][i].getFace());
                int piw = btmp.getWidth();
                int pih = btmp.getHeight();

                if( fitWidth && fitHeight ){
                    // ゆとりスペース、場面によりテキストあるかよりへらしたいか
                    satan = (width - piw * 4)/2;
                    joutan = (height - 100 - pih * 4 * 2)/2;    //右左は半分づつ
                    canvas.drawBitmap(btmp, i % 4 * piw + satan, i/4 * pih + joutan, paint);
                }else {
                    // The scaled layout centers in the full height, without the 100 px reserve;
                    // with 1080 x 1920 and 235 x 227 tiles, satan is 70 and joutan is 52.
                    btmp = Bitmap.createScaledBitmap(btmp, ww, hh, true);
                    satan = (width - ww * 4) / 2;
                    joutan = (height - hh * 4 * 2) / 2;
                    canvas.drawBitmap(btmp, i % 4 * ww + satan, i / 4 * hh + joutan, paint);
                }
            }

            paint.setColor(Color.BLUE);
            // The button height is three quarters of the top margin, and its width is the left
            // margin capped at a quarter of the screen. In the example above that is 70 wide and
            // 39 high, drawn at x 70, y 0.
            jt = 3 * joutan/4;
            st = satan; if(st > width/4) st = width/4;    // ボタン大きすぎ回避

            btmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_saisei);
            btmp = Bitmap.createScaledBitmap(btmp, st, jt, true);
            canvas.drawBitmap(btmp, st, 0, paint);

            // The time text starts at 3 * st, right of the button, with its baseline at the
            // button's bottom.
            paint.setTextSize(48);
            paint.setColor(Color.BLACK);
            if( !fmttext.equals(min3) ) canvas.drawText(fmttext, 3 * st, jt, paint);

            // end of draw
            holder.unlockCanvasAndPost(canvas);
    }
    }

    /**
     * Counts down on the thread that created it and redraws the board with mm:ss text on every
     * tick; onPause and each new start cancel it.
     */
    class CountDown extends CountDownTimer{
        /**
         * Formats remaining ms as minutes and seconds, e.g. 125000 gives 02:05; Locale.US keeps
         * ASCII digits, and UTC (set in the constructor) keeps the device's zone offset out.
         */
        private SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss", Locale.US);
        /**
         * View to redraw; each tick calls its draw directly.
         */
        MainView mv;

        CountDown(MainView mav, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            mv = mav;
        }

        // 残り時間を描画する
        @Override
        public void onTick(long millisUntilFinished) {
            mv.draw(dataFormat.format(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // When time is up only the sound plays; the board and stage stay as they are.
            sound.play(resourceids[0]);
        }
    }

    /**
     * set face immediate
     * @param cr
     */
    public void rearrangears(SPatch[] cr){
        // Restores every tile's normal face, including white and selected ones, then reshuffles
        // with multiplier 5. Callers clear selected themselves.
        for(int i=0; i<cr.length; i++){    //白表示をすべて戻して
            cr[i].setFace(cr[i].imgnormal);
        }
        SPatchShuffle(cr, 5);    //並び替えて
    }

    public boolean isAllWhite(SPatch[] ar){
        // Returns true only when every tile shows white; an empty array also gives true.
        for (int i = 0; i < ar.length; i++) {
            if( !ar[i].isWhite() ) return false;
        }
        return true;
    }

    /**
     *  shuffle order of A[][]
     * @param A
     */
    public static void arshuffle(int[][] A){
        // Fisher-Yates: for i from the last row down to 1, pick j in 0..i and swap rows i and j.
        if(A.length <= 1) return;

        Random rnd1 =  new Random(System.currentTimeMillis());

        int j;
        for(int i=A.length-1; i>0; i--){
            j = rnd1.nextInt(i+1);
            // Rows are swapped by copying their contents through a temporary array, so the rows
            // must have equal lengths, as the four rows of 16 here do.
            int[] t2 = new int[A[j].length];
            System.arraycopy(A[j], 0, t2, 0, t2.length);
            System.arraycopy(A[i], 0, A[j], 0, A[i].length);
            System.arraycopy(t2, 0, A[i], 0, t2.length);
        }
    }

   /**
    * SPatch配列の並びをシャッフルする
    * @param ar シャッフルする配列
    * @param seedtimes 乱数の種に掛ける数
    */
    public void SPatchShuffle(SPatch[] ar, int seedtimes){
        if(ar.length <= 1)    {return;}
        // The seed is the current time times seedtimes, so calls within the same millisecond with
        // different multipliers get different orders.
        Random rnd =  new Random(System.currentTimeMillis() * seedtimes);
        SPatch t1;
        int j;

        // Swaps entries i and j; only references move, so each SPatch keeps its number, serial and
        // images.
        for(int i=ar.length-1; i>0; i--) {
            j = rnd.nextInt(i + 1);

            t1 = ar[j];
            ar[j] = ar[i];
            ar[i] = t1;
        } // for(i)
    }
}
