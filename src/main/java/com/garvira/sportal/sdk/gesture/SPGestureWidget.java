/*
 * Draws a 3x3 pattern lock into an offscreen bitmap and reports the traced pattern as a string of
 * node digits. The inner GPView hands its touch, size and draw callbacks to the outer class.
 * onSizeChanged lays out the grid and builds the node images, touch events add nodes to
 * checkedNodes and redraw the bitmap, and onDraw copies that bitmap to the screen. On finger up
 * the callback gets the digits, and clearWithState can then colour the pattern as wrong or correct
 * and reset it after a delay. sizeChanged has to run before any draw, because the canvas and the
 * node images are created there.
 */
package com.garvira.sportal.sdk.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvira.PLog;
import com.garvira.comm.utils.SPViewUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class SPGestureWidget
{
	public interface GPCallback
	{
		void OnGestureCode(String code,SPGestureWidget w);
	}
	private GPView mView;
	private Context mContext;
	private RectF rect;
	private float nodeWidth,nodeCenterWidth;
	private GPCallback callback;
	private boolean touchEnabled;
	
	/**
	 * One grid cell. code is its digit 1..9, state indexes nodeImages, (x,y) is the top-left
	 * corner, (cx,cy) is the centre and rect is the hit area tested by touchingAt.
	 */
	private class GPNode
	{
		public GPNode()
		{
			rect = new RectF();
		}
		public int code=0;
		public int state=0;
		public float x=0,y=0,cx=0,cy=0;
		public RectF rect;
		public void setFrame(float xx,float yy,float w)
		{
			x = xx; y = yy;
			cx = x + w / 2;
			cy = y + w / 2;
			rect.set(x,y,x+w,y+w);
		}
	}
	private PointF touchPoint;
	private Paint paintLine;
	private Bitmap[] nodeImages;
	private SparseArray<GPNode> acrossNodes;
	private List<GPNode> checkedNodes;
	private GPNode[] matrix;
	private Canvas canvas;
	private Bitmap surface;
	
	private static int COLOR_EMPTY = 0x80CCCCCC;
	private static int COLOR_PRESS = 0xFF1597E4;
	private static int COLOR_WRONG = 0xFFF64949;
	private static int COLOR_RIGHT = 0xFF4DC244;
	private static int COLOR_LINE  = 0x808ACBF1;
	
	public SPGestureWidget(Context context,GPCallback cb)
	{
		mContext = context;
		callback = cb;
		mView = new GPView(mContext);
		
		touchEnabled = true;
		touchPoint = new PointF();
		paintLine = new Paint(Paint.DITHER_FLAG);
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeWidth(20);
		paintLine.setAntiAlias(true);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
		paintLine.setPathEffect(new CornerPathEffect(10));
		setLineColor(COLOR_LINE);
		rect = new RectF();
		
		// One image per state: the STATE_ constants 0..3 index this array through node.state.
		nodeImages = new Bitmap[4];
		matrix = new GPNode[9];
		for(int i = 0;i < matrix.length;++i)
		{
			matrix[i] = new GPNode();
			// Codes run row-major, so the top row is 1,2,3 and the centre node is 5.
			matrix[i].code = i + 1;
		}
		
		// Each key is a straight move that skips a node, written as the smaller end code times ten
		// plus the larger one. The value is the node passed over. For example, a move from 1 to 3
		// gives key 13, which maps to matrix[1], the node with code 2.
		acrossNodes = new SparseArray<GPNode>();
		acrossNodes.put(13,matrix[1]);
		acrossNodes.put(17,matrix[3]);
		acrossNodes.put(39,matrix[5]);
		acrossNodes.put(79,matrix[7]);
		acrossNodes.put(19,matrix[4]);
		acrossNodes.put(37,matrix[4]);
		acrossNodes.put(28,matrix[4]);
		acrossNodes.put(46,matrix[4]);
		checkedNodes = new ArrayList<GPNode>();
	}
	
	public void setParentViewGroup(ViewGroup group)
	{
		// The view is appended after the group's other children; onMeasure then shrinks it to a
		// square of the smaller side.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		group.addView(mView,-1,lp);
		mView.setFocusable(true);
		mView.setFocusableInTouchMode(true);
	}
	
	/**
	 * If state is STATE_NORMAL or duration is below 1, the pattern resets at once and action is
	 * posted to the UI thread. Otherwise STATE_WRONG or STATE_CORRECT recolours the checked nodes
	 * and the line and disables touch. After duration ms this method calls itself with
	 * STATE_NORMAL, which resets the pattern and runs action.
	 */
	public void clearWithState(final int state,long duration,final Runnable action)
	{
		if(state == STATE_NORMAL || duration < 1)
		{
			clear();
			if(action != null)
				mView.post(action);
		}
		else
		{
			if(state == STATE_WRONG || state == STATE_CORRECT)
			{
				// While touch is disabled, GPView passes events to View.onTouchEvent, so no new
				// pattern can start until clear re-enables it.
				touchEnabled = false;
				for(GPNode node: checkedNodes)
					node.state = state;
				setLineColor(state == STATE_WRONG ? COLOR_WRONG : COLOR_RIGHT);
			}
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					clearWithState(STATE_NORMAL,0,action);
				}},duration);
		}
		draw();
		mView.postInvalidate();
	}
	
	/**
	 * Joins node codes in the order they were checked: nodes 1,2,3,6 give "1236". The result is
	 * empty if no node was touched.
	 */
	private String checkedCodes()
	{
		StringBuilder sbb = new StringBuilder();
		for(GPNode node:checkedNodes)
			sbb.append(node.code);
		return sbb.toString();
	}
	
	/**
	 * These values double as indexes into nodeImages.
	 */
	private static final int STATE_NORMAL = 0,STATE_CHECK = 1;
	public static final int STATE_WRONG = 2,STATE_CORRECT = 3;
	private void sizeChanged(float w,float h)
	{
		// Rebuilds only when the size really changes, recycling the old surface first.
		if(surface==null || w!=surface.getWidth() || h!=surface.getHeight())
		{
			if(surface!=null)
				surface.recycle();
			surface = Bitmap.createBitmap((int)w,(int)h,Bitmap.Config.ARGB_8888);
			canvas = new Canvas(); canvas.setBitmap(surface);
			
			float m,ww,maxw;
			// The margin m is 12dp in landscape. In portrait it is 36dp when the screen's smaller
			// side exceeds 360dp, and 24dp otherwise.
			if(SPViewUtil.isLandscape(mContext))
				m = SPViewUtil.dp2px(mContext,12);
			else {
				DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
	    		float dpWidth = metric.widthPixels / metric.density;
	    		float dpHeight = metric.heightPixels / metric.density;
	    		if(Math.min(dpWidth,dpHeight) > 360)
	    			m = SPViewUtil.dp2px(mContext,36);
	    		else
	    			m = SPViewUtil.dp2px(mContext,24);
			}
			maxw = (int)SPViewUtil.dp2px(mContext,480);
			// The grid side is the smaller of width and height minus a margin on each side, capped
			// at 480dp. For example, a 1080x1080 view at density 3 is 360dp wide, so m is 72px and
			// ww is 936. That makes nodeWidth 234 and nodeCenterWidth 46.8.
			ww = Math.min(w - m - m,h - m - m);
			ww = Math.min(ww,maxw);
			// With nodes a quarter of the grid, three nodes across leave two gaps of nodeWidth/2
			// each.
			nodeWidth = ww / 4;
			nodeCenterWidth = nodeWidth / 5;
			
			// Line thickness and corner rounding follow the centre dot size, so they scale with
			// the grid.
			paintLine.setStrokeWidth(nodeCenterWidth - 2);
			paintLine.setPathEffect(new CornerPathEffect(nodeCenterWidth / 2 - 1));
			
			// A centred square; a touch down starts a pattern only inside it.
			rect.set((w - ww) / 2,(h - ww) / 2,(w + ww) / 2,(h + ww) / 2);
			
			float yy;
			// Column and row offsets: i % 3 picks the column and i / 3 picks the row.
			float[] xy = new float[]{0,(ww - nodeWidth) / 2,ww - nodeWidth};
			for(int i = 0;i < matrix.length;++i)
				matrix[i].setFrame(rect.left + xy[i % 3],rect.top + xy[i / 3],nodeWidth);
			
			for(int i = 0;i < nodeImages.length;++i)
				if(nodeImages[i] != null)
					nodeImages[i].recycle();
			yy = nodeWidth * 0.5f;
			// The centre dot radius is slightly more than half the line width, so the dot shows
			// around the line.
			m = nodeCenterWidth * 0.5f + 4;
			
			nodeImages[STATE_NORMAL] = makeNodeImage(COLOR_EMPTY,yy,m);
			nodeImages[STATE_CHECK] = makeNodeImage(COLOR_PRESS,yy,m);
			nodeImages[STATE_WRONG] = makeNodeImage(COLOR_WRONG,yy,m);
			nodeImages[STATE_CORRECT] = makeNodeImage(COLOR_RIGHT,yy,m);
			
			draw();
		}
	}
	
	/**
	 * DOWN resets the pattern and checks a node only when the touch is inside the grid. MOVE
	 * checks any node under the finger. UP removes the trailing segment, redraws and reports the
	 * code string, even when it is empty. Returning true keeps the rest of the gesture coming to
	 * this view.
	 */
	private boolean processTouchEvent(MotionEvent e)
	{
		float x = e.getX(),y = e.getY();
		
		switch(e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			clear();
			if(rect.contains(x,y))
				touchingAt(x,y);
			break;
			
		case MotionEvent.ACTION_MOVE:
			touchingAt(x,y);
			break;
			
		case MotionEvent.ACTION_UP:
			// A touchPoint x of 0 tells draw to omit the segment that follows the finger.
			touchPoint.set(0,0);
			draw();
			mView.postInvalidate();
			if(callback != null)
				callback.OnGestureCode(checkedCodes(),this);
			break;
			
		default:
			break;
		}
		return true;
	}
	
	private void touchingAt(float x,float y)
	{
		int i;
		// Nodes do not overlap, so at most one node matches.
		for(i = 0;i < matrix.length;++i)
			if(matrix[i].rect.contains(x,y))
			{
				checkNode(matrix[i]);
				break;
			}
		// Stored relative to the grid so draw can extend the line to the finger.
		touchPoint.set(x - rect.left,y - rect.top);
		draw();
		mView.postInvalidate();
	}
	
	/**
	 * Nodes already in the pattern are ignored. If the jump from the last node skips an unused
	 * middle node, that node is added first. For example, last node 1 and new node 9 give key 19,
	 * so node 5 is inserted and the pattern reads 159.
	 */
	private void checkNode(GPNode node)
	{
		if(checkedNodes.contains(node))
			return;
		if(!checkedNodes.isEmpty())
		{
			GPNode last = checkedNodes.get(checkedNodes.size() - 1);
			GPNode across = acrossNodes.get(Math.min(node.code,last.code) * 10 + Math.max(node.code,last.code));
			if(across!=null && !checkedNodes.contains(across))
			{
				across.state = STATE_CHECK;
				checkedNodes.add(across);
			}
		}
		node.state = STATE_CHECK;
		checkedNodes.add(node);
	}
	
	private void setLineColor(int color)
	{
		// Keeps the colour's RGB but forces alpha to 0x80, so the line is always half transparent.
		paintLine.setColor(0x80000000 | (0x00ffffff & color));
	}
	
	/**
	 * Clears the surface and stamps each node's state image. It then builds one path: a small dot
	 * on each checked node, a larger circle on the first node, lines through the checked nodes in
	 * order and, while the finger is down, a segment to the finger.
	 */
	private void draw()
	{
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		for(GPNode node:matrix)
			canvas.drawBitmap(nodeImages[node.state],node.x,node.y,null);
		Path path = null;
		if(!checkedNodes.isEmpty())
		{
			path = new Path();
			for(GPNode node:checkedNodes)
				path.addCircle(node.cx,node.cy,nodeCenterWidth * 0.5f,Path.Direction.CW);
			path.addCircle(checkedNodes.get(0).cx,checkedNodes.get(0).cy,nodeCenterWidth * 0.8f,Path.Direction.CW);
			path.moveTo(checkedNodes.get(0).cx,checkedNodes.get(0).cy);
			for(int i = 1;i < checkedNodes.size();++i)
				path.lineTo(checkedNodes.get(i).cx,checkedNodes.get(i).cy);
			if(touchPoint!=null && touchPoint.x > 0)
				path.lineTo(rect.left + touchPoint.x,rect.top + touchPoint.y);
			canvas.drawPath(path, paintLine);
		}
	}
	
	/**
	 * Copies the offscreen surface onto the view canvas; nothing appears until sizeChanged has
	 * created it.
	 */
	private boolean paint(Canvas canvas)
	{
		// draw bitmap
		boolean postDraw = false;
		if(surface != null)
		{
			canvas.drawBitmap(surface,0,0,null);
			postDraw = true;
		}
		return postDraw;
	}
	
	/**
	 * Makes a nodeWidth-square image. It holds a 6px ring of radius width - 3 centred at (width,
	 * width), which keeps the stroke inside the bitmap, and a filled dot of the given radius.
	 */
	private Bitmap makeNodeImage(int color,float width,float radius)
	{
		Bitmap image = Bitmap.createBitmap((int)nodeWidth,(int)nodeWidth,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(image);
		
		Paint painter = new Paint(Paint.DITHER_FLAG);
		painter.setAntiAlias(true);
		painter.setStyle(Paint.Style.STROKE);
		painter.setStrokeWidth(6);
		painter.setColor(color);
		canvas.drawCircle(width,width,width - 3,painter);
		painter.setStyle(Paint.Style.FILL);
		canvas.drawCircle(width,width,radius,painter);
		return image;
	}
	
	/**
	 * Resets the touch flag, line colour, checked list and node states, but does not redraw;
	 * callers draw afterwards.
	 */
	private void clear()
	{
		touchEnabled = true;
		setLineColor(COLOR_LINE);
		checkedNodes.clear();
		for(int i = 0;i < matrix.length;++i)
			matrix[i].state = STATE_NORMAL;
	}
	
	private class GPView extends View
	{
		public GPView(Context context)
		{
			super(context);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent e)
		{
			return touchEnabled ? processTouchEvent(e) : super.onTouchEvent(e);
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			paint(canvas);
		}
		
		@Override
		protected void onSizeChanged(int w,int h,int oldw,int oldh)
		{
			PLog.v("onSizeChanged %d,%d <- %d,%d",w,h,oldw,oldh);
			sizeChanged(w,h);
			super.onSizeChanged(w,h,oldw,oldh);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
		{
			// Forces a square whose side is the smaller of the two offered sizes.
			int m = Math.min(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(m,m);
		}
	}
}
