package game.screen;

import app.ui.Cursor;
import app.ui.PagedText;
import game.GameCanvas;
import game.GameUtils;
import game.core.TextTable;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

/**
 * A help screen that is used to display text information
 * about the game to the player.
 */
public final class HelpScreen implements Screen  {
	
	// Object instances
	private static HelpScreen instance;
	private Cursor selectionCursor = new Cursor(4, 1);
	private Cursor sceneDecor = new Cursor(4, 4);
	private PagedText instructionText;
	private PagedText titleText;
	private PagedText pageNumberText = new PagedText(4, 5);		
	
	// The text content
	private static String instructions;
	
	// Touch areas of the page buttons
	private static int[][] pages = new int[][] { 
		//Previous page
		{59, 268, 
		 97, 295, 0},  
		//Next page
		{144 , 268,
		 182, 295, 1},  
		};
	
	/**
	 * HelpScreen constructor
	 */
	private HelpScreen() {
		
		
		// The page label stays empty until onEnter or a page change lays it out.
		pageNumberText.leftAligned = true;
		
		titleText = new PagedText(4, 3);
		titleText.setAlign((byte) 0);
		titleText.layoutText(TextTable.getInstance().get("HELP_TITLE"));
		
		instructionText = new PagedText(4, 2);		
		instructionText.leftAligned = true;
		// Paging is enabled so that instructionText keeps page and pageCount, which the label and
		// the touch buttons read.
		instructionText.enablePaging(true);
		
		instructions = TextTable.getInstance().get("HELP_CONTENT");		
		instructionText.layoutText(instructions );		
		
		instructionText.color = 0xFFFFFF;
	}

	/**
	 * Get the instance of the HelpScreen
	 * 
	 * @return Instance of the HelpScreen object
	 */
	public static HelpScreen getInstance(){
		if(instance == null){
			instance = new HelpScreen();
		}
		
		return instance;
	}		
	
	/**
	 * Update the HelpScreen components
	 */
	public void update() {

		if(Input.isPressed(8192)){
			GameCanvas.setScreen(2);							
            return;
        }	
		if(instructionText != null){
			// The label is rebuilt only when handleInput returns true, not on every frame.
			if(instructionText.handleInput() == true){
				pageNumberText.color = 0xFFFF00;					
				// The page is 0-based and the label is 1-based. Evaluation runs left to right, so
				// page+1 is added as an int before the string joins: page 2 of 5 shows "3/5".
				pageNumberText.layoutText(instructionText.page+1+"/"+instructionText.pageCount);
			}
		}		
	}
	
	/**
	 * Called when leaving the HelpScreen.
	 */
	public void onExit() {	
	}
	
	/**
	 * Refreshes the page number upon entering
	 * the HelpScreen
	 */
	public void onEnter() {			
		pageNumberText.color = 0xFFFF00;					
		// The singleton keeps its page between visits, so the label is rebuilt from the current
		// page on every entry.
		pageNumberText.layoutText(instructionText.page+1+"/"+instructionText.pageCount);
	}
	
	/**
	 * Draw the screen components: the black background,
	 * the decoration, the title, the help text and the
	 * page number.
	 * 
	 * @param canvasGraphics Graphics object used for painting
	 * the screen.
	 */
	public void draw(Graphics canvasGraphics) {
		
		GameCanvas.clearScreen(canvasGraphics, 0);		
		selectionCursor.paint(canvasGraphics);
		titleText.paint(canvasGraphics);
		instructionText.paint(canvasGraphics);	
		pageNumberText.paint(canvasGraphics);
		sceneDecor.paint(canvasGraphics);	
	}

	/**
	 * Handle pointer input interaction with the help 
	 * screen. The back button returns to the menu, the
	 * page buttons flip through the help pages.
	 * 
	 * @param pointerX The X coordinate of the pointer
	 * @param pointerY The Y coordinate of the pointer
	 * @param pointerEvent The type of pointer event
	 */
	public void onPointer(int pointerX, int pointerY, byte pointerEvent) {
		// Only pointer event type 0 is handled.
		if(pointerEvent == 0){
							
			// Check for selection of "Cancel"
			if(GameUtils.inRect( pointerX, pointerY, commonButtons[1])){					
				GameCanvas.setScreen(2);		        
	            return;
			}
			else if(GameUtils.inRect( pointerX, pointerY, pages[0])){					
				// Going back from the first page wraps to the last page, pageCount - 1.
				if((instructionText.page - 1) < 0){
					instructionText.page = instructionText.pageCount - 1;
				}
				else{
					instructionText.page--;
				}		
				pageNumberText.color = 0xFFFF00;					
				pageNumberText.layoutText(instructionText.page+1+"/"+instructionText.pageCount);
				return;
			}
			else if(GameUtils.inRect( pointerX, pointerY, pages[1])){					
				// Going forward from the last page wraps to page 0.
				if((instructionText.page + 1) >= instructionText.pageCount){
					instructionText.page = 0;
				}
				else{
					instructionText.page++;
				}					
				pageNumberText.color = 0xFFFF00;					
				pageNumberText.layoutText(instructionText.page+1+"/"+instructionText.pageCount);
				return;
			}			
		}
	}
}
