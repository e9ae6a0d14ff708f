/**
 * Public fields A, w and myEl set by the constructor, plus xOn and yOn flags that default to true.
 */
public class Shaker{
	public double A   = 100.0;
	public double w   = 100.0;
	public boolean	xOn=true,yOn=true;
	public int myEl;
	public Shaker(int el, double Ampl,double omega){
		A=Ampl;
		w=omega;
		myEl = el;
	}
	
}//close shaker class
