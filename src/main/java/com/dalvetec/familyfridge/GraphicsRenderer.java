/*
 * Receives surface size, frame and touch callbacks. It publishes the screen size and its ratios to
 * the test screen in Camera's static fields, creates a MainMenu on the first portrait frame and
 * forwards touches to it once it exists.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

public class GraphicsRenderer {
	
	private MainView view;
	private Resources res;
	private Context context;
	
    private int width;
    private int height;
    
    private MainMenu menu;
    
    private boolean needsMeasurement = true;
	
	public GraphicsRenderer(Context c, MainView view){
		super();
		
		context = c;
		
		this.view = view;
		res = c.getResources();
		
		needsMeasurement = true;
	}
	
	public void onSurfaceChanged(int w, int h) {
		if(Main.adjustSurface){			
			Main.adjustSurface = false;
		}
		
        width = w;
        height = h;
        Camera.w = w;
    	Camera.h = h;
	    Camera.W_RATIO = w/Camera.TEST_SCREEN_W;
	    Camera.H_RATIO = h/Camera.TEST_SCREEN_H;
    }
	
	public void onDrawFrame(Canvas canvas) {
		custom.utils.Debugger.clear();
  
		// No menu is created while width is not less than height, including before any surface
		// size has arrived (both zero). The frame that creates the menu draws nothing; drawing
		// starts on the next frame.
		if(needsMeasurement){
			if (width < height){
				// Portrait Mode Adjusting
	        		needsMeasurement = false;
	        		
	        		menu = new MainMenu(context);
	        }
		}else{
        	menu.draw(canvas);
		}
		
		custom.utils.Debugger.update();
    }
	
	public void onDown(int x, int y){
		// Touches that arrive before the menu exists are dropped.
		if(menu!=null){
			menu.onDown(x,y);
		}
	}
	
	public void onMove(int x, int y){
		if(menu!=null){
			menu.onMove(x,y);
		}
	}
	
	public void onUp(){
		if(menu!=null){
				menu.onUp();
		}
	}

}
