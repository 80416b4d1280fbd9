/*
 * Renders a board of draggable Letter2 tiles on a green background, with a trash can at the bottom
 * and a toggleable strip of all 26 letters that can be scrolled sideways and dragged up to add
 * copies. Touches go from onTouchEvent into onDown, onMove and onUp, which share grabbedLetter,
 * prevX/prevY and the menu flags. A grabbed tile is taken out of letters while held and put back
 * on release. The first onDraw calls create, which sizes tiles from Camera.w and then either seeds
 * the starter layout or calls load, which fetches the saved note on a background thread.
 */
package com.dalvetec.familyfridge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import custom.utils.UsefulMethods;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlphabetView extends View {
	
	private static final String TITLE = "Alphabet";
	
	private MainMenu main;
	private Context context;
	private Resources res;
	private boolean down, changed, menu, menuPressed;
	private int width, height, prevX, prevY, menuIndex;
	/**
	 * Timer for the long press on the trash; replaced after each cancel because a cancelled Timer
	 * can't schedule new tasks.
	 */
	private Timer longTimer = new Timer();
	private String guid;
	private Note note;
	/**
	 * Tiles on the board, guarded by synchronizing on the list because load's thread and the clear
	 * timer also touch it; the held tile is not in it.
	 */
	List<Letter2> letters = new LinkedList<Letter2>();
	/**
	 * The 26 menu tiles, indexes 0 to 25, built once in create and laid out by prepareMenu.
	 */
	List<Letter2> menuLetters = new LinkedList<Letter2>();
	Letter2 grabbedLetter = null;
	Drawable trash;
	/**
	 * True while the starter layout is shown instead of a saved note; read from NEW_ALPHABET,
	 * which defaults to true.
	 */
	boolean firstRun;
	
	/**
	 * Defers create to the first onDraw, when the view has a size.
	 */
	private boolean needsMeasurement = true;

	public AlphabetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		res = this.getResources();
		setFocusable(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = super.getWidth();
        height = super.getHeight();
        res = this.getResources();
    }

	@Override
	protected void onDraw(Canvas canvas) {
		width = this.getWidth();
		height = this.getHeight();
		if(needsMeasurement){
			create();
			needsMeasurement = false;
		}
		canvas.drawColor(Color.rgb(178, 209, 190));
		synchronized (letters) {
			for(Letter2 l : letters) l.draw(canvas);
		}
		if(menu) {
			synchronized (menuLetters) {
				for(Letter2 l : menuLetters) l.draw(canvas);
			}
		}
		// The trash is hidden while the menu strip is open.
		if(!menu) trash.draw(canvas);
		
		// The held tile is drawn last, scaled 10% about its position, so it sits above every other
		// tile.
		if(grabbedLetter!=null){
			canvas.save();
			canvas.scale(1.1f,1.1f,grabbedLetter.x,grabbedLetter.y);
			grabbedLetter.draw(canvas);
			canvas.restore();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		int x=(int)event.getX();
		int y=(int)event.getY();
		
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				onDown(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				onUp();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				onMove(x, y);
				invalidate();
				break;
		}
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
	
	public void create() {
		width = Camera.w;
		height = Camera.h;
		
		// SIZE is static, so this sets the tile size for every Letter2: a Camera.w of 720 gives
		// 80.
		Letter2.SIZE = width/9;
		
		firstRun = Preferences.prefs.getBoolean("NEW_ALPHABET", true);
		if(firstRun) {
			firstRun();
		}
		else{
			load();
		}
		// Builds one menu tile per index 0 to 25; the scroll limits in onMove assume exactly 26.
		for(int i = 0; i<26; i++) {
			Letter2 l = new Letter2(i, res);
			l.load();
			menuLetters.add(l);
		}
		
		trash = res.getDrawable(R.drawable.trash_can);
		// The trash is a quarter of the width wide, its height adjusted from the drawable's
		// intrinsic size, and centred on the bottom edge.
		int trashW = width/4;
		int trashH = UsefulMethods.getAdjustedValue(trash.getIntrinsicWidth(), trashW, trash.getIntrinsicHeight());
		trash.setBounds(width/2-trashW/2, height-trashH, width/2+trashW/2, height);
		
	}
	
	/**
	 * Picks the first tile under the touch as grabbedLetter and removes it from letters, so it is
	 * drawn on top and handled apart from the others until onUp.
	 */
	public void onDown(int x, int y) {
		down = true;
		grabbedLetter = null;
		synchronized (letters) {
			for(Letter2 l : letters) {
				if(l.contains(x, y)) {
					grabbedLetter = l;
					break;
				}
			}
			letters.remove(grabbedLetter);
		}
		if(grabbedLetter!=null) {
			grabbedLetter.onDown(x, y);
		}
		
		if(menu) {
			// A touch in the bottom SIZE pixels, where the strip sits, enables scrolling;
			// menuIndex records the strip tile hit, or -1 for none.
			if(y > Camera.h-Letter2.SIZE) menuPressed = true;
			menuIndex = -1;
			synchronized (menuLetters) {
				int index = 0;
				for(Letter2 l : menuLetters) {
					if(l.contains(x, y) ) {
						menuIndex = index;
						break;
					}
					index ++;
				}
			}
		}
		
		prevX = x;
		prevY = y;
		
		// Long press on the trash can clears all letters
		if(Math.sqrt(Math.pow(x-(width/2),2)+Math.pow(y-(height-50),2))<100 && !menu) {
			// The task clears the board after 800 ms unless onUp cancels it first. The hit area is
			// a circle of radius 100 pixels around (width/2, height-50), not the trash drawable's
			// bounds.
			longTimer.cancel();
			longTimer = new Timer();
			longTimer.schedule( new TimerTask() {
				public void run() {
					synchronized (letters) {
						// This runs on the Timer thread, so vibration is requested through
						// Main.mHandler; changed makes the next save upload the empty board.
						Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						changed = true;
						letters.clear();
					}
				}
			} , 800);
		}
	}
	
	public synchronized void onMove(int x, int y) {
		down = true;
		if(grabbedLetter!=null) {
			changed = true;
			// Keeps the tile's centre at least half a tile from each edge: with width 720 and SIZE
			// 80, x stays within 40..680.
			if(x>width-Letter2.SIZE/2) x=width-Letter2.SIZE/2;
			else if(x<Letter2.SIZE/2) x=Letter2.SIZE/2;
			if(y>height-Letter2.SIZE/2) y=height-Letter2.SIZE/2;
			else if(y<Letter2.SIZE/2) y=Letter2.SIZE/2;
			grabbedLetter.onMove(x,y);
			synchronized (letters) {
				// Repeats passes while any adjustCollision call reports an overlap, counting each
				// one, and stops once 20 have been counted so a crowded board can't loop forever.
				boolean collides = true;
				int count = 0;
				while(collides && count<20) {
					collides = false;
					for(Letter2 l : letters) {
						if(!l.equals(grabbedLetter)) {
							if(grabbedLetter.adjustCollision(l)) {
								collides = true;
								count++;
							}
						}
					}
				}
			}
		}
		if(menu && menuPressed) {
			synchronized (menuLetters) {
				int size = menuLetters.size();
				for(int i = 0; i<size; i++) {
					Letter2 l = menuLetters.get(i);
					// Each strip tile moves by the finger's dx, clamped between its laid-out start
					// SIZE/2+SIZE*i and a left limit that stops the last tile's centre at
					// Camera.w-SIZE/2; with Camera.w 720 and SIZE 80, tile 0 stays in -1320..40.
					l.x += (x-prevX);
					if(l.x>Letter2.SIZE/2+Letter2.SIZE*i) l.x = Letter2.SIZE/2+Letter2.SIZE*i;
					if(l.x<-(26-i)*Letter2.SIZE+Letter2.SIZE/2+Camera.w) l.x = -(26-i)*Letter2.SIZE+Letter2.SIZE/2+Camera.w;
				}
				// Dragging above 1.5 tiles from the bottom with a strip tile hit turns a copy of
				// it into the held tile and closes the strip, so later moves drag the copy and
				// onUp drops it on the board.
				if(y<Camera.h-1.5f*Letter2.SIZE && menuIndex!=-1) {
					grabbedLetter = menuLetters.get(menuIndex).copy();
					menu = false;
					menuPressed = false;
				}
			}
		}
		prevX = x;
		prevY = y;
	}
	
	public void onUp() {
		down = false;
		if(grabbedLetter!=null) {
			changed = true;
			grabbedLetter.onUp();
			
			// The tile left letters in onDown, so skipping the add below is what drops it; the
			// test uses the tile's centre against the same circle as the long press.
			if(Math.sqrt(Math.pow(grabbedLetter.x-(width/2),2)+Math.pow(grabbedLetter.y-(height-50),2))<100) {
				// Dropped on the trash can: the letter is discarded
				synchronized (menuLetters) {
				}
			}
			else {
				synchronized (letters) {
					letters.add(grabbedLetter);
				}
			}
		}
		grabbedLetter = null;
		
		menuPressed = false;
		// Cancels any pending long-press clear, so a press shorter than 800 ms leaves the board
		// intact, and makes a fresh Timer for the next press.
		longTimer.cancel();
		longTimer.purge();
		longTimer = new Timer();
	}
	
	/**
	 * Only registers a SaveAction with Evernote, which decides when it runs. On first run the
	 * action just clears NEW_ALPHABET so the next create loads instead of seeding. Otherwise it
	 * uploads only if changed, updating the loaded note or creating one and storing its GUID for
	 * load.
	 */
	public void save() {
		Evernote.setSaveAction( new Evernote.SaveAction() {
			public void save() {
				Debugger.print("SAVING Alphabet");
				if(firstRun) {
					Preferences.edit.putBoolean("NEW_ALPHABET", false);
					Preferences.edit.commit();
				} else if(changed) {
					if(note != null) {
						note.setContent(Evernote.prepAlphabetString(letters));
						Debugger.print(letters.size()+"");
						Evernote.updateNote(note, TITLE);
					}
					else {
						Note createdNote = Evernote.saveText(Evernote.prepAlphabetString(letters), TITLE, TITLE);
						Preferences.edit.putString("ALPHABET_GUID", createdNote.getGuid());
						Preferences.edit.commit();
					}
					Evernote.updateNews("Alphabet", Preferences.prefs.getString("MEMBER_NAME", null));
				}
			}
		} );
	}
	
	/**
	 * Shows a progress dialog, then on a new thread finds the note by the stored ALPHABET_GUID or
	 * else by title, caching a found GUID. It swaps letters for the decoded tiles, or for an empty
	 * list. Dismissing the dialog triggers invalidate through the listener, so the new tiles get
	 * drawn.
	 */
	public void load() {
			final ProgressDialog progress = ProgressDialog.show(context, "", "Loading Alphabet...", false);
			progress.setOnDismissListener( new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) { invalidate(); }
			} );
			progress.show();
			Runnable runner = new Runnable() {
				public void run() {
					guid = Preferences.prefs.getString("ALPHABET_GUID", null);
					if(guid == null) { 
						note = Evernote.getTextNote(TITLE, TITLE);
						if(note != null) {
							Preferences.edit.putString("ALPHABET_GUID", note.getGuid());
							Preferences.edit.commit();
							Debugger.print("No prefs");
						}
					}
					else {
						note = Evernote.getNote(guid, TITLE);
					}
		   	  		// Resetting changed keeps a freshly loaded, untouched board from being
		   	  		// uploaded again.
		   	  		changed = false;
		   	  		synchronized (letters) {
		   	  			if(note != null) {
			   	  			letters = Evernote.decodeAlphabetString(note.getContent(), res);
			   	  		}
			   	  		else {
			   	  			letters = new LinkedList<Letter2>();
			   	  		}
		   	  			// Scales by the axis that differs less from Alphabet.otherW/otherH: with
		   	  			// 540x960 stored and a 1080x1280 view, wr is 2 and hr is about 1.33, so
		   	  			// scale is 1280/960, about 1.33; the getAdjustedValue result doesn't
		   	  			// change scale.
		   	  			if(Alphabet.otherW!=0 && Alphabet.otherH!=0) {
							//Resize note based on screen size
							float wr = Math.max(Alphabet.otherW, width)/ Math.min(Alphabet.otherW, width);
							float hr = Math.max(Alphabet.otherH, height)/ Math.min(Alphabet.otherH, height);
							int iw, ih;
							float scale;
							if( wr<hr ) {
								iw = width;
								ih = UsefulMethods.getAdjustedValue((int)Alphabet.otherW, width, (int)Alphabet.otherH);
							}
							else{
								ih = height;
								iw = UsefulMethods.getAdjustedValue((int)Alphabet.otherH, height, (int)Alphabet.otherW);
							}
							if(wr<hr) scale = ((float)iw)/Alphabet.otherW;
							else scale = ((float)ih)/Alphabet.otherH;
							Matrix matrix = new Matrix();
							matrix.setScale(scale, scale);
							for(Letter2 letter : letters) letter.transform(matrix);
						}
					}
					progress.dismiss();
				}
			};
			Thread thread = new Thread(runner);
			thread.start();
	}
	
	/**
	 * Re-lays out the strip on every toggle, so it reopens scrolled to the start.
	 */
	public void menu() {
		menu = !menu;
		prepareMenu();
		invalidate();
	}
	
	/**
	 * Sorts by Letter2's natural order and puts tile i at x = SIZE/2+SIZE*i on the bottom row:
	 * SIZE 80 gives 40, 120 and so on up to 2040, mostly off screen until scrolled.
	 */
	private synchronized void prepareMenu() {
		synchronized (menuLetters) {
			Collections.sort(menuLetters);
			for( int i=0; i<menuLetters.size(); i++ ) {
				Letter2 l = menuLetters.get(i);
				l.x = Letter2.SIZE/2+Letter2.SIZE*i;
				l.y = Camera.h-(Letter2.SIZE/2);
			}
		}
	}
	
	/**
	 * Replaces the board with a fixed starter layout decoded from the markup, then rescales it the
	 * same way load does.
	 */
	private synchronized void firstRun() {
		synchronized (letters) {
		 	letters = Evernote.decodeAlphabetString(
		 	"<html><div>540:960</div>" +
		 	"<div>17:30.0:737.0</div><div>4:74.0:733.0</div><div>4:128.0:731.0</div><div>13:172.0:729.0</div><div>19:216.0:722.0</div>" +
		 	"<div>3:30.0:30.0</div><div>17:79.0:34.0</div><div>0:123.0:29.0</div><div>6:167.0:30.0</div><div>11:252.0:30.0</div><div>4:296.0:31.0</div><div>19:341.0:30.0</div><div>19:383.0:30.0</div><div>4:428.0:30.0</div><div>17:473.0:30.0</div><div>18:518.0:30.0</div>" +
		 	"<div>15:30.0:128.0</div><div>17:74.0:134.0</div><div>18:160.0:127.0</div><div>18:204.0:134.0</div><div>4:118.0:137.0</div><div>12:316.0:131.0</div><div>4:370.0:135.0</div><div>13:414.0:137.0</div><div>20:462.0:133.0</div>" +
		 	"<div>4:436.0:199.0</div><div>17:391.0:198.0</div><div>14:348.0:192.0</div><div>12:304.0:193.0</div><div>17:200.0:202.0</div><div>5:114.0:195.0</div><div>14:158.0:197.0</div>" +
		 	"<div>3:38.0:296.0</div><div>17:82.0:302.0</div><div>0:125.0:300.0</div><div>6:169.0:305.0</div><div>19:243.0:286.0</div><div>14:287.0:280.0</div><div>19:345.0:294.0</div><div>17:390.0:294.0</div><div>0:434.0:295.0</div><div>7:514.0:289.0</div><div>18:476.0:309.0</div>" +
		 	"<div>11:30.0:479.0</div><div>14:74.0:483.0</div><div>13:117.0:483.0</div><div>6:161.0:487.0</div><div>15:236.0:485.0</div><div>17:280.0:480.0</div><div>4:325.0:480.0</div><div>18:408.0:471.0</div><div>18:369.0:487.0</div><div>19:414.0:724.0</div>" +
		 	"<div>4:283.0:627.0</div><div>0:331.0:610.0</div><div>17:375.0:605.0</div><div>14:420.0:549.0</div><div>19:363.0:542.0</div><div>7:275.0:544.0</div><div>18:229.0:547.0</div><div>0:185.0:540.0</div><div>17:132.0:548.0</div><div>19:87.0:554.0</div>" +
		 	"<div>11:242.0:613.0</div><div>2:197.0:613.0</div>" +
		 	"<div>3:252.0:360.0</div><div>4:298.0:361.0</div><div>11:344.0:357.0</div><div>4:388.0:364.0</div><div>19:432.0:357.0</div><div>4:476.0:352.0</div>" +
		 	"<div>19:117.0:370.0</div><div>14:170.0:376.0</div>" +
		 	"<div>1:170.0:791.0</div><div>8:309.0:777.0</div><div>6:267.0:795.0</div><div>4:222.0:787.0</div><div>13:352.0:789.0</div>" +
		 	"<div>4:260.0:727.0</div><div>17:304.0:723.0</div><div>14:458.0:716.0</div>" +
		 	"</html>", res);
		 	
			if(Alphabet.otherW!=0 && Alphabet.otherH!=0) {
				//Resize note based on screen size
				float wr = Math.max(Alphabet.otherW, width)/ Math.min(Alphabet.otherW, width);
				float hr = Math.max(Alphabet.otherH, height)/ Math.min(Alphabet.otherH, height);
				int iw, ih;
				float scale;
				if( wr<hr ) {
					iw = width;
					ih = UsefulMethods.getAdjustedValue((int)Alphabet.otherW, width, (int)Alphabet.otherH);
				}
				else{
					ih = height;
					iw = UsefulMethods.getAdjustedValue((int)Alphabet.otherH, height, (int)Alphabet.otherW);
				}
				if(wr<hr) scale = ((float)iw)/Alphabet.otherW;
				else scale = ((float)ih)/Alphabet.otherH;
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				for(Letter2 letter : letters) letter.transform(matrix);
			}
		}
	}
	
	/**
	 * Alphabet uses this to offer loading the saved board on Back; it is true only while the
	 * starter layout is shown.
	 */
	public boolean back() {
		return firstRun;
	}
	
}
