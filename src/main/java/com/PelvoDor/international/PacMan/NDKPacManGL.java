/*
 * GL surface view that turns touch, trackball and key input into numeric events and queues them
 * for the game. Each handler calls addEvent, which fills a record in a static fixed-size array
 * under lockObject. getEventsList drains that array into a flat float array and resets the count,
 * so producer and consumer share only this static queue. The constructor builds PMRenderer and
 * attaches it, and pause/resume are forwarded to that renderer.
 */
package com.PelvoDor.international.PacMan;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

class NDKPacManGL extends GLSurfaceView {  
	/**
	 * Guards m_pList and m_nListLen, which are written by the input handlers and drained by
	 * getEventsList, possibly on another thread.
	 */
	public static Object lockObject = new Object();
	// event type codes
	static final int TOUCH_BEGAN 	= 0;
	/**
	 * Each code is written as the first float of a record in getEventsList.
	 */
	static final int TOUCH_MOVED 	= 1;
	static final int TOUCH_ENDED 	= 2;
	static final int TB_MOVE 		= 3;
	static final int TB_DOWN 		= 4;
	static final int DPAD_UP 		= 5;
	static final int DPAD_DOWN 		= 6;
	static final int DPAD_LEFT 		= 7;
	static final int DPAD_RIGHT 	= 8;
	static final int DPAD_SELECT 	= 9;
	static final int BTN_START_GAME = 10;
	static final int EVENT_ACCEL 	= 11;
	static final int EVENT_BACK 	= 12;

	//
	class TouchEvent {
	    /**
	     * Argument meaning depends on type: touches carry current x, y then previous x, y;
	     * trackball events carry x, y then two zeros; keys carry four zeros.
	     */
	    int EVENT_TYPE;
	    float arg1;
	    float arg2;
	    float arg3;
	    float arg4;
	}
	
	public static Handler mViewHandler;
	//
	public static TouchEvent[] m_pList = new TouchEvent[1000];
	public static int m_nListLen = 0;
	/**
	 * Last touch position, reported as the previous position on the next touch; starts at 0, 0.
	 */
	int m_prevX = 0;
	int m_prevY = 0;
	Context context;
	PMRenderer rend;
	/**
	 * Re-entry flags that make a handler ignore a new event while it is still handling one.
	 */
	boolean tbEvent;
	boolean touchEvent;
	boolean keyEvent;
	boolean keyDown;
	
	public NDKPacManGL(Context context, boolean bLands) {
		super(context);
		this.context = context;
		this.tbEvent = false;
		this.touchEvent = false;
		this.keyEvent = false;
		this.keyDown = false;
		Log.i("Pac-Pac",  "NDKPacManGL");
        rend = new PMRenderer(context, this, bLands);
        // Focus must be on PacManGL so events can be handled
        setFocusable(true);
        setFocusableInTouchMode(true);
        // init runs before setRenderer, so the handler and keep-screen-on setting exist before the
        // renderer is attached.
        NDKPacManGL.this.init();
        setRenderer(rend);
    }
	//
	// Init View
	private void init(){
		// The handler binds to the looper of the thread building the view; it is static, so the
		// most recently constructed view's handler serves ViewSetKeepScreenOn.
		mViewHandler  = new Handler();
		// Nook devices don't keep the screen on
		if(PacManMain.isNook()){
			setKeepScreenOn(false);
		}
		else{
			setKeepScreenOn(true);
		}
	}
	//
	// Request for UI Thread screen handling
	public void ViewSetKeepScreenOn(boolean keepOn) {
		final boolean fKeepOn = keepOn;
		// Posting runs setKeepScreenOn on the handler's thread, so this can be called from a
		// thread that does not own the view.
		mViewHandler.post(new Runnable() { 
			public void run() { 
				setKeepScreenOn(fKeepOn);
			}
		});
	}
	//
	//   EVENT HANDLING
	//*******************
	public void addEvent(int type, float arg1, float arg2, float arg3, float arg4){ 
		// Once 1000 events are queued, new ones are dropped until getEventsList empties the queue.
		if ( m_nListLen > 999 ) return;
		synchronized (lockObject){
			if( m_pList[m_nListLen] == null ) m_pList[m_nListLen] = new TouchEvent();
			m_pList[m_nListLen].EVENT_TYPE = type;
			m_pList[m_nListLen].arg1 = arg1;
			m_pList[m_nListLen].arg2 = arg2;
			m_pList[m_nListLen].arg3 = arg3;
			m_pList[m_nListLen].arg4 = arg4;
			m_nListLen++;
		}
	}
	//
	// Returns the queued events as 5 floats each (type, arg1..arg4) and clears the queue
	public float[] getEventsList(){
		synchronized(lockObject){
			if( m_nListLen == 0 )
				return null;
			// Five floats per event, so three queued events give 15 floats, with event i starting
			// at index 5*i; an empty queue returns null instead of an empty array.
			float tmp[] = new float[m_nListLen * 5];
			int pos = 0, i = 0;
			for(i = 0; i < m_nListLen; i++){
				tmp[pos++] = m_pList[i].EVENT_TYPE;
				tmp[pos++] = m_pList[i].arg1;
				tmp[pos++] = m_pList[i].arg2;
				tmp[pos++] = m_pList[i].arg3;
				tmp[pos++] = m_pList[i].arg4;
			}
			m_nListLen = 0;
			return tmp;
		}
	}
	//
	// Thread safe touch/trackball event handling
	public synchronized boolean onTouchEvent(MotionEvent event) {		
		// After the renderer reports m_bExited, touches are consumed without being queued.
		if(touchEvent == true || rend.m_bExited){
			return true;
		}
		//		
		int action, nCurX = 0, nCurY = 0;
		int nPrevX = -1, nPrevY = -1;
		touchEvent = true;
		nCurX = (int) event.getX();
		nCurY = (int) event.getY();
		// Example: a press at (100, 200) after a last touch at (40, 60) queues TOUCH_BEGAN, 100,
		// 200, 40, 60.
		nPrevX = m_prevX;
		nPrevY = m_prevY;
		m_prevX = nCurX;
		m_prevY = nCurY;
		// get action code
		action = event.getAction();
		// Any other action is only used to record the position.
		switch(action){
			case MotionEvent.ACTION_DOWN:
				addEvent(TOUCH_BEGAN, nCurX, nCurY, nPrevX, nPrevY);
				break;
			case MotionEvent.ACTION_UP:
				addEvent(TOUCH_ENDED, nCurX, nCurY, nPrevX, nPrevY);
				break;
			case MotionEvent.ACTION_MOVE:
				addEvent(TOUCH_MOVED, nCurX, nCurY, nPrevX, nPrevY);
				break;		
		}
		// Holding the view's monitor for 20 ms limits delivery to roughly one touch event per 20
		// ms.
		try{ Thread.sleep(20); }
		catch(Exception e){}
		touchEvent = false;
		return true;
	}
	//
	public synchronized boolean onTrackballEvent(MotionEvent event){
		if(tbEvent == true || rend.m_bExited){
			return true;
		}
		tbEvent = true;
		//
        // get position and action
        float fDX = event.getX();
        float fDY = event.getY();
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
               addEvent(TB_DOWN, fDX, fDY, 0.0f, 0.0f);
               break;
            case MotionEvent.ACTION_MOVE: 
               addEvent(TB_MOVE, fDX, fDY, 0.0f, 0.0f);
               break;
            default:
            	break;
        }
		tbEvent = false;
		return true;
	}
	//
	@Override
    public synchronized boolean onKeyUp(int kCode, KeyEvent evt) {
		// Releasing back or menu clears keyDown, so the next back press queues EVENT_BACK again;
		// both keys report the release as consumed.
		boolean ret = false;
		switch (kCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				keyDown = false;
				ret = true;
				break;
			default:
				break;
		} 
	    return ret;
	}	
	//
	@Override
    public synchronized boolean onKeyDown(int kCode, KeyEvent evt) {
		boolean ret = false;
        if(keyEvent == false && !rend.m_bExited) {
	        keyEvent = true;
	        switch (kCode) {
	            case KeyEvent.KEYCODE_BACK:
	            	// Only the first back press is queued; repeats while the key is held are
	            	// consumed without adding events.
	            	if(!keyDown){
	            		keyDown = true;
	            		addEvent(EVENT_BACK, 0.0f, 0.0f, 0.0f, 0.0f);
	            	}
	            	ret = true;
	            	break;
	            case KeyEvent.KEYCODE_DPAD_UP:
	            	addEvent(DPAD_UP, 0.0f, 0.0f, 0.0f, 0.0f);
	                ret = true;
	                break;
	
	            case KeyEvent.KEYCODE_DPAD_DOWN:
	            	addEvent(DPAD_DOWN, 0.0f, 0.0f, 0.0f, 0.0f);
	            	ret = true;
	                break;
	
	            case KeyEvent.KEYCODE_DPAD_LEFT:
	            	addEvent(DPAD_LEFT, 0.0f, 0.0f, 0.0f, 0.0f);
	                ret = true;
	            	break;
	
	            case KeyEvent.KEYCODE_DPAD_RIGHT:
	            	addEvent(DPAD_RIGHT, 0.0f, 0.0f, 0.0f, 0.0f);
	                ret = true;
	                break;
	
	            case KeyEvent.KEYCODE_DPAD_CENTER:
	            case KeyEvent.KEYCODE_ENTER:
	            	addEvent(DPAD_SELECT, 0.0f, 0.0f, 0.0f, 0.0f);
	                ret = true;
	                break;
	        }
	      //
	      if(rend.NT_hasHardKeyboard()){
		      switch(kCode){
		        case KeyEvent.KEYCODE_A: // Left
		        case KeyEvent.KEYCODE_J:
		        	addEvent(DPAD_LEFT, 0.0f, 0.0f, 0.0f, 0.0f);
		            ret = true;
		            break;
		        case KeyEvent.KEYCODE_D: // Right
		        case KeyEvent.KEYCODE_L:
		        	addEvent(DPAD_RIGHT, 0.0f, 0.0f, 0.0f, 0.0f);
		        	ret = true;
		            break;
		        case KeyEvent.KEYCODE_I: // Up
		        case KeyEvent.KEYCODE_W:
		        	addEvent(DPAD_UP, 0.0f, 0.0f, 0.0f, 0.0f);
		            ret = true;
		        	break;
		
		        case KeyEvent.KEYCODE_K: // Action Btn
		        case KeyEvent.KEYCODE_S:
		        	addEvent(DPAD_SELECT, 0.0f, 0.0f, 0.0f, 0.0f);
		            ret = true;
		            break;
		
		        case KeyEvent.KEYCODE_M: // Down
		        case KeyEvent.KEYCODE_Z:
		        	addEvent(DPAD_DOWN, 0.0f, 0.0f, 0.0f, 0.0f);
		            ret = true;
		            break;
		      }
	      }
	      keyEvent = false;
        }
        else{ ret = true; }
		return ret;
	}
	//
	public void onPause() {
	        // The view is paused first, then the call is passed to the renderer.
	        super.onPause();
	        rend.onPause();
	}
	public void onResume() {
            super.onResume();
            rend.onResume();
	}
}
