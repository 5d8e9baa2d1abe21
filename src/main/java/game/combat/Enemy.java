/*
 * Per-frame behavior for three actor kinds, chosen in runScripts by GameData.classTypes of the
 * actor's class: type 10 walks the map's waypoints until the path ends, type 60 holds a block of
 * map tiles until destroyed, and type 2 is a wave controller that reads GameCanvas.levelConfig and
 * spawns actors. Each kind fills its registers once, while the flag tested at the top of its
 * branch is set, then clears it. onEvent switches state and sets frames and velocity.
 */
package game.combat;

import game.Camera;
import game.GameCanvas;
import game.Selector;
import game.input.Input;
import game.core.GameMap;

import app.data.GameData;
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
	/**
	 * Frames per state: 0 idle, 1 moving (frame 1, or 4 while slowed), 2 dying, 3 a state that
	 * returns to moving when its animation ends.
	 */
	private static int[][] stateFrames = new int[][] { { 0 }, { 1, 4 }, { 2 }, { 3 } };
	private boolean noEnemies;
	private boolean levelFinished;
	public static boolean levelDone;
	/**
	 * Cells held by a type-60 actor as x,y pairs, ended by -1 when fewer than 16 cells are used.
	 */
	public int[] path;
	public static int waitTime;
	public static String enemySequence;
	private int slowTime;
	private int slowDuration;
	private int slowPercent;
	private boolean slow;
	/**
	 * Hp bonus percent applied to walkers set up from now on; hpAddPercentOld is the carry-over
	 * added in infinite mode.
	 */
	public static int hpAddPercent;
	public static int hpAddPercentOld;

	@Override
	public final boolean runScripts() {
		if (!(super.runScripts()))
			return true;
		//Count down the hit indicator timer
		Enemy enemy = this;
		if (hpBarVisible) {
			if (enemy.hpBarTimer > 0)
				enemy.hpBarTimer--;
			if (enemy.hpBarTimer <= 0)
				enemy.hpBarVisible = false;
		}
		switch(GameData.classTypes[enemy.classId]) {
		case 10:
			if(enemy.hasFlag(1074266112)) {
				enemy.registers[0] = 0;
				enemy.registers[1] = GameMap.getInstance().getDirection(enemy.registers[0]);
				// Hp is scaled by the wave bonus and stored as current [3] and max [4]. Example:
				// base 50 with hpAddPercent 20 gives 50 * 120 / 100 = 60.
				enemy.registers[4] = enemy.registers[3] = (enemy.readShort(0x4000 | 0x000f)) * (hpAddPercent + 100)/ 100;//hp
				enemy.registers[2] = enemy.readShort(0x4000 | 0x0010) << 8;//Movement
				
				enemy.registers[5] = enemy.readShort(0x4000 | 0x0011);//money give
				enemy.registers[6] = enemy.readShort(0x4000 | 0x0012);//point give
				enemy.clearFlags(1074266112);
				enemy.onEvent(3, true);
	            enemy.cellX = ((enemy.posX >> 8)/32);
	            enemy.cellY = ((enemy.posY >> 8)/32);
	                       
			} else {

				// Checked before moving, so a walker whose hp hit 0, for example through addHp,
				// starts dying instead of moving.
				if(enemy.registers[3] <= 0 && enemy.state != 2) {
					enemy.onEvent(2, true);	
				}

				if (enemy.slowTime > 0) {
					enemy.slowTime--;
					if (enemy.slowTime <=0) {
						enemy.slow = false;
						if (enemy.state == 1)
							enemy.setFrame(stateFrames[1][0]);
					}
				}	
				switch (enemy.state) {
				case 1:
					//MOVING:
					if (enemy.slow) { 
						// Example: velocityX 512 (2 pixels, as positions carry 8 fractional bits)
						// with slowPercent 25 moves 384, 1.5 pixels.
						enemy.posX += (enemy.velocityX * (100 -enemy.slowPercent))/100;
						enemy.posY += (enemy.velocityY * (100 -enemy.slowPercent))/100;
					} else {
						enemy.posX += enemy.velocityX;
						enemy.posY += enemy.velocityY;
					}
					
		            enemy.cellX = ((enemy.posX >> 8)/32);
		            enemy.cellY = ((enemy.posY >> 8)/32);
					
					// At each waypoint the index advances and onEvent(1, false) reapplies velocity
					// for the new direction without restarting the animation; direction -1 means
					// the path ended.
					if (GameMap.getInstance().reachedWaypoint(enemy.registers[0], (enemy.posX >> 8), (enemy.posY >> 8))) {
						enemy.registers[0]++;
						//Re-calculate step-size and reg1							  
						enemy.registers[1] = GameMap.getInstance().getDirection(enemy.registers[0]);
						enemy.onEvent(1, false);
						if (enemy.registers[1] == -1) {
							//PLAYER LIFE DOWN
							if (GameCanvas.lives > 0) {
								GameCanvas.lives--;
								GameCanvas.baseHit = true;
							}
							enemy.destroy(false);
						}
					}
					break;
				case 2:
					// Money, score and the coin popup, 20 pixels above the actor in screen
					// coordinates, wait until the death animation finishes.
					if (enemy.isAnimationDone()) {
						GameCanvas.money +=enemy.registers[5];
						GameCanvas.score +=enemy.registers[6];
						CoinPopup.spawn(enemy.registers[5], (enemy.posX >> 8) - Camera.targetX, 
								(enemy.posY >> 8)-Camera.targetY - 20);						
						enemy.destroy(false);
					}
					break;
				case 3:
					if (enemy.isAnimationDone()) {
						enemy.onEvent(1, true);
					}
					break;
				default:
					break;
				}
			}
			break;
		case 60:
			if(enemy.hasFlag(1074266112)) {
			
				//INITIALIZATION:			
				enemy.clearFlags(1074266112);
				enemy.registers[3] = enemy.registers[4] = enemy.readShort(0x4000 | 0x000f);//hp
				enemy.registers[5] = enemy.readShort(0x4000 | 0x0010);//money give
				enemy.registers[6] = enemy.readShort(0x4000 | 0x0011);//point give
				enemy.onEvent(0, true);
				
				// Bounds divided by 32 give the covered cell range; each cell is recorded in path
				// and set to tile 3, which the death branch resets to 0.
				enemy.copyBounds(1, scratchA);
				int startX = (scratchA[0]/16)/2;
				int startZ = (scratchA[1]/16)/2;

				int endX = (scratchA[2]/16)/2;
				int endZ = (scratchA[3]/16)/2;

				enemy.path = new int[32];
				int co = 0;
				for (int i = startZ; i <= endZ; i++) {
					for (int j = startX; j <= endX; j++) {						
						enemy.path[co * 2] = j;
						enemy.path[co * 2 + 1] = i;
						co++;
						GameMap.getInstance().setTile(j, i, 3);
					}
				}
				// the cells end at the first -1
				if (co * 2 < enemy.path.length) {
					enemy.path[co * 2] = -1;
				}
				break;
			}
		
	    	if (enemy.state != 11) {
    		if(enemy.registers[3] <= 0 && enemy.state != 2) {
    			enemy.onEvent(2, true);
            }

	        if (enemy.state == 2 &&
    			enemy.isAnimationDone()) {
	        	// Clears the selector's hover and range display if they point at this actor,
	        	// before its tiles are freed.
	        	if (Selector.getInstance().showRange && 
	        			enemy == Selector.getInstance().hoveredBuilding) {
	        		Selector.getInstance().hoveredBuilding = null;
	        		Selector.getInstance().showRange = false;
	        	}
	        	
	        	GameCanvas.money +=enemy.registers[5];
	        	GameCanvas.score +=enemy.registers[6];
    			for (int i = 0 ; i < enemy.path.length/2 ;i++) {
    				if (enemy.path[i<<1] == -1)
    					break;
					GameMap.getInstance().setTile(enemy.path[i<<1], enemy.path[(i<<1) + 1], 0);
    			}
				Selector.getInstance().updateCursor();
				CoinPopup.spawn(enemy.registers[5], (enemy.posX >> 8) - Camera.targetX,
				(enemy.posY >> 8) - Camera.targetY - 20);
				enemy.onEvent(11, true);
    		}
		}
			break;
		case 2:
			if(enemy.hasFlag(1074266112)) {
				//enemy types spawned for the sequence digits 0-8
				enemy.registers[0] = enemy.readShort(0x4000 | 0x000f);
				enemy.registers[1] = enemy.readShort(0x4000 | 0x0010);
				enemy.registers[2] = enemy.readShort(0x4000 | 0x0011);
				enemy.registers[3] = enemy.readShort(0x4000 | 0x0012);
				enemy.registers[4] = enemy.readShort(0x4000 | 0x0013);
				enemy.registers[5] = enemy.readShort(0x4000 | 0x0014);
				enemy.registers[6] = enemy.readShort(0x4000 | 0x0015);
				enemy.registers[7] = enemy.readShort(0x4000 | 0x0016);
				enemy.registers[8] = enemy.readShort(0x4000 | 0x0017);
				// [10] counts cleared waves, [11] is the read position in levelConfig, [12] the
				// next index in enemySequence.
				enemy.registers[10] = 0;
				enemy.registers[11] = 0;
				enemy.registers[12] = 0;
				enemy.state = 0;//Action Wait
				enemy.noEnemies = true;
				Enemy.levelDone = false;
				enemy.levelFinished = false;
				enemy.parseLevelSequence();					
				enemy.clearFlags(1074266112); 	
				break;
			}
			if (Enemy.levelDone && enemy.levelFinished && GameCanvas.lives <=0) return true;
			if (GameCanvas.dialogShown) return true;
			// The level ends only once the last sequence is parsed, fully spawned and every walker
			// is gone.
			if (Enemy.levelDone && enemy.noEnemies && enemy.levelFinished) {
				GameCanvas.setScreen(6);
				return true;
			}
			enemy.counter++;
			if (enemy.state == 0) {
				if ( Input.waitingForKey ) 
				{
					enemy.counter = 0; 
					break; 
				}
				// State 0 first polls until the previous wave's walkers are gone, then parses the
				// next segment and counts to waitTime before spawning; the counter stays 0 while a
				// key is awaited.
				if (!enemy.noEnemies) {
					enemy.noEnemies = noEnemiesLeft();
					enemy.counter = 0;
					if (enemy.noEnemies) {
						enemy.parseLevelSequence();
						enemy.registers[10]++;
					}
				} else 
					if ((enemy.counter >= waitTime))  {
						enemy.state = 1;
						enemy.counter = 0;
						enemy.registers[12] = 0;
						GameCanvas.currentWave ++;
					}
			} else
				if(enemy.state == 1 && enemy.counter == 12) {
					int spawnX;
					char spawnType = enemySequence.charAt(enemy.registers[12]);
					int enemyRecord = 0;
					switch (spawnType) {
					case '0' :  
						enemyRecord = enemy.registers[0];
						break;
					case '1' :  
						enemyRecord = enemy.registers[1];
						break;
					case '2' :  
						enemyRecord = enemy.registers[2];
						break;
					case '3' :  
						enemyRecord = enemy.registers[3];
						break;
					case '4' :  
						enemyRecord = enemy.registers[4];
						break;
					case '5' :  
						enemyRecord = enemy.registers[5];
						break;
					case '6' :  
						enemyRecord = enemy.registers[6];
						break;
					case '7' :  
						enemyRecord = enemy.registers[7];
						break;
					case '8' :  
						enemyRecord = enemy.registers[8];
						break;
					}
					// Start cell (sx, sy) becomes pixel (sx * 32 + 16, sy * 32 + 26), the cell
					// center moved 10 pixels down, then fixed point. Example: sx 3 gives x = 7 *
					// 16 = 112.
					int x = (GameMap.getInstance().getStartX()<<1)+1;
					int y = ((GameMap.getInstance().getStartY()<<1)+1);
					spawnX = ((x * 4 * 4) << 8);
					int spawnY = ((y * 4 * 4 )+ 10)<<8;
					Actor.spawn(enemyRecord, spawnX, spawnY, false);
					enemy.counter = 0;
					enemy.registers[12]++;
					if (enemy.registers[12] == enemySequence.length()) {
						if (Enemy.levelDone)
							enemy.levelFinished = true;
						enemy.state = 0;
						enemy.noEnemies = false;
					}
				}
			break;
		default:
			return true;
		}
		return true;
	}
	
	/**
	 * Walks the actor list from actorHead through actorNext, returning false at the first type-10
	 * actor with neither tested flag.
	 */
	private static boolean noEnemiesLeft() {
    	for (int i = GameCanvas.actorHead; i != -1; i = GameCanvas.actorNext[i]) {
    		Actor actor = GameCanvas.actors[i];
    		//Check if actor is still alive
    		if (GameData.classTypes[actor.classId] == 10 &&
    			!actor.hasFlag(-2147483392) && !actor.hasFlag(-2147483616)) {
    			return false;
    		}
    	}
		return true;
	}
	
	@Override	
	public final void onInit() {
	}

	public final void refreshWaveState() {
		noEnemies = noEnemiesLeft();
		if (registers[12] == enemySequence.length() && Enemy.levelDone)
			levelFinished = true;
	}
	
	/**
	 * Reads one segment 'wait$bonus%sequence|' from registers[11]. Example: '30$10%0012|' sets
	 * waitTime 30, hpAddPercent 10 plus hpAddPercentOld, enemySequence '0012', and moves
	 * registers[11] past the '|'. Does nothing once levelDone is set.
	 */
	private void parseLevelSequence() {
		int startIdx = 0;
		if (!Enemy.levelDone) {
		for (int i = registers[11]; i < GameCanvas.levelConfig.length(); i++) {
				//'$' ends the wait time, '%' the hp bonus, '|' the enemy sequence
				char c;
				if ((c = GameCanvas.levelConfig.charAt(i)) == '$') {
					Enemy.waitTime = Integer.parseInt(GameCanvas.levelConfig.substring(registers[11], i));
					System.out.println("wait time to next level :" + Enemy.waitTime);
					startIdx = i+1;
				} else
					if (c == '%') {
						String temp = GameCanvas.levelConfig.substring(startIdx, i); 
						Enemy.hpAddPercent = Integer.parseInt(temp) + Enemy.hpAddPercentOld;
						System.out.println("enemy hp add percent:->" + Enemy.hpAddPercent);
						startIdx = i+1;
					} else
					if (c == '|') {
						Enemy.enemySequence = GameCanvas.levelConfig.substring(startIdx, i); 
						System.out.println("next enemy sequence:->" + Enemy.enemySequence);				
						registers[11] = i+1;
						return;
					}
				//Reached the end of the level string
				if (i == GameCanvas.levelConfig.length()-1) {
					Enemy.enemySequence = GameCanvas.levelConfig.substring(startIdx, i + 1);
					System.out.println("next enemy sequence:->" + Enemy.enemySequence);					
					if (GameCanvas.infiniteMode == 1) {
						hpAddPercentOld = hpAddPercent;
						registers[11] = 0;
					} else {
						Enemy.levelDone = true;
					}
				}
			}
		}
	}
	
	/**
	 * A new call replaces any running slowdown and switches to the slowed moving frame.
	 */
	public final void slowDown(int percent, int duration) {
		slowPercent = percent;
		slowDuration = duration;
		slowTime = slowDuration;
		slow = true;
		clearFlags(1077936128);
		setFrame(stateFrames[1][1]);		
	}

	/**
	 * Negative amounts deal damage, clamped at 0, and show the hp bar for 40 frames. Example: hp 5
	 * with addHp(-8) gives 0, and the next runScripts starts dying.
	 */
	public final void addHp(int amount) {
		hpBarTimer = 40;
		hpBarVisible = true;
		registers[3] += amount;
		if (registers[3] < 0)
			registers[3] = 0;
	}
	
	
	/**
	 * The controller gets no frames; type 60 maps events 0, 11 and 2 to frames 0, 2 and 1; walkers
	 * face left or right by direction, keeping their facing for up and down.
	 */
	public final void onEvent(int event, boolean resetFrame) {
		super.setState(event);
		if (GameData.classTypes[classId] == 2) return; 
		if (GameData.classTypes[classId] ==60 && resetFrame) {
			if (event == 0) 
				setFrame(0);
			else
				if (event == 11)
					setFrame(2);
				else 
					if (event ==2)
						setFrame(1);
			return;
		}
		if (registers[1] == 0)//LEFT
			setDirection(-1);
		else 
			if (registers[1] ==2)//RIGHT
				setDirection(1);
		if (resetFrame) {
			clearFlags(1077936128);
			if (event == 1 && slow)
				setFrame(stateFrames[event][1]);
			else	
				setFrame(stateFrames[event][0]);
		}

		if (event == 1) {
		    switch(registers[1]) {
		    case 0://left
		    	velocityX = - registers[2];
		    	velocityY = 0;
		    	break;
		    case 1://up
				velocityY = - registers[2];
				velocityX = 0;
		    	break;

		    case 2://right
		    	velocityX = registers[2];
		    	velocityY = 0;
		    	break;
		    case 3://down
				velocityY = registers[2];
				velocityX = 0;
		    	break;
		    default:
		    }
		}
	}

	
	/**
	 * Draws the empty bar, then clips to the hp fraction of its width and draws the full bar over
	 * it. Example: width 30 with hp 20 of 60 clips to 10 pixels.
	 */
	public final void onPaint(Graphics g) {
		if (state == 2) return;
		if (registers[4] > 0) {
			g.setClip(0, 0, 240, 320);
			copyBounds(1, scratchA);
			int tx = (((scratchA[0] + scratchA[2]) >> 1) - Camera.targetX) - GameCanvas.hpImageWidth/2;
			int ty = (scratchA[1] - 10) - Camera.targetY - 5;
			g.drawImage(GameCanvas.hudImages[0], tx, ty, Graphics.LEFT | Graphics.TOP);
			g.setClip(tx, ty, (GameCanvas.hpImageWidth * registers[3])/registers[4], GameCanvas.hpImageHeight);
			g.drawImage(GameCanvas.hudImages[1], tx, ty, Graphics.LEFT | Graphics.TOP);
		}		
	}
	
	public final void draw(Graphics g) {
		if (!isOnScreen()) return;			
		super.draw(g);
	}
}
