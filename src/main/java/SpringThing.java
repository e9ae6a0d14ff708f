/*
 * Runs a mass-and-spring mesh simulation as a MIDlet. The constructor's init sizes the screen,
 * builds the graphics, demo scripts and touch buttons, meshes once, connects an accelerometer if
 * there is one and starts the Anim thread. Anim asks for a repaint every frameStep milliseconds,
 * and each drawn frame of SpringThingDrawer advances the physics by one ELS.delT step and renders
 * it to an offscreen image. Text from the command box, the demo scripts and startup goes through
 * scriptParser into commandLine, which changes the shared fields ELS, CONS, the selections and the
 * display flags. Remeshing goes through threadMesh, which blocks its caller while MesherThread
 * builds the mesh and StatusThread shows progress. The nested classes read and write these fields
 * directly through their outer reference, and only hardPause and destroyed are volatile.
 */
import java.io.IOException;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/** SpringThing builds a mesh of elements joined by springs and animates it,
  * with touch buttons, a text command line and an optional accelerometer
  * that can drive gravity.
 **/
public class SpringThing extends MIDlet implements CommandListener,DataListener {
	
	private String version = "0.1.2";
	
	// Application parameter defaults
	private int MAXX = 240;
	/**
	 * Screen size in pixels. init replaces both with the canvas size and falls back to 240 by 400
	 * when the canvas reports a size of 0 or less.
	 */
	private int MAXY = 400;
	/**
	 * MIND and MAXD are passed to the Elements constructor on every random mesh. The range command
	 * sets them, so a change takes effect only at the next rm.
	 */
	private double MIND = 20;
	private double MAXD = 30;
	
	/**
	 * Created in init after the first mesh. Its constructor starts the repaint thread at once.
	 */
	private Anim anim;
	/**
	 * Element circle diameters in pixels. elDiam also sets the constraint tick half-length to 1.2
	 * times itself, about 4 px.
	 */
	private int elDiam = 4;
	private int SelElDiam = 6;
	private Color elementColor = new Color(0,255,0);
	private Color labelColor = new Color(0,250,250);
	
	/**
	 * numDemos must equal the number of scripts that initSpringDemos fills in, because the demo
	 * command wraps currDemo modulo numDemos.
	 */
	private int numDemos = 5;
	private int currDemo = 0;
	private SpringScript[] springDemos = new SpringScript[numDemos];
	/**
	 * pressOrigin is the point of the current press and is set to null on release, which hides the
	 * press circle and the selection box. lastLoc follows the most recent drag point and stays set
	 * after release.
	 */
	private Point pressOrigin = new Point (0.0,0.0);
	private Point lastLoc = new Point (0.0,0.0);
	/**
	 * Index into ELS.EL of the element picked by the last press, or -1 when the press hit no
	 * element. It decides what a drag moves and which element shake attaches to.
	 */
	private int activeEl = -1;
	/**
	 * Pick radius in pixels for selectEl, also used as the diameter of the press and drag circles.
	 * The range command sets it to its min value.
	 */
	private double clickTol = 13;
		
	// Interaction and display states
	private boolean dragging = false;
		
	/**
	 * traceActiveEl labels only the active element, and traceAll labels every element with its
	 * index. Both show only while drawEls is on.
	 */
	private boolean traceActiveEl = true;
	private boolean traceAll = false;
	/**
	 * Soft pause: frames are still drawn but the physics step is skipped. The p command toggles
	 * it.
	 */
	private boolean pause = false;
	/**
	 * Read by the Anim thread, hence volatile. hardPause stops repainting and destroyed ends the
	 * loop.
	 */
	private volatile boolean hardPause = false;
	private volatile boolean destroyed = false;
	/**
	 * True from the # key until the next pointer release. While it is set, drags stretch a box and
	 * the physics step is skipped.
	 */
	private boolean selecting = false;
	/**
	 * When set, the offscreen image is not cleared between frames, so moving parts leave trails.
	 */
	private boolean noErase = false;
	private boolean drawEls = false;
	private boolean drawConstraints = true;
	/**
	 * Total energy at the previous stats frame, used to work out the power line. It is updated
	 * only while stats is on.
	 */
	private double lastE = 0;
		
	/**
	 * Pixel offset between the two most recent drag points, applied to the whole mesh, the
	 * selection or one element.
	 */
	private Vector DOS = new Vector(0,0); // Last drag displacement
	/**
	 * Fixed screen centre that zoom scales elements about, set once in init.
	 */
	private Vector zoomCenter;
	
	//Grid and display feedback tools
	private boolean snap = false;
	private boolean grid = false;
	/**
	 * An int, so zoom truncates it after each multiply, e.g. 20 * 1.05 gives 21, then 21 * 0.95 =
	 * 19.95 gives 19.
	 */
	private int gridStep = 20;
	private Color gridColor = new Color(30,30,30);
	private boolean stats = false;
	private boolean followSystem = false;
	/**
	 * Double buffer: each frame is drawn into offImg through offG and then copied to the screen in
	 * one drawImage.
	 */
	private Image offImg;
	private Graphics offG;
	private SpringThingDrawer drawSprings;
	private Display display;
	private GraphicsConsole gc;
	private TextBox commandBox;
	private Command okCommand;
	private StatusThread statusThread;
	private StatusDrawer statusDrawer;
	private MesherThread mesherThread;
	
	// Mesh and selection
	private Elements ELS;
	private Elements selectedELS = new Elements();
	private Connections CONS;
	private Connections selectedCONS = new Connections();
	
	/**
	 * Used both as the element count for random meshing and as elements per side for the ordered
	 * meshes. rm, om and om2 overwrite it with a MultiScale value, and mesh then adds the count it
	 * builds.
	 */
	private int initNumEls = 70;
	private int conPerEl = 10;
	private double elMass = 1;
	/**
	 * Default spring stiffness for new Connections built by mesh and oMesh. The k command also
	 * writes it.
	 */
	private double K = 2700;
	private boolean forced = false;
	private double brown = 2;
	/**
	 * Fixed capacity of 1000. numShakers counts the used slots from 0, and clear, rm, om and om2
	 * reset it to 0 without emptying the array.
	 */
	private Shaker[] Shakers = new Shaker[1000];
	private int numShakers = 0;
	private boolean showForce = true;
	private boolean showVel = false;
	/**
	 * Divisors that turn force and velocity into arrow lengths in pixels, e.g. a force of 4000
	 * draws a 2 px line.
	 */
	private int forceFactor = 2000;
	private int velFactor = 25;
	private boolean showCons = true;
	/**
	 * Wall-clock milliseconds when the last frame finished. paint skips any call that comes within
	 * frameStep of it.
	 */
	private double timeStamp = System.currentTimeMillis();
	private double frameStep = 10;
	private long frame = 0;
	/**
	 * Simulated time in milliseconds, increased by 1000 * delT per physics step. With delT 0.005
	 * that is 5 per frame. applyShakers uses it as the time of the sine.
	 */
	private long surTime = 0;
	private long startTime = System.currentTimeMillis();
	private Date dateSeed = new Date();
	/**
	 * Seeded from the current time, so randConstrain picks different elements on each run.
	 */
	private Random rnd = new Random(dateSeed.getTime());
	
	// Sensors
	private boolean sensorsExist = false; 
	private boolean hasAccel = false;
	/**
	 * Channel count of the first accelerometer, which decides how many axes dataReceived fills.
	 */
	private int accelNumChannels;
	private SensorInfo sensors[];
	private SensorInfo accelSensors[];
	private SensorConnection accelCon;
	private int numSensors;
	/**
	 * Latest accelerometer reading, scaled so 1 g is about 1000. Its fields are overwritten in
	 * place by dataReceived, and the g toggle passes this same object to ELS.setGrav.
	 */
	private Vector deviceAccel = new Vector(0.0,0.0,0.0);
	private boolean gravOn = false;
	
	//Touch Buttons
	private TouchButton clearButton;
	private TouchButton orderedMeshButton;
	private TouchButton forceButton;
	private TouchButton randomMeshButton;
	private TouchButton gButton;
	private TouchButton fixButton;
	private TouchButton freeButton;
	private TouchButton pauseButton;
	
	/**
	 * On-screen scale control. pointerDragged zooms with its increment, and rm, om and om2 take
	 * their element counts from it.
	 */
	private MultiScale ms = new MultiScale();
	
	/**
	 * Bounds that ms.getScale maps into: 30 to 400 elements for rm and 3 to 25 per side for om and
	 * om2. The cons-per-element pair is not read in this class.
	 */
	private long msMaxEls = 400;
	private long msMinEls = 30;
	private long msMaxElsPerSide = 25;
	private long msMinElsPerSide = 3;
	private long msMaxConsPerEl = 30;
	private long msMinConsPerEl = 1;
	
	
	// ******************  constructor  ******************
	public SpringThing() {
		// All setup, including the first blocking mesh and the start of the animation thread, runs
		// here at construction.
		this.init();
	}
	
	// *********************  INIT  **********************
	
	public void init(){
		drawSprings = new SpringThingDrawer(this);
		drawSprings.setFullScreenMode(true);	
		// Screen size is read from the full-screen canvas before anything is drawn or meshed,
		// since both depend on MAXX and MAXY.
		MAXY = drawSprings.getHeight();
		MAXX = drawSprings.getWidth();
		if(MAXX <= 0) MAXX = 240;
		if(MAXY <= 0) MAXY = 400;
		zoomCenter = new Vector(((double)MAXX)/2 , ((double)MAXY)/2 );
		// initGraphics must run before threadMesh, because threadMesh switches screens through
		// display and every msg call pushes to gc, which initGraphics creates.
		initSpringDemos();
		initGraphics();
				
		
		// Blocks until a random mesh of initNumEls (70) elements is built. mesh then raises
		// initNumEls by 70 to 140.
		threadMesh(MesherThread.RANDOM);
		// Fixes 3 random elements in both axes, 1 in X and 1 in Y, and reports 2*3+1+1 = 8 DOF
		// removed.
		commandLine("rcm 3 1 1\n");
		// Brings the simulation canvas back into view.
		display.setCurrent(drawSprings); 
		
		// Thread animator
		anim = new Anim( this ); 
		
		// List the available sensors
		if (System.getProperty("microedition.sensor.version") != null) {
			// Null quantity and context list every sensor on the device.
			sensors = SensorManager.findSensors(null, null);
			numSensors = sensors.length;
			for (int i = 0; i < numSensors; i++) {
				longMsg("Sen"+i+": "+sensors[i].getDescription());
			}
			longMsg(""+numSensors + " sensors found.");
			sensorsExist = true;
			
			// Check for accelerometers
			accelSensors = SensorManager.findSensors("acceleration", null);
			// Either no result or an empty array means there is no accelerometer, and gravity from
			// the device is then never updated.
			if (accelSensors == null || accelSensors.length == 0) {
				longMsg("No accelerometer found. Reduced functionality.");
				hasAccel = false;
			} else {
				// Only the first accelerometer found is used, and its channel count limits how
				// many axes are read.
				accelNumChannels = accelSensors[0].getChannelInfos().length; 
				longMsg("Found accelerometer: "+accelNumChannels+"ax");
			
				
				try {					
					// setDataListener with a buffer size of 1 makes each callback carry one sample
					// per channel. hasAccel becomes true only after both calls succeed.
					accelCon = (SensorConnection)Connector.open(accelSensors[0].getUrl());
					accelCon.setDataListener(this, 1);	
					longMsg("Accelerometer connected.");
					hasAccel = true;
				} catch (IOException e) {
					longMsg("Failed to connect accelerometer.");
					hasAccel = false;
					e.printStackTrace();
				}
			}
		} else {
			sensorsExist = false;
			longMsg("No sensors found.");
		}
		
		// Buttons stand in one column 28 px from the right edge, 25 px apart going up from the
		// bottom. Each carries command text, and the RM button carries two newline-separated
		// commands.
		clearButton = new TouchButton("clear", "C", MAXX-28, MAXY-25);
		clearButton.addCommandListener(this);
		orderedMeshButton = new TouchButton("om 10 8","OM", MAXX-28, MAXY-50);
		orderedMeshButton.addCommandListener(this);
		forceButton = new TouchButton("f", "F", MAXX-28, MAXY-75);
		forceButton.addCommandListener(this);
		randomMeshButton = new TouchButton("range 10 35\nrm 150 10","RM", MAXX-28, MAXY-100);
		randomMeshButton.addCommandListener(this);
		gButton = new TouchButton("g", "G", MAXX-28, MAXY-125);
		gButton.addCommandListener(this);
		fixButton = new TouchButton("fix","+", MAXX-28, MAXY-150);
		fixButton.addCommandListener(this);
		freeButton = new TouchButton("free","-", MAXX-28, MAXY-175);
		freeButton.addCommandListener(this);
		pauseButton = new TouchButton("p","||", MAXX-28, MAXY-200);
		pauseButton.addCommandListener(this);
		
		// Prints the version on the console.
		msg("SpringThing Mobile v" + version);
		msg("(c) 2010 mesh-toys.example");
		
	}
	
	// Stores the latest accelerometer reading in deviceAccel.
	public void dataReceived(SensorConnection sc, Data[] data, boolean dataMissed) { 
        // The listener can fire after a failed connect or before init has finished, so readings
        // are ignored until the connection is up.
        if (!hasAccel || accelCon == null) {
            // No accelerometer or failed to connect earlier.
            return;
        }
         
        // Scales a reading in units of g so 1 g becomes 1000.
        double gGrav = 1000.0;
        // Check for the data type
        int type = data[0].getChannelInfo().getDataType();
        // Any other type resets deviceAccel to zero instead of keeping the last reading.
        switch (type) {		
		// The data type of channel 0 decides how all channels are read.
		case ChannelInfo.TYPE_DOUBLE:
			if (accelNumChannels > 0) {
				// x is fed from channel 0 and y from channel 1. Double readings are multiplied by
				// gGrav, so 0.98 becomes 980.
				deviceAccel.x = gGrav*data[0].getDoubleValues()[0];
			}
			// Y and Z are filled only when the sensor reports that many channels. Otherwise they
			// keep their last values.
			if (accelNumChannels > 1) {
				deviceAccel.y = gGrav*data[1].getDoubleValues()[0];
			}
			if (accelNumChannels > 2) {
				deviceAccel.z = gGrav*data[2].getDoubleValues()[0];
			}
    		break;    		
		case ChannelInfo.TYPE_INT:
			// Sensor gives integer values in thousandths, so 980 gives 980 as 0.98 does above.
			if (accelNumChannels > 0) {
        		// The multiply by the double gGrav comes first, so the division is in floating
        		// point: 981 gives 981.0, not an integer 0.
        		deviceAccel.x = gGrav*data[0].getIntValues()[0]/1000;
        	}			
        	if (accelNumChannels > 1) {
        		deviceAccel.y = gGrav*data[1].getIntValues()[0]/1000;
        	}
        	if (accelNumChannels > 2) {
        		deviceAccel.z = gGrav*data[2].getIntValues()[0]/1000;
        	}
			break;			
		default:
			deviceAccel.x = 0;
			deviceAccel.y = 0;
			deviceAccel.z = 0;
			break;
		}
		
	}

	/**
	 * Builds one mesh of the chosen type on its own thread and sets done when the builder returns.
	 * threadMesh starts it and waits for it.
	 */
	public static class MesherThread extends Thread {
		public static final int RANDOM = 0;
		public static final int ORDERED = 1;
		public static final int ORDERED2 = 2;
		/**
		 * Set only after the builder returns, and read by threadMesh after join, which makes the
		 * write visible.
		 */
		public boolean done;		
		
		public int type = RANDOM;
		private final SpringThing outer;
		
		public MesherThread(SpringThing thing, int _type){
			super("MesherThread:"+_type);
			outer = thing;
			done = false;
			type = _type;
			// Runs on the thread that builds the MesherThread, before start.
			outer.msg("MesherThread: "+type);
		}
		
		public void run(){
			switch (type) {
			case RANDOM:
				outer.msg("MesherThread: RANDOM");
				// Reads initNumEls, MIND and MAXD when the thread runs, so they must be set before
				// threadMesh is called.
				outer.mesh(outer.initNumEls, outer.MIND, outer.MAXD);
				done = true;
				outer.msg("MesherThread: RANDOM: done.");
				break;
			case ORDERED:
				outer.msg("MesherThread: ORDERED");
				// For the ordered meshes initNumEls means elements per side, as set by om and om2.
				outer.oMesh(outer.initNumEls, outer.conPerEl);
				done = true;
				outer.msg("MesherThread: ORDERED: done.");
				break;
			case ORDERED2:
				outer.msg("MesherThread: ORDERED2");
				outer.oMesh2(outer.initNumEls, outer.conPerEl);
				done = true;
				outer.msg("MesherThread: ORDERED2: done");
				break;
			// An unknown type still sets done, so threadMesh does not wait on it.
			default:
				outer.msg("MesherThread: unknown mesh type "+type);
				done = true;
				break;
			}
		}
	}
	
	/**
	 * Full-screen canvas that shows element and connection progress percentages while a mesh is
	 * being built.
	 */
	public static class StatusDrawer extends Canvas { 
		private final SpringThing outer;

		public StatusDrawer(SpringThing thing){
			outer = thing;
		}

		public void paint(Graphics g) {
			g.setColor(Color.black.value);
			// Clears the whole screen each time, so only the latest percentages show.
			g.fillRect(0, 0, outer.MAXX, outer.MAXY);
			// ELS and CONS can be null before the first mesh, so each line is drawn only when its
			// object exists.
			if(outer.ELS!=null){
				g.setColor(Color.cyan.value);
				g.drawString("Elements:    "+ outer.ELS.status()+"%", 0, 0, 0);
			}
			if(outer.CONS!=null){
				g.setColor(Color.RED.value);
				g.drawString("Connections: "+ outer.CONS.status()+"%", 0, 13, 0);
			}
		}
	}

	/**
	 * Shows the progress canvas, runs StatusThread and MesherThread, blocks the calling thread
	 * until both finish, then shows the simulation canvas again. StatusThread stops only once both
	 * progress values reach 100, so every mesh path must bring both to 100 for this call to
	 * return.
	 */
	private void threadMesh(int meshType){
		// Resets the progress values left by the previous mesh, so the progress view does not
		// start out complete.
		if(ELS!=null)ELS.status=0;
		if(CONS!=null)CONS.status=0;
		// Created on the first call and reused afterwards.
		if(statusDrawer==null)statusDrawer = new StatusDrawer(this);
		statusDrawer.setFullScreenMode(true);
		msg("threadMesh: statusDrawer inited.");
		display.setCurrent(statusDrawer);

		statusThread=new StatusThread(this, statusDrawer);
		// The status thread gets top priority so progress keeps being redrawn while the mesher
		// works.
		statusThread.setPriority(Thread.MAX_PRIORITY);
		statusThread.done = false;
		msg("threadMesh: statusThread inited.");

		mesherThread=new MesherThread(this, meshType);
		mesherThread.setPriority(Thread.NORM_PRIORITY);
		msg("threadMesh: mesherThread inited.");

		msg("threadMesh: starting mesh threads.");
		// Status starts first so progress shows from the beginning of the mesh.
		statusThread.start();
		mesherThread.start();
		// join waits for each thread to end. The loop joins again if an interrupt cuts a wait
		// short.
		while(!mesherThread.done || !statusThread.done)try {
			statusThread.join();
			mesherThread.join();
		} catch (InterruptedException ex) {
			longMsg("Mesh threads interrupted.");
			ex.printStackTrace();
		}
		if(!statusThread.done || !mesherThread.done) 
			longMsg("Mesh threads not done, yet joined.");
		msg("threadMesh: Threads done.");
		display.setCurrent(drawSprings);
	}

	/**
	 * Polls ELS and CONS progress every pauseFor (100) ms, repaints the StatusDrawer and ends when
	 * both have reached 100.
	 */
	public static class StatusThread extends Thread {
		private StatusDrawer drawTo;
		private long pauseFor;
		private int elsStatus;
		private int consStatus;
		public boolean done;
		private final SpringThing outer;

		public StatusThread(SpringThing thing, StatusDrawer _drawTo){
			super("StatusThread");
			outer = thing;
			pauseFor=100;
			elsStatus=0;
			consStatus=0;
			done = false;
			outer.msg("StatusThread: Created.");
			drawTo=_drawTo;
		}
		public void run(){
			outer.msg("StatusThread: running...");
			elsStatus = 0;
			consStatus = 0;
			done = false;
			// Each value keeps its last reading when its object is still null, so a missing CONS
			// holds consStatus at 0.
			while(elsStatus<100||consStatus<100){
				if(outer.ELS != null) {
					elsStatus=outer.ELS.status();
					outer.msg("StatusThread: "+elsStatus+"%, "+consStatus+"%");
				} else {
					outer.msg("StatusThread: ELS not yet inited.");
				}
				if(outer.CONS != null) {
					consStatus=outer.CONS.status();
				}
				drawTo.repaint();
				// An interrupt only shortens the wait and the polling goes on.
				try { sleep(pauseFor); } catch (InterruptedException e) {}
			}
			done = true;
		}
	} 

	
	//*********************************** MIDlet lifecycle ************************//

	public void startApp() {
		// Resuming clears the soft pause too, so a simulation paused with p also restarts.
		pause = false;
		hardPause = false;
	}

	/** Stops the animation thread and closes the accelerometer. */
	protected void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {
		// Tells the Anim loop to stop, then closes the accelerometer connection so no more
		// readings arrive.
		destroyed = true;
		if (accelCon != null) try {
			accelCon.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Pauses the simulation and stops the animation thread from repainting. */
	protected void pauseApp() {
		// hardPause stops Anim from asking for repaints, and pause stops the physics step in any
		// paint that still runs.
		hardPause = true;
		pause = true;
	}
	
	
	/** OK on the text command line runs its commands on the mesh. */
	public void commandAction(Command c, Displayable s) {
		// okCommand belongs only to commandBox, so this branch runs the typed text. Any other
		// command only prints a hint.
		if (c == okCommand) {
			// The simulation canvas is shown again before the commands run, so commands that do
			// not remesh leave it in view. threadMesh switches screens again for those that do.
			display.setCurrent(drawSprings);
			scriptParser(commandBox.getString());
		} else {
			msg("Try clicking here instead.");
		}
	}

	// **************************  Private methods  *************************
	// ***** Initializers *****


	private void initGraphics() {
		// The offscreen buffer matches the screen size taken in init. A later size change is not
		// followed.
		offImg = Image.createImage(MAXX, MAXY);
		offG = offImg.getGraphics();
		display = Display.getDisplay(this);
		gc = new GraphicsConsole(MAXX, MAXY);
		// Typed command text is capped at 256 characters with no input restriction.
		commandBox = new TextBox("Command", "", 256, TextField.ANY);
		okCommand = new Command("OK", Command.OK, 1);
		commandBox.addCommand(okCommand);
		commandBox.setCommandListener(this);
	}

	/**
	 * Each script is newline-separated commands for scriptParser. A line with no tokens is ignored
	 * by commandLine. Demo 4 only changes stiffness and connection display on the current mesh.
	 */
	private void initSpringDemos() {	
		springDemos[0] = new SpringScript("Demo 1", "clear\nom2 25 10\n\nm 10\nk 10000\nf true\nrcm 4 0 0\n");
		springDemos[1] = new SpringScript("Demo 2", "clear\nom 30 6\nm 10\nk 10000\nc true\nrcm 0 4 4\n");
		springDemos[2] = new SpringScript("Demo 3", "clear\ngrid 10\nrange 10 12\nrm 1500 15\nm 10\nk 10000\nc true\nf true\nrcm 4 0 0\n");
		springDemos[3] = new SpringScript("Demo 4", "c false\nk 20000\n");
		springDemos[4] = new SpringScript("Demo 5", "clear\ngrid false\nrange 5 25\nrm 1500 10\nm 10\nk 10000\nc true\nf true\nrcm 4 0 0\n");
	}
	
	// ***************************    Interior classes   ***************************
	
	/** A named command script, one command per line. */
	public class SpringScript {
		
		/**
		 * index is -1 when the two-argument constructor is used.
		 */
		public String label;
		public int index;
		public String script;
		
		public SpringScript(String lab, String scr){
			label = lab;
			script = scr;
			index = -1;
		}
		public SpringScript(int idx,String lab, String scr){
			index = idx;
			label = lab;
			script = scr;
		}
	} 

	/**
	 * Canvas that both advances and draws the simulation and handles touch and key input. It reads
	 * and writes SpringThing's fields through outer.
	 */
	private static class SpringThingDrawer extends Canvas {
		
		private final SpringThing outer;
		
		private SpringThingDrawer(SpringThing thing){
			outer = thing;
		}
		
		/**
		 * The physics moves only when a frame is drawn here, so simulated speed follows the
		 * repaint rate. Each drawn frame advances ELS by one delT.
		 */
		public void paint(Graphics g) {
			
			//only draw the next frame when frameStep milliseconds have elapsed
			if (System.currentTimeMillis()-outer.timeStamp > outer.frameStep) {
				
				// In follow mode the mesh is re-centred and re-scaled to the screen before every
				// unpaused frame.
				if(outer.followSystem && !outer.pause){
					outer.fit();
				}

				//Erase
				if (!outer.noErase) {
					outer.offG.setColor(Color.black.value);
					outer.offG.fillRect(0, 0, outer.MAXX, outer.MAXY);
				}				
				// Counts drawn frames, including paused ones.
				outer.frame++;
				
				// Grid			 
				// A step below 1 px (grid 0, or zooming out truncates it to 0) draws no grid.
				if (outer.grid && outer.gridStep > 0){
					outer.offG.setColor(outer.gridColor.value);
					// One loop draws both the vertical and the horizontal line at the same offset,
					// running to the larger side. On a 240 by 400 screen with step 20 that is 20
					// passes.
					for (int i=0; i<outer.MAXX || i<outer.MAXY; i+=outer.gridStep){
						outer.offG.drawLine(i, 0, i, outer.MAXY);
						outer.offG.drawLine(0, i, outer.MAXX, i);
					}
					outer.offG.setColor(Color.red.value);
					// Scale bar at y 170 whose length equals gridStep, labelled with the step
					// value.
					outer.offG.drawLine(10,170,10+outer.gridStep, 170); outer.offG.drawLine(10,167,10,173);
					outer.offG.drawLine(10+outer.gridStep,167,10+outer.gridStep,173);
					outer.offG.drawString(outer.gridStep+" m",13+outer.gridStep,173,0);
				}
				
				// Update
				if (outer.pause == false && outer.selecting == false) {
					// The int cast truncates each step's milliseconds, e.g. delT 0.0025 adds 2,
					// not 2.5.
					outer.surTime += (int) (1000*outer.ELS.delT);
					// Shaker pushes are added before the inertial update so they act on this step.
					outer.applyShakers();
					outer.ELS.updateInertialState();
				}
				outer.CONS.updateForceState(); // new force must be updated during selection.
				if(outer.showCons){
					for (int i = 0; i < outer.CONS.numCons; i++) {
						//Draw the connection forces.
						if (outer.CONS.CON[i].active) {
							
							// Colour grows with force size and is capped at 255, e.g. F = -5000
							// gives 5000/50+50 = 150 blue. Negative forces draw in blue and others
							// in red.
							int dColor = (int)(Math.abs(outer.CONS.CON[i].F)/50 + 50);
							if (dColor > 255) { dColor = 255; }
							if(outer.CONS.CON[i].F < 0) {
								outer.offG.setColor(0,50, dColor);
							} else {
								outer.offG.setColor(dColor,50, 0);
							}
							if (outer.CONS.CON[i].selected) {
								
								// Selected connections are drawn dotted, then the stroke is reset
								// so later lines stay solid.
								outer.offG.setStrokeStyle(Graphics.DOTTED);
								outer.offG.drawLine((int)outer.CONS.CON[i].EL1.S.x, (int)outer.CONS.CON[i].EL1.S.y,
									(int)outer.CONS.CON[i].EL2.S.x, (int)outer.CONS.CON[i].EL2.S.y); 
								outer.offG.setStrokeStyle(Graphics.SOLID);
							
							} else {
								
								//2 point Connection detail drawing
								outer.offG.drawLine((int)outer.CONS.CON[i].EL1.S.x, (int)outer.CONS.CON[i].EL1.S.y,
										(int)outer.CONS.CON[i].EL2.S.x, (int)outer.CONS.CON[i].EL2.S.y);
							}
						}
					}
				}
				//Draw element detail
				if (outer.drawEls || outer.drawConstraints || outer.showForce || outer.showVel) {
					// Per-element drawing runs only if at least one element layer is switched on.
					for (int i = 0; i < outer.ELS.numEls; i++) {	
																						
						if (outer.drawEls){
							outer.offG.setColor(outer.elementColor.value);							
							
							// Show if the element is currently user-selected
							if(outer.ELS.EL[i].selected) {
								// Selected elements are drawn as filled circles of SelElDiam and
								// others as outlines of elDiam, both centred on the element
								// position.
								outer.offG.fillArc((int)(outer.ELS.EL[i].S.x-outer.SelElDiam/2), (int)
									(outer.ELS.EL[i].S.y-outer.SelElDiam/2), outer.SelElDiam, outer.SelElDiam, 0, 360);
							
							} else { //Draw the element size
								outer.offG.drawArc((int)(outer.ELS.EL[i].S.x-outer.elDiam/2), 
									(int)(outer.ELS.EL[i].S.y-outer.elDiam/2), outer.elDiam, outer.elDiam, 0, 360);
							}
							
							if(outer.traceAll){
								outer.offG.setColor(outer.labelColor.value);
								outer.offG.drawString(""+i, (int)
										outer.ELS.EL[i].S.x + 1, (int)outer.ELS.EL[i].S.y - 1, 0);
							}
							// The active element's index is drawn in yellow over any white
							// traceAll label at the same spot.
							if(i == outer.activeEl && outer.traceActiveEl){
								outer.offG.setColor(Color.yellow.value);
								outer.offG.drawString(""+outer.activeEl, (int)
										outer.ELS.EL[i].S.x + 1, (int)outer.ELS.EL[i].S.y - 1, 0);
							}	

						}
					if (outer.drawConstraints) {
						outer.offG.setColor(Color.white.value);
						// fixedY draws a horizontal tick and fixedX a vertical one, each 2.4 *
						// elDiam long, about 9 px for elDiam 4.
						if (outer.ELS.EL[i].fixedY) {
							outer.offG.drawLine((int)(outer.ELS.EL[i].S.x-outer.elDiam*1.2), (int)outer.ELS.EL[i].S.y,
									(int)(outer.ELS.EL[i].S.x+outer.elDiam*1.2), (int)outer.ELS.EL[i].S.y);
						}
						if (outer.ELS.EL[i].fixedX) {
							outer.offG.drawLine((int)outer.ELS.EL[i].S.x, (int)(outer.ELS.EL[i].S.y-outer.elDiam*1.2),
									(int)outer.ELS.EL[i].S.x, (int)(outer.ELS.EL[i].S.y+outer.elDiam*1.2));
						}
					}
					
					
					// Draw force and velocity vectors
					if (outer.showForce) {
						outer.offG.setColor(Color.yellow.value);
						
						
						Element TE = outer.ELS.EL[i];
						// Arrow from the element to its position plus F/forceFactor, e.g. F.x 4000
						// moves the tip 2 px right.
						outer.offG.drawLine((int)TE.S.x,(int)TE.S.y ,
								(int)(TE.S.x + TE.F.x/outer.forceFactor), 
								(int)(TE.S.y + TE.F.y/outer.forceFactor) );
						
					}
					if (outer.showVel) {
						outer.offG.setColor(Color.cyan.value);						
						
						Element TE = outer.ELS.EL[i];
						// Velocity arrow, e.g. V.y 250 with velFactor 25 gives 10 px.
						outer.offG.drawLine((int)TE.S.x,(int)TE.S.y ,
								(int)(TE.S.x + TE.V.x/outer.velFactor), 
								(int)(TE.S.y + TE.V.y/outer.velFactor) );
						
					}
					
				} //end draw els
			} //end if draw anything
				
				// Draw the press and drag location circles.
				if (outer.pressOrigin != null && outer.lastLoc != null) {
					outer.offG.setColor(Color.red.value);
					outer.offG.drawArc((int)(outer.pressOrigin.x-outer.clickTol/2), (int)(outer.pressOrigin.y-outer.clickTol/2),
						(int)outer.clickTol, (int)outer.clickTol, 0, 360);
					outer.offG.setColor(Color.blue.value);
					outer.offG.drawArc((int)(outer.lastLoc.x-outer.clickTol/2), (int)(outer.lastLoc.y-outer.clickTol/2),
						(int)outer.clickTol, (int)outer.clickTol, 0, 360);
				}
				
				// Do some console-like drawing
				
				
				outer.offG.setColor(Color.yellow.value);
				// Rate from the time since the last drawn frame, e.g. 25 ms shows 40.
				outer.offG.drawString("FPS:     "+(int)(1000.0/(System.currentTimeMillis()-outer.timeStamp)), 1,1,0);
				
				// Energy and timing readouts, drawn only when the status command has turned stats
				// on.
				if(outer.stats){
					outer.offG.drawString("Simulation Time (ms): "+outer.surTime, 10, 32, 0);
					outer.offG.drawString("MeshTime (ms): "+(outer.ELS.placeTime+outer.CONS.meshTime), 10, 44, 0);
					// Skipped when initNumEls is 0 to avoid dividing by zero.
					if(outer.initNumEls!=0)outer.offG.drawString("MeshTime/El (ms): "
							+((outer.ELS.placeTime+outer.CONS.meshTime)/outer.initNumEls), 10, 56, 0);
					// delT is in seconds, so 0.005 shows as 5000 micros.
					outer.offG.drawString("TimeStep: "+(int) (outer.ELS.delT * 1e6)+" micros", 10, 80, 0);
					outer.offG.drawString("Max Acc: "+(int) (outer.ELS.A_max) + " m/s^2", 20, 92, 0);
					outer.offG.drawString("Max Vel: "+(int) (outer.ELS.V_max) + " m/s", 20, 104, 0);
					outer.offG.setColor(Color.green.value);
					// Shares of total energy. If both are 0 the ratio is NaN and the int cast
					// shows 0.
					outer.offG.drawString("%PE:   "+(int)((100*(outer.CONS.PE/(outer.CONS.PE+outer.ELS.KE)))), 20, 116, 0);
					outer.offG.drawString("%KE:   "+(int)((100*(outer.ELS.KE/(outer.CONS.PE+outer.ELS.KE)))), 20, 128, 0);
					// The cast covers only the sum, then integer division by 1000 truncates, e.g.
					// 1234567 J shows 1234 KJ.
					outer.offG.drawString("E_tot: "+(long) (outer.CONS.PE+outer.ELS.KE)/1000L+" KJ", 20, 140, 0);
					// Energy change since the last stats frame over 1000*delT, e.g. a rise of 500
					// J with delT 0.005 shows 100 KW.
					outer.offG.drawString("Power: "+(long) ( (outer.CONS.PE+outer.ELS.KE-outer.lastE)
							/(1e3*outer.ELS.delT))+" KW", 20, 152, 0);
					outer.lastE = (outer.CONS.PE+outer.ELS.KE);
				}
				
				// Draw a selection box
				if(outer.selecting && outer.pressOrigin!=null){
					// The box corner is the smaller of the two coordinates on each axis, so
					// dragging up or left also draws correctly.
					int x = outer.pressOrigin.getX() > outer.lastLoc.getX() ? (int)outer.lastLoc.getX() : (int)outer.pressOrigin.getX();
					int y = outer.pressOrigin.getY() > outer.lastLoc.getY() ? (int)outer.lastLoc.getY() : (int)outer.pressOrigin.getY();
					int width = (int)Math.abs(outer.pressOrigin.getX() - outer.lastLoc.getX());
					int height = (int)Math.abs(outer.pressOrigin.getY() - outer.lastLoc.getY());
					outer.offG.setColor(Color.white.value);
					outer.offG.drawRect(x,y,width,height);
				}
				
				// Transfer offscreen graphics to the real graphics
				g.drawImage(outer.offImg, 0, 0, 0);

				outer.gc.paint(g);
				outer.ms.paint(g);
				outer.clearButton.paint(g);
				outer.orderedMeshButton.paint(g);
				outer.forceButton.paint(g);
				outer.randomMeshButton.paint(g);
				outer.gButton.paint(g);
				outer.fixButton.paint(g);
				outer.freeButton.paint(g);
				outer.pauseButton.paint(g);

				// Marks when this frame ended, which starts the next frameStep gate.
				outer.timeStamp = System.currentTimeMillis();
			}	
		}
		
		public void pointerPressed(int x, int y) {
			int numClicks = 1;
			// lastLoc shares the press point, so the first drag offset is measured from where the
			// press began.
			outer.pressOrigin = new Point(x,y);
			outer.lastLoc = outer.pressOrigin;
			
			// The controls are tested in turn and the first one hit takes the press, so no element
			// is selected through a control.
			if (outer.clearButton.clickedOn(x, y)) {
				return;
			}
			if (outer.orderedMeshButton.clickedOn(x, y)) {
				return;
			}
			if (outer.forceButton.clickedOn(x, y)) {
				return;
			}
			if (outer.randomMeshButton.clickedOn(x, y)) {
				return;
			}
			if (outer.gButton.clickedOn(x, y)) {
				return;
			}
			if (outer.fixButton.clickedOn(x, y)) {
				return;
			}
			if (outer.freeButton.clickedOn(x, y)) {
				return;
			}
			if (outer.pauseButton.clickedOn(x, y)) {
				return;
			}
			if(outer.ms.clickedOn(x, y)){
				outer.msg("MultiScale: "+ outer.ms.getScale());
				return;
			}
			// A tap on the console opens an empty command box. Its OK command comes back through
			// commandAction.
			if(outer.gc.clickedOn(x, y)){
				outer.commandBox.setString("");
				outer.display.setCurrent(outer.commandBox);
				return;
			}
			
			// Any press elsewhere picks an element or, on a miss, clears activeEl.
			outer.selectEl(outer.pressOrigin);
			
		}

		/** The # key starts a box selection for the next drag. */
		public void keyPressed(int keyCode) {
			if (keyCode == KEY_POUND) {
				outer.selecting = true;
				outer.msg("Drag a box to select.");
			}
		}

		/** Ends scale scrolling and box selection, and lets dragged elements move again. */
		public void pointerReleased(int x, int y) {
			
			// After a drag on the scale control, scrolling stops and the scale is set back to 0.5,
			// so each control drag starts from the same value.
			if (outer.ms.getScroll()){
				outer.ms.setScroll(false);
				outer.ms.setScale(0.5);
			}
			if (outer.selecting) {
				// Must run before pressOrigin is set to null below, because the box is read from
				// pressOrigin and lastLoc.
				outer.selectWithin(outer.pressOrigin, outer.lastLoc);
				outer.msg("Selection ending");
				outer.selecting = false;
			}
			
			// Lets the dragged element move under the physics again after the drag pinned it.
			if(outer.activeEl > -1 ) outer.ELS.EL[outer.activeEl].update=true;	
			// Undoes the deactivate from a group drag.
			outer.selectedELS.activate();
			// Hides the press circle and ends any selection box drawing.
			outer.pressOrigin = null;
			
		}
		
		/** Zooms on the scale slider, otherwise drags the mesh, the selection or the active element. */
		public void pointerDragged(int x, int y) {
			Point loc = new Point(x,y);
			// A drag over the scale control zooms by one increment for each drag event, instead of
			// moving anything.
			if(outer.ms.clickedOn(x,y)) {
				outer.ms.setScroll(true);
				outer.zoom(1+outer.ms.getScaleIncrement());
			} else if (outer.selecting) {
				// A box selection moves only the box's corner.
				outer.lastLoc = loc;
			} else {
			
			try {
				// Offset from the previous drag point to this one. A null lastLoc is reported on
				// the console instead of ending the handler.
				outer.DOS = new Vector(x-outer.lastLoc.x, y-outer.lastLoc.y);
			} catch(NullPointerException e) {outer.msg(e.toString());}
				
			if (outer.activeEl == -1) { // No active element: move the whole mesh.
				outer.ELS.moveAll(outer.DOS);
			} else {			    
				// A drag that starts on an element in the current selection moves the whole
				// selection, which stays deactivated until release.
				if (outer.selectedELS.numEls > 0 && outer.selectedELS.contains(outer.ELS.EL[outer.activeEl])){ 
					outer.selectedELS.moveAll(outer.DOS);
					outer.selectedELS.deactivate();
				} else  {
					outer.ELS.EL[outer.activeEl].update=false; // Sticky mouse
					// The element is placed at the previous drag point, because lastLoc is only
					// moved to loc at the end of this handler.
					outer.ELS.EL[outer.activeEl].S.x = outer.lastLoc.getX();
					outer.ELS.EL[outer.activeEl].S.y = outer.lastLoc.getY();
				}
			}
			
			outer.lastLoc = loc;
			}
		}
	}
	
	/** Adds N randomly placed elements to the existing ones and rebuilds the connections. */
	public void mesh ( int N, double MIND, double MAXD ) {
		//Create a new ELS, add the old els to the end
		initNumEls += N;
		Elements oldELS = ELS;
		ELS = new Elements( N, elMass, MIND, MAXD, MAXX, MAXY );
		ELS.initArray();
		if(oldELS!=null) ELS.addEls(oldELS);
		
		CONS = new Connections(ELS, conPerEl, K);
		CONS.buildMesh();
		forced = false;
	}
	
	/** oMesh adds a square grid of elements over the screen, with the spacing
	 * set by N along the longer screen side, and connects them.
	 */
	public void oMesh ( int N, int cons ) {
		long origNumEls = initNumEls;
		
		// Both sides must give at least 2 px per step, which also keeps the step above 0 so the
		// loops end. On failure it returns without rebuilding connections.
		if (MAXX/N >= 2 && MAXY/N >= 2) {
			int MAXDIM;
			if (MAXX>MAXY) {
				MAXDIM = MAXX;
			} else {
				MAXDIM = MAXY;
			}

			for (int i = 0; i < MAXX; i+= MAXDIM/N) {
				for (int j = 0; j < MAXY; j+= MAXDIM/N) {
					// Rough progress value. With N 10 it is 1000 while i or j is 0 and drops
					// toward 0 as i*j grows, e.g. 1000/1601 = 0 at (40, 40). The final 100 is set
					// after the loops.
					ELS.status = 100*N/((i*j)+1);
					ELS.addEl( new Vector( i, j ));
				}
			}
			ELS.status = 100;
			// Ordered meshes always reset the time step to 5 ms.
			ELS.delT = 0.0050;
		} else {
			msg(N+" element ordered mesh too fine.");
			msg2("N must be less than "+MAXX+".");
			return;
		}
		
			//Do the actual joining of the elements...
			CONS = new Connections(ELS, cons, K);
			CONS.buildMesh();
			forced = false;
	}
	
	/** Like oMesh, but every other column is shifted by half a step. */
	public void oMesh2 ( int N, int cons ) {
		
		int start=0, end=MAXX;
		
		if (MAXX/N >= 2 && MAXY/N >= 2) {
			for (int i = 0; i < MAXX; i+= MAXX/N) {
				if (start == 0) {
					start = MAXX/(2*N);
					end = MAXX + MAXX/(2*N);
				} else {
					start = 0;
					end = MAXX;
				}
				for (int j = start; j < end; j+= MAXY/N) {
					ELS.addEl( new Vector( i, j ));
				}
			}
			ELS.status = 100;
			ELS.delT = 0.0050;
		} else {
			msg(N+" element ordered mesh too fine.");
			msg2("N must be less than "+MAXX+".");
			return;
		}
		
			//Do the actual joining of the elements...
			CONS = new Connections(ELS, cons, K);
			CONS.buildMesh();
			forced = false;
	}
	
	public void clear() {
		// ELS and CONS are emptied in place, so both must already exist. Shakers and activeEl are
		// reset because they hold element indices that no longer apply.
		ELS.clear();
		CONS.clear();
		if(selectedELS!=null)selectedELS.clear();
		if(selectedCONS!=null)selectedCONS.clear();
		
		numShakers = 0;
		activeEl = -1;
	}
	
	public void zoom(double delta) {
		// Connections are scaled by delta and elements about the screen centre. The grid step is
		// scaled too, so the grid stays in step with the mesh.
		CONS.scale(delta);
		ELS.scale(delta, zoomCenter);
		this.gridStep *= delta;
	}
	
	/** Fixes random elements: 'both' in X and Y, 'x' in X only and 'y' in Y only. */
	public void randConstrain(int both, int x, int y) {
		// An empty mesh returns at once, since indices are drawn from 0 to numEls-1.
		if (ELS.numEls > 0) {			
			// Find a random element
			for (int i = 0; i < both; i++) {
				// ceil(r*(n-1)) gives 0 only when r is exactly 0, so element 0 is almost never
				// picked. With 70 elements, r 0.5 gives 35. Picks can repeat, so fewer distinct
				// elements than asked for may be fixed.
				int jj = (int)Math.ceil(rnd.nextDouble()*(ELS.numEls-1));
				ELS.EL[jj].fixedX = true;
				ELS.EL[jj].fixedY = true;
			}
			for (int i = 0; i < x; i++) {
				ELS.EL[(int)Math.ceil(rnd.nextDouble()*(ELS.numEls-1))].fixedX = true;
			}
			for (int i = 0; i < y; i++) {
				ELS.EL[(int)Math.ceil(rnd.nextDouble()*(ELS.numEls-1))].fixedY = true;
			}
		} else {
			return;
		}
	}

	//************************ MIDlet state methods ************************//

	public void start() {
		// start and stop just forward to the MIDlet lifecycle methods.
		startApp();
	}
	
	public void stop() {
		pauseApp();
	}
	
	/** Repaints the drawer every frameStep milliseconds unless hard paused, until destroyApp. */
	public static class Anim extends Thread {
		private final SpringThing outer;

		public Anim( SpringThing thing ) {
			outer = thing;
			start();
		}
		
		public void run() {
			while (!outer.destroyed) {
				if (!outer.hardPause){
					try {
						sleep((long)outer.frameStep);
					} catch(InterruptedException e){}
					// repaint only queues a paint request, and paint still skips calls that come
					// within frameStep of the last frame.
					outer.drawSprings.repaint();
				}
			}
		}
	}
	
	/** Runs each newline-separated command of the script. */ 
	public void scriptParser(String commands){
		// Splits on newlines, echoes each command to the console and runs it in order, so later
		// commands see the state set by earlier ones.
		StringTokenizer comm = new StringTokenizer(commands,"\n");
		while(comm.hasMoreTokens()){
			String cmd = comm.nextToken();
			msg(cmd);
			commandLine(cmd);
		}
	}
	
	/**
	 * The first token is the command and the rest are its arguments. Numeric commands catch
	 * NumberFormatException for bad numbers and NoSuchElementException for missing ones, and print
	 * usage in both cases.
	 */
	public void commandLine(String fullCommand){
		StringTokenizer comm = new StringTokenizer(fullCommand);
		
		if(!comm.hasMoreTokens()) { // No command at all
			return;
		}
		String command = comm.nextToken();
		
		if(command.equals("force")) {
			msg("force -- DEPRICATED. use shake force fq");
		} else
		if(command.equals("k")){ 
			double num;
			try {
				num=Double.parseDouble(comm.nextToken());
				// K is stored first so later meshes use it. It is then applied to the selected
				// connections if there are any, otherwise to all of them.
				K = num;
				if (selectedCONS.numCons>0){
					selectedCONS.setAllK(K);
					msg("Selected elements set to K = "+K+" N/m");
				} else {
					CONS.setAllK(K);
					msg("All elements set to K = "+K+" N/m");
				}
			} catch(NumberFormatException er) {
				msg ("Usage: k # - set stiffness");
			} catch(NoSuchElementException er) {
				msg ("Usage: k # - set stiffness");
			}
		} else
		if(command.equals("m")) {
			double num;
			try{
				num=Double.parseDouble(comm.nextToken());
				// Same pattern as k: stored for later meshes, then set on the selected elements or
				// on all of them.
				elMass = num;
				if (selectedELS.numEls > 0){
					selectedELS.setAllM(elMass);
					msg("Selected elements set to M = "+elMass+" kg");
				}
				else {
					ELS.setAllM(elMass);
					msg("All elements set to M = "+elMass+" kg");
				}
			} catch(NumberFormatException er) {
				msg ("Usage: m # - set mass");
			} catch(NoSuchElementException er) {
				msg ("Usage: m # - set mass");
			}
		} else
		if(command.equals("fa")) {
			double num;
			try{
				num=Double.parseDouble(comm.nextToken());
				brown = num;
				msg("forced ampl = "+brown+" m");
			} catch(NumberFormatException er) {
				msg ("Usage: fa # - set forced amplitude");
			} catch(NoSuchElementException er) {
				msg ("Usage: fa # - set forced amplitude");
			}
		} else
		if(command.equals("ms")) {
			double num;
			try{
				num=Double.parseDouble(comm.nextToken());
				// This ms command sets the element step limit and has no link to the MultiScale
				// field ms.
				ELS.distStepMax = num;
				msg("Max dist. an element can go in a frame is now "+num+" px");
			} catch(NumberFormatException er) {
				msg ("Usage: ms # - set distance step control");
			} catch(NoSuchElementException er) {
				msg ("Usage: ms # - set distance step control");
			}
		} else
		if(command.equals("rm")){
			try{
				// Both numbers must parse, but the element count is then replaced by the scale
				// control's value between 30 and 400.
				initNumEls = Integer.parseInt(comm.nextToken());
				conPerEl = Integer.parseInt(comm.nextToken());
				initNumEls = (int) ms.getScale(msMinEls, msMaxEls);
				
				msg("Random Mesh "+initNumEls+" els, "+conPerEl+" cons/el");
				threadMesh(MesherThread.RANDOM);
				// Shakers are dropped because mesh puts new elements before the old ones, so the
				// indices they hold would point at other elements.
				numShakers = 0;
			} catch(NumberFormatException er) {
				msg ("Usage: rm # #- remesh with # elements, # cons/el");
			} catch(NoSuchElementException er) {
				msg ("Usage: rm # #- remesh with # elements, # cons/el");
			}
		} else
		if(command.equals("om")){
			try{
				initNumEls = Integer.parseInt(comm.nextToken());
				conPerEl = Integer.parseInt(comm.nextToken());
				// As with rm, the typed count is replaced, here by 3 to 25 elements per side.
				initNumEls = (int) ms.getScale(msMinElsPerSide, msMaxElsPerSide);
				msg("Ordered Mesh "+initNumEls+" els/side, "+conPerEl+" cons/el");
				threadMesh(MesherThread.ORDERED);
				numShakers = 0;
			} catch(NumberFormatException er) {
				msg ("Usage: om # #- ordered remesh with # elements, # cons/el");
			} catch(NoSuchElementException er) {
				msg ("Usage: om # #- ordered remesh with # elements, # cons/el");
			}
		} else
		if(command.equals("om2")){
			try{
				initNumEls = Integer.parseInt(comm.nextToken());
				conPerEl = Integer.parseInt(comm.nextToken());
				initNumEls = (int) ms.getScale(msMinElsPerSide, msMaxElsPerSide);
				msg("Ordered Mesh 2 "+initNumEls+" els/side, "+conPerEl+" cons/el");
				threadMesh(MesherThread.ORDERED2);
				numShakers = 0;
			} catch(NumberFormatException er) {
				msg ("Usage: om2 # #- ordered remesh with # elements, # cons/el, style 2");
			} catch(NoSuchElementException er) {
				msg ("Usage: om2 # #- ordered remesh with # elements, # cons/el, style 2");
			}
		} else
		if(command.equals("rcm")) { // Random constrain.
			try {
				int both = Integer.parseInt(comm.nextToken());
				int x = Integer.parseInt(comm.nextToken());
				int y = Integer.parseInt(comm.nextToken());
				// The count is worked out from the request, before randConstrain, and may be
				// higher than the distinct DOF actually fixed.
				msg(""+(2*both + x + y)+" DOF removed.");
				randConstrain(both, x, y);
			} catch (NumberFormatException er) {
				msg ("Usage: rcm # # # - randomly constrain mesh {both,x,y}");
			} catch (NoSuchElementException er) {
				msg ("Usage: rcm # # # - randomly constrain mesh {both,x,y}");
			}
		} else
		if(command.equals("fix")){
			// fix, fixx and fixy act only on a selection made with # and a drag.
			if (selectedELS.numEls>0){
				selectedELS.fixAll();
				msg ("Fixed "+selectedELS.numEls+" selected elements.");
			} else
			{
				msg ("Select elements to fix w/ # key + dragging.");
			}
		} else
		if(command.equals("fixx")){
			if (selectedELS.numEls>0){
				selectedELS.fixAllX();
				msg ("Fixed "+selectedELS.numEls+" selected elements in X.");
			} else
			{
				msg ("Select elements to fix w/ # key + dragging.");
			}
		} else
		if(command.equals("fixy")){
			if (selectedELS.numEls>0){
				selectedELS.fixAllY();
				msg ("Fixed "+selectedELS.numEls+" selected elements in Y.");
			} else
			{
				msg ("Select elements to fix w/ # key + dragging.");
			}
		} else
		if(command.equals("range")) {
			double min, max;
			try {
				min = Double.parseDouble(comm.nextToken());
				max = Double.parseDouble(comm.nextToken());
				
				// clickTol becomes min. MIND and MAXD take effect only on the next random mesh.
				clickTol = min;
				msg("Range: "+min+" to "+max+"pixels (mesh tolerance - needs remesh to apply)");
				msg("Click tolerance changed to "+min+".");
				MIND = min;
				MAXD = max;
			} catch (NumberFormatException er) {
				msg ("Usage: range # # - define mesh tolerance {min, max}");
			} catch (NoSuchElementException er) {
				msg ("Usage: range # # - define mesh tolerance {min, max}");
			}
		} else
		if(command.equals("shake")) {
			showForce = true;
			if (activeEl == -1) {
				msg ("Select an element to shake first, then use shake #A #w command.");
				msg2("Use LMB click to select elements.");
				return;
			}
			try {
				// A single argument is the amplitude with w = 1 rad/s. Otherwise two numbers are
				// read.
				if (comm.countTokens() == 1) {  // Single field is amplitude with default frequency.
					double A = Double.parseDouble(comm.nextToken());
					addShaker(activeEl, A, 1);
					msg ("Added shaker to EL["+activeEl+"]: A: "+A+" [N], w: "+1+" [rad/s]");
					msg2("To set [rad/s] use >shake #A #w");
				} else {
					double A = Double.parseDouble(comm.nextToken());
					double w = Double.parseDouble(comm.nextToken());
					addShaker(activeEl, A, w);
					msg ("Added shaker to EL["+activeEl+"]: A: "+A+" [N], w: "+w+" [rad/s]");
				}
			} catch (NumberFormatException er) {
				msg ("Usage: shake #A #w - shake selected el A [N] and w [rad/s]");
			} catch (NoSuchElementException er) {
				msg ("Usage: shake #A #w - shake selected el A [N] and w [rad/s]");
			}		
		} else
		if(command.equals("clear")){
			
			clear();
			msg ("Mesh Cleared.");
		} else
		if(command.equals("free")){
			// With a selection only those elements are freed, otherwise every element.
			if(selectedELS.numEls>0) {
			selectedELS.freeAll();
			msg(""+selectedELS.numEls+" elements freed.");
			} else {
				ELS.freeAll();
				msg("All elements freed from constraints.");
			}
		} else
		if(command.equals("ts")){
			try {
				double delta = Double.parseDouble(comm.nextToken());
				// Milliseconds to seconds, e.g. 5 gives 0.005.
				ELS.delT = delta/1000;
				msg("Time step set to "+ delta + "ms");
			} catch (NumberFormatException er) {
				msg ("Usage: ts # - set time step in ms");
			} catch (NoSuchElementException er) {
				msg ("Usage: ts # - set time step in ms");
			}
		} else
		if(command.equals("sc")){
			try {
				double delta = Double.parseDouble(comm.nextToken());
				this.zoom(delta);
				msg("Mesh scaled by "+ delta + ".");
			} catch (NumberFormatException er) {
				msg ("Usage: sc # - scale the mesh by #");
			} catch (NoSuchElementException er) {
				msg ("Usage: sc # - scale the mesh by #");
			}
		} else
		if(command.equals("p")){
			// Soft pause: Anim keeps repainting and paint skips only the physics step.
			pause = !pause;
			msg("Pause: "+pause);
		} else
		if(command.equals("t")){
			
			// Any argument other than true clears the flag and no argument toggles it. The ta, f,
			// v, c, status and e commands work the same way.
			if (comm.hasMoreTokens()) {
				String flag = comm.nextToken();
				if (flag.equals("true")) {
					noErase = true;
				} else {
					noErase = false;
				}
			} else {
				noErase = !noErase;
			}
			msg("NoErase: "+noErase);
			
		} else
		if(command.equals("ta")){
			if (comm.hasMoreTokens()) {
				String flag = comm.nextToken();
				if (flag.equals("true")) {
					traceAll = true;
				} else {
					traceAll = false;
				}
			} else {
				traceAll = !traceAll;
			}
			msg("Tracking Numbers: "+traceAll);
		} else
		if(command.equals("grid") && comm.hasMoreTokens()){
			String flag = comm.nextToken();
			try{
				gridStep = Integer.parseInt(flag);
				grid = true;
				msg ("Grid: "+grid);
				msg2 ("GridStep: "+gridStep);
			} catch (NumberFormatException ez) {
				if (flag.equals("true")) {
					grid = true;
				} else {
					grid = false;
				}
			}
		} else
		if(command.equals("grid")) {
				grid = !grid;
				msg ("Grid: "+grid);
				msg2 ("GridStep: "+gridStep);
		} else
		if(command.equals("f")) {
			
			if (comm.hasMoreTokens()) {
				String flag = comm.nextToken();
				if (flag.equals("true")) {
					showForce = true;
				} else {
					showForce = false;
				}
			} else {
				showForce = !showForce;
			}
			msg ("ShowForce: "+showForce);
		} else
		if(command.equals("v")) {			
			if (comm.hasMoreTokens()) {
				String flag = comm.nextToken();
				if (flag.equals("true")) {
					showVel = true;
				} else {
					showVel = false;
				}
			} else {
				showVel = !showVel;
			}
			msg ("ShowVelocity: "+showVel);
		} else
		if(command.equals("c")) {
			if (comm.hasMoreTokens()) {
				String flag = comm.nextToken();
				if (flag.equals("true")) {
					showCons = true;
				} else {
					showCons = false;
				}
				msg(flag);
			} else {
				showCons = !showCons;
			}
			msg ("ShowCons: "+showCons);
		} else
		if(command.equals("status")) {
			if (comm.hasMoreTokens()){
				String flag = comm.nextToken();
				if (flag.equals("true")){
					stats = true;
				} else {
					stats = false;
				}
			} else {
				stats = !stats;
			}
			msg("ShowStatus: "+stats);
			msg2("    FPS always shown.");
		} else
		if(command.equals("relax")){
			// Relaxes every connection and stops every element, as a new zero vector for each.
			for(int i=0; i<CONS.numCons; i++){
				CONS.CON[i].relax();
			}
			for(int i=0; i<ELS.numEls; i++){
				ELS.EL[i].V = new Vector(0,0);
			}
		} else
		if(command.equals("g")){
			if(comm.hasMoreTokens()){
				try {
					double G = Double.parseDouble(comm.nextToken());
					for (int i = 0; i < ELS.numEls; i++) {
						// An explicit value points gravity down the screen, as a new vector for
						// each element; gravOn is left unchanged.
						ELS.EL[i].G = new Vector(0.0,G);
					}
					msg("Gravity set to "+G+" m/s^2.");
				} catch (NumberFormatException e) {
					msg("Usage: g # - set gravity to # m/s^2.");
					msg2("Or just g to toggle gravity on or off.");
				}
			} else { // Else toggle gravity on or off in the system
				if (gravOn) {
					// The toggle sets all elements' gravity to zero, or to the latest
					// accelerometer reading.
					ELS.setGrav(new Vector(0.0,0.0,0.0));
					gravOn = false;
				} else {
					ELS.setGrav(deviceAccel);
					gravOn = true;
				}
				msg("Gravity: "+gravOn);
			}
		} else if (command.equals("cn")) {
			if (comm.hasMoreTokens()) {
				try {
					int n = Integer.parseInt(comm.nextToken());
					// With a selection, its connections are removed from CONS, rebuilt among the
					// selected elements with n per element, marked selected and added back.
					// Otherwise the whole mesh is rebuilt with n per element.
					if (selectedELS.numEls > 0) {
						CONS.delSelected();
						selectedCONS = new Connections(selectedELS, n);
						selectedCONS.buildMesh();
						selectedCONS.selectAll();
						CONS.addCons(selectedCONS);
					} else {
						CONS = new Connections(ELS, n);
						CONS.buildMesh();
					}
				} catch (NumberFormatException e) {
					msg("Usage: cn # - connect # closest elements.");
					msg2("    OR just cn, default 10 connections/el.");
				}
			} else {
				// With no argument the existing connection sets are rebuilt with 10 per element.
				if (selectedELS.numEls > 0) {
					selectedCONS.deselect();
					selectedCONS.buildMesh(10);
				} else {
					CONS.buildMesh(10);
				}
				msg("Meshed with 10 connections/el.");
				msg2("    use cn # to set more/less connections...");
			}
		} else if(command.equals("d")) {
			if (comm.hasMoreTokens()) {
				try {
					double C = Double.parseDouble(comm.nextToken());
					// Damping goes to the selected elements if there are any, otherwise to all of
					// them.
					if (selectedELS.numEls > 0) {
						selectedELS.setDamping(C);
						msg("Added "+C+" [Ns/m] damping to "+selectedELS.numEls+" selected elements.");
					} else {
						ELS.setDamping(C);
						msg("Added "+C+" [Ns/m] damping to all elements.");
					}
				} catch (NumberFormatException e) {
					msg("Add damping: ");
					msg2("Usage: d # - set damping coefficient to # N/(m/s).");
				}
			} else {
				msg("Add damping: ");
				msg2("Usage: d # - set damping coefficient to # N/(m/s).");
			}
		} else if ((command.equals("contact") || command.equals("ctc"))) {
			// Compression-only applies only to the connections in a box selection.
			if (selectedELS.numEls > 0) {
				selectedCONS.setComprOnly(true);
			} else {
				msg("contact (or ctc) - must select region to turn into compression-only.");
				msg2("usage: contact OR ctc          (toggle)");
			}
		} else if ((command.equals("nocontact") || command.equals("nctc"))) {
			if (selectedELS.numEls > 0) {
				selectedCONS.setComprOnly(false);
			} else {
				msg("nocontact (or nctc) - must select region to remove compression-only from.");
				msg2("usage: nocontact OR nctc          (toggle)");
			}					
		} else if (command.equals("demo")) {
			// Runs the current demo and moves on, wrapping after the last, e.g. currDemo 4 goes
			// back to 0.
			SpringScript demo = springDemos[currDemo];
			currDemo = (currDemo + 1) % numDemos;
			msg(demo.label);
			scriptParser(demo.script);
		} else if(command.equals("")){
			
			msg2( 
				"[K "+K+"] "+
				"[M "+elMass+"] "+
				"[(MIN, MAX) ("+MIND+", "+MAXD+")] "+
				"[(numEl, numCon) ("+ELS.numEls+", "+CONS.numCons+")]" );
		} else if ( command.equals("e") ) {
			if (comm.hasMoreTokens()) {
				String flag = comm.nextToken();
				if (flag.equals("true")) {
					drawEls = true;
				} else {
					drawEls = false;
				}
			} else {
				drawEls = !drawEls;
			}
			msg("Draw elements: "+drawEls);
		} else if ( command.equals("fit") ) {
			fit();
			msg("Fit to screen.");
		} else if ( command.equals("follow") ) {
			followSystem = !followSystem;
			msg ("Follow system: "+followSystem);
			msg2("usage: follow");
		} else {
			msg( command + " -- invalid command." );
		}			
	}
	
	/** Shows a message on the GraphicsConsole and prints it. */
	public void msg(String s) {
		// Called from the mesh and status threads as well as the UI thread. Each message goes to
		// the console with its default lifetime and to standard output.
		gc.push(s);
		System.out.println(s);
		System.out.flush();
	}
	
	/** Shows a follow-up message the same way as msg. */
	public void msg2(String s){
		msg(s);
	}
	
	/** Like msg, but keeps the message on the console for 4000 ms. */
	public void longMsg(String s) {
		// Used for sensor and thread problems so they stay readable longer.
		gc.push(s,4000);
		System.out.println(s);
		System.out.flush();
	}
	
	/** 
	 * Makes the first element within clickTol of the click the active and
	 * selected element, or clears the active element if there is none.
	 */
	public void selectEl(Point click){
		// The first element in index order within clickTol wins, not the nearest. With clickTol
		// 13, index 5 at 12 px beats index 9 at 1 px. selectedELS is replaced by a new set, so a
		// miss leaves it empty and activeEl at -1, and the next drag then moves the whole mesh.
		String fixString = new String(" ");
		boolean oneSelected = false;
		selectedELS = new Elements();
		for (int i = 0; i < ELS.numEls; i++){
			if(ELS.EL[i].S.dist(click)<=clickTol){
				activeEl = i;
				selectedELS.addEl(ELS.EL[activeEl]);
				// Fix flags are added after a leading space, e.g. " XY" for an element fixed on
				// both axes.
				if (ELS.EL[i].fixedX) fixString=fixString.concat("X");
				if (ELS.EL[i].fixedY) fixString=fixString.concat("Y");
				msg ("Element "+i
						+": m: "+ELS.EL[i].M+" c: "+ELS.EL[i].C.x+fixString);
				oneSelected = true;
				break;
			}
		}
		if (!oneSelected) {
			activeEl = -1;
		}
	}
	/** Selects the elements and connections inside the box spanned by the two points. */
	public void selectWithin(Point from, Point to){
		// The old selection is deselected and emptied before the new box is applied.
		selectedELS.deselect();
		selectedELS.clear();
		selectedCONS.deselect();
		selectedCONS.clear();
		double maxx=0, minx=0, maxy=0, miny=0;
		// Sorts each axis so the box works whichever corner the drag started from.
		if (from.getX() >= to.getX()) {
			maxx = from.getX();
			minx = to.getX();
		} else {
			maxx = to.getX();
			minx = from.getX();
		}
		if (from.getY() >= to.getY()) {
			maxy = from.getY();
			miny = to.getY();
		} else {
			maxy = to.getY();
			miny = from.getY();
		}
		
		msg ("   Select within: ("+minx+", "+miny+") - ("+maxx+", "+maxy+") {");
		for (int i = 0; i < ELS.numEls; i++){
			if(ELS.EL[i].isIn(minx, miny, maxx, maxy)){
				selectedELS.addEl(ELS.EL[i]);
				ELS.EL[i].selected=true;
			}
		}
		for (int i = 0; i < CONS.numCons; i++){
			// A connection is selected only when isAllIn reports it lies inside the box.
			if(CONS.CON[i].isAllIn(minx, miny, maxx, maxy)){
				msg ("      Selected connection "+i+".");
				selectedCONS.addCon(CONS.CON[i]);
				CONS.CON[i].selected=true;
			}
		}
		// Links the selected connections to the selected elements.
		selectedCONS.setEls(selectedELS);
		msg ("Selected "+selectedELS.numEls+" elements and "+
			selectedCONS.numCons+" connections.");
	}

	/** Adds a shaker with amplitude A and frequency w to element el. */
	public void addShaker (int el, double A, double w) {
		// The element index is stored as given. Shakers are only dropped by resetting numShakers.
		Shakers[numShakers] = new Shaker( el, A, w);
		numShakers++;
	}
	/** Pushes each shaker's element with A sin(w t) N for the next step, t being surTime in s. */
	public void applyShakers() {
		for (int i = 0; i < numShakers; i++) {
			// Force is A sin(w t) with t = surTime/1000 s, e.g. A 100, w 1 and surTime 1571 give
			// about 100 N. xOn and yOn choose which axes receive it.
			double f = Shakers[i].A * Math.sin(Shakers[i].w * surTime / 1000.0);
			ELS.EL[Shakers[i].myEl].P.addTo(new Vector(Shakers[i].xOn ? f : 0, Shakers[i].yOn ? f : 0));
		}
	}
	/**
	 * Distance truncated to whole pixels.
	 */
	public int dist(Point p1, Point P2){
		return (int)p1.dist(P2);
	}
	
	/** Fit the system to the screen */
	public void fit() {
		double scaleToFit = 1;
		
		// Center of elements
		Vector toCenter = new Vector((MAXX-(ELS.maxx+ELS.minx))/2.0,(MAXY-(ELS.maxy+ELS.miny))/2.0);
		ELS.moveAll(toCenter);
		
		// Scale to fit
		if (Math.abs(ELS.maxx-ELS.minx)/MAXX > Math.abs(ELS.maxy-ELS.miny)/MAXY) {
			scaleToFit = MAXX/(ELS.maxx-ELS.minx);
		} else {
			scaleToFit = MAXY/(ELS.maxy-ELS.miny);
		}
		// Elements scale about the screen centre so the centring holds, and connections are scaled
		// by the same factor.
		ELS.scale(scaleToFit,new Vector((double)MAXX/2,(double)MAXY/2));
		CONS.scale(scaleToFit);
	}	
}
