/*
 * A clickable button that draws itself into a private offscreen image and redraws that image only
 * when it is marked stale or a click flash has run out. paint draws the cached image at the
 * button's position. clickedOn runs an inclusive bounds test and, for an active button, starts the
 * flash and hands the commands string to the SpringThing listener's scriptParser.
 * addCommandListener therefore has to be called before an active button is hit. The size comes
 * from the label text or the icon, plus a border buffer.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Button showing a label or an icon. After a hit, while active, it flashes clickedColor for
 * clickDuration ms and passes commands to its listener.
 */
public class TouchButton {
	
	private int x,y,w=0,h=0;
	private int buffer;
	private boolean	active,clicked,drawAsClicked;
	private long clickedAt,clickDuration;
	private String  label;
	private Image icon,inactiveIcon;
	/**
	 * Separate colour sets for the active, inactive and flashing states.
	 */
	private Color   borderColor,fillColor,clickedColor,inactiveBorderColor,inactiveFillColor,textColor,inactiveTextColor;
	private Font myFont;
	private String commands;
	private SpringThing myBoss;
    private boolean updated=false;
	private Image render;
	private Graphics g;
    
    public TouchButton(String coms, Image _icon, int _x, int _y){ 
		commands=coms;
		icon=_icon;
		// Runs before setDefaults, which sizes the button from this icon.
		inactiveIcon=dullImage(_icon);
		label=null;
        x=_x;
		y=_y;
		setDefaults();
    }
	public TouchButton(String coms, String _label, int _x, int _y){
		commands=coms;
		label=_label;
		icon=null;
		x=_x;
		y=_y;
		setDefaults();
		
	}
	
	public void setDefaults(){
		borderColor=  Color.RED;
		textColor=	  Color.RED;
		fillColor=    Color.BLACK;
		clickedColor= Color.YELLOW;
		inactiveBorderColor= Color.LIGHT_GRAY;
		inactiveFillColor  = Color.DARK_GRAY;
		inactiveTextColor= Color.LIGHT_GRAY;
		clickDuration=100;
		clickedAt=0;
		buffer = 3; //border to text in pixels
		drawAsClicked = false;
		clicked = false;
		active = true;
		updated=false;
		myFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		// autoSize must run before the image is created, because render stays fixed at w by h;
		// setLabel and setIcon do not resize it.
		autoSize();

		render=Image.createImage(w,h);
		g=render.getGraphics();

	}
    
    public void activate(){
		active=true;
		clicked = false;
		drawAsClicked=false;
		updated=false;
	}
	public void deactivate(){
		active=false;
		clicked=false;
		drawAsClicked=false;
		updated=false;
	}
	public void toggleActive(){
		active=!active;
		clicked=false;
		drawAsClicked=false;
		updated=false;
	}
	public void setLabel(String s){
		label=s;
		updated=false;
	}
	public void setIcon(Image _icon){
		icon = _icon;
		inactiveIcon=dullImage(_icon);
		updated=false;
	}
			
	public void paint(Graphics g){
		// The second test lets a flash end on its own even when nothing else changed.
		if((!updated)||(drawAsClicked && (System.currentTimeMillis()-clickedAt >clickDuration))){ // also redraw when clickDuration has elapsed
			update();	
		}
        g.drawImage(render,x,y,0);
    }
	
	private void update(){
		g.setFont(myFont);
        if(drawAsClicked){
			// Once the flash has expired, clears the clicked look and recurses once to draw the
			// normal state.
			if(System.currentTimeMillis()-clickedAt >clickDuration){ // timeout on flash
				System.out.println("TouchButton: click draw timed out.");
				drawAsClicked=false;
				updated=false;
				update();
				return;
			}
			g.setColor(clickedColor.value);
			g.fillRect(0,0,w,h);
			g.setColor(borderColor.value);
			g.drawRect(0,0,w-1,h-1);
			// Icon buttons draw the icon in place of the label text.
			if(icon==null){
				g.setColor(textColor.value);
				g.drawString(label,buffer,buffer,0);
			}else{
				g.drawImage(icon,buffer,buffer,0);
			}
        } else {
			if(active){
				g.setColor(fillColor.value);
				g.fillRect(0,0,w,h);
				g.setColor(borderColor.value);
				g.drawRect(0,0,w-1,h-1);
				if(icon==null){
					g.setColor(textColor.value);
					g.drawString(label,buffer,buffer,0);
				}else{
					g.drawImage(icon,buffer,buffer,0);
				}
			}else{
				g.setColor(inactiveFillColor.value);
				g.fillRect(0,0,w,h);
				g.setColor(inactiveBorderColor.value);
				g.drawRect(0,0,w-1,h-1);
				if(icon==null){
					g.setColor(inactiveTextColor.value);
					g.drawString(label,buffer,buffer,0);
				}else{
					g.drawImage(inactiveIcon,buffer,buffer,0);
				}
			}
		}
		updated = true;
	}
	public Image dullImage(Image brightOne){
		return brightOne;
	}
	public void autoSize(){
		if(label!=null){// found valid string
			// A label 30 pixels wide gets w = 30 + 2*3 = 36.
			w = myFont.stringWidth(label)+2*buffer;
			h = myFont.getHeight()+2*buffer;
		}else if(icon == null){// icon is also null
			// With neither a label nor an icon, falls back to the label "!" and sizes again, which
			// then takes the first branch.
			label="!";
			autoSize();
		}else{
			w = icon.getWidth()+2*buffer;
			h = icon.getHeight()+2*buffer;
		}
	}
	public boolean clickedOn(Point p){
		// Edges count as hits, so the hit area spans w+1 by h+1 pixels.
		if((p.x<=x+w)&&(p.x>=x)&&(p.y<=y+h)&&(p.y>=y)){
			wasClicked();			
			return true;
		}else
			return false;
	}
    public boolean clickedOn(int _x,int _y){
        if((_x<=x+w)&&(_x>=x)&&(_y<=y+h)&&(_y>=y)){
			wasClicked();
            return true;
        }else
            return false;
    }
	private void wasClicked(){
			// An inactive button takes the hit but neither flashes nor sends its commands.
			if(!active) return;
			clickedAt=System.currentTimeMillis();
			clicked = true;
			drawAsClicked=true;
			updated=false;
			// The commands run synchronously inside clickedOn, before it returns true.
			myBoss.scriptParser(commands);
	}
	public int getWidth(){
		return w;
	}
	public void addCommandListener(SpringThing _myBoss){
		myBoss=_myBoss;
	}
}//close TouchButton Class
