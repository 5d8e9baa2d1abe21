/*
 * Shows a fixed About page: a centred caption and a yellow, left-aligned, scrolling block of text
 * from the text table, drawn over the cursor decoration. The single instance is built on first
 * request. Either key 8192 or a touch on the second common button returns to screen 2.
 */
package game.screen;

import app.ui.Cursor;
import app.ui.PagedText;
import game.GameCanvas;
import game.GameUtils;
import game.core.TextTable;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen implements Screen {
	private static AboutScreen instance;
	private Cursor cursor = new Cursor(5, 1);
	private PagedText caption = new PagedText(5, 3);
	private PagedText info;
	
	private AboutScreen() {
		this.caption.setAlign( (byte) 0 );
		this.caption.layoutText( "ABOUT" );
		
		this.info = new PagedText(5, 2);
		this.info.layoutText( TextTable.getInstance().get( "ABOUT_CONTENT" ) );
		this.info.leftAligned = true;
		this.info.color = 0xFFFF00;
		// Scrolling starts once, at construction; onEnter is empty, so showing the screen again
		// does not restart it.
		this.info.startScroll( true );
	}
	
	public static AboutScreen getInstance() {
		if (instance == null) instance = new AboutScreen();
		return instance;
	}
		
	public void update() {
		
		if (Input.isPressed( 8192 ) ) {
			GameCanvas.setScreen(2);
			return;
		}
		
	}
	
	public void onExit() {	}
	public void onEnter() { }
	
	public void draw(Graphics canvasGraphics) {
				
		GameCanvas.clearScreen(canvasGraphics, 0);	
		
		this.cursor.paint(canvasGraphics);
		this.caption.paint(canvasGraphics );
		this.info.paint(canvasGraphics);

	}
	
	public void onPointer(int pointerX, int pointerY, byte pointerEventType){
		// Only pointer events of type 0 are handled, and every other type is ignored.
		if(pointerEventType != 0 ) return;
		
		if( GameUtils.inRect( pointerX, pointerY, Screen.commonButtons[1]) ){					
			GameCanvas.setScreen(2);
			return;
		}		 
		
	}
	
}
