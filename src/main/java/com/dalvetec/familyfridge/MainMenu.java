/*
 * Draws the fridge home screen onto a Canvas: background, fridge image, separator bar, title and
 * seven movable icons whose positions are stored in shared preferences. Touch comes in through
 * onDown, onMove and onUp, and only acts while the AnimControl step is WAIT. A press lifts the
 * topmost icon under the finger out of the list, and a drag farther than TOUCH_SIZE moves it
 * within the screen. A release either saves the new position or posts LIGHT_VIBRATE and a launch
 * code to Main.mHandler. Preferences.prefs and Camera.w/h must be set before construction, because
 * load reads them. Drawing and touch both lock this object and the list, so they do not
 * interleave.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.drabelio.custom.anim.AnimControl;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;

import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class MainMenu {
	
	/**
	 * The step after finish; draw still falls through to the drawing code for it.
	 */
	private static final int NOTHING = 0;
	
	/**
	 * Icon types tested in onUp.
	 */
	private static final int TO_DO_LIST = 0;
	private static final int TEXT_NOTE = 1;
	private static final int GALLERY = 2;
	private static final int GROCERY_LIST = 3;
	private static final int ALPHABET = 4;
	private static final int DRY_ERASE_BOARD = 5;
	/**
	 * Settings is 7; no icon in this class uses 6.
	 */
	private static final int SETTINGS = 7;
	
	private static final int IMAGE_W = 256;
	private static final int IMAGE_H = 256;
	
	/**
	 * draw and the touch methods read its step and frame to pick animation phase and gate input.
	 */
	AnimControl aControl = new AnimControl(30);
	private static final int IN = 1;
		private static final int IN_MAX = 0;
	private static final int WAIT = 2;
		private static final int WAIT_MAX = 80;
	private static final int OUT = 3;
		private static final int OUT_MAX = 0;
	Interpolator interIn = new LinearInterpolator();
	Interpolator interOut = new LinearInterpolator().reverse();
	
	/**
	 * List order is draw order, so later entries appear on top; onDown searches from the end so
	 * the topmost icon wins.
	 */
	List<Graphic> drawables = new LinkedList<Graphic>();
	
	private int screenWidth, screenHeight;
	
	private Context context;
	private Resources res;

	Drawable fridgeDrawable;
	
	private int panelW, panelH;
	
	private Drawable fridgeSeparator;
	private int separatorBottom;
	
	/**
	 * While held, the icon is out of the list and is drawn last and scaled up; onUp appends it
	 * again, so it stays on top.
	 */
	private Graphic grabbed;
	
	private boolean down;
	private boolean move;
	private int downX, downY;
	/**
	 * A move within this many pixels of the press still counts as a tap.
	 */
	private static final int TOUCH_SIZE = 20;
	
	private Paint title = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * load must run before animateIn and the typeface setup, as it sets the text size and style
	 * the title Paint uses.
	 */
	MainMenu(Context context) {
		this.context = context;
		this.res = context.getResources();
		
		load();
		animateIn();
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "DymaxionScript.ttf");
		title.setTypeface(tf);
		title.setColor(Color.LTGRAY);
	}

	/**
	 * Each call adds seven icons, reading saved positions or falling back to a two-column grid.
	 */
	public synchronized void load() { synchronized(drawables) {
		// load graphics from files
		screenWidth = Camera.w;
		screenHeight = Camera.h; 
		
		title.setTextSize(screenHeight/14);
		title.setTextAlign(Paint.Align.CENTER);
		title.setMaskFilter(new EmbossMaskFilter(new float[] { 0.2f, 0.5f, 0.5f }, 0.5f, 8.0f, 2.0f));
		title.setFakeBoldText(true);
		
		// Square icon of screenHeight/14; on an 800-pixel-high screen it is 57x57, defaulting to
		// centre x and y = (int)(6.5*800/7) = 742.
		int settingsH = screenHeight/14;
		int settingsW = screenHeight/14;
		int settingsX = Preferences.prefs.getInt("SETTINGS_X", screenWidth/2);
		int settingsY = Preferences.prefs.getInt("SETTINGS_Y", (int) (6.5f * screenHeight/7f));
		Graphic settingsDrawable = new Graphic(res.getDrawable(R.drawable.settings));
		// Bounds are symmetric about zero and onMove clamps by half a panel, so the stored X and Y
		// work as the icon's centre.
		settingsDrawable.setBounds(-settingsW/2, -settingsH/2, settingsW/2, settingsH/2);
		settingsDrawable.set(settingsX, settingsY);

		settingsDrawable.setType(SETTINGS);
		drawables.add(settingsDrawable);
		
		// On an 800-pixel-high screen this is 80; the separator spans 76 to 84, and 84 becomes the
		// top limit for dragged icons.
		int parentChildBarH = (int) (screenHeight/10f);
			
		fridgeDrawable = res.getDrawable(R.drawable.mid_fridge);
		fridgeDrawable.setBounds(0, 0, screenWidth, screenHeight);
		
		fridgeSeparator = res.getDrawable(R.drawable.fridge_separator);
		fridgeSeparator.setBounds(0, parentChildBarH - 4, screenWidth, parentChildBarH + 4);
		separatorBottom = parentChildBarH + 4;
		
		// Panels are a fifth of the screen height, 160 on an 800-pixel screen; the width keeps the
		// 256x256 art's ratio.
		panelH = screenHeight/5;
		panelW = UsefulMethods.getAdjustedValue(IMAGE_W, panelH, IMAGE_H);
		
		// Default rows sit at 2/7, 3.5/7 and 5/7 of the height, 228, 400 and 571 on an 800-pixel
		// screen, with columns at a quarter and three quarters of the width.
		int dryboardX = Preferences.prefs.getInt("DRYBOARD_X", screenWidth/4 );
		int dryboardY = Preferences.prefs.getInt("DRYBOARD_Y", 2*screenHeight/7 );
		Graphic dryboardDrawable = new Graphic(res.getDrawable(R.drawable.dry_erase_board));
		dryboardDrawable.setBounds(-panelW/2, -panelH/2, panelW/2, panelH/2);
		dryboardDrawable.set(dryboardX, dryboardY);

		dryboardDrawable.setType(DRY_ERASE_BOARD);
		drawables.add(dryboardDrawable);
		
		int alphabetX = Preferences.prefs.getInt("ALPHABET_X", 3*screenWidth/4 );
		int alphabetY = Preferences.prefs.getInt("ALPHABET_Y", 2*screenHeight/7 );
		Graphic alphabetDrawable = new Graphic(res.getDrawable(R.drawable.alphabet));
		alphabetDrawable.setBounds(-panelW/2, -panelH/2, panelW/2, panelH/2);
		alphabetDrawable.set(alphabetX, alphabetY);

		alphabetDrawable.setType(ALPHABET);
		drawables.add(alphabetDrawable);
		
		int groceryX = Preferences.prefs.getInt("GROCERY_X", screenWidth/4 );
		int groceryY = Preferences.prefs.getInt("GROCERY_Y", (int) (3.5f*screenHeight/7f) );
		Graphic groceryDrawable = new Graphic(res.getDrawable(R.drawable.grocery_list));
		groceryDrawable.setBounds(-panelW/2, -panelH/2, panelW/2, panelH/2);
		groceryDrawable.set(groceryX, groceryY);

		groceryDrawable.setType(GROCERY_LIST);
		drawables.add(groceryDrawable);
		
		int todoX = Preferences.prefs.getInt("TODO_X", 3*screenWidth/4 );
		int todoY = Preferences.prefs.getInt("TODO_Y", (int) (3.5f*screenHeight/7f) );
		Graphic todoDrawable = new Graphic(res.getDrawable(R.drawable.to_do_list));
		todoDrawable.setBounds(-panelW/2, -panelH/2, panelW/2, panelH/2);
		todoDrawable.set(todoX, todoY);

		todoDrawable.setType(TO_DO_LIST);
		drawables.add(todoDrawable);
		
		int galleryX = Preferences.prefs.getInt("GALLERY_X", screenWidth/4 );
		int galleryY = Preferences.prefs.getInt("GALLERY_Y", 5*screenHeight/7 );
		Graphic galleryDrawable = new Graphic(res.getDrawable(R.drawable.gallery));
		galleryDrawable.setBounds(-panelW/2, -panelH/2, panelW/2, panelH/2);
		galleryDrawable.set(galleryX, galleryY);

		galleryDrawable.setType(GALLERY);
		drawables.add(galleryDrawable);
		
		int textX = Preferences.prefs.getInt("TEXTNOTE_X", 3*screenWidth/4 );
		int textY = Preferences.prefs.getInt("TEXTNOTE_Y", 5*screenHeight/7 );
		Graphic textDrawable = new Graphic(res.getDrawable(R.drawable.text_notes));
		textDrawable.setBounds(-panelW/2, -panelH/2, panelW/2, panelH/2);
		textDrawable.set(textX, textY);

		textDrawable.setType(TEXT_NOTE);
		drawables.add(textDrawable);
	}}
	
	/**
	 * Each listed case falls through to the drawing code, so the scene is drawn in steps 0 to 3.
	 * Only IN and OUT run their blocks, which move on once frame passes zero, and OUT then calls
	 * finish. A step outside 0 to 3 draws nothing, as the switch has no default.
	 */
	public synchronized void draw(final Canvas canvas) {
		int alpha = 255;
		aControl.next();	// move through one frame in animation
		switch(aControl.step) {
			case NOTHING:
			// animate in
			case IN: if (aControl.step == IN) {
				if (aControl.frame > 0) {
					aControl.step();
					aControl.frame = 0;
				}
				alpha = (int) interIn.interpolate(255, aControl.frame, 0);
			}
			// wait
			case WAIT:
				// do nothing
			// animate out
			case OUT: if(aControl.step == OUT) {
				if (aControl.frame > 0) {
					finish();
					aControl.frame = 0;
				}
				alpha = (int) interOut.interpolate(255, aControl.frame, 0);
			}
				
				canvas.drawColor(Color.rgb(113, 238, 184));
				
				if(fridgeDrawable != null) {
					fridgeDrawable.draw(canvas);
					fridgeSeparator.draw(canvas);
					
					// The held icon is drawn after the rest at 1.1 times size around its position,
					// so it looks lifted above the others.
					synchronized(drawables) {
						for(Graphic g : drawables) {
							g.draw(canvas);
						}
						if(grabbed != null) {
							canvas.save();
							canvas.scale(1.1f, 1.1f, grabbed.x, grabbed.y);
							grabbed.draw(canvas);
							canvas.restore();
						}
					}
				}
				
				// The title's baseline sits at screenHeight/14, the same as its text size, so it
				// fits within the top bar.
				canvas.drawText("The Fridge", screenWidth/2, screenHeight/14, title);
				
				break;
		}
	}

	private void finish() {
		// Back to NOTHING, which draw still renders through the fall-through.
		aControl.reset(NOTHING);
		destroyGraphics();
	}

	private void destroyGraphics() {
	}

	/**
	 * Outside WAIT only down changes, and downX/downY keep older values. In WAIT, the topmost hit
	 * icon leaves the list, and the press point is kept for the drag test in onMove.
	 */
	public synchronized void onDown(int x, int y) { synchronized(drawables) {
		// press
		down = true;
		if (aControl.step == WAIT) {
			for(int i = drawables.size()-1; i >= 0; i--) {
				Graphic g = drawables.get(i);
				if(g.contains(x, y)) {
					grabbed = g;
					break;
				}
			}
			if(grabbed != null) drawables.remove(grabbed);
			downX = x;
			downY = y;
		}
	}}

	public synchronized void onMove(int x, int y) {
		// The drag test measures the finger's own distance from the press, before x and y are
		// clamped. For a press at (100,100), a move to (112,116) is exactly 20 px away and still
		// counts as a tap. Once set, move stays true until onUp.
		if(!move && (Math.sqrt(Math.pow(downX-x, 2) + Math.pow(downY-y, 2)) > TOUCH_SIZE)) {
			move = true;
		}
		
		// Keeps a whole panel on screen and below the separator; at 800 pixels high with panelH
		// 160, y stays between 164 and 720.
		if(x > screenWidth - panelW/2) x = screenWidth - panelW/2;
		else if(x < panelW/2) x = panelW/2;
		
		if(y > screenHeight - panelH/2) y = screenHeight - panelH/2;
		else if(y < separatorBottom + panelH/2) y = separatorBottom + panelH/2;
		
		down = true;
		if(aControl.step == WAIT) {
			if(move && grabbed != null) {
				grabbed.set(x, y);
			}
		}
	}

	/**
	 * move tells a drag from a tap: a drag saves the position under the keys load reads back, and
	 * a tap posts a vibration and then the launch code, which the handler runs in that order.
	 */
	public synchronized void onUp() { synchronized(drawables) {
		down = false;
		if(aControl.step == WAIT && grabbed != null) {
			
			switch(grabbed.type) {
				case TO_DO_LIST:
					if(move) {
						Preferences.edit.putInt("TODO_X", grabbed.getX());
						Preferences.edit.putInt("TODO_Y", grabbed.getY());
						Preferences.edit.commit();
					} else {
						//launch to do list
						Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						Main.mHandler.sendEmptyMessage(Main.LAUNCH_TO_DO_LIST);
					}
					break;
				case TEXT_NOTE:
					if(move) {
						Preferences.edit.putInt("TEXTNOTE_X", grabbed.getX());
						Preferences.edit.putInt("TEXTNOTE_Y", grabbed.getY());
						Preferences.edit.commit();
					} else {
						//launch text note
						Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						Main.mHandler.sendEmptyMessage(Main.LAUNCH_TEXT_NOTE);
					}
					break;
				case GALLERY:
					if(move) {
						Preferences.edit.putInt("GALLERY_X", grabbed.getX());
						Preferences.edit.putInt("GALLERY_Y", grabbed.getY());
						Preferences.edit.commit();
					} else {
						//launch gallery
						Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						Main.mHandler.sendEmptyMessage(Main.LAUNCH_GALLERY);
					}
					break;
				case GROCERY_LIST:
					if(move) {
						Preferences.edit.putInt("GROCERY_X", grabbed.getX());
						Preferences.edit.putInt("GROCERY_Y", grabbed.getY());
						Preferences.edit.commit();
					} else {
						//launch grocery list
						Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						Main.mHandler.sendEmptyMessage(Main.LAUNCH_GROCERY_LIST);
					}
					break;
				case DRY_ERASE_BOARD:
					if(move) {
						Preferences.edit.putInt("DRYBOARD_X", grabbed.getX());
						Preferences.edit.putInt("DRYBOARD_Y", grabbed.getY());
						Preferences.edit.commit();
					} else {
						//launch dry erase board
						Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						Main.mHandler.sendEmptyMessage(Main.LAUNCH_DRY_ERASE_BOARD);
					}
					break;
				case ALPHABET:
					if(move) {
						Preferences.edit.putInt("ALPHABET_X", grabbed.getX());
						Preferences.edit.putInt("ALPHABET_Y", grabbed.getY());
						Preferences.edit.commit();
					} else {
						//launch alphabet
						Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						Main.mHandler.sendEmptyMessage(Main.LAUNCH_ALPHABET);
					}
					break;
				case SETTINGS:
					if(move) {
						Preferences.edit.putInt("SETTINGS_X", grabbed.getX());
						Preferences.edit.putInt("SETTINGS_Y", grabbed.getY());
						Preferences.edit.commit();
					} else {
						//launch settings
						Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						Main.mHandler.sendEmptyMessage(Main.LAUNCH_SETTINGS);
					}
					break;
			}
			
			// Appended at the end, so the released icon is drawn above the rest.
			drawables.add(grabbed);
			grabbed = null;
		}
		// Reset after every release, so a swipe on empty space does not make the next tap a drag.
		move = false;
	}}
	
	/**
	 * Sets the animation step to IN; draw advances it from there.
	 */
	public void animateIn() {
		aControl.reset(IN);
	}
	
	/**
	 * Sets the step to OUT; draw calls finish once its frame passes zero.
	 */
	public void animateOut() {
		aControl.reset(OUT);
	}
	
}
