/*
 * A text console anchored to the bottom of the screen that draws recent messages into an offscreen
 * image and shows that image in paint. Each pushed line gets a birth time and a lifespan, held in
 * arrays parallel to lines. push adds text at the newest slot and grows the box through setLines
 * while dynamicHeight allows. paint rebuilds the image when the content changed or updatePeriod
 * has passed. That rebuild pops expired lines, which shrinks the box back toward minNumLines, and
 * sets the width from the longest line when dynamicWidth is set.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsConsole {
	
	private int MAXX,MAXY;
	private String[] lines;
	/**
	 * Parallel to lines: index i holds the millisecond time line i was stored and how long it may
	 * live before updateConsoleImage removes it.
	 */
	private long[] birthTimes,lifeSpans;
	private long defaultLife;
	/**
	 * numLines is the current row count; maxNumLines caps it at how many rows of the font fit in
	 * MAXY.
	 */
	private int numLines,minNumLines,maxNumLines;
	private Font consoleFont;
	private int x,y,w,h;
	private Color textColor,bgColor;
	private Image consoleImage;
	private Graphics consoleGraphics;
	private String prompt;
	private int  lineHeight;
	private boolean wrap=false;
	private int textBuffer=2;
	private String  wrapFlag="\\";
	private String tempLine;
    private boolean updated=false;
	private boolean   dynamicWidth=true,dynamicHeight=true;//will grow to necessary length
	private	long	lastGraphicsUpdate=0;
	private long updatePeriod;
    
    public GraphicsConsole(int _MAXX,int _MAXY){ //constructor needs only console size as parameter
        MAXX=_MAXX;MAXY=_MAXY;
        numLines=2;
		minNumLines=numLines;
        lines=new String[numLines];
        consoleFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        lineHeight=consoleFont.getHeight();
        x=0;         
        // Anchors the box to the bottom edge: with MAXY=320, a 15-pixel font and 2 rows,
        // y=320-30-4=286 and h=34.
        y=MAXY-(lineHeight*numLines)-2*textBuffer;
        w=MAXX;
        h=(lineHeight*numLines)+2*textBuffer;
		maxNumLines=MAXY/lineHeight;
        buildConsoleImage();

        textColor=Color.green;
        bgColor=Color.black;
        prompt=new String("");
		defaultLife=2500;
        updatePeriod = 500; //60000 = 1min; 3600000 =  1hr
       // birthTimes and lifeSpans are first allocated by clearLines here, so nothing may read them
       // before this call.
       clearLines();

    }
	public void setPos(int _x,int  _y){
		x=_x;y=_y;
	}
    public void setSize(int _w,int  _h){
		w=_w;h=_h;
	}
	/**
	 * Rebuilds all three parallel arrays at the new size, keeping the newest entries; requests
	 * below minNumLines are ignored and requests above maxNumLines are clamped.
	 */
	public void setLines(int newNumLines){ //resize
		if(newNumLines < minNumLines) return;//always keep min num
		if(newNumLines>maxNumLines) newNumLines = maxNumLines; //limit to viewscreen
		String[] tempLines = lines;
		long[] tempBirthTimes=birthTimes,tempLifeSpans=lifeSpans;
		lines = new String[newNumLines];
		birthTimes =new long[newNumLines];
		lifeSpans =new long[newNumLines];
		numLines=newNumLines;
		// Fills fresh defaults first, so slots not copied from the old arrays hold empty strings
		// and current times rather than null and zero.
		clearLines();
		
		if(lines.length >= tempLines.length){ //bigger or same
			for(int i=0;i<tempLines.length;i++){
				lines[i]=tempLines[i];
				birthTimes[i]=tempBirthTimes[i];
				lifeSpans[i]=tempLifeSpans[i];
			}
		} else {
			for(int i=0;i<lines.length;i++){
				// Shrinking keeps the tail, where the newest lines live: going from 4 to 3 rows
				// copies old indices 1..3 and drops index 0.
				lines[i]=tempLines[i+(tempLines.length-lines.length)];
				birthTimes[i]=tempBirthTimes[i+(tempLines.length-lines.length)];
				lifeSpans[i]=tempLifeSpans[i+(tempLines.length-lines.length)];
			}
			
		}
        // The image itself is not rebuilt here; the next updateConsoleImage does that when
        // dynamicWidth is set.
        y=MAXY-(lineHeight*numLines)-2*textBuffer;
		if(y<0)
			y=0;
        h=(lineHeight*numLines)+2*textBuffer;
		updated=false;
	}
	
    /**
     * Redraws only on change or every updatePeriod ms, so expiry checks run no more often than
     * paint is called.
     */
    public void paint(Graphics g){
		if((System.currentTimeMillis()-lastGraphicsUpdate> updatePeriod)||!updated)
			updateConsoleImage();
        g.drawImage(consoleImage,x,y,0);
    }
    /**
     * The newest line always goes in the last slot. With dynamicHeight the box grows instead of
     * scrolling; at fixed or full height index 0 is dropped.
     */
    public void push(String s){
		// Growing adds an empty slot at the end, so no shifting is needed; otherwise every entry
		// moves one index down and index 0 is lost.
		if(dynamicHeight && numLines<maxNumLines){
			setLines(numLines+1);
		}else
	        for(int i=0;i<numLines-1;i++){
	            lines[i]=lines[i+1];
				birthTimes[i]=birthTimes[i+1];
				lifeSpans[i]=lifeSpans[i+1];
	        }
        lines[numLines-1]=s;
		birthTimes[numLines-1]=System.currentTimeMillis();
		lifeSpans[numLines-1]=defaultLife;
		updated=false;
    }
	/**
	 * Same as push(String), but with a lifespan in milliseconds given by the caller instead of
	 * defaultLife.
	 */
	public void push(String s,long life){
		if(dynamicHeight && numLines<maxNumLines){
			setLines(numLines+1);
		}else
	        for(int i=0;i<numLines-1;i++){
	            lines[i]=lines[i+1];
				birthTimes[i]=birthTimes[i+1];
				lifeSpans[i]=lifeSpans[i+1];
	        }
        lines[numLines-1]=s;
		birthTimes[numLines-1]=System.currentTimeMillis();
		lifeSpans[numLines-1]=life;
		updated=false;
    }
	public void pop(int line){
		// Refuses to shrink below minNumLines and ignores indices past the last row.
		if((numLines <=minNumLines)||(line>= numLines)) 
			return;
		// shift the lines above down over the removed one; shrinking drops the first line
		for(int i=line;i>0;i--){
            lines[i]=lines[i-1];
			birthTimes[i]=birthTimes[i-1];
			lifeSpans[i]=lifeSpans[i-1];
        }
		// Example: rows [a,b,c,d] and pop(1) shift to [a,a,c,d], then setLines(3) keeps the tail
		// [a,c,d].
		setLines(numLines-1);
		updated=false;
	}
	public boolean clickedOn(int _x,int _y){
		if((_x<=x+w)&&(_x>=x)&&(_y<=y+h)&&(_y>=y))
			return true;
		else
			return false;
	}

    /**
     * Reallocates the time arrays but reuses lines, so lines must already have numLines slots.
     */
    private void clearLines(){//create an array of empty strings with time of birth
		birthTimes = new long[numLines];
		lifeSpans = new long[numLines];
		for(int i=0;i<numLines;i++){
			lines[i]=new String("");
			birthTimes[i]=System.currentTimeMillis();
			lifeSpans[i]=defaultLife;
		}
		updated=false;
    }
    private void updateConsoleImage(){
		lastGraphicsUpdate=System.currentTimeMillis();
		if(dynamicHeight){
			// Only the oldest numLines-minNumLines slots are checked, so pop never meets its
			// minimum guard and the newest minNumLines slots are never removed here.
			for(int i=0;i<numLines-minNumLines;i++){
				if(System.currentTimeMillis()-birthTimes[i]> lifeSpans[i]){
					pop(i);
					// After pop(i) the following line has moved into index i, so index i is
					// checked again.
					i--;
				}
			}
		}
		if(dynamicWidth){
			// Measured without the prompt; the image is recreated on every rebuild at this width,
			// capped at MAXX.
			w = longestStringWidth()+2*textBuffer;
			if(w>MAXX) w=MAXX;
			buildConsoleImage();
		}
	    if(bgColor!=null){
	        consoleGraphics.setColor(bgColor.value);
            consoleGraphics.fillRect(0,0,w,h);
        }
        consoleGraphics.setColor(textColor.value);
		consoleGraphics.drawRect(0,0,w-1,h-2);
        for (int i=0;i<numLines;i++)
            consoleGraphics.drawString(prompt+lines[i],2,2+(i*lineHeight),0);
		updated = true;
    }
	private int longestStringWidth(){
		int maxLen=0;
		int trialLen=0;
		for(int i=0;i<numLines;i++){
			trialLen=consoleFont.stringWidth(lines[i]);
			if(trialLen > maxLen)
				maxLen=trialLen;
		}
		return maxLen;
	}
    /**
     * Must run after w and h are set for this frame, since the image keeps the size it was created
     * with.
     */
    private void buildConsoleImage(){

        consoleImage=Image.createImage(w,h);
        consoleGraphics=consoleImage.getGraphics();
        
        consoleGraphics.setFont(consoleFont);
    }
}
