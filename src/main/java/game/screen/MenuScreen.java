package game.screen;

import app.data.GameData;
import app.sprite.SpriteData;
import app.tiles.TileRenderer;
import app.ui.Cursor;
import app.ui.PagedText;
import game.Camera;
import game.GameCanvas;
import game.GameUtils;
import game.Selector;
import game.SaveManager;
import game.core.GameMap;
import game.core.TextTable;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

/**
 * Pause Menu Screen that allows player to  restart the game, continue the game
 * and return back to the Main Menu.
 */

public final class MenuScreen implements Screen  {
		
	// Constants to distinguish between the different menu states
	private static final byte MENU_GAME_CONTINUE = 0;
	/**
	 * These values double as menu positions for the cursor and as the ids in index 4 of
	 * menuButtons.
	 */
	private static final byte MENU_GAME_RESTART = 1;
	private static final byte MENU_GAME_RETURN = 2;
	
	// Object intances
	private static MenuScreen instance;
	private Cursor cursor = new Cursor(6, 1); 
	private PagedText continueGameText;
	private PagedText restartGameText;
	private PagedText mainMenuText;
	
	// Currently selected menu item
	private int menuSelection;
	
	// Menu button rectangles
	private static int[][] menuButtons = new int[][] { 
		//Continue game
		{62,132, 
		 177,155, 0}, 
		
		//Restart game
		{62,159, 
		 177,183, 1}, 
		
		//Main Menu
		{62,185,
		 177,210, 2},  
		
		//Left softkey
		{2,201, 
		 39,229, 3},
		
		//Right softkey 
		{201,201, 
		 239,230, 4},
		};
	
	
	/**
	 * While true, the confirmation message is modal: key and pointer input go only to it.
	 */
	private boolean saveYesNo;
	private MessageBox saveMsg;
	
	/**
	 * MenuScreen constructor
	 */
	private MenuScreen() {
		
		this.cursor.setCount(1);
						
		this.continueGameText = new PagedText(6, 2);
		this.continueGameText.selectable = true;
		this.continueGameText.setAlign( (byte) 1);
		this.continueGameText.layoutText(TextTable.getInstance().get("GAME_MENU_CONTINUE"));
		
		this.restartGameText = new PagedText(6, 3);
		this.restartGameText.selectable = true;
		this.restartGameText.setAlign( (byte) 1);
		this.restartGameText.layoutText(TextTable.getInstance().get("GAME_MENU_RESTART"));
		
		this.mainMenuText = new PagedText(6, 4);
		this.mainMenuText.selectable = true;
		this.mainMenuText.setAlign( (byte) 1);
		this.mainMenuText.layoutText(TextTable.getInstance().get("GAME_MENU_MAINMENU"));
	}

	/**
	 * Retrieve the single instance of the MenuScreen class.
	 * If NULL, initialises the MenuScreen object
	 * 
	 * @return A MenuScreen object
	 */
	public static MenuScreen getInstance(){
		if(instance == null){
			instance = new MenuScreen();
		}	
		return instance;
	}
	
	
	/**
	 * Update the cursor position when the user changes the
	 * menu item selection.
	 */
	public void update() {
		
		// Confirm saves, releases resources and goes to screen 2. Cancel closes the message. Any
		// other input is consumed with no effect.
		if( this.saveYesNo ){	
			
			if (Input.isPressed( 20480 ) ) {
				// The save runs before releaseResources, while the level state still exists.
				SaveManager.saveGame( true );
				
				GameCanvas.releaseResources( true);
				GameCanvas.setScreen(2);
				return;
			}else if (Input.isPressed( 8192 ) ) {
				this.saveYesNo = false;
				return;
			}
			return;
		}		
		
		if(Input.isPressed(1)){			
			// Moving up from Continue wraps to the last item.
			menuSelection--;				
			if(menuSelection < 0)
				menuSelection = MENU_GAME_RETURN;
			cursor.select(menuSelection);	
			return;
		}
				
		if(Input.isPressed(2)){			
			// Moving down from the last item wraps to Continue.
			menuSelection++;	
			if(menuSelection > MENU_GAME_RETURN)
				menuSelection = MENU_GAME_CONTINUE;
			cursor.select(menuSelection);	
			return;
		}

		if(Input.isPressed(20480)){
			
			this.activateSelected();
			
		    return;
		}	
	
		// Cancel closes the pause menu and resumes screen 4.
		if(Input.isPressed(8192)){
			GameCanvas.setScreen(4);		        
	        return;
		}	
	}
	
	
	/**
	 * Restart resets the map, rereads the config line and reinitialises the level state and
	 * actors. Only after that does it switch to screen 4 and select mode.
	 */
	private void activateSelected() {
		switch(menuSelection){			
			case MENU_GAME_RESTART:
				
				GameMap.getInstance().reset();
				
				GameCanvas.readConfigLine();
				
				GameCanvas.initLevelState();
				GameCanvas.resetActors();
				
				
				GameCanvas.setScreen(4);
				Selector.getInstance().enterSelectMode();
					       
		        break;
			case MENU_GAME_CONTINUE:					
				GameCanvas.setScreen(4);     
		        break;
			case MENU_GAME_RETURN:
				// Ask for confirmation before leaving to the main menu
				this.saveYesNo = true;
				// The message box is built once per visit and reused. onExit clears it.
				if ( this.saveMsg == null ) this.saveMsg = new MessageBox( TextTable.getInstance().get( "GAME_MENU_RETURN_CLUE" ) );
				return;
		}
	}
	
	
	/**
	 * Release the confirmation message when leaving
	 * the MenuScreen.
	 */
	public void onExit() {	
		// Restores the glyph table when the menu is left.
		SpriteData.glyphs = GameData.glyphs;
		
		this.saveMsg = null;
	}
	
	/**
	 * Reset the selection upon entering
	 * the MenuScreen
	 */
	public void onEnter(){ 
		// Each visit starts on Continue with the confirmation closed.
		this.menuSelection = MENU_GAME_CONTINUE;
		this.saveYesNo = false;
		cursor.select(this.menuSelection);	
	}
	
	
	/**
	 * Draw the screen components: the black background,
	 * the game scene with actors and HUD, the cursor and
	 * the menu items, and the confirmation message if open.
	 * 
	 * @param canvasGraphics Graphics object used for painting
	 * the screen.
	 */
	public void draw(Graphics canvasGraphics){
		
		GameCanvas.clearScreen(canvasGraphics, 0);		
	    // The glyph table is set before the actors and HUD are drawn.
	    SpriteData.glyphs = GameData.glyphs;
	    
	    // The paused game scene is drawn first so the menu appears over it.
	    TileRenderer.getInstance().draw(canvasGraphics, Camera.targetX, Camera.targetY);
		
		GameCanvas.drawActors(canvasGraphics);

		GameCanvas.drawHud(canvasGraphics);
		
		cursor.paint(canvasGraphics);	
		
		continueGameText.paint(canvasGraphics);
		restartGameText.paint(canvasGraphics);
		mainMenuText.paint(canvasGraphics);
		
		// The clip starts 14 rows below the image top (306 - 292), so only image rows 14 to 27 of
		// the first 16 columns show.
		canvasGraphics.setClip( 0, 306, 16, 14 );
		canvasGraphics.drawImage(GameCanvas.menuButtonImage, 0, 292, Graphics.LEFT | Graphics.TOP);
		
		if( this.saveYesNo ) {
			
			// Drawn last so the message covers the menu.
			this.saveMsg.draw(canvasGraphics);
	
		}
	}
	
	/**
	 * Handle pointer input interaction with the pause 
	 * screen: the confirmation buttons while the message
	 * is open, otherwise the menu items and softkeys.
	 * 
	 * @param pointerX The X coordinate of the pointer
	 * @param pointerY The Y coordinate of the pointer
	 * @param pointerEventType The type of pointer event
	 */
	public void onPointer(int pointerX, int pointerY, byte pointerEventType){
		
		// Pointer events of any type are consumed while the message is open.
		if( this.saveYesNo ) {
			if( pointerEventType == 0 ){
				
				// Check for selection of "OK"
				if( GameUtils.inRect( pointerX, pointerY, popupButtons[0])){					
					SaveManager.saveGame( true );
					
					GameCanvas.releaseResources( true);
					GameCanvas.setScreen(2);
		            return;
				}else if( GameUtils.inRect( pointerX, pointerY, popupButtons[1]) ) {
					this.saveYesNo = false;
					return;
				}		    					
			}
			
			return;
		}
		
		if(pointerEventType == 0){

			for(int i = 0; i < menuButtons.length; i++){
				if( GameUtils.inRect( pointerX, pointerY, menuButtons[i]) ){
					
					int btnId = menuButtons[i][4];
					
					// Menu items: select first, activate on second touch
					if(btnId == MENU_GAME_CONTINUE || btnId == MENU_GAME_RESTART || btnId == MENU_GAME_RETURN){
						if(menuSelection == btnId) {
							this.activateSelected();
						} else {
							menuSelection = btnId;
							cursor.select(menuSelection);
						}
					} else if( btnId == 3 ){
						this.activateSelected();
					}
					else if( btnId == 4 ){
						GameCanvas.setScreen(4);
					}
				}
			}
	
		}
	}	
}
