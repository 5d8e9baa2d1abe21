/*
 * Shows an animated loading caption while level data is prepared in numbered steps. onEnter resets
 * the step counter and starts a LoadingThread that is given this screen. advanceLoading performs
 * one step per call and getStep reads the counter. update animates the caption and calls
 * GameCanvas.updateStage once the step reaches 100.
 */
package game.screen;

import app.data.GameData;
import app.sprite.SpriteData;
import app.tiles.TileMap;
import app.tiles.TileRenderer;
import game.GameCanvas;
import game.GameUtils;
import game.Player;
import game.Renderable;
import game.core.TextTable;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Screen {
	
	private int step;
	
	
	public static LoadingScreen getInstance() {
		if (instance == null) instance = new LoadingScreen();
		return instance;
	}
	
	private static LoadingScreen instance;
	private int charIndex;
	private String loadingText;
	
	
	public void update() {
		
		this.charIndex++;
		
		// charIndex wraps back to the caption length after passing the last wave offset. draw
		// reads waveOffsets[charIndex - i], so the table must be longer than the caption. For a
		// 10-character caption the indexes start at 10 down to 1, and each update shifts them up
		// by one.
		if ( this.charIndex > Renderable.waveOffsets.length -1 ) charIndex = this.loadingText.length();
		
		if(step>=100 )
			GameCanvas.updateStage();
		
	}
	
	
	public void onExit(){		
		GameCanvas.stage = 0;
	}
	

	public void onEnter(){ 
		
		this.loadingText = TextTable.getInstance().get("GAME_LOADING");
		this.step = 0;
		this.charIndex = this.loadingText.length();
		
		LoadingThread thread = new LoadingThread(this);
		thread.start();
		
	}
	

	public void draw(Graphics canvasGraphics){
		
		GameCanvas.clearScreen(canvasGraphics, 0);		
		
		for (int i = 0; i < this.loadingText.length(); i++) {
			
			canvasGraphics.setColor( 0xFFE45F );
			String oneChar = this.loadingText.substring( i, i+1 );
			GameUtils.drawText(canvasGraphics, oneChar, 2 + i * Renderable.charWidth, 320 - Renderable.waveOffsets[this.charIndex - i] , 36, 0xF5F7D0, 0x62272F);
		}
	}
	

	public void onPointer(int pointerX, int pointerY, byte pointerEventType){
		
	}	
	
	static int advanceLoading(LoadingScreen loadingScreen) {
		loadingScreen.step++;	
		
		if (loadingScreen.step==1) {
			GameCanvas.releaseResources( false );
		} else if (loadingScreen.step==2){
		
			TileMap map = TileMap.create();
			map.load(GameCanvas.levelIndex, "/bin/map.bin");
			TileRenderer.getInstance().setMap(TileMap.create());

		
		} else if (loadingScreen.step==3) {
			// Calculate visible glyph ids
			long[] mask = new long[(GameData.itemCount / 64) + 1];
			for (int i = 0; i < mask.length; i++) {
				mask[i] = 0L;
			}
			int n = 0;
			int level = GameCanvas.levelIndex;
			for (int i = GameData.groups[level].length - 1; i >= 0; i--){
				n = GameData.groups[level][i];
				// Each level group id sets one bit, so an id that is repeated is counted only
				// once. For example, id 70 sets bit 6 of mask[1].
				mask[n / 64] |= 1L << (n % 64);
			} 
			int count = 0;
			for (int i = 0; i < GameData.itemCount; i++) {
				if ((mask[i / 64] & 1L << (i % 64)) != 0) 
					count++;
			}
			
			
			int[] vids = new int[count];
			n = 0;
			 
			// This second pass fills vids in ascending id order, with exactly the count taken in
			// the pass above.
			for (int i = 0; i < GameData.itemCount; i++) {
				
				if ((mask[i / 64] & 1L << (i % 64)) != 0) {
					
					vids[n] = i;
					n++;
				}
			}

			GameCanvas.visibleIds = vids;
		} else if (loadingScreen.step == 4) {
			
			SpriteData.loadAnimations("/bin/animation.bin",GameCanvas. visibleIds, GameData.animations, GameData.glyphs);
			SpriteData.glyphs = GameData.glyphs;
		
		} else if (loadingScreen.step == 5) {
			
			Player.setup(GameCanvas.levelIndex);
			GameData.loadLevel(GameCanvas.levelIndex);
			// Jumping to 99 means one more call moves the counter to 100, the value update waits
			// for. Calls after that match no step.
			loadingScreen.step=99;
		}
		
		
		return loadingScreen.step;
		
	}
	
	static int getStep(LoadingScreen loading) {
		return loading.step;
	}
}
