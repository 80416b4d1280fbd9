/*
 * Records every drawing call made on this android.graphics.Path next to the platform path, so the
 * figure can later be read back, edited, written out and rebuilt. Each overridden drawing method
 * appends a typed record (a PathObject subclass) to parts, then forwards the same call to the
 * superclass so both views stay in step. moveTo and the whole-shape adders start a new part;
 * segments and close extend the last one. The records feed the text format written by save and
 * toString and read by createPathFromString, the SVG export, reversal and point editing, and
 * reconstruct replays edited records into a fresh platform path.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Environment;

import custom.utils.Point;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class PathTracer extends Path implements Comparable<PathTracer>{
	
	/**
	 * False once moveTo or a segment has opened a part that later segments can extend. The shape
	 * adders, close, addPath, set, reset and rewind set it back to true.
	 */
	private boolean start = true;
	
	/**
	 * Direction is kept as a float code because it travels inside the float[] from getData and is
	 * written as "0.0" or "1.0". createPathFromString compares against CW, so any other value
	 * reloads as counter-clockwise.
	 */
	private static final float CW = 0.0f;
	private static final float CCW = 1.0f;
	
	/**
	 * Only read by compareTo, which orders tracers by ascending id.
	 */
	public int id = 0;
	
	/**
	 * Each inner list is one part: a MoveTo followed by its segments and an optional Close, or a
	 * single shape record. addPath can also put several parts' records into one list.
	 */
	public List<List<PathObject>> parts = new LinkedList<List<PathObject>>();
	
	public PathTracer(){
		super();
	}
	
	@Override
	public void addArc(RectF oval, float startAngle, float sweepAngle) {
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new Arc(oval, startAngle, sweepAngle));
		parts.add(path);
		start = true;
		super.addArc(oval, startAngle, sweepAngle);
	}
	
	@Override
	public void addCircle(float x, float y, float radius, Direction dir) {
		// compareTo returning 0 means the enum constants are equal, so CW maps to 0.0 and CCW to
		// 1.0.
		float dirFlag = dir.compareTo(Direction.CW) == 0?CW:CCW;
		List<PathObject> path = new LinkedList<PathObject>();
		// The circle is recorded as its bounding oval, so it is saved and reloaded as an OVAL. For
		// example, center (50,50) with radius 10 is stored as 40,40,60,60.
		RectF oval = new RectF(x-radius, y-radius, x+radius, y+radius);
		path.add(new Oval(oval, dirFlag));
		parts.add(path);
		start = true;
		super.addCircle(x, y, radius, dir);
	}

	@Override
	public void addOval(RectF oval, Direction dir) {
		float dirFlag = dir.compareTo(Direction.CW) == 0?CW:CCW;
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new Oval(oval, dirFlag));
		parts.add(path);
		start = true;
		super.addOval(oval, dir);
	}
	
	@Override
	public void addRect(RectF rect, Direction dir) {
		float dirFlag = dir.compareTo(Direction.CW) == 0?CW:CCW;
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new Rect(rect, dirFlag));
		parts.add(path);
		start = true;
		super.addRect(rect, dir);
	}
	
	@Override
	public void addRect(float left, float top, float right, float bottom, Direction dir) {
		float dirFlag = dir.compareTo(Direction.CW) == 0?CW:CCW;
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new Rect(left, top, right, bottom, dirFlag));
		parts.add(path);
		start = true;
		super.addRect(left, top, right, bottom, dir);
	}
	
	@Override
	public void addRoundRect(RectF rect, float[] radii, Direction dir) {
		float dirFlag = dir.compareTo(Direction.CW) == 0?CW:CCW;
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new RoundRect(rect, radii, dirFlag));
		parts.add(path);
		start = true;
		super.addRoundRect(rect, radii, dir);
	}
	
	@Override
	public void addRoundRect(RectF rect, float rx, float ry, Direction dir) {
		float dirFlag = dir.compareTo(Direction.CW) == 0?CW:CCW;
		List<PathObject> path = new LinkedList<PathObject>();
		// This overload expands the single rx/ry pair into eight radii in the record, so a reload
		// always uses the radii-array overload.
		path.add(new RoundRect(rect, rx, ry, dirFlag));
		parts.add(path);
		start = true;
		super.addRoundRect(rect, rx, ry, dir);
	}
	
	@Override
	public void moveTo(float x, float y) {
		// Every moveTo opens a new part, even right after another moveTo. Two moveTo calls in a
		// row therefore leave a part that holds only a MoveTo.
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new MoveTo(x, y));
		parts.add(path);
		start = false;
		super.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		// While start is true (on a new tracer, after reset, close, or any whole shape), a segment
		// first opens a part at the origin. The segment is then appended to whatever part is last.
		if(start){
			List<PathObject> newPath = new LinkedList<PathObject>();
			newPath.add(new MoveTo(0.0f, 0.0f));
			parts.add(newPath);
			// Moving the platform path to the origin as well keeps its current point equal to the
			// recorded MoveTo(0,0).
			super.moveTo(0.0f, 0.0f);
		}
		// When parts is empty the segment is still drawn on the platform path but goes unrecorded.
		if(!parts.isEmpty()){
			List<PathObject> path = parts.get(parts.size()-1);
			path.add(new LineTo(x, y));			
		}
		start = false;
		super.lineTo(x, y);
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		// Opens a part the same way lineTo does. Unlike lineTo, the curve is then appended to the
		// last part without checking that one exists.
		if(start){
			List<PathObject> newPath = new LinkedList<PathObject>();
			newPath.add(new MoveTo(0.0f, 0.0f));
			parts.add(newPath);
			super.moveTo(0.0f, 0.0f);
		}
		List<PathObject> path = parts.get(parts.size()-1);
		path.add(new QuadTo(x1, y1, x2, y2));
		start = false;
		super.quadTo(x1, y1, x2, y2);
	}

	@Override
	public void cubicTo(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		// Same opening rule as quadTo; the control points are stored in call order, with the end
		// point last.
		if(start){
			List<PathObject> newPath = new LinkedList<PathObject>();
			newPath.add(new MoveTo(0.0f, 0.0f));
			parts.add(newPath);
			super.moveTo(0.0f, 0.0f);
		}
		List<PathObject> path = parts.get(parts.size()-1);
		path.add(new CubicTo(x1, y1, x2, y2, x3, y3));	
		start = false;
		super.cubicTo(x1, y1, x2, y2, x3, y3);
	}
	
	@Override
	public void close() {
		// Calling close with nothing recorded does nothing at all, not even on the platform path.
		if(!parts.isEmpty()){
			List<PathObject> path = parts.get(parts.size()-1);
			path.add(new Close());
			start = true;
			super.close();
		}
	}
	
	@Override
	public void transform(Matrix matrix) {
		// Records are changed in place, so Points already handed out by getMoveablePoints move
		// too.
		for(List<PathObject> paths: parts)
			for(PathObject path: paths)
				path.transform(matrix);
		super.transform(matrix);
	}
	
	@Override
	public void rewind() {
		// Clears the records and the platform path together, so a later segment again opens a new
		// part at the origin.
		parts.clear();
		start = true;
		super.rewind();
	}
	
	@Override
	public void reset() {
		parts.clear();
		start = true;
		super.reset();
	}
	
	public void transform(Matrix matrix, PathTracer dst) {
		// dst loses its old records first. The source records are copied before the matrix is
		// applied, so this tracer stays unchanged.
		dst.rewind();
		for(List<PathObject> pathList: parts){
			dst.parts.add(new LinkedList<PathObject>());
			for(PathObject path: pathList){
				PathObject newPath = path.copy();
				newPath.transform(matrix);
				dst.parts.get(dst.parts.size()-1).add(newPath);
			}	
		}
		// The platform transform writes the mapped path into dst, next to the records built above.
		super.transform(matrix, dst);
	}
	
	public void addPath(PathTracer paths){
		// Every record of the other tracer is copied into one new part, whatever part it came
		// from. Later edits to that tracer therefore do not reach these records.
		List<PathObject> path = new LinkedList<PathObject>();
		for(List<PathObject> pathList: paths.parts)
			for(PathObject p: pathList)
				path.add(p.copy());
		parts.add(path);
		start = true;
		super.addPath(paths);
	}
	
	/**
	 * Replays the other tracer's line and curve records through this tracer's own methods, so the
	 * records and the platform path both grow. Close and whole-shape records are not replayed.
	 * With concat true, MoveTo records are dropped, so each segment continues from the current
	 * point.
	 */
	public void addToPath(PathTracer paths, boolean concat){
		for(List<PathObject> pathList: paths.parts)
			for(PathObject p: pathList){
				float[] d = p.getData();
				switch(p.type){
					case PathObject.MOVE_TO:
						if(!concat)
							moveTo(d[0], d[1]);
						break;
					case PathObject.LINE_TO:
						lineTo(d[0], d[1]);
						break;
					case PathObject.QUAD_TO:
						quadTo(d[0], d[1], d[2], d[3]);
						break;
					case PathObject.CUBIC_TO:
						cubicTo(d[0], d[1], d[2], d[3], d[4], d[5]);
						break;
				}				
			}
	}
	
	public void linearConcat(PathTracer path){
		// Joins the given path to the current end with a straight line, then appends its segments.
		// For example, if this tracer ends at (5,5) and the other starts with MoveTo(10,0), the
		// result gains lineTo(10,0) followed by the other's segments.
		if(!path.parts.isEmpty() && !path.parts.get(0).isEmpty()){
			List<PathObject> p = path.parts.get(0);
			Point s = getStart(p);
			// Clearing start stops lineTo from first opening a part at the origin, so the joining
			// line extends the last part.
			start = false;
			if(s != null){
				lineTo(s.x, s.y);
				addToPath(path, true);
			}					
		}
	}
	
	public void cubicConcat(PathTracer path){
		if(!path.parts.isEmpty() && !parts.isEmpty()){
			List<PathObject> lastPart = parts.get(parts.size()-1);
			int points = getPoints();
			Point p1 = getPoint(lastPart, points-1);
			Point e = getEnd(lastPart);
			Point start = getStart(path.parts.get(0));
			Point p2 = getPoint(path.parts.get(0), 2);
		}
	}
	
	/**
	 * Counts control and end points over every part: one each for MoveTo, LineTo and Close, two
	 * for QuadTo, three for CubicTo, and none for shape records. For example, [MoveTo, QuadTo,
	 * LineTo] gives 4.
	 */
	public int getPoints(){
		int points = 0;
		for(List<PathObject> l: parts)
			for(PathObject p: l)
				switch(p.type){
					case PathObject.MOVE_TO:
					case PathObject.LINE_TO:
						points++;
						break;
					case PathObject.QUAD_TO:
						points+=2;
						break;
					case PathObject.CUBIC_TO:
						points+=3;
						break;
					case PathObject.CLOSE:
						points++;
						break;
				}
		return points;
	}
	
	/**
	 * Uses the same numbering as getPoints, but only within the list it is given. For
	 * [MoveTo(0,0), QuadTo(1,1,2,2)], index 0 is (0,0), 1 is the control (1,1) and 2 is the end
	 * (2,2). A Close slot returns the part's start, and an out-of-range index or an empty list
	 * gives null.
	 */
	public Point getPoint(List<PathObject> paths, int index){
		if(!paths.isEmpty()){
			int i = 0;
			for(PathObject p: paths){
				float[] d = p.getData();
				switch(p.type){
					case PathObject.MOVE_TO:
						if(i == index)
							return new Point(d[0], d[1]);
						i++;
						break;
					case PathObject.LINE_TO:
						if(i == index)
							return new Point(d[0], d[1]);
						i++;
						break;
					case PathObject.QUAD_TO:
						if(i == index)
							return new Point(d[0], d[1]);
						i++;
						if(i == index)
							return new Point(d[2], d[3]);
						i++;
						break;
					case PathObject.CUBIC_TO:
						if(i == index)
							return new Point(d[0], d[1]);
						i++;
						if(i == index)
							return new Point(d[2], d[3]);
						i++;
						if(i == index)
							return new Point(d[4], d[5]);
						i++;
						break;
					case PathObject.CLOSE:
						if(i == index)
							return getStart(paths);
						i++;
						break;
				}
			}
		}
		return null;
	}
	
	/**
	 * A part that does not begin with a MoveTo is treated as starting at the origin, which matches
	 * where lineTo opens a fresh part. Returns null for an empty list.
	 */
	public Point getStart(List<PathObject> paths){
		Point pt = null;
		if(!paths.isEmpty()){
			PathObject p = paths.get(0);
			float[] d = p.getData();
			if(p.type == PathObject.MOVE_TO)
				pt = new Point(d[0], d[1]);
			else
				pt = new Point(0.0f, 0.0f);
		}
		return pt;
	}
	
	/**
	 * Returns the end point of the last record. A trailing Close maps back to the start. A
	 * trailing shape record matches no case and yields null, as does an empty list.
	 */
	public Point getEnd(List<PathObject> paths){
		Point pt = null;
		if(!paths.isEmpty()){
			PathObject p = paths.get(paths.size()-1);
			float[] d = p.getData();
			switch(p.type){
				case PathObject.MOVE_TO:
					pt = new Point(d[0], d[1]);
					break;
				case PathObject.LINE_TO:
					pt = new Point(d[0], d[1]);
					break;
				case PathObject.QUAD_TO:
					pt = new Point(d[2], d[3]);
					break;
				case PathObject.CUBIC_TO:
					pt = new Point(d[4], d[5]);
					break;
				case PathObject.CLOSE:
					pt = getStart(paths);
					break;
			}
		}
		return pt;
	}
	
	public android.graphics.Rect computeBoundsByRegion(RectF clip){
		// Specify the clipping bounds.
		Region clippingRegion = new Region();
		// The clip edges are cast to int, which drops their fractions.
		clippingRegion.set((int)clip.left, (int)clip.top, (int)clip.right, (int)clip.bottom);
		// Determine the bounds of this shape.
        clippingRegion.setPath(this, clippingRegion);
        return clippingRegion.getBounds();
	}
	
	public void set(PathTracer paths){
		// Deep-copies the other tracer's records part by part, so the two share no records
		// afterwards. start becomes true even when the copy ends with an open part.
		parts.clear();
		for(List<PathObject> pathList: paths.parts){
			parts.add(new LinkedList<PathObject>());
			for(PathObject path: pathList){
				parts.get(parts.size()-1).add(path.copy());
			}	
		}
		start = true;
		super.set(paths);
	}
	
	public static void save(Context context, PathTracer pt, String name) throws IOException {
		// The folder and, below it, an empty file are created when missing. Opening the output
		// stream then replaces any previous contents.
		File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Infinite Design" + File.separator + "Paths");
    	if (!folder.isDirectory()) {
    		folder.mkdirs();
    	}
    	File file = new File(folder + File.separator + name + ".path");
    	if (!file.exists()){
    	file.createNewFile();
    	}
		FileOutputStream fileOut = new FileOutputStream(file);
		FileWriter writer = new FileWriter(fileOut.getFD());
		BufferedWriter buf = new BufferedWriter(writer);
		if(!pt.parts.isEmpty()){
			for(List<PathObject> pathList: pt.parts)
				for(PathObject path: pathList){
					// Each record is written as "@" then its type code, then ":" and each getData
					// value, with no separators between records. For example, MoveTo(1,2) followed
					// by Close becomes "@1:1.0:2.0@0".
					buf.write("@");
					buf.write(Integer.toString(path.type));
					float[] data = path.getData();
					for(Float f: data){
						buf.write(":");
						buf.write(Float.toString(f));
					}
				}
		}
		buf.flush();
		// The writers are closed outermost first, so buffered text is flushed before the file
		// descriptor's stream is closed.
		buf.close();
		writer.close();
		fileOut.close();
	}
	
	/**
	 * Writes the same record text as the static save into the caller's writer. It neither flushes
	 * nor closes that writer.
	 */
	public void save(BufferedWriter buf) throws IOException {
		if(!parts.isEmpty()){
			for(List<PathObject> pathList: parts)
				for(PathObject path: pathList){
					buf.write("@");
					buf.write(Integer.toString(path.type));
					float[] data = path.getData();
					for(Float f: data){
						buf.write(":");
						buf.write(Float.toString(f));
					}
				}
		}
	}
	
	public static void load(Context context, PathTracer path, String name) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Infinite Design" + File.separator + "Paths");
    	if (!folder.isDirectory()) {
    		folder.mkdirs();
    	}
    	// ".path" is added only when the name does not already end with it. A missing file is
    	// created empty, which parses to an empty tracer.
    	File file = new File(folder + File.separator + name + (name.endsWith(".path")?"":".path"));
    	if (!file.exists()){
        	file.createNewFile();
        }
		FileInputStream fileIn = new FileInputStream(file);
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		FileChannel channel = fileIn.getChannel();
		long size = channel.size();
		// The buffer is sized from the channel's length before reading, and bytes are then read
		// one at a time into it.
		ByteBuffer buffer = ByteBuffer.wrap(new byte[(int)size]);
		int read = 0;
		while(read != -1){
			read = buf.read();
			if(read != -1)
				buffer.put((byte)read);
		}
		// The bytes are decoded with the platform default charset. set then replaces both the
		// records and the platform path of the given tracer.
		String s = new String(buffer.array());
		path.set(createPathFromString(s));
		buf.close();
		fileIn.close();
	}
	
	@Override
	public String toString() {
		// Produces the same text as save, built by string concatenation.
		String s = "";
		for(List<PathObject> pathList: parts)
			for(PathObject path: pathList){
				s += "@";
				s += path.type;
				float[] data = path.getData();
				for(Float f: data)
					s += ":"+f;
			}
		return s;
	}
	
	public static String toString(PathTracer pt) {
		String s = "";
		for(List<PathObject> pathList: pt.parts)
			for(PathObject path: pathList){
				s += "@";
				s += path.type;
				float[] data = path.getData();
				for(Float f: data)
					s += ":"+f;
			}
		return s;
	}
	
	
	public String toSVG(){
		String s = "";
		// Consecutive segment records are joined into one <path d="..."> element. A shape record
		// closes any open path element and writes its own element. For example, MoveTo, LineTo,
		// Rect gives a path element holding "M.. L.." followed by a rect element.
		boolean pathing = false;
		for(List<PathObject> paths: parts){
			for(PathObject p: paths){
				switch(p.type){
					case PathObject.MOVE_TO:
					case PathObject.LINE_TO:
					case PathObject.QUAD_TO:
					case PathObject.CUBIC_TO:
					case PathObject.CLOSE:
						if(!pathing){
							pathing = true;
							s += "<path d=\"";
						}else
							s += " ";
						break;
					case PathObject.ARC:
					case PathObject.OVAL:
					case PathObject.RECT:
					case PathObject.ROUND_RECT:
						if(pathing){
							pathing = false;
							s += "\"/>\n";
						}
						break;
				}
				s += p.toSVG();
				s += " ";
			}
		}
		// Closes a path element left open by segments at the end of the last part.
		if(pathing){
			s += "\"/>\n";
		}
		s.trim();
		return s;
	}
	
	/**
	 * Parses the text written by save or toString by replaying every record through the public
	 * drawing methods, so records and platform path are rebuilt together. Text is first split on
	 * '@' and then on ':'; either character inside double quotes does not split.
	 */
	public static PathTracer createPathFromString(String s){
		PathTracer pt = new PathTracer();
		char[] chars = s.toCharArray();
		List<String> entries = new LinkedList<String>();
		int startIndex = 0;
		int endIndex = 0;
		boolean inQuotes = false;
		for(char c: chars){
			endIndex++;
			if(c == '"'){
				if(inQuotes)
					inQuotes = false;
				else
					inQuotes = true;
			}
			if(c == '@' && !inQuotes){
				// The text before the first '@' becomes an entry; it is empty for normal input and
				// skipped below.
				entries.add(s.substring(startIndex, endIndex-1));
				startIndex = endIndex;
			}
		}
		entries.add(s.substring(startIndex, endIndex));
		for(String part: entries){
			// An entry's first field is the type code. Integer.parseInt and Float.valueOf throw
			// NumberFormatException on malformed fields, and a record with too few fields throws
			// when a missing index is read.
			if(part.length() != 0){
				char[] partChars = part.toCharArray();
				List<String> data = new LinkedList<String>();
				startIndex = 0;
				endIndex = 0;
				inQuotes = false;
				for(char c: partChars){
					endIndex++;
					if(c == '"'){
						if(inQuotes)
							inQuotes = false;
						else
							inQuotes = true;
					}
					if(c == ':' && !inQuotes){
						data.add(part.substring(startIndex, endIndex-1));
						startIndex = endIndex;
					}
				}
				data.add(part.substring(startIndex, endIndex));
				if(part.length()>0){
					// Type codes outside the listed cases are ignored without error.
					switch(Integer.parseInt(data.get(0))){
						case PathObject.MOVE_TO:
						{
							float xm = Float.valueOf(data.get(1));
							float ym = Float.valueOf(data.get(2));
							pt.moveTo(xm, ym);
							break;
						}
						case PathObject.LINE_TO:
						{
							float xl = Float.valueOf(data.get(1));
							float yl = Float.valueOf(data.get(2));
							pt.lineTo(xl, yl);
							break;
						}
						case PathObject.QUAD_TO:
						{
							float x1q = Float.valueOf(data.get(1));
							float y1q = Float.valueOf(data.get(2));
							float x2q = Float.valueOf(data.get(3));
							float y2q = Float.valueOf(data.get(4));
							pt.quadTo(x1q, y1q, x2q, y2q);
							break;
						}
						case PathObject.CUBIC_TO:
						{
							float x1c = Float.valueOf(data.get(1));
							float y1c = Float.valueOf(data.get(2));
							float x2c = Float.valueOf(data.get(3));
							float y2c = Float.valueOf(data.get(4));
							float x3c = Float.valueOf(data.get(5));
							float y3c = Float.valueOf(data.get(6));
							pt.cubicTo(x1c, y1c, x2c, y2c, x3c, y3c);
							break;
						}
						case PathObject.ARC:
						{
							float al = Float.valueOf(data.get(1));
							float at = Float.valueOf(data.get(2));
							float ar = Float.valueOf(data.get(3));
							float ab = Float.valueOf(data.get(4));
							RectF oval = new RectF(al, at, ar, ab);
							float start = Float.valueOf(data.get(5));
							float sweep = Float.valueOf(data.get(6));
							pt.addArc(oval, start, sweep);
							break;
						}
						case PathObject.OVAL:
						{
							float ol = Float.valueOf(data.get(1));
							float ot = Float.valueOf(data.get(2));
							float or = Float.valueOf(data.get(3));
							float ob = Float.valueOf(data.get(4));
							RectF oval = new RectF(ol, ot, or, ob);
							float dir = Float.valueOf(data.get(5));
							// A stored direction of 0.0 means clockwise; every other value becomes
							// counter-clockwise.
							pt.addOval(oval, dir==PathTracer.CW?Path.Direction.CW:Path.Direction.CCW);
							break;
						}
						case PathObject.CLOSE:
						{
							pt.close();
							break;
						}
						case PathObject.RECT:
						{
							float rl = Float.valueOf(data.get(1));
							float rt = Float.valueOf(data.get(2));
							float rr = Float.valueOf(data.get(3));
							float rb = Float.valueOf(data.get(4));
							RectF rect = new RectF(rl, rt, rr, rb);
							float dir = Float.valueOf(data.get(5));
							pt.addRect(rect, dir==PathTracer.CW?Path.Direction.CW:Path.Direction.CCW);
							break;
						}
						case PathObject.ROUND_RECT:
						{
							float rrl = Float.valueOf(data.get(1));
							float rrt = Float.valueOf(data.get(2));
							float rrr = Float.valueOf(data.get(3));
							float rrb = Float.valueOf(data.get(4));
							float r1 = Float.valueOf(data.get(5));
							float r2 = Float.valueOf(data.get(6));
							float r3 = Float.valueOf(data.get(7));
							float r4 = Float.valueOf(data.get(8));
							float r5 = Float.valueOf(data.get(9));
							float r6 = Float.valueOf(data.get(10));
							float r7 = Float.valueOf(data.get(11));
							float r8 = Float.valueOf(data.get(12));
							RectF rect = new RectF(rrl, rrt, rrr, rrb);
							// The fields follow RoundRect.getData: four edges, eight radii, then
							// the direction code.
							float dir = Float.valueOf(data.get(13));
							float[] radii = new float[]{r1,r2,r3,r4,r5,r6,r7,r8};
							pt.addRoundRect(rect, radii, dir==PathTracer.CW?Path.Direction.CW:Path.Direction.CCW);
							break;
						}
					}
				}
			}
		}
		return pt;
	}
	
	private abstract class PathObject{
		
		/**
		 * These codes are the type tags in saved text, so changing them changes how existing files
		 * parse.
		 */
		public static final int CLOSE = 0;
		public static final int MOVE_TO = 1;
		public static final int LINE_TO = 2;
		public static final int QUAD_TO = 3;
		public static final int CUBIC_TO = 4;
		public static final int ARC = 5;
		public static final int OVAL = 6;
		public static final int RECT = 7;
		public static final int ROUND_RECT = 8;
		
		public int type;
		
		public abstract float[] getData();
		public abstract void transform(Matrix matrix);
		public abstract PathObject copy();
		public abstract String toSVG();
		public abstract void addToPath(PathTracer path);
		
		/**
		 * The base version returns null. Close and the shape records keep it, and
		 * getMoveablePoints skips their null result.
		 */
		public List<Point> getPoints(){
			return null;
		}
		
	}
	
	private class MoveTo extends PathObject{
		
		Point point;
		
		public MoveTo(float x, float y){
			type = PathObject.MOVE_TO;
			point = new Point(x, y);
		}
		
		@Override
		public float[] getData() {
			// getData returns a fresh array, so writing to it does not change the record.
			return new float[]{point.x, point.y};
		}

		@Override
		public void transform(Matrix matrix) {
			// Maps a copy of the coordinates through the matrix, then writes the results back into
			// the same Point object.
			float[] points = new float[]{point.x, point.y};
			matrix.mapPoints(points);
			point.x = points[0];
			point.y = points[1];
		}
		
		@Override
		public PathObject copy() {
			return new MoveTo(point.x, point.y);
		}
		
		@Override
		public String toSVG() {
			return "M"+point.x+","+point.y;
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.moveTo(point.x, point.y);
		}
		
		@Override
		public List<Point> getPoints(){
			List<Point> points = new LinkedList<Point>();
			// The list holds the record's own Point rather than a copy, so moving it edits this
			// record.
			points.add(point);
			return points;
		}
		
	}
	
	private class LineTo extends PathObject{
		
		Point point;
		
		public LineTo(float x, float y){
			type = PathObject.LINE_TO;
			point = new Point(x, y);
		}
		
		@Override
		public float[] getData() {
			return new float[]{point.x, point.y};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{point.x, point.y};
			matrix.mapPoints(points);
			point.x = points[0];
			point.y = points[1];
		}
		
		@Override
		public PathObject copy() {
			return new LineTo(point.x, point.y);
		}
		
		@Override
		public String toSVG() {
			return "L"+point.x+","+point.y;
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.lineTo(point.x, point.y);
		}
		
		@Override
		public List<Point> getPoints(){
			List<Point> points = new LinkedList<Point>();
			points.add(point);
			return points;
		}
	}
	
	private class QuadTo extends PathObject{

		Point control;
		Point end;
		
		public QuadTo(float x1, float y1, float x2, float y2){
			type = PathObject.QUAD_TO;
			control = new Point(x1, y1);
			end = new Point(x2, y2);
		}
		
		@Override
		public float[] getData() {
			// The control point comes first and the end point second; save, the SVG writer and
			// reverse all rely on that order.
			return new float[]{control.x, control.y, end.x, end.y};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{control.x, control.y, end.x, end.y};
			matrix.mapPoints(points);
			control.x = points[0];
			control.y = points[1];
			end.x = points[2];
			end.y = points[3];
		}
		
		@Override
		public PathObject copy() {
			return new QuadTo(control.x, control.y, end.x, end.y);
		}
		
		@Override
		public String toSVG() {
			return "Q"+control.x+","+control.y+","+end.x+","+end.y;
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.quadTo(control.x, control.y, end.x, end.y);
		}
		
		@Override
		public List<Point> getPoints(){
			List<Point> points = new LinkedList<Point>();
			points.add(control);
			points.add(end);
			return points;
		}
		
	}
	
	private class CubicTo extends PathObject{

		Point control1, control2;
		Point end;
		
		public CubicTo(float x1, float y1, float x2, float y2, float x3, float y3){
			type = PathObject.CUBIC_TO;
			control1 = new Point(x1, y1);
			control2 = new Point(x2, y2);
			end = new Point(x3, y3);
		}
		
		@Override
		public float[] getData() {
			// Layout: first control, second control, end. reverse swaps the two controls when it
			// walks a curve backwards.
			return new float[]{control1.x, control1.y, control2.x, control2.y, end.x, end.y};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{control1.x, control1.y, control2.x, control2.y, end.x, end.y};
			matrix.mapPoints(points);
			control1.x = points[0];
			control1.y = points[1];
			control2.x = points[2];
			control2.y = points[3];
			end.x = points[4];
			end.y = points[5];
		}
		
		@Override
		public PathObject copy() {
			return new CubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y);
		}
		
		@Override
		public String toSVG() {
			return "C"+control1.x+","+control1.y+","+control2.x+","+control2.y+","+end.x+","+end.y;
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.cubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y);
		}
		
		@Override
		public List<Point> getPoints(){
			List<Point> points = new LinkedList<Point>();
			points.add(control1);
			points.add(control2);
			points.add(end);
			return points;
		}
	}
	
	private class Close extends PathObject{
		
		public Close(){
			type = PathObject.CLOSE;
		}
		
		@Override
		public float[] getData() {
			// An empty array, so Close is saved as "@0" with no fields.
			return new float[]{};
		}

		@Override
		public void transform(Matrix matrix) {
		}
		
		@Override
		public PathObject copy() {
			return new Close();
		}
		
		@Override
		public String toSVG() {
			return "Z";
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.close();
		}
		
	}
	
	private class Arc extends PathObject{

		RectF oval;
		float startAngle;
		float sweepAngle;
		
		public Arc(RectF oval, float startAngle, float sweepAngle){
			type = PathObject.ARC;
			// Stores the caller's RectF itself, so changing that object later also changes this
			// record.
			this.oval = oval;
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
		}
		
		@Override
		public float[] getData() {
			return new float[]{oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle};
		}

		@Override
		public void transform(Matrix matrix) {
			// The two opposite corners are mapped as points, and the mapped pair becomes the new
			// edges.
			float[] points = new float[]{oval.left, oval.top, oval.right, oval.bottom};
			matrix.mapPoints(points);
			oval.set(points[0], points[1], points[2], points[3]);
		}
		
		@Override
		public PathObject copy() {
			return new Arc(new RectF(oval.left, oval.top, oval.right, oval.bottom), startAngle, sweepAngle);
		}
		
		@Override
		public String toSVG() {
			// Works out the arc's start and end points on the ellipse. The large-arc flag is set
			// when the sweep is over 180 degrees, and the sweep flag when the sweep is positive.
			// For oval 0,0,100,100 with start 0 and sweep 90, this gives M100,50 A50,50 0 0,1
			// 50,100.
			double a1 = Math.toRadians(startAngle), a2 = Math.toRadians(startAngle + sweepAngle);
			float rx = oval.width()/2.0f, ry = oval.height()/2.0f;
			return "<path d=\"M" + (oval.centerX() + rx * Math.cos(a1)) + "," + (oval.centerY() + ry * Math.sin(a1)) + " A" + rx + "," + ry + " 0 " + (Math.abs(sweepAngle) > 180 ? 1 : 0) + "," + (sweepAngle > 0 ? 1 : 0) + " " + (oval.centerX() + rx * Math.cos(a2)) + "," + (oval.centerY() + ry * Math.sin(a2)) + "\"/>\n";
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.addArc(oval, startAngle, sweepAngle);
		}
		
	}
	
	private class Oval extends PathObject{

		RectF oval;
		float dir;
		
		public Oval(RectF oval, float dir){
			type = PathObject.OVAL;
			// Keeps the caller's RectF rather than a copy; copy() is where a separate RectF is
			// made.
			this.oval = oval;
			this.dir = dir;
		}
		
		@Override
		public float[] getData() {
			return new float[]{oval.left, oval.top, oval.right, oval.bottom, dir};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{oval.left, oval.top, oval.right, oval.bottom};
			matrix.mapPoints(points);
			oval.set(points[0], points[1], points[2], points[3]);
		}
		
		@Override
		public PathObject copy() {
			return new Oval(new RectF(oval.left, oval.top, oval.right, oval.bottom), dir);
		}
		
		@Override
		public String toSVG() {
			// The direction is not written to the SVG; only center and radii are.
			return "<ellipse cx=\"" + oval.centerX() + "\" cy=\"" + oval.centerY() + "\" rx=\"" + (oval.width()/2.0f)+ "\" ry=\"" + (oval.height()/2.0f) + "\"/>\n";
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.addOval(oval, dir == CW ? Direction.CW : Direction.CCW);
		}
		
	}
	
	private class Rect extends PathObject{

		RectF rect;
		float dir;
		
		public Rect(RectF rect, float dir){
			type = PathObject.RECT;
			// Stores the passed RectF itself; the four-float constructor builds its own.
			this.rect = rect;
			this.dir = dir;
		}
		
		public Rect(float l, float t, float r, float b, float dir){
			type = PathObject.RECT;
			rect = new RectF(l,t,r,b);
			this.dir = dir;
		}
		
		@Override
		public float[] getData() {
			return new float[]{rect.left, rect.top, rect.right, rect.bottom, dir};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{rect.left, rect.top, rect.right, rect.bottom};
			matrix.mapPoints(points);
			rect.set(points[0], points[1], points[2], points[3]);
		}
		
		@Override
		public PathObject copy() {
			return new Rect(new RectF(rect.left, rect.top, rect.right, rect.bottom), dir);
		}
		
		@Override
		public String toSVG() {
			// Direction is left out of the SVG output.
			return "<rect x= \"" + rect.left + "\" y=\"" + rect.top + "\" width=\"" + rect.width() + "\" height=\"" + rect.height() + "\"/>\n";
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.addRect(rect, dir == CW ? Direction.CW : Direction.CCW);
		}
		
	}
	
	private class RoundRect extends PathObject{

		RectF rect;
		float[] radii;
		float dir;
		
		public RoundRect(RectF rect, float[] radii, float dir){
			type = PathObject.ROUND_RECT;
			this.rect = rect;
			this.radii = radii;
			this.dir = dir;
		}
		
		public RoundRect(RectF rect, float rx, float ry, float dir){
			type = PathObject.ROUND_RECT;
			this.rect = rect;
			// Each corner is written as its x radius then its y radius, so all four corners get
			// the same pair.
			radii = new float[8];
			radii[0] = rx;
			radii[1] = ry;
			radii[2] = rx;
			radii[3] = ry;
			radii[4] = rx;
			radii[5] = ry;
			radii[6] = rx;
			radii[7] = ry;
			this.dir = dir;
		}
		
		@Override
		public float[] getData() {
			return new float[]{rect.left, rect.top, rect.right, rect.bottom, radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7], dir};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{rect.left, rect.top, rect.right, rect.bottom, radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7]};
			// The corners move as points; the radii are sizes, which scale but do not move.
			matrix.mapPoints(points, 0, points, 0, 2);
			matrix.mapVectors(points, 4, points, 4, 4);
			// The four edges come back as mapped corner points, and the radii come back as mapped
			// vectors.
			rect.set(points[0], points[1], points[2], points[3]);
			radii[0] = points[4];
			radii[1] = points[5];
			radii[2] = points[6];
			radii[3] = points[7];
			radii[4] = points[8];
			radii[5] = points[9];
			radii[6] = points[10];
			radii[7] = points[11];
		}
		
		@Override
		public PathObject copy() {
			return new RoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), new float[]{radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7]}, dir);
		}
		
		@Override
		public String toSVG() {
			// Only the first corner's radii are written, so differing corners are not shown in the
			// SVG.
			return "<rect x= \"" + rect.left + "\" y=\"" + rect.top + "\" width=\"" + rect.width() + "\" height=\"" + rect.height() + "\" rx=\"" + radii[0] + "\" ry=\"" + radii[1] + "\"/>\n";
		}
		
		@Override
		public void addToPath(PathTracer path) {
			path.addRoundRect(rect, radii, dir == CW ? Direction.CW : Direction.CCW);
		}
		
	}
	
	@Override
	public int compareTo(PathTracer another) {
		// Orders tracers by ascending id; equal ids compare as 0.
		return id-another.id;
	}
	
	/**
	 * Returns the live Point objects held by the line and curve records, so callers can move them
	 * directly. Those moves change only the records; reconstruct must run afterwards to redraw the
	 * platform path.
	 */
	public synchronized List<Point> getMoveablePoints(){
		List<Point> points = new LinkedList<Point>();
		for(List<PathObject> pathList: parts){
			for(PathObject path: pathList){
				List<Point> pts = path.getPoints();
				if(pts != null){
					for(Point p: pts){
						points.add(p);
					}
				}
			}
		}
		return points;
	}
	
	public void reverse(){
		PathTracer temp = new PathTracer();
		// Parts are walked last to first, so the part order is reversed along with the records
		// inside each part.
		for(int i = parts.size()-1; i >= 0; --i){
			PathTracer sub = new PathTracer();
			List<PathObject> pathList = parts.get(i);
			boolean closed = false;
			// Each step pairs one record with the one before it. The earlier record's end point
			// becomes the new segment's end, and the first record of a part only serves as a
			// target. A part with a single record, such as a shape, yields no segments.
			for(int j = pathList.size()-1; j > 0; --j){
				PathObject p2 = pathList.get(j);
				PathObject p1 = pathList.get(j-1);
				float[] d2 = p2.getData();
				float[] d1 = p1.getData();
				Point next = null;
				switch(p1.type){
					case PathObject.MOVE_TO:
						next = new Point(d1[0], d1[1]);
						break;
					case PathObject.LINE_TO:
						next = new Point(d1[0], d1[1]);
						break;
					case PathObject.QUAD_TO:
						next = new Point(d1[2], d1[3]);
						break;
					case PathObject.CUBIC_TO:
						next = new Point(d1[4], d1[5]);
						break;
				}
				switch(p2.type){
					case PathObject.CLOSE:
						// A trailing Close is rebuilt as a move to the part's start and a line to
						// the previous end, and the reversed part is closed again afterwards.
						Point start = getStart(pathList);
						sub.moveTo(start.x, start.y);
						sub.lineTo(next.x, next.y);
						closed = true;
						break;
					case PathObject.LINE_TO:
						// The last record's end point starts the reversed part. For example,
						// [MoveTo(0,0), LineTo(10,0), LineTo(10,10)] becomes moveTo(10,10),
						// lineTo(10,0), lineTo(0,0).
						if(j == pathList.size()-1)
							sub.moveTo(d2[0], d2[1]);
						sub.lineTo(next.x, next.y);
						break;
					case PathObject.QUAD_TO:
						if(j == pathList.size()-1)
							sub.moveTo(d2[2], d2[3]);
						sub.quadTo(d2[0], d2[1], next.x, next.y);
						break;
					case PathObject.CUBIC_TO:
						if(j == pathList.size()-1)
							sub.moveTo(d2[4], d2[5]);
						// A reversed cubic swaps its two control points, which keeps the curve's
						// shape when it is drawn in the other direction.
						sub.cubicTo(d2[2], d2[3], d2[0], d2[1], next.x, next.y);
						break;
				}
			}
			if(closed)
				sub.close();
			// addPath makes each reversed part one part of temp, and set then replaces both the
			// records and the platform path.
			temp.addPath(sub);
		}
		set(temp);
	}

	public void reconstruct(){
		PathTracer temp = new PathTracer();
		for(List<PathObject> pathList: parts){
			PathTracer p = new PathTracer();
			// Each record replays its own drawing call, so the platform path is redrawn from the
			// current record values, including any points moved through getMoveablePoints.
			for(PathObject path: pathList){
				path.addToPath(p);
			}
			temp.addPath(p);
		}
		set(temp);
	}
	
	public void translate(float dx, float dy){
		Matrix m = new Matrix();
		// Goes through transform(Matrix), so both the records and the platform path move by dx and
		// dy.
		m.setTranslate(dx, dy);
		transform(m);
	}

}
