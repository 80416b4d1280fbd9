/*
 * A draggable letter tile that keeps a centre point (x, y), loads the picture for its letter
 * index, draws that picture centred on the point and pushes itself off other tiles that overlap
 * it. The static SIZE must be set before load(), because load() sizes the picture from it, and
 * load() must run before draw(), since drawable stays null until then. The touch methods only move
 * the centre. adjustCollision and contains both treat a tile as a circle around (x, y) scaled from
 * SIZE, and compareTo orders tiles by letter index.
 */
package com.dalvetec.familyfridge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import custom.utils.Line;

public class Letter2 implements Comparable<Letter2>{
	
	public float x, y, prevX, prevY;
	private Drawable drawable;
	public int type;
	private Resources res;
	
	/**
	 * Shared by every tile: the side in pixels of a tile's square bounds, and the base of the
	 * collision and hit-test radii.
	 */
	public static int SIZE;
	
	/**
	 * Letter indices 0 to 25 in alphabetical order; type holds one of these, and load() maps it to
	 * a picture.
	 */
	public final static int _A = 0, _B = 1, _C = 2, _D = 3, _E = 4, _F = 5, _G = 6, _H = 7, _I = 8, _J = 9, _K = 10, _L = 11, _M = 12, _N = 13, _O = 14, _P = 15, _Q = 16, _R = 17, _S = 18, _T = 19, _U = 20, _V = 21, _W = 22, _X = 23, _Y = 24, _Z = 25;
	
	public Letter2(int type, Resources res){
		this.type = type;
		this.res = res;
	}
	
	public void onDown(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public void onMove(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public void onUp(){
		
	}
	
	/**
	 * Only this tile moves, never l. When the centres are closer than 0.7*SIZE (SIZE 100: centres
	 * 50 apart, which is under 70), it is placed 0.75*SIZE from l's centre, leaving a margin over
	 * the trigger distance, with each coordinate truncated to whole pixels. Returns whether it
	 * moved.
	 */
	public boolean adjustCollision(Letter2 l){
		boolean b = false;
		//using circle collision detection algorithm	
		double distance = Math.sqrt(Math.pow(x-l.x, 2) + Math.pow(y-l.y, 2));
		if(distance < SIZE * 0.7){
			//push this letter out along the line from the other letter
			Line line = new Line(l.x, l.y, x, y);
			double angle = line.getAngle();
			x = (int)(l.x + SIZE * .75 * Math.cos(angle));
			y = (int)(l.y + SIZE * .75 * Math.sin(angle));
			b = true;
		}
		return b;
	}
	
	/**
	 * The bounds from load() are centred on the origin, so translating to (x, y) draws the picture
	 * centred there; save/restore keeps the translation out of later drawing on c.
	 */
	public void draw(Canvas c){
		c.save();
		c.translate(x, y);
		this.drawable.draw(c);
		c.restore();
	}
	
	/**
	 * Hit test against a circle of radius SIZE/2, using integer division (SIZE 101 gives 50); a
	 * point exactly on the edge misses.
	 */
	public boolean contains(float x, float y){
		return Math.sqrt(Math.pow(this.x-x, 2) + Math.pow(this.y-y, 2)) < Letter2.SIZE/2 ? true : false;
	}

	/**
	 * An index outside 0 to 25 matches no case and keeps the first-loaded picture for _A.
	 */
	public void load() {
		drawable = res.getDrawable(R.drawable.a);
		
		switch(type){
			case _A: drawable = res.getDrawable(R.drawable.a); break;
			case _B: drawable = res.getDrawable(R.drawable.b); break;
			case _C: drawable = res.getDrawable(R.drawable.c); break;
			case _D: drawable = res.getDrawable(R.drawable.d); break;
			case _E: drawable = res.getDrawable(R.drawable.e); break;
			case _F: drawable = res.getDrawable(R.drawable.f); break;
			case _G: drawable = res.getDrawable(R.drawable.g); break;
			case _H: drawable = res.getDrawable(R.drawable.h); break;
			case _I: drawable = res.getDrawable(R.drawable.i); break;
			case _J: drawable = res.getDrawable(R.drawable.j); break;
			case _K: drawable = res.getDrawable(R.drawable.k); break;
			case _L: drawable = res.getDrawable(R.drawable.l); break;
			case _M: drawable = res.getDrawable(R.drawable.m); break;
			case _N: drawable = res.getDrawable(R.drawable.n); break;
			case _O: drawable = res.getDrawable(R.drawable.o); break;
			case _P: drawable = res.getDrawable(R.drawable.p); break;
			case _Q: drawable = res.getDrawable(R.drawable.q); break;
			case _R: drawable = res.getDrawable(R.drawable.r); break;
			case _S: drawable = res.getDrawable(R.drawable.s); break;
			case _T: drawable = res.getDrawable(R.drawable.t); break;
			case _U: drawable = res.getDrawable(R.drawable.u); break;
			case _V: drawable = res.getDrawable(R.drawable.v); break;
			case _W: drawable = res.getDrawable(R.drawable.w); break;
			case _X: drawable = res.getDrawable(R.drawable.x); break;
			case _Y: drawable = res.getDrawable(R.drawable.y); break;
			case _Z: drawable = res.getDrawable(R.drawable.z); break;
		}
				
		// Centred bounds: with SIZE 100 they run from -50 to 50, which draw() then shifts to the
		// tile's centre.
		drawable.setBounds(-SIZE/2, -SIZE/2, SIZE/2, SIZE/2);
	}

	/**
	 * Negative when this letter comes first in the alphabet, e.g. _C against _A gives 2.
	 */
	public int compareTo(Letter2 another) {
		return this.type-another.type;
	}
	
	/**
	 * Builds a separate tile with its own loaded picture at the same centre; prevX and prevY are
	 * not carried over.
	 */
	public Letter2 copy(){
		Letter2 copy = new Letter2(this.type, this.res);
		copy.load();
		copy.x = this.x;
		copy.y = this.y;
		return copy;
	}
	
	/**
	 * Only the centre is mapped, e.g. a translation by (10, 5) moves (20, 20) to (30, 25). The
	 * picture bounds stay the same, so a scaling matrix moves the tile but does not resize it.
	 */
	public void transform(Matrix matrix) {
	    float[] verts = new float[2];
	    verts[0] = this.x;
	    verts[1] = this.y;
	    matrix.mapPoints(verts);
	    this.x = verts[0];
	    this.y = verts[1];
	}

}
