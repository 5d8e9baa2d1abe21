/*
 * Shows either a logo image or the animated loading caption while a SplashThread runs; onEnter
 * starts the thread and gives it this screen. setLoaded marks the work as done. After that, update
 * moves to screen 17 once at least 20 ticks have passed if the logo is shown, or straight to
 * screen 2 if it is not.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.Renderable;
import game.core.TextTable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {
	private boolean loaded;
	/**
	 * Static, so it can be set before the screen is entered. onExit clears it, so the logo appears
	 * only on a visit for which it was set beforehand.
	 */
	public static boolean showLogo;
	
	private int charIndex;
	private String loadingText;
	private int ticks;
	private Image logoImage;
	
	
	public void update() {
		
		this.charIndex++;
		
		this.ticks++;
		
		// This is the same wrap as the loading caption. draw indexes waveOffsets[charIndex - i],
		// so charIndex restarts at the caption length.
		if ( this.charIndex > Renderable.waveOffsets.length -1 ) this.charIndex = this.loadingText.length();
	
		if ( this.loaded ) {
			
			if (showLogo) {
				
				if( this.ticks >= 20 ) {
						GameCanvas.setScreen(17);
						return;
				}
				
			} else {
				GameCanvas.setScreen(2);
			}
		}
	}
	
	
	public void onExit() {
		this.logoImage = null;
		showLogo = false;
	}
	
	
	public void onEnter() {
		if( showLogo ) this.logoImage = GameUtils.loadImage( "logo" );
		
		this.loaded = false;
		
		this.loadingText = TextTable.getInstance().get("GAME_LOADING");
		
		this.ticks = 0;
		this.charIndex = this.loadingText.length();
		
		SplashThread thread = new SplashThread(this);
		thread.start();
	}
	
	
	public void draw(Graphics canvasGraphics){
		GameCanvas.clearScreen(canvasGraphics, 0);
		
		if (showLogo) {
			canvasGraphics.drawImage(this.logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			
			return;
		}
		
		for (int i = 0; i < this.loadingText.length(); i++) {
			
			canvasGraphics.setColor( 0xFFE45F );
			String oneChar = this.loadingText.substring( i, i+1 );
			GameUtils.drawText(canvasGraphics, oneChar, 2 + i * Renderable.charWidth, 320 - Renderable.waveOffsets[this.charIndex - i] , 36, 0xF5F7D0, 0x62272F);
		}
	}
	

	public void onPointer(int pointerX, int pointerY, byte pointerEventType){
		
	}

	static boolean setLoaded(SplashScreen splashScreen, boolean loaded) {
		return (splashScreen.loaded = true);
	}
}
