/*
 * A full-screen drawing surface whose bitmap is kept in the static board drawable and drawn each
 * frame under the brush. On a draw with no board, it either renders a bundled help image or
 * fetches the saved board image through Evernote on a background thread. A white placeholder is
 * shown until that thread swaps in the real bitmap. Touches go to the brush and mark the board as
 * changed. save registers an Evernote.SaveAction that uploads the bitmap if it changed and then
 * clears board, so the next draw loads it again.
 */
package com.dalvetec.familyfridge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import custom.utils.UsefulMethods;

public class DryEraseBoardView extends View{
	
	private boolean changed;
	
	private Simple brush = null;
	
	/**
	 * Static, so it outlives this view instance. The constructor resets it to null, which makes
	 * the next onDraw build a board.
	 */
	public static BitmapDrawable board;
	public static Canvas boardCanvas;
	static final String TITLE = "DryEraseBoard";
	int w, h;
	private Context context;
	
	private Resources res;
	/**
	 * True while the help image is shown instead of a saved board; read by back() and save().
	 */
	boolean firstRun;
	
	private Note note;
	private String guid;
	
	private DryEraseMenuView menu;

	public DryEraseBoardView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    brush = new Simple();
	    res = getResources();
	    setFocusable(true);
	    board = null;
	}

	@Override    
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		super.onMeasure(wMeasureSpec, hMeasureSpec);
		w = super.getWidth();
		h = super.getHeight();
		res = getResources();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		w = getWidth();
		h = getHeight();
		
		// The preference defaults to true, so a board that was never saved shows the help image
		// first.
		if(board == null){
			firstRun = Preferences.prefs.getBoolean("NEW_DRYBOARD", true);
			if(firstRun){
				firstRun();
			}else{
				load();
			}
		}
		
		if(board != null){
			board.draw(canvas);
		}
		
		// The brush draws over the board each frame, fed by the touch calls below.
		brush.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		float x = event.getX();
		float y = event.getY();
		// Any touch, even one that only closes the menu, counts as an edit for save().
		changed = true;
		switch (event.getAction()){	
			case MotionEvent.ACTION_DOWN:
				if(menu.getVisibility() == View.VISIBLE) menu.setVisibility(View.GONE);
				requestFocus();
				brush.onDown((int)x, (int)y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				invalidate(); 
				brush.onMove((int)x, (int)y);
				break;
			case MotionEvent.ACTION_UP:
				clearFocus();
				brush.onUp();
				invalidate();
				break;
		}
		return true;
	}
	
	public void setMenu(DryEraseMenuView menu){
		this.menu = menu;
	}
	
	public void save(){
		// The action is only handed to Evernote here; this view does not run it itself.
		Evernote.SaveAction action = new Evernote.SaveAction(){
			@Override
			public void save() {
				Debugger.print("SAVING DryEraseBoard");
				if(firstRun){ //No edits made, this is the first run.
					 firstRun = false; 
					 Preferences.edit.putBoolean("NEW_DRYBOARD", false);
					 Preferences.edit.commit();
					 // Dropping board forces the next onDraw to build it again, and with the flag
					 // now false that means load().
					 board = null;
				}else if(changed){
					if(board != null){
						if(note != null){
							note.addToResources(board.getBitmap());
							Evernote.updateNote(note, TITLE);
						}else{
							Evernote.mimeType = "image/jpeg";
							Note note = Evernote.saveImage(board.getBitmap(), TITLE, TITLE);
							Preferences.edit.putString("DRYBOARD_GUID", note.getGuid());
							Preferences.edit.commit();
						}
						Evernote.updateNews(TITLE, Preferences.prefs.getString("MEMBER_NAME", null));
					}
					board = null;
				}
			}
		};
		Evernote.setSaveAction(action);
	}
	
	public void load(){
		final ProgressDialog progress = ProgressDialog.show(context, "", "Loading Dry Erase Board...", false);
		progress.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				invalidate();
			}});
		progress.show();
		
		Runnable r = new Runnable(){
			@Override
			public void run() {		
				// A stored GUID fetches that note directly. Without one, the note is searched by
				// title and its GUID is stored for next time.
				guid = Preferences.prefs.getString("DRYBOARD_GUID", null);
				if(guid == null){
					Debugger.print("GUID = NULL");
					note = Evernote.getImageNote(TITLE, TITLE);
					if(note != null){
				 		Preferences.edit.putString("DRYBOARD_GUID", note.getGuid());
				 		Preferences.edit.commit();
				 	}
				}else{
					Debugger.print("GUID != NULL");
					note = Evernote.getNote(guid, TITLE);
					if(note != null) note.debug();
				}
				
			 	Bitmap temp = null;
			 	// Reset inside the background thread so that a freshly loaded board does not count
			 	// as edited.
			 	changed = false;
			 	
			 	if(note != null){
			 		temp = note.getResource();
			 	}
			 	if(temp == null){
			 		Debugger.print("Resource = null");
			 		// With no saved image, a white bitmap 7/8 of the view height stands in, e.g.
			 		// 480 by 700 for a 480 by 800 view.
			 		temp = Bitmap.createBitmap(w, h * 7 /8, Bitmap.Config.ARGB_8888);
			 		temp.eraseColor(Color.WHITE);
			 	}
			 	
			 	int imageW = temp.getWidth(), imageH = temp.getHeight();
			 	// wr and hr scale the image to the view's width and height, e.g. an image 600 wide
			 	// in a 480 view gives 0.8. The axis with the smaller scale is pinned to the view
			 	// size, so the whole image fits.
			 	float wr = (float)w/imageW;
			 	float hr = (float)h/imageH;
			 	int iw, ih;
			 	
			 	if(wr < hr){
			 		iw = w;
			 		ih = UsefulMethods.getAdjustedValue(imageW, w, imageH);
			 		board = new BitmapDrawable(Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888));
			 		board.setBounds(0,0, iw, ih);
			 	}else{
			 		ih = h;
			 		iw = UsefulMethods.getAdjustedValue(imageH, h, imageW);
			 		board = new BitmapDrawable(Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888));
			 		board.setBounds(0,0, iw, ih);
			 	}
			 	
			 	boardCanvas = new Canvas(board.getBitmap());
			 	boardCanvas.save();

				float sw, sh;
				if(wr < hr){
					// Because iw equals w here, this scale equals wr, e.g. 480/600 = 0.8, so the
					// source fills the new bitmap exactly.
					sw = sh = (float)iw/(float)temp.getWidth();
					
				}else{
					sw = sh = (float)ih/(float)temp.getHeight();
				}
				boardCanvas.scale(sw, sh);
			 	
				boardCanvas.drawBitmap(temp, 0, 0, null);
				boardCanvas.restore();
					
				// Centres the scaled image. For a 480 by 800 view and a 480 by 360 image, the
				// bounds are (0, 220, 480, 580).
				board.setBounds(w/2 - iw/2, h/2 - ih/2, w/2 + iw/2, h/2 + ih/2);
				
				// The centred image is flattened onto a white view-sized bitmap, so board always
				// ends up exactly w by h. boardCanvas is rebuilt on that final bitmap, so anything
				// drawn through it lands in what save() uploads.
				temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		 		Canvas tCanvas = new Canvas(temp);
				tCanvas.drawColor(Color.WHITE);
				board.draw(tCanvas);
				
				board = new BitmapDrawable(temp);
				board.setBounds(0, 0, w, h);
				boardCanvas = new Canvas(board.getBitmap());
				
				// Dismissing the dialog fires its listener, which invalidates the view so it draws
				// the new board.
				progress.dismiss();
			}};
		// A white placeholder is installed before the thread starts. onDraw then sees a non-null
		// board, does not start a second load, and draws white until the thread replaces it.
		Bitmap bit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
 		bit.eraseColor(Color.WHITE);
 		board = new BitmapDrawable(bit);
 		board.setBounds(0,0, w, h);
		
		Thread t = new Thread(r);
		t.start();
	}
	
	private void firstRun(){
		
		final ProgressDialog progress = ProgressDialog.show(context, "", "Loading Dry Erase Board...", false);
		progress.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				invalidate();
			}});
		progress.show();
		
		Runnable r = new Runnable(){
			@Override
			public void run() {				
			 	// Same scale, centre and flatten steps as load(), but from the bundled help image,
			 	// with the board bitmap created once for both branches.
			 	Bitmap temp = BitmapFactory.decodeResource(res, R.drawable.dryboard_help);
			 	
			 	int imageW = temp.getWidth(), imageH = temp.getHeight();
			 	float wr = (float)w/imageW;
			 	float hr = (float)h/imageH;
			 	int iw, ih;
			 	
			 	if(wr < hr){
			 		iw = w;
			 		ih = UsefulMethods.getAdjustedValue(imageW, w, imageH);
			 	}else{
			 		ih = h;
			 		iw = UsefulMethods.getAdjustedValue(imageH, h, imageW);
			 	}
			 	
			 	board = new BitmapDrawable(Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888));
			 	board.setBounds(0,0, iw, ih);	
			 	
			 	boardCanvas = new Canvas(board.getBitmap());
			 	boardCanvas.save();

				float sw, sh;
				if(wr < hr){
					sw = sh = (float)iw/(float)temp.getWidth();
					
				}else{
					sw = sh = (float)ih/(float)temp.getHeight();
				}
				boardCanvas.scale(sw, sh);
			 	
				boardCanvas.drawBitmap(temp, 0, 0, null);
				boardCanvas.restore();
					
				board.setBounds(w/2 - iw/2, h/2 - ih/2, w/2 + iw/2, h/2 + ih/2);
				
				temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		 		Canvas tCanvas = new Canvas(temp);
				tCanvas.drawColor(Color.WHITE);
				board.draw(tCanvas);
				
				board = new BitmapDrawable(temp);
				board.setBounds(0, 0, w, h);
				boardCanvas = new Canvas(board.getBitmap());
				
				progress.dismiss();
			}};
		Bitmap bit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
 		bit.eraseColor(Color.WHITE);
 		board = new BitmapDrawable(bit);
 		board.setBounds(0,0, w, h);
		
		Thread t = new Thread(r);
		t.start();
	}
	
	public boolean back(){
		return firstRun; //if first run and no edits made, load previous board
	}
}
