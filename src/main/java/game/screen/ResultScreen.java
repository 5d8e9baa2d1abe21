/*
 * Presents the end-of-level score breakdown and lets the player replay or leave. onEnter computes
 * the final score, stores and saves a new high score, and resets the tick counter. update then
 * reveals the breakdown one piece every three ticks, raises a record popup at tick 45, and handles
 * keys. Key 20480 or common button 0 restarts the level. Key 8192 or another common button
 * releases resources and switches to screen 0.
 */
package game.screen;

import app.data.GameData;
import app.sprite.SpriteData;
import app.ui.Cursor;
import app.ui.PagedText;
import game.GameCanvas;
import game.GameUtils;
import game.Selector;
import game.SaveManager;
import game.combat.Tower;
import game.core.GameMap;
import game.core.TextTable;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen implements Screen {
	private static ResultScreen instance;
	private Cursor cursor = new Cursor(8, 1);
	private PagedText caption = new PagedText(8, 2);
	private PagedText savedLabel;
	private PagedText killedLabel;
	private PagedText moneyLabel;
	private PagedText perfect;
	private PagedText total;
	/**
	 * Frames since onEnter, capped at 50 in update. It decides which label text is laid out.
	 */
	private int tick;
	private boolean isPerfect;
	private boolean isNewRecord;
	private int finalScore;
	private MessageBox refreshPopup;
	
	private ResultScreen() {
		this.caption.setAlign( (byte) 0 );
		// The caption text is laid out once here and is not changed afterwards.
		this.caption.layoutText( TextTable.getInstance().get( "GAME_FAIL" ) );
		
		this.savedLabel = new PagedText(8, 4);
		this.savedLabel.spacing = 20;
		this.savedLabel.setAlign( (byte) 0 );
		
		this.killedLabel = new PagedText(8, 5);
		this.killedLabel.spacing = 20;
		this.killedLabel.setAlign( (byte) 0 );
		
		this.moneyLabel = new PagedText(8, 6);
		this.moneyLabel.spacing = 20;
		this.moneyLabel.setAlign( (byte) 0 );
		
		this.perfect = new PagedText(8, 7);
		this.perfect.spacing = 20;
		this.perfect.setAlign( (byte) 0 );
		
		this.total = new PagedText(8, 3);
		this.total.spacing = 20;
		this.total.setAlign( (byte) 0 );
	}
	
	public static ResultScreen getInstance() {
		if (instance == null) instance = new ResultScreen();
		return instance;
	}
	
	public void update() {
		this.tick++;
		
		// Each group of three ticks writes a fuller version of one label, so the numbers appear to
		// be typed out. With 5 lives the saved label goes Saved, Saved 5, Saved 5*, Saved 5*100,
		// then Saved 5*100=500.
		switch(this.tick){
			case 0:
			case 1:
			case 2:
				this.savedLabel.layoutText("Saved ");
				break;
			case 3:
			case 4:
			case 5:
				this.savedLabel.layoutText("Saved " + GameCanvas.lives);
				break;
			case 6:
			case 7:
			case 8:
				this.savedLabel.layoutText("Saved " + GameCanvas.lives + "*");
				break;
			case 9:
			case 10:
			case 11:
				this.savedLabel.layoutText("Saved " + GameCanvas.lives + "*100");
				break;
			case 12:
			case 13:
			case 14:
				this.savedLabel.layoutText("Saved " + GameCanvas.lives + "*100=" + GameCanvas.lives * 100);
				break;
			case 15:
			case 16:
			case 17:
				this.killedLabel.layoutText("Killed ");
				break;
			case 18:
			case 19:
			case 20:
				this.killedLabel.layoutText("Killed " + GameCanvas.score);
				break;
			case 21:
			case 22:
			case 23:
				this.moneyLabel.layoutText("Money ");
				break;
			case 24:
			case 25:
			case 26:
				this.moneyLabel.layoutText("Money " + GameCanvas.money);
				break;
			case 27:
			case 28:
			case 29:
				this.moneyLabel.layoutText("Money " + GameCanvas.money + "*5");
				break;
			case 30:
			case 31:
			case 32:
				this.moneyLabel.layoutText("Money " + GameCanvas.money + "*5=" + GameCanvas.money * 5);
				break;
			case 33:
			case 34:
			case 35:
				// The perfect line is written only for a perfect run; otherwise this step writes
				// nothing.
				if(this.isPerfect) this.perfect.layoutText("Perfect " + "500");
				break;
			case 36:
			case 37:
			case 38:
				this.total.layoutText("Total " + this.finalScore);
				break;
			case 45:
				if (this.isNewRecord) 
					this.refreshPopup = new MessageBox( "Refresh Record" );
				break;
		}
		
		// Capping at 50 stops tick from growing, and it also means tick passes 45 only once per
		// visit. So the record popup is created at most once.
		if (this.tick >= 50) this.tick = 50;
				
		
		// An open popup takes all key input. Either key closes it, and the replay and leave keys
		// are not checked in that same update.
		if (this.refreshPopup != null) {
			if( Input.isPressed( 20480 ) || Input.isPressed( 8192 ) ) {
				this.refreshPopup = null;
			}
			return;
		}
		
		if (Input.isPressed( 20480 ) ) {
			SpriteData.glyphs = GameData.glyphs;
			GameMap.getInstance().reset();
			GameCanvas.readConfigLine();
			GameCanvas.initLevelState();
			GameCanvas.resetActors();
			GameCanvas.setScreen(4);
			Selector.getInstance().enterSelectMode();
			
		}else if (Input.isPressed( 8192 ) ) {
			GameCanvas.releaseResources( true);
			GameCanvas.setScreen(0); 
		}
	}
	
	/**
	 * Clearing the labels here makes the next visit start blank and rebuild them step by step.
	 */
	public void onExit() {
		this.savedLabel.layoutText("");
		this.killedLabel.layoutText("");
		this.moneyLabel.layoutText("");
		this.perfect.layoutText("");
		this.total.layoutText("");
		this.refreshPopup = null;
	}

	public void onEnter() {
		
		this.tick = 0;
		
		// A run is perfect when the remaining lives equal the entry at index 2*difficulty+1 of
		// Tower.startStats. For difficulty 1 that is index 3.
		this.isPerfect = GameCanvas.lives == Tower.startStats[ (GameCanvas.difficulty << 1) + 1 ];
		this.isNewRecord = false;
		
		// Example: 5 lives, score 30, money 20 and a perfect run give 500 + 30 + 100 + 500 = 1130.
		this.finalScore = GameCanvas.lives * 100 + GameCanvas.score + GameCanvas.money * 5 + (this.isPerfect ? 500 : 0);
		
		// Store a new high score for this level
		if(GameCanvas.levelIndex < GameData.levelCount){
			// High scores are kept in column infiniteMode+2 of the level's row, so each mode keeps
			// its own record. The save runs even when no record is beaten.
			int previousHighScore = SaveManager.mapData[GameCanvas.levelIndex][GameCanvas.infiniteMode+2];
			if(previousHighScore < finalScore ){
				
				this.isNewRecord = true;
				
				SaveManager.mapData[GameCanvas.levelIndex][GameCanvas.infiniteMode+2] = finalScore;
			}					
			
			SaveManager.saveGame( false );
		}
	}
	
	public void draw(Graphics canvasGraphics) {
		
		this.cursor.paint(canvasGraphics);
		this.caption.paint(canvasGraphics );
		this.savedLabel.paint(canvasGraphics);
		this.killedLabel.paint(canvasGraphics);
		this.moneyLabel.paint(canvasGraphics);
		this.perfect.paint(canvasGraphics);
		this.total.paint(canvasGraphics);		
		if (this.refreshPopup != null) {
			this.refreshPopup.draw(canvasGraphics);
		}

	}
	
	public void onPointer(int pointerX, int pointerY, byte pointerEventType){
		if(pointerEventType != 0 ) return;
		

		if (this.refreshPopup != null) {		
			for (int i = 0; i < Screen.popupButtons.length; i++) {
				if( GameUtils.inRect( pointerX, pointerY,  Screen.popupButtons[i] ) ) {
					this.refreshPopup = null;
					return;
				}
			}			
		}
		
		for(int i = 0; i < Screen.commonButtons.length; i++)
		{
			// Button 0 replays the level, the other returns to the main menu
			if( GameUtils.inRect( pointerX, pointerY, Screen.commonButtons[i] ) )
			{
				int btnId = Screen.commonButtons[i][4];
				
				if( btnId == 0)
				{
					// The replay steps match the key path in update: restore glyphs, reset the
					// map, reread the config line, reinitialise level state and actors, then
					// switch to screen 4 in select mode.
					SpriteData.glyphs = GameData.glyphs;
					GameMap.getInstance().reset();
					GameCanvas.readConfigLine();
					GameCanvas.initLevelState();
					GameCanvas.resetActors();
					GameCanvas.setScreen(4);
					Selector.getInstance().enterSelectMode();
					
				}
				else
				{
					GameCanvas.releaseResources( true);
					GameCanvas.setScreen(0); 
				}
			}
		}

	}
	
}
