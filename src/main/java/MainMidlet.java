/*
 * Sets up the game on the first startApp: shows a new GameCanvas, then on a separate thread passes
 * the app version and name to GameCanvas and calls its run method, dropping any exception.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet implements Runnable{
	
	public static GameCanvas gameCanvas;
	public Display display;

	
	public MainMidlet(){
		display = null;
	}
	
	public final void startApp(){
		// display is null only before the first start, so a later startApp call returns here
		// instead of creating a second canvas and thread.
		if(display != null){
			return;
		}
			
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);
		display.setCurrent(gameCanvas);
		
		new Thread(this).start();	 	
	}
	
	public final void run(){
		GameCanvas.setAppInfo(getAppProperty("MIDlet-Version"), getAppProperty("MIDlet-Name"));
		
		try
		{
			gameCanvas.run();
		}catch (Exception e){
			}
	}
		
	public final void pauseApp(){
			
	}
	
	public final void destroyApp(boolean unconditional){
			
	}
}
