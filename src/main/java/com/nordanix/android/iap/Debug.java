/*
 * Logging and diagnostic helpers. Each log overload writes to the Android log and passes the same
 * text to logToFile, while logSafe uses its own tag and bypasses that hook. The print and get
 * helpers turn Rects, EGL configs, heap figures, StatFs values, maps and input events into text
 * and route it through log(String). Watermark is a View that sets up a centered, bold,
 * semi-transparent text paint.
 */
package com.nordanix.android.iap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class Debug 
{
	public final static boolean DEBUG = true;
	public final static boolean DEBUG_LOG_TO_FILE = false;
	public final static boolean DEBUG_LOCALES = false;
	public final static String DEBUG_FILE = "debug.txt";
	private static final String DEBUG_INTEGRITY_FILE = "d";
	
	private static File m_debugFile = null;
	public static char [] rawLine = new char [80];
	
	protected static boolean sm_fileInvalid = false;
	protected static boolean sm_appMustClose = false;
	protected static String sm_debugPopupMessage = null;

	public static void logSafe(String str) 
	{
		// Uses a separate "GluGame (safe)" tag and never calls logToFile.
		Log.i("GluGame (safe)", str);
	}

	public static void logSafe(String str, Exception e) 
	{
		Log.i("GluGame (safe)", str + " " + e);
		e.printStackTrace();
	}

	public static void log(String str) 
	{
		Log.i("GluGame", str);
		logToFile("GluGame: "+str);
	}
	
	public static void log(String context, String str) 
	{
		Log.d(context, str);
		logToFile(context+": "+str);
	}
	
	public static void log(String str, Exception e) 
	{
		// Appends the exception's toString after a space and prints its stack trace to standard
		// error.
		Log.i("GluGame", str + " " + e);
		logToFile("GluGame: "+str+" " + e);
		e.printStackTrace();
	}

	public static void log(String context, String str, Exception e) 
	{
		// No separator is added: "load failed" with an IOException logs "load
		// failedjava.io.IOException: ...".
		Log.d(context, str + e);
		logToFile(context+": "+str+e);
		e.printStackTrace();
	}

	public static void printHexDump(byte[] bytes)
	{
		
	}

	/** info may be null */
	public static void printClipBounds(Rect clipBounds)
	{
		printClipBounds(clipBounds, null);
	}
	
	/** File logging is disabled; does nothing. */
	private static void logToFile(String str)
	{
		
	}
	
	/** info may be null */
	public static void printClipBounds(Rect clipBounds, String info)
	{
		// Example: info "menu" with rect 0,0,480,320 logs "Clip rect (menu), left/top=0,0"
		// followed by "right/bottom=480,320". A null info drops the parenthesised label.
		log(
			"Clip rect"+(info==null? "" : " ("+info+")")+", left/top="
			+clipBounds.left+","+clipBounds.top+"    "+
			" right/bottom="+clipBounds.right+","+clipBounds.bottom
		);
	}
	
	public static void debugEGL(EGL10 egl) 
	{
		while (true) 
		{
			// eglGetError returns and clears one pending error per call. The loop logs each in hex
			// until EGL_SUCCESS shows the queue is empty.
			int error = egl.eglGetError();
			if (error == EGL10.EGL_SUCCESS) 
			{
				break;
			}
			log(String.format("EGL error: 0x%x", error));
		}
	}
	
	// attribute values, in the order of EGL_ATTRIBUTE_NAMES
	public static final int[] EGL_ATTRIBUTES = 
	{
		EGL10.EGL_BUFFER_SIZE,
		EGL10.EGL_ALPHA_SIZE,
		EGL10.EGL_BLUE_SIZE,
		EGL10.EGL_GREEN_SIZE,
		EGL10.EGL_RED_SIZE,
		EGL10.EGL_DEPTH_SIZE,
		EGL10.EGL_STENCIL_SIZE,
		EGL10.EGL_CONFIG_CAVEAT,
		EGL10.EGL_CONFIG_ID,
		EGL10.EGL_LEVEL,
		EGL10.EGL_MAX_PBUFFER_HEIGHT,
		EGL10.EGL_MAX_PBUFFER_PIXELS,
		EGL10.EGL_MAX_PBUFFER_WIDTH,
		EGL10.EGL_NATIVE_RENDERABLE,
		EGL10.EGL_NATIVE_VISUAL_ID,
		EGL10.EGL_NATIVE_VISUAL_TYPE,
		12336,
		EGL10.EGL_SAMPLES,
		EGL10.EGL_SAMPLE_BUFFERS,
		EGL10.EGL_SURFACE_TYPE,
		EGL10.EGL_TRANSPARENT_TYPE,
		EGL10.EGL_TRANSPARENT_RED_VALUE,
		EGL10.EGL_TRANSPARENT_GREEN_VALUE,
		EGL10.EGL_TRANSPARENT_BLUE_VALUE,
		EGL14.EGL_BIND_TO_TEXTURE_RGB,
		EGL14.EGL_BIND_TO_TEXTURE_RGBA,
		EGL14.EGL_MIN_SWAP_INTERVAL,
		EGL14.EGL_MAX_SWAP_INTERVAL,
		EGL10.EGL_LUMINANCE_SIZE,
		EGL10.EGL_ALPHA_MASK_SIZE,
		EGL10.EGL_COLOR_BUFFER_TYPE,
		EGL10.EGL_RENDERABLE_TYPE,
		EGL14.EGL_CONFORMANT,
	};
	
	/**
	 * Parallel to EGL_ATTRIBUTES: both hold 33 entries, and index i names attribute i. An
	 * attribute must be added or removed at the same index in both arrays, or printConfig
	 * mislabels values or runs past the end of this array.
	 */
	public static final String[] EGL_ATTRIBUTE_NAMES = 
	{
		"EGL_BUFFER_SIZE",
		"EGL_ALPHA_SIZE",
		"EGL_BLUE_SIZE",
		"EGL_GREEN_SIZE",
		"EGL_RED_SIZE",
		"EGL_DEPTH_SIZE",
		"EGL_STENCIL_SIZE",
		"EGL_CONFIG_CAVEAT",
		"EGL_CONFIG_ID",
		"EGL_LEVEL",
		"EGL_MAX_PBUFFER_HEIGHT",
		"EGL_MAX_PBUFFER_PIXELS",
		"EGL_MAX_PBUFFER_WIDTH",
		"EGL_NATIVE_RENDERABLE",
		"EGL_NATIVE_VISUAL_ID",
		"EGL_NATIVE_VISUAL_TYPE",
		"EGL_PRESERVED_RESOURCES",
		"EGL_SAMPLES",
		"EGL_SAMPLE_BUFFERS",
		"EGL_SURFACE_TYPE",
		"EGL_TRANSPARENT_TYPE",
		"EGL_TRANSPARENT_RED_VALUE",
		"EGL_TRANSPARENT_GREEN_VALUE",
		"EGL_TRANSPARENT_BLUE_VALUE",
		"EGL_BIND_TO_TEXTURE_RGB",
		"EGL_BIND_TO_TEXTURE_RGBA",
		"EGL_MIN_SWAP_INTERVAL",
		"EGL_MAX_SWAP_INTERVAL",
		"EGL_LUMINANCE_SIZE",
		"EGL_ALPHA_MASK_SIZE",
		"EGL_COLOR_BUFFER_TYPE",
		"EGL_RENDERABLE_TYPE",
		"EGL_CONFORMANT",
	};
	
	public static void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config) 
	{
		// One-element out-parameter that eglGetConfigAttrib fills and each loop pass reuses.
		int[] value = new int[1];
		for (int i = 0; i < EGL_ATTRIBUTES.length; i++) 
		{
			int attribute = EGL_ATTRIBUTES[i];
			String name = EGL_ATTRIBUTE_NAMES[i];
			if ( egl.eglGetConfigAttrib(display, config, attribute, value)) 
			{
				log(String.format("  %s: %d\n", name, value[0]));
			} else 
			{
				log(String.format("  %s: failed\n", name));
				// Drains the error the failed query left, so it does not show up in a later
				// debugEGL call.
				while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
				}
			}
		}
	}
	
	public static void printFreeMemory() 
	{
		printFreeMemory(null);
	}
	
	public static void printFreeMemory(String location) 
	{
		// Example: printFreeMemory("load") logs "@load: Heap: <free>/<total>", with both figures
		// in bytes from the current Runtime. A null location drops the prefix.
		log((location!=null?"@"+location+": ":"")
				+"Heap: "
				+Runtime.getRuntime().freeMemory()
				+"/"
				+Runtime.getRuntime().totalMemory()
			);
	}
	
	static public void checkDataEmpty(byte[] data)
	{
		boolean foundData = false;
		// Stops at the first non-zero byte. A zero-length array counts as empty.
		for (int search = 0; search < data.length; search ++)
		{
			if(data[search] != 0x00)
			{
				foundData = true;
				break;
			}
		}
		if(foundData)
		{
			log("***************************");
			log("*    Data has content.    *");
			log("***************************");
		}
		else
		{
			log("Data is empty.");
		}
	}
	
	static public String getStringSafe(
			Object[] objectArray, 
			int index)
	{
		// Checks in order range, then null, then type. For {"a", 5}, index 0 gives "a", index 1
		// "NOTSTRING" and index 2 "OUTOFRANGE".
		return (index >= objectArray.length) 
		? "OUTOFRANGE" 
		: (objectArray[index]==null
			? "NULL" 
			: (objectArray[index] instanceof String
				? (String)(objectArray[index])
				: "NOTSTRING"));
	}

	private static Object[] getMapKeys(Map map)
	{
		return map.keySet().toArray();
	}
	private static Object[] getMapValues(Map map)
	{
		return map.values().toArray();
	}
		
	static public void printMapProperties(Map map)
	{
		Object[] keys = getMapKeys(map);
		Object[] values = getMapValues(map);
		log("Keys length: "+keys.length+"   Values length: "+values.length);
		// Pairs keys and values by position in two separate arrays, so it relies on keySet and
		// values iterating in the same order. The loop stops at the shorter array.
		for (int loop = 0; loop < keys.length && loop < values.length; loop ++)
		{
			String output = "map["+loop+"]: ";
			output += getStringSafe(keys, loop);
			output += " : ";
			output += getStringSafe(values, loop);
			
			log(output);
		}
	}
	
	static public void printMapListStringProperties(
			String InfoMessage,
			Map<String, List<String>> map)
	{
		Object[] keys = getMapKeys(map);
		Object[] values = getMapValues(map);
		log(InfoMessage+"... Keys length: "+keys.length+"   Values length: "+values.length);
		for (int loop = 0; loop < keys.length && loop < values.length; loop ++)
		{
			// Unchecked cast. List items are joined with " ~ ", so ["en","fr"] prints as "en ~
			// fr", and an empty list prints nothing after the colon.
			List<String> currentList = (List<String>)(values[loop]);
			
			String output = "map["+loop+"]: ";
			output += getStringSafe(keys, loop);
			output += " : ";
			
			for (int subloop = 0; subloop < currentList.size(); subloop ++)
			{
				output += (subloop == 0 ? "" : " ~ ");
				output += currentList.get(subloop);
			}
			
			log(output);
		}
	}
	
	public static void printDirectoryRecursive(String dir)
	{
		printDirectoryRecursive(new File(dir));
	}
	
	public static void printDirectoryRecursive(File fileDir)
	{
		printDirectoryRecursive(fileDir, 0);
	}
	
	public static void printDirectoryRecursive(File fileDir,
			int depthLevel)
	{
		
	}
	
	public static void printRect(String info, Rect rect)
	{
		log(info+": ("+rect.left+","+rect.top+") ("+rect.right+","+rect.bottom+")");
	}
	
	public static String getTouchEventAsString(MotionEvent event)
	{
		return getTouchEventAsString(event.getAction());
	}

	public static String getTouchEventAsString(int action)
	{
		if (action == MotionEvent.ACTION_DOWN) return "ACTION_DOWN";
		if (action == MotionEvent.ACTION_UP) return "ACTION_UP";
		if (action == MotionEvent.ACTION_MOVE) return "ACTION_MOVE";
		// Pointer events carry the pointer index above the low byte, so only the masked action is
		// compared. For example, 0x105 masks to ACTION_POINTER_DOWN and prints
		// "ACTION_POINTER_DOWN (0x105)".
		if ((action & MotionEvent.ACTION_MASK) 
				== MotionEvent.ACTION_POINTER_DOWN)
		{
			return "ACTION_POINTER_DOWN (0x"+Integer.toHexString(action)+")";	
		}
		if ((action & MotionEvent.ACTION_MASK)
				== MotionEvent.ACTION_POINTER_UP)
		{
			return "ACTION_POINTER_UP (0x"+Integer.toHexString(action)+")";	
		}
		// multi-touch
		return "UNKNOWN (0x"+Integer.toHexString(action)+") (probably "
		+"multi-touch)";
	}
	
	public static String getKeyEventAsString(KeyEvent event)
	{
		return getKeyEventAsString(event.getAction());
	}
	
	public static String getKeyEventAsString(int action)
	{
		// Unlike the touch variant, no masking is applied; any other value prints as UNKNOWN with
		// its hex code.
		if (action == KeyEvent.ACTION_DOWN) return "ACTION_DOWN";
		if (action == KeyEvent.ACTION_UP) return "ACTION_UP";
		if (action == KeyEvent.ACTION_MULTIPLE) return "ACTION_MULTIPLE";
		return "UNKNOWN (0x"+Integer.toHexString(action)+")";
	}
	
	public static String getSourceAsString(int source)
	{
		return "SOURCE_UNKNOWN";
	}
	
	public static void printTouch(String context, MotionEvent event)
	{
		
	}
	
	public static void printKey(String context, KeyEvent event)
	{
		
	}
	
	public static void printTouch(String context, int action, int x, int y)
	{
		log((context==null ? "" : context+": ")+"("
				+getTouchEventAsString(action)
				+") x,y="
				+x+","+y+")"
			);
	}
	
	public static void devDie(String message)
	{
		// Stops execution by throwing; relDie below only logs at error level and returns.
		throw new RuntimeException(message);
	}

	public static void relDie(String message)
	{
		Log.e("GluGame", "WARNING: "+message+" -- build cannot ship like this");
	}

	public static void printStatFs(String desc, StatFs sfs)
	{
		log(desc+": blocksAvail="
				+sfs.getAvailableBlocks()
				+" blockCount="
				+sfs.getBlockCount()
				+" blockSize="
				+sfs.getBlockSize()
				+" freeBlocks(donotuse)="
				+sfs.getFreeBlocks()
		);
	}
	
	/** Uses the directory's absolute path as the label. */
	public static void printFilesNice(File dir)
	{
		// A null dir throws here, before the two-argument overload runs.
		printFilesNice(dir, dir.getAbsolutePath());
	}
	
	/** Does nothing in this build. */
	public static void printFilesNice(File dir, String label)
	{

		
	}
	
	/** Does nothing in this build. */
	public static void printPathFiles()
	{

		
	}
	
	
	public static class Watermark extends View
	{
		private final int FADE_TIMER = 10000;
		private final int BASE_COLOR = 0x00ffffff;
		private final int BASE_COLOR_SHADOW = 0x00000000;
		private final int BASE_ALPHA = 0xc0;
		
		private long m_lastTickTime = Long.MAX_VALUE;
		private int m_fadeTimer = FADE_TIMER;
		
		private Paint m_textPaint = null;
		
		private String forTheLoveOfGodDontReleaseThisBuildText =
			"DEV BUILD Not for sale or distribution";
		
		public Watermark(Context ctx)
		{
			super(ctx);
			
			m_textPaint = new Paint();
            m_textPaint.setAntiAlias(true);
	        m_textPaint.setFilterBitmap(true);
	        m_textPaint.setTextSize(getDesiredHeight()-2);
	        // 0xc0 * 0x1000000 overflows int but keeps the bit pattern, so the sum is 0xc0ffffff:
	        // white at alpha 192 of 255.
	        m_textPaint.setColor(BASE_COLOR + BASE_ALPHA * 0x1000000);
	        m_textPaint.setTextAlign(Paint.Align.CENTER);
	        m_textPaint.setFakeBoldText(true);
		}
		
		
		public void onDraw(Canvas canvas)
		{
			
		}
		
		public static int getDesiredX()
		{
			return 0;
		}
		
		public static int getDesiredY()
		{
			return 1;
		}
		
		public static int getDesiredHeight()
		{
			return 1;
		}
		
		public static int getDesiredWidth()
		{
			return 1;
		}
	}


	private static void loadFile()
	{
		
	}


	private static void saveFile()
	{

	}
	
	
	private static int getDebugKey()
	{
		return 0;
	}
	
	
	protected static void verifyIntegrity()
	{
		
	}
	
	
	protected static void displayIntegrityModal()
	{
				
	}
	
	
	public static void iCallback(int code)
	{
		
	}
}
