/*
 * A slider drawn as bracketed ends with a filled button at the current position. A hit inside its
 * box, or any hit while scroll is set, moves scale to the touched point and keeps the old value
 * for getScaleIncrement.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiScale{
	private int x=0,y=20;//origin
	private int w=13,h=120;
	private int buttonW,buttonH;

	private boolean vert=true,pulse=true,scroll=false;
	private Image render;
	private double scale=.5,lastScale = scale;
	private Color baseColor = Color.ORANGE,scaleColor=Color.GREEN;
	private int  bracketLen;

	public MultiScale(){
		buttonW=w;
		buttonH=5;
		bracketLen=3;
	}
	public boolean clickedOn(int _x, int _y){
		if(((_x<=x+w)&&(_x>=x)&&(_y<=y+h)&&(_y>=y))||scroll){
			scaleTo(_x,_y);
			return true;
		}else
			return false;
	}
	public void setScroll(boolean state){
		scroll=state;
	}
	public boolean getScroll(){
		return scroll;
	}
	private void scaleTo(int _x,int _y){
		if(vert){
			lastScale=scale;
			// With y=20 and h=120, a touch at y=80 gives 0.5; nothing clamps the result, so scroll
			// touches outside the box give values beyond 0..1.
			scale=(double)(_y-y)/(double)h;//clicked point becomes the top edge of the slider button
			
		}else{
			lastScale=scale;
			scale=(double)(x-_x)/(double)w;
		}
	}
	public double getScale(){
		return scale;
	}
	public double getScale(double min, double max){
		// Maps linearly: scale 0.5 with min 10 and max 30 gives 20.
		return scale*(max-min)+min;
	}
	public double getScaleIncrement(){
		return lastScale - scale;
	}
	public void setScale(double s){
		scale=s;
	}
	public void paint(Graphics g){

		g.setColor(baseColor.value);
		if(vert){
			g.drawLine(x,y,x+w,y);
			g.drawLine(x,y,x,y+bracketLen);
			g.drawLine(x+w,y,x+w,y+bracketLen);
			g.drawLine(x,y+h,x+w,y+h);
			g.drawLine(x,y+(h),x,y+(h)-bracketLen);
			g.drawLine(x+w,y+(h),x+w,y+(h)-bracketLen);
		}else
			g.drawRect(x,y,w,h);
		if(pulse) updateColor();
		g.setColor(scaleColor.value);
		if(vert) g.fillRect(x,y+(int)(scale*h),buttonW,buttonH);
		else g.fillRect(x+ (int)(scale*w),y,buttonW,buttonH);
	}
	private void updateColor(){
		// Long division makes the phase change only every 120 ms; sin keeps the factor within
		// -1..1.
		double intensity = Math.sin(System.currentTimeMillis()/120);
		scaleColor = baseColor.factor(intensity);
	}
	
}
