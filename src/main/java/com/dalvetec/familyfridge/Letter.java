/*
 * Draggable letter tile on a canvas. Each tile holds a centre position and a letter index, follows
 * touch input, pushes itself clear of other tiles and draws the matching drawable as a square SIZE
 * wide. SIZE is shared by every tile and must be set before drawing or testing collisions; while
 * it is zero, no tile ever collides or contains a point.
 */
package com.dalvetec.familyfridge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import custom.utils.Line;

public class Letter {
	/**
	 * Letter indices 0 to 25, used as type; draw maps each to its drawable.
	 */
	public final static int _A = 0;
	public final static int _B = 1;
	public final static int _C = 2;
	public final static int _D = 3;
	public final static int _E = 4;
	public final static int _F = 5;
	public final static int _G = 6;
	public final static int _H = 7;
	public final static int _I = 8;
	public final static int _J = 9;
	public final static int _K = 10;
	public final static int _L = 11;
	public final static int _M = 12;
	public final static int _N = 13;
	public final static int _O = 14;
	public final static int _P = 15;
	public final static int _Q = 16;
	public final static int _R = 17;
	public final static int _S = 18;
	public final static int _T = 19;
	public final static int _U = 20;
	public final static int _V = 21;
	public final static int _W = 22;
	public final static int _X = 23;
	public final static int _Y = 24;
	public final static int _Z = 25;
	
	/**
	 * Tile width in canvas units for every letter, and also the minimum centre distance that
	 * adjustCollision enforces.
	 */
	public static int SIZE;
	
	public int x;
	public int y;
	public int prevX;
	public int prevY;
	public int type;
	
	private Resources res;
	
	public Letter(int inType, Resources resources) {
		type = inType;
		res = resources;
	}
	
	/**
	 * Down and move both jump the centre to the finger, so the tile sits centred under the touch
	 * instead of keeping the grab offset.
	 */
	public void onDown(int fingerX, int fingerY) {
		x = fingerX;
		y = fingerY;
	}
	
	public void onMove(int fingerX, int fingerY) {
		x = fingerX;
		y = fingerY;
	}
	
	public void onUp() {
		
	}
	
	/**
	 * If the centres are closer than SIZE, this tile moves (the other stays put) to SIZE away from
	 * the other's centre at the angle Line gives, and true is returned. For example, with SIZE 40
	 * and centres 30 apart, this tile ends about 40 away after the int cast.
	 */
	public boolean adjustCollision(Letter otherLetter) {
		boolean collision = false;
		double dist = Math.sqrt(Math.pow(( x - otherLetter.x ), 2) + Math.pow(( y - otherLetter.y ), 2) );
		if(dist<SIZE) {
			Line line = new Line(otherLetter.x,otherLetter.y,x,y);
			float angle = line.getAngle();
			x = (int) (otherLetter.x + SIZE*Math.cos(angle));
			y = (int) (otherLetter.y + SIZE*Math.sin(angle));
			collision = true;
		}
		return collision;
	}
	
	public void draw(Canvas canvas) {
		// Starts as the A drawable, so a type outside 0 to 25 still draws A.
		Drawable drawable = res.getDrawable(R.drawable.a);
		switch(type){
			case _A:
				drawable = res.getDrawable(R.drawable.a);
				break;
			case _B:
				drawable = res.getDrawable(R.drawable.b);
				break;
			case _C:
				drawable = res.getDrawable(R.drawable.c);
				break;
			case _D:
				drawable = res.getDrawable(R.drawable.d);
				break;
			case _E:
				drawable = res.getDrawable(R.drawable.e);
				break;
			case _F:
				drawable = res.getDrawable(R.drawable.f);
				break;
			case _G:
				drawable = res.getDrawable(R.drawable.g);
				break;
			case _H:
				drawable = res.getDrawable(R.drawable.h);
				break;
			case _I:
				drawable = res.getDrawable(R.drawable.i);
				break;
			case _J:
				drawable = res.getDrawable(R.drawable.j);
				break;
			case _K:
				drawable = res.getDrawable(R.drawable.k);
				break;
			case _L:
				drawable = res.getDrawable(R.drawable.l);
				break;
			case _M:
				drawable = res.getDrawable(R.drawable.m);
				break;
			case _N:
				drawable = res.getDrawable(R.drawable.n);
				break;
			case _O:
				drawable = res.getDrawable(R.drawable.o);
				break;
			case _P:
				drawable = res.getDrawable(R.drawable.p);
				break;
			case _Q:
				drawable = res.getDrawable(R.drawable.q);
				break;
			case _R:
				drawable = res.getDrawable(R.drawable.r);
				break;
			case _S:
				drawable = res.getDrawable(R.drawable.s);
				break;
			case _T:
				drawable = res.getDrawable(R.drawable.t);
				break;
			case _U:
				drawable = res.getDrawable(R.drawable.u);
				break;
			case _V:
				drawable = res.getDrawable(R.drawable.v);
				break;
			case _W:
				drawable = res.getDrawable(R.drawable.w);
				break;
			case _X:
				drawable = res.getDrawable(R.drawable.x);
				break;
			case _Y:
				drawable = res.getDrawable(R.drawable.y);
				break;
			case _Z:
				drawable = res.getDrawable(R.drawable.z);
				break;
		}
		
		// Bounds are centred on (x, y). An odd SIZE loses a pixel; for example, 41 gives 20 on
		// each side, a box 40 wide.
		drawable.setBounds( x - (SIZE/2), y - (SIZE/2), x + (SIZE/2), y + (SIZE/2));
		drawable.draw(canvas);
	}
	
	/**
	 * Hit test uses a circle of radius SIZE, which covers the whole drawn square, so touches up to
	 * SIZE from the centre, outside the square, still pick the tile.
	 */
	public boolean contains(int xPoint, int yPoint) {
		return Math.sqrt(Math.pow(( x - xPoint ), 2) + Math.pow(( y - yPoint ), 2) ) < SIZE;
	}
}
