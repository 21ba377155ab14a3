/*
 * Wraps a SoundPool with one stream, mapping raw resource ids to loaded sound ids. Loading is
 * asynchronous, so init and initall wait by retrying a silent play every 10 ms until the pool
 * returns a stream id. initall gives up on the remaining sounds once 200 waits have passed in
 * total and records whether all of them answered. play looks up the sound by resource id.
 */
package me.valrenix.gabor;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

public class Soundia2{
    private SoundPool sp;
    private HashMap<Integer, Integer> smap;
    private boolean allloaded;
    private Context con;
    private int[] ids;
    private int playingid;    // stream of the last play; with one stream at most, the only one playing

    public Soundia2(Context con, int[] presids){
        ids = presids;
        // With maxStreams 1, starting a sound while another plays stops the older stream.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        allloaded = false;
        smap = new HashMap<Integer, Integer>();
        this.con = con;
    }

    public void init(int resid){
        if(smap.containsKey(resid)) return;

        int soundid = sp.load(con, resid, 1);
        smap.put(resid, soundid);
        int streamid = 0;
        try{
            while(true){
                try{
                    Thread.sleep(10);
                }catch(InterruptedException e){
                }
                // Both volumes are 0, so the test play is silent; a stream id of 0 means the
                // sample is not ready yet.
                streamid = sp.play(soundid, 0f, 0f, 0, 0, 1);
                if(streamid != 0)break;
            }
        }catch(Exception e){

        }
    }

    public void initall(){
        blockinit();
    }

    public void initallNonblock(){
        for(int i = 0; i < ids.length; i++){
            if( smap.containsKey(ids[i]) ) break;

            int soundid = sp.load(con, ids[i], 1);
            smap.put(ids[i], soundid);
        }
    }

    private void blockinit(){
        for(int i = 0; i < ids.length; i++){
            int soundid = sp.load(con, ids[i], 1);
            smap.put(ids[i], soundid);
        }

        int soundid = 0;
        int streamid = 0;
        int c = 0; int ready = 0;
        // 無音で再生できるまで待ち、待ち回数の合計が200を超えたら残りはあきらめる
        for (Integer key : smap.keySet()) {
            soundid = smap.get(key);
            try{
                while(true){
                    SystemClock.sleep(10); c++;
                    streamid = sp.play(soundid, 0f, 0f, 0, 0, 1);
                    if(streamid != 0)break;
                }
            }catch(Exception e){
                continue;
            }
            ready++;
            if(c < 200) continue;
            Log.d("loopBreak", "in Soundia2, abandoned to try initialization wait by limit 200 by 10ms");
            break;
        }
        // True only when every mapped sound answered a play; an exception or the wait limit leaves
        // it false.
        allloaded = (ready == smap.size());
    }

    public boolean isloaded(){
        return allloaded;
    }

    public void play(int resid){
        try{
            // A resource id that was never loaded makes smap.get return null, and unboxing it
            // throws; the catch turns that into no sound.
            playingid = sp.play(smap.get(resid), 1f, 1f, 0, 0, 1);
        }catch(Exception e){
        }
    }

    public void stop(){
        // Stops only the last stream, then unloads every sound while the map keeps its entries.
        sp.stop(playingid);
        for (int soundid : smap.values()) {
            sp.unload(soundid);
        }
    }

    public void release(){
        smap.clear(); sp.release();
    }
}
