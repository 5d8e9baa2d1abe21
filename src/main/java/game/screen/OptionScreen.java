/*
 * Lets the player switch music on or off and go back. Both key 20480 and a touch on the first
 * common button flip SoundPlayer.musicOn and rewrite the label. Key 8192 or the second common
 * button switches to screen 2.
 */
package game.screen;

import app.sound.SoundPlayer;
import app.ui.Cursor;
import app.ui.PagedText;
import game.GameCanvas;
import game.GameUtils;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

public final class OptionScreen implements Screen {
	private static OptionScreen instance;
	private Cursor decor = new Cursor(3, 1);
	private PagedText titleLabel = new PagedText(3, 3);
	private PagedText audioLabel;
	
	private OptionScreen() {
		this.titleLabel.setAlign( (byte) 0 );
		this.titleLabel.layoutText("OPTION");
		
		this.audioLabel = new PagedText(3, 2);
		// The audio label stays empty here. onEnter sets its text through refreshMusicLabel, so it
		// shows the current music flag each time the screen opens.
		this.audioLabel.setAlign( (byte) 0 );
		
	}
	
	public static OptionScreen getInstance() {
		if (instance == null) instance = new OptionScreen();
		return instance;
	}
	
	
	public void update() {
		
		if( Input.isPressed(8192) ){
			GameCanvas.setScreen(2);
			return;
		}
				
		if( Input.isPressed(20480) ){
			SoundPlayer.musicOn = !SoundPlayer.musicOn;
			this.refreshMusicLabel();
		}
	}
	
	
	public void onExit(){	
		
	}
	

	/**
	 * Rebuilds the text from the flag itself instead of toggling the text, so the label and the
	 * flag stay in step.
	 */
	private void refreshMusicLabel() {
		if (SoundPlayer.musicOn) this.audioLabel.layoutText("Music On");
		else this.audioLabel.layoutText("Music Off");
	}
	

	public void onEnter(){ 
		this.refreshMusicLabel();
	}
	

	public void draw(Graphics canvasGraphics){
		
		GameCanvas.clearScreen(canvasGraphics, 0);		
		this.decor.paint(canvasGraphics);
		this.titleLabel.paint(canvasGraphics);
		this.audioLabel.paint(canvasGraphics);
		
	}
	

	public void onPointer(int pointerX, int pointerY, byte pointerEventType){
		if(pointerEventType == 0){
			if( GameUtils.inRect( pointerX, pointerY, Screen.commonButtons[0]) ){					
				SoundPlayer.musicOn = !SoundPlayer.musicOn;
				this.refreshMusicLabel();
				return;
			}else if( GameUtils.inRect( pointerX, pointerY, Screen.commonButtons[1]) ){					
				GameCanvas.setScreen(2);		        
				return;
			}
		}
	}
	
}
