import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The real SpringThing, started once in this JVM by MicroEmulator's Headless host. */
public class Running {

	private static SpringThing app;
	/** The console's lines as the start left them. */
	public static String startConsole;

	public static synchronized SpringThing app() {
		if (app == null) {
			Headless.main(new String[] {"--appclassloader", "system", "SpringThing"});
			app = (SpringThing) MIDletBridge.getCurrentMIDlet();
			startConsole = console();
			// Tests draw each frame themselves: the animation thread's frames stop here.
			set("frameStep", new Double(1e12));
			pause(200);
		}
		return app;
	}

	/** A private field of the running SpringThing. */
	public static Object get(String name) {
		return field(app(), name);
	}

	public static void set(String name, Object value) {
		try {
			Field f = SpringThing.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(app(), value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Elements els() {
		return (Elements) get("ELS");
	}

	public static Connections cons() {
		return (Connections) get("CONS");
	}

	/** Runs commands as a button or the text command line hands them on. */
	public static void run(String commands) {
		app().scriptParser(commands);
	}

	/** The console's lines, oldest first, one a line. */
	public static String console() {
		String[] lines = (String[]) field(get("gc"), "lines");
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.length; i++) all.append(lines[i]).append('\n');
		return all.toString();
	}

	public static String lastLine() {
		String[] lines = (String[]) field(get("gc"), "lines");
		return lines[lines.length - 1];
	}

	/** Calls a method of the mesh canvas, as the host calls it: pointerPressed, keyPressed, ... */
	public static void canvas(String method, int[] args) {
		try {
			Object canvas = get("drawSprings");
			Class[] types = new Class[args.length];
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				types[i] = int.class;
				values[i] = new Integer(args[i]);
			}
			Method m = canvas.getClass().getDeclaredMethod(method, types);
			m.setAccessible(true);
			m.invoke(canvas, values);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses the k-th button of the right-hand column, counted from the bottom (C is 1). */
	public static void pressButton(int k) {
		press(width() - 25, height() - 25 * k + 4);
	}

	/**
	 * A fresh ordered mesh, 15 px a step (the slider at its middle), K 2700, click tolerance 10,
	 * and an empty console.
	 */
	public static void grid() {
		((MultiScale) get("ms")).setScale(0.5);
		run("clear\nrange 10 35\nom 10 8\nk 2700");
		quietConsole();
	}

	/** An empty two-line console, so that taps above its bottom strip reach the mesh. */
	public static void quietConsole() {
		set("gc", new GraphicsConsole(width(), height()));
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static void press(int x, int y) {
		canvas("pointerPressed", new int[] {x, y});
	}

	public static void drag(int x, int y) {
		canvas("pointerDragged", new int[] {x, y});
	}

	public static void release(int x, int y) {
		canvas("pointerReleased", new int[] {x, y});
	}

	public static int width() {
		return ((Integer) get("MAXX")).intValue();
	}

	public static int height() {
		return ((Integer) get("MAXY")).intValue();
	}

	/** Draws one frame into an image, advancing the simulation one step as the animation does. */
	public static Image frame() {
		try {
			Object canvas = get("drawSprings");
			Image img = Image.createImage(width(), height());
			set("timeStamp", new Double(0));
			Method paint = canvas.getClass().getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
			paint.setAccessible(true);
			paint.invoke(canvas, new Object[] {img.getGraphics()});
			return img;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
