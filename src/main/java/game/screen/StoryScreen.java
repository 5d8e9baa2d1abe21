package game.screen;

import app.ui.text.TextDrawer;
import game.GameCanvas;
import game.GameUtils;
import game.core.TextTable;
import game.input.Input;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The introductory story screen.
 */
public final class StoryScreen implements Screen  {
	
	// Object instances;
	private Image storyImage;
	private int imageXOffset;
	private int imageYOffset;
	
	// The text content
	private String storyScene = "In AD 2723 | The deadly G-virus continues to spread | Zombies is coming...";
	/**
	 * Filled in onEnter by splitting the GAME_STORY text on "|". The initial storyScene value is
	 * replaced there.
	 */
	private String[] storyScenes;
	
	// Fade variables
	private int scrollStep;
	/**
	 * Draw inverts the grey built from this value: 255 gives black text on the black background,
	 * and 0 gives white.
	 */
	private int colourScale;
	private int sceneCounter;
	private byte displayMode;
	private int displayTimer;

	/**
	 * StoryScreen constructor
	 */
	public StoryScreen() {			
		
	}
	
	/**
	 * Update the StoryScreen components
	 */
	public void update() {
		
		//Fade in mode
		if(displayMode==0){
			displayTimer++;
			
			// In steps of 20, the value goes 255, 235, …, 15, then is clamped to 0 after 13 ticks.
			// The scene then holds until displayTimer reaches 40.
			colourScale = colourScale - scrollStep;
			if(colourScale <=0){
				colourScale = 0;
			}	
			if(displayTimer >=40){
				displayMode=1;
				displayTimer=0;
			}
		}
		//Fade out mode
		else if (displayMode==1){
			
			// Fading back out reaches 260 and is clamped to 255 after 13 ticks.
			colourScale = colourScale + scrollStep;
			if(colourScale>=255){
				colourScale = 255;
				// After the last scene fades out, the screen moves to 3. Otherwise the next scene
				// fades in from 255, and displayTimer is already 0 from the switch to mode 1.
				if(sceneCounter >= storyScenes.length-1){
					GameCanvas.setScreen(3);	
				}
				else{
					sceneCounter++;
					displayMode=0;
				}
			}				
		}
		
		// Skip Game Intro
		if(Input.isPressed(8192)){	
			GameCanvas.setScreen(3);			        
			return;
		}
	}
	
	/**
	 * Remove all objects from memory after switching
	 * from StoryScreen to another screen.
	 */
	public void onExit() {	
		storyImage = null;
	}
	
	
	/**
	 * Loads all objects into memory upon entering
	 * the StoryScreen
	 */
	public void onEnter(){
		
		//Initialise the assets
			
		storyScene = TextTable.getInstance().get( "GAME_STORY" );
		storyScenes =GameUtils.splitByString( storyScene , "|");	
		
		sceneCounter=0;
		displayTimer =0;
		displayMode =0;
		colourScale = 255;
		scrollStep =20;
		
		storyImage = GameUtils.loadImage("story" );
		imageYOffset = storyImage.getHeight();
		// Input is reset on entry, before the first update reads the skip key.
		imageXOffset =  320 - imageYOffset;
		
		Input.reset();
	}
	
	/**
	 * Draw the screen components: the black background,
	 * the story image on the third scene, the fading
	 * scene text and the skip hint.
	 * 
	 * @param canvasGraphics Graphics object used for painting
	 * the screen.
	 */
	public void draw(Graphics canvasGraphics){
		
		GameCanvas.clearScreen(canvasGraphics, 0);
		
		// The story image is shown only with the third scene.
		if(sceneCounter==2)
			canvasGraphics.drawImage(storyImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
		
		// colourScale 100 gives 0x646464, which inverts to 0x9B9B9B in the low 24 bits.
		int argb = colourScale<<16 |colourScale<<8|colourScale;
		argb = ~argb;
		
		GameUtils.drawText(canvasGraphics, storyScenes[sceneCounter], 120, 160, Graphics.HCENTER | Graphics.BOTTOM, argb, 0x000000);

		//Draw the skip hint
		canvasGraphics.setClip(0, 0, 240, 320);
		// The x position is 240 minus the hint width, so the hint ends at the right screen edge.
		TextDrawer.drawText(TextTable.getInstance().get( "GAME_STORY_SKIP" ), (byte)1, 240 - GameCanvas.fontSmall.stringWidth( TextTable.getInstance().get( "GAME_STORY_SKIP" ) ), 300,canvasGraphics );

	}
	
	/**
	 * Handle pointer input interaction with the story 
	 * screen. Touching the lower right corner skips
	 * the intro.
	 * 
	 * @param pointerX The X coordinate of the pointer
	 * @param pointerY The Y coordinate of the pointer
	 * @param pointerEvent The type of pointer event
	 */
	public void onPointer(int pointerX, int pointerY, byte pointerEvent) {
		
		// Check for selection of "Skip"
		if ( pointerX >= 190 && pointerX <= 240 
			&&pointerY >= 280 && pointerY <= 320 ) {
			//Skip Game Intro
			GameCanvas.setScreen(3);
		}
	}
}
