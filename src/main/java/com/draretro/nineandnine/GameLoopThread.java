package com.draretro.nineandnine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.util.Vector;

class GameLoopThread extends Thread {
	
	/**
	 * The owning view. Its context supplies the resources for the cell bitmaps; the thread also
	 * reads and advances its pendingAi and calls its setVarsDefaults.
	 */
	final NineAndNineView view;
	/**
	 * The surface to draw on. Its monitor is also the lock for rendering, resizing, layout and
	 * thread-state changes, so none of these overlaps a frame.
	 */
	private SurfaceHolder holder;
	/**
	 * Receives the codes sent by postMessage, so screens handled outside this loop can react to
	 * game events.
	 */
	private Handler handler;

	/**
	 * Starting at 2 means nothing renders until resumeLoop or setState moves the thread to 4.
	 */
	private int state = 2; // stato corrente del thread

	/**
	 * run reads this on this thread and shutdown clears it from another, hence volatile; the loop
	 * ends on the pass after it turns false.
	 */
	volatile boolean running = false;

	private int hitCount = 0, missCount = 0;
	/**
	 * frameStart is the System.nanoTime anchor of the frame schedule, and 0 means a new anchor is
	 * taken on the next frame. frameIndex counts frame slots since that anchor. sleepTime is the
	 * number of milliseconds until the next slot and is negative when the loop is late.
	 */
	private long frameIndex = 0, frameStart = 0, lastTime = 0, sleepTime;
	/**
	 * drawCanvas is pointed at cellBitmap again on each flush; lockedCanvas holds the surface
	 * canvas between lockCanvas and unlockCanvasAndPost.
	 */
	private Canvas drawCanvas = new Canvas(), lockedCanvas;
	/**
	 * drawing is cleared at the start of each logic tick and set again when a wait is counting or
	 * processState has run; the catch-up loop in run adds timeBarTicks only while it is false. The
	 * next-level and restart tiles set pendingLevelRestart, so the flagnine 100 handler calls
	 * restartLevel instead of showing the lives left.
	 */
	private boolean drawing = true, pendingLevelRestart = false;
	/**
	 * Counts loop passes while the surface exists but its size is still unknown; every 1,000,000
	 * passes it sends message 1.
	 */
	private int idleCounter = 0;

	/**
	 * drawBorders and drawGameOverBox draw this under the coloured frame; the two §n markers make
	 * drawGlyphs draw it as three stacked lines.
	 */
	private final String separatorText = "///§n///§n///";
	/**
	 * offset is added to every cell's pixel position in flushFrame and startGame. colorMod keeps
	 * colours in 0..9, the range of the ten digitBitmaps that each grid value indexes.
	 */
	private int offset = 0, colorMod = 10;

	/**
	 * Only stores the references; nothing is drawn until setSurfaceSize has sized the bitmap and
	 * the state reaches 4.
	 */
	public GameLoopThread ( NineAndNineView view, SurfaceHolder holder, Handler handler ) {
		
		this.view = view;
		this.holder = holder;
		this.handler = handler;
		
	}
	
	//******************************************************************SUONI
	
	private void playResultSound() {
		
		// Plays pool sound 11 for the first group of tile types and 12 for the second; a type not
		// listed, such as 53, plays nothing. selectedCell is 1-based, hence the -1. This runs when
		// the -2 flash sequence reaches waitCount 24.
		switch ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] ) {
		case 10:
		case 12:
		case 14:
		case 16:

		case 18:
		case 19:
		case 20:
		case 21:
		case 22:

		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:

		case 37:

		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:

			SoundManager.playSoundVolume( 11, 1.0f );

			break;

		case 11:
		case 13:
		case 15:
		case 17:

		case 23:
		case 24:
		case 25:
		case 26:
		case 27:

		case 36:

		case 38:
		case 39:

			SoundManager.playSoundVolume( 12, 1.0f );

			break;

		}
		
	}

	private void playEventSound() {
		
		// Chooses the sound that plays just before a tile's effect applies. Types 16, 37 and 38
		// play raw resources through playSound, the other listed types play pool ids, and unlisted
		// types such as 17 and 28 to 35 stay silent here. It reads the same selected cell that
		// applyTileAction then changes, so it must run first.
		switch ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] ) {
		case 10:
			
			SoundManager.playSoundVolume( 5, 1.0f );

			break;

		case 11:
			
			SoundManager.playSoundVolume( 9, 1.0f );

			break;

		case 12:
		case 14:
			
			SoundManager.playSoundVolume( 9, 1.0f );

			break;

		case 13:
		case 15:
			
			SoundManager.playSoundVolume( 9, 1.0f );

			break;

		case 16:
			
			SoundManager.playSound( R.raw.extralifefix );

			break;

		case 36:
		case 39:
			
			SoundManager.playSoundVolume( 9, 1.0f );

			break;

		case 37:
			
			SoundManager.playSound( R.raw.nextlevelfix );

			break;

		case 38:
			
			SoundManager.playSound( R.raw.restartfix );

			break;

		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			
			SoundManager.playSoundVolume( 3, 1.0f );

			break;

		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
			
			SoundManager.playSoundVolume( 3, 1.0f );

			break;

		}
		
	}

	//******************************************************************LOGICA
	
	private void applyTileAction() {
		
		// resetTile decides whether the selected cell is emptied after the action. Case 11 leaves
		// it false because fillEmptyCells has just put a new number in the selected cell, and case
		// 39 empties the cell itself.
		boolean resetTile = false;
		int tipo = 0;

		// Type 53 stands for a random effect. It is replaced by a type drawn with range 2 (roll
		// 0..184), which can be any type pickRandomTile offers except 53 itself.
		if ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] == 53 ) {
			tipo = pickRandomTile( 2 );
		} else {
			tipo = NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ];
		}
		switch ( tipo ) {
		case 10:
			
			// clearBoard empties the nine cells, zeroes cellScores[0] and sets flagnine to -1, so
			// the next processState reads currentTile() as 0 and treats the turn as finished.
			clearBoard();
			
			resetTile = true;

			break;

		case 11:
			
			fillEmptyCells();
			
			break;

		case 12:
			
			// Draws the gained segment, from the current level to level + timeRefill, in colour 3
			// before raising the level; 48 is a full bar. Example: level 40 with timeRefill 12
			// gives 52, which is clamped to 48.
			drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 3, -1, 0, NineAndNineView.timeBarLevel, NineAndNineView.timeBarLevel + NineAndNineView.timeRefill, 0, 0, "-", 0, 0 );

			NineAndNineView.timeBarLevel += NineAndNineView.timeRefill;

			if ( NineAndNineView.timeBarLevel > 48 ) {
				NineAndNineView.timeBarLevel = 48;
			}
			
			resetTile = true;

			break;

		case 13:
			
			// Draws the lost segment in colour 1 and lowers the level; a level of 0 or below costs
			// a miss through handleMiss.
			drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 1, -1, 0, NineAndNineView.timeBarLevel - NineAndNineView.timeRefill, NineAndNineView.timeBarLevel, 0, 0, "-", 0, 0 );

			NineAndNineView.timeBarLevel -= NineAndNineView.timeRefill;

			if ( NineAndNineView.timeBarLevel <= 0 ) {
				handleMiss();
			}
			
			resetTile = true;

			break;

		case 14:
			
			convertTilesToSelected();
			
			resetTile = true;

			break;

		case 15:
			
			randomizeTiles();
			
			resetTile = true;

			break;

		case 36:
			
			// With multiplier -1, addTileScore makes each tap's reaction points negative
			// (updateScore keeps the total at 0 or more), and drawPointsPopup shows them with a
			// minus sign.
			setMultiplier( -1 );
			
			resetTile = true;

			break;

		case 37:
			
			nextLevel();
			
			// The level change draws over the board at once; pendingLevelRestart makes the
			// flagnine 100 step run restartLevel again instead of showing the lives message.
			pendingLevelRestart = true;

			resetTile = true;

			break;

		case 38:
			
			restartLevel();
			
			pendingLevelRestart = true;

			resetTile = true;

			break;

		case 39:
			
			// Type 39 only empties its cell here; in the -5 sequence, pickPlayerTile has already
			// cleared one entry of cellStates.
			NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] = 0;
			
			break;

		case 16:
			
			// Outside mode 1, startPlayer holds the lives left: handleMiss takes one away and ends
			// the game when the count drops below 0, and the HUD prints it.
			NineAndNineView.startPlayer += 1;
			
			resetTile = true;

			break;

		case 17:
			
			// Type 17 costs a life, or a point in mode 1, in the same way a wrong tap does.
			handleMiss();
			
			resetTile = true;

			break;

		case 28:

		case 29:

		case 30:

		case 31:

		case 32:

		case 33:

		case 34:

		case 35:

			// Types 28..35 set multipliers 2..9; for example, type 30 gives 30 - 26 = 4.
			setMultiplier( tipo - 26 );
			
			resetTile = true;

			break;

		case 18:
			
			// Score tiles 18..22 add 10 up to 100000 and raise scoreTilesTaken, which makes
			// pickRandomTile offer the next higher score tile.
			updateScore( 10 );

			NineAndNineView.scoreTilesTaken += 1;
			
			resetTile = true;

			break;

		case 19:
			
			updateScore( 100 );

			NineAndNineView.scoreTilesTaken += 1;
			
			resetTile = true;

			break;

		case 20:
			
			updateScore( 1000 );

			NineAndNineView.scoreTilesTaken += 1;
			
			resetTile = true;

			break;

		case 21:
			
			updateScore( 10000 );

			NineAndNineView.scoreTilesTaken += 1;
			
			resetTile = true;

			break;

		case 22:
			
			updateScore( 100000 );

			NineAndNineView.scoreTilesTaken += 1;
			
			resetTile = true;

			break;

		case 23:
			
			// Penalty tiles 23..27 leave scoreTilesTaken unchanged; updateScore stops the total at
			// 0.
			updateScore( -10 );

			resetTile = true;

			break;

		case 24:
			
			updateScore( -100 );
			
			resetTile = true;

			break;

		case 25:
			
			updateScore( -1000 );
			
			resetTile = true;

			break;

		case 26:
			
			updateScore( -10000 );
			
			resetTile = true;

			break;

		case 27:
			
			updateScore( -100000 );
			
			resetTile = true;

			break;

		case 40:
			
			// Types 40..48 fill cellStates[0..8] with their own type. Once none of the nine is 0,
			// checkSuperBonus at the end of the -5 sequence clears them and 1,000,000 is awarded.
			setPlayerTile( 0, 40 );
			
			resetTile = true;

			break;

		case 41:
			
			setPlayerTile( 1, 41 );
			
			resetTile = true;

			break;

		case 42:
			
			setPlayerTile( 2, 42 );
			
			resetTile = true;

			break;

		case 43:
			
			setPlayerTile( 3, 43 );
			
			resetTile = true;

			break;

		case 44:
			
			setPlayerTile( 4, 44 );
			
			resetTile = true;

			break;

		case 45:
			
			setPlayerTile( 5, 45 );
			
			resetTile = true;

			break;

		case 46:
			
			setPlayerTile( 6, 46 );
			
			resetTile = true;

			break;

		case 47:
			
			setPlayerTile( 7, 47 );
			
			resetTile = true;

			break;

		case 48:
			
			setPlayerTile( 8, 48 );
			
			resetTile = true;

			break;

		case 49:
			
			// Types 49..52 set cellMarks 0, 1, 3 and 4. The perfect-level sequence also sets marks
			// through setCellMark, and checkCellMarks pays out once all nine are set.
			setCellMark( 0, 49 );
			
			resetTile = true;

			break;

		case 50:
			
			setCellMark( 1, 50 );
			
			resetTile = true;

			break;

		case 51:
			
			setCellMark( 3, 51 );
			
			resetTile = true;

			break;

		case 52:
			
			setCellMark( 4, 52 );
			
			resetTile = true;

			break;

		default:

			// Unlisted types, including 0, only empty the cell.
			resetTile = true;

			break;

		}
		
		if ( resetTile ) {
			NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] = 0;
		}
		
	}

	/**
	 * Starts a round after a touch with no cell selected. It deals the board for the mode, draws
	 * the board, frame and HUD, and resets the multiplier, score-tile count, bar timer and wait.
	 * Mode 1 starts again from its first shot with pointResult 0.
	 */
	private void startNewGame() {

		// turnCount is the turn within a level in mode 0 and the serve attempt, 1 or 2, in mode 1.
		if ( NineAndNineView.gameMode == 0 || ( NineAndNineView.gameMode == 1 && NineAndNineView.turnCount == 1 ) ) {
			NineAndNineView.turnCount = 1;
		}
		if ( NineAndNineView.gameMode == 1 ) {
			NineAndNineView.difficulty = 1;
			NineAndNineView.pointResult = 0;
		}

		if ( NineAndNineView.gameMode == 2 ) {
			// Mode 2 deals the sliding puzzle. One cell of the first shuffled number and four
			// cells each of the next two fill all nine cells; cell 8, the last of the third
			// number, is then blanked as the hole.
			shufflePuzzle( 1, 4, 4, 0, 0, 0, 0, 0 );
		} else {
			// Other modes get difficulty numbers placed now; dealRandomTiles also stores them in
			// cellScores in the order they must be tapped.
			dealRandomTiles( NineAndNineView.difficulty );
		}

		// Adds special tiles in mode 0 and places any numbers that dealRandomTiles could not fit.
		fillRandomTiles();

		drawBoard();

		if ( NineAndNineView.gameMode == 2 ) {
			// Outside mode 2 the frame takes the colour of the next number to tap.
			drawBorders( 9 );
		} else {
			drawBorders( currentTile() );
		}

		drawHud( 0 );

		// pauseTicks = 1 makes run restamp startNanos after the next frame.
		NineAndNineView.pauseTicks = 1;
		NineAndNineView.multiplier = 1;
		NineAndNineView.scoreTilesTaken = 0;
		NineAndNineView.timeBarTicks = 0;
		NineAndNineView.waitCount = 0;

		// The bar starts full at 48 in every mode.
		if ( NineAndNineView.gameMode == 0 ) {
			NineAndNineView.timeBarLevel = 48;
		} else {
			NineAndNineView.timeBarLevel = 48;
		}

		// timeRefill is copied from NineAndNine, so a change made there takes effect from the next
		// round.
		NineAndNineView.timeRefill = NineAndNine.timeRefill;

		// Adding 0 only redraws the score or player label.
		updateScore( 0 );

		if ( NineAndNineView.gameMode != 1 ) {
			// Draws the whole bar 0..48 in colour 9; mode 1 draws its bar through drawShotInfo
			// instead.
			drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 9, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
		}

		// Clears any level restart left over from the previous round.
		drawing = true;
		pendingLevelRestart = false;

	}

	/**
	 * Moves to the next level. The bar, turn and wait are reset, and difficulty rises by one;
	 * dealRandomTiles uses difficulty as the number of tiles to deal. The label pair shows the new
	 * level in the top panel, the start frame replaces the board, and flagnine 100 lets
	 * processState show the status once the wait ends.
	 */
	private void nextLevel() {

		NineAndNineView.timeBarLevel = 0;
		NineAndNineView.turnCount = 1;
		NineAndNineView.waitCount = 0;
		NineAndNineView.difficulty += 1;

		drawHud( 0 );

		// §c9 and §c3 are colour codes: drawTextLine draws the following characters in colour 9 or
		// 3 and removes the code from the text.
		NineAndNineView.firstLabel = "§c9level";
		NineAndNineView.secondLabel = "§c3" + NineAndNineView.difficulty;

		drawLevelInfo();
		drawLevelFrame();

		NineAndNineView.flagnine = 100;

	}

	/**
	 * Works like nextLevel but keeps difficulty, and in mode 1 also keeps the serve attempt, so
	 * the same level or shot starts again.
	 */
	private void restartLevel() {

		NineAndNineView.timeBarLevel = 0;
		if ( NineAndNineView.gameMode != 1 ) {
			NineAndNineView.turnCount = 1;
		}
		NineAndNineView.waitCount = 0;

		NineAndNineView.firstLabel = "§c9level";
		NineAndNineView.secondLabel = "§c3" + NineAndNineView.difficulty;

		drawLevelInfo();
		drawLevelFrame();

		NineAndNineView.flagnine = 100;

	}

	// assegna il punto e restituisce l'esito (game, set o partita)
	private int scorePoint() {

		// The point goes to the side that did not miss. activePlayer 0 (player 1) credits xCounts[1],
		// activePlayer 1 credits xCounts[0], and index 0 of xCounts, yCounts and each fieldCounts pair
		// belongs to player 1. Return values: 0 when no game ends, 1 or 2 when that player wins a
		// game, 11 or 12 for a set, 101 or 102 for a set won 7-6, and 1001 or 1002 for the match.
		int result = -1;
		// statBase selects player 1's block of pointStats (0) or player 2's (10) from the server
		// digit startPlayer % 10. Example: startPlayer 2 or 22 gives 10, and startPlayer 1 or 21
		// gives 0.
		int statBase = ( NineAndNineView.startPlayer % 10 - 1 ) * 10;

		NineAndNineView.pointLabel1 = "";
		NineAndNineView.pointLabel2 = "";

		int playerBase;
		// playerBase puts the side that missed on the same 0/10 scale, so comparing it with
		// statBase tells whether the server lost the point.
		if ( NineAndNineView.activePlayer == 0 ) {
			playerBase = 0;
		} else {
			playerBase = 10;
		}

		// A point decided while turnCount is 2 at difficulty 1 counts at statBase + 1; a point
		// decided at difficulty 2 with cellScores[1] non-zero counts at statBase.
		if ( NineAndNineView.turnCount == 2 && NineAndNineView.difficulty == 1 ) {
			NineAndNineView.pointStats[ statBase + 1 ]++;
		} else if ( NineAndNineView.cellScores[ 1 ] != 0 && NineAndNineView.difficulty == 2 ) {
			NineAndNineView.pointStats[ statBase ]++;
		}

		// serveTimeUsed is the bar time used on the last shot (48 minus the level left). Below 16
		// it counts at index 18 or 8, and above 32 at index 9 or 19, depending on who missed;
		// values 16..32, and 0, count nowhere.
		if ( NineAndNineView.serveTimeUsed != 0 && NineAndNineView.difficulty > 1 ) {
			if ( NineAndNineView.serveTimeUsed < 16 ) {
				if ( NineAndNineView.activePlayer == 0 ) {
					NineAndNineView.pointStats[ 18 ]++;
				} else {
					NineAndNineView.pointStats[ 8 ]++;
				}
			} else if ( NineAndNineView.serveTimeUsed > 32 ) {
				if ( NineAndNineView.activePlayer == 0 ) {
					NineAndNineView.pointStats[ 9 ]++;
				} else {
					NineAndNineView.pointStats[ 19 ]++;
				}
			}
		}

		// Example: with statBase 0, turnCount 1 and activePlayer 1 (playerBase 10), pointStats[2]
		// and [3] both rise. When playerBase equals statBase, only pointStats[2] rises.
		if ( NineAndNineView.turnCount == 1 && playerBase == statBase ) {
			statBase += 2;
			NineAndNineView.pointStats[ statBase ]++;
		} else if ( NineAndNineView.turnCount == 1 && playerBase != statBase ) {
			NineAndNineView.pointStats[ statBase + 2 ]++;
			statBase += 3;
			NineAndNineView.pointStats[ statBase ]++;
		} else if ( NineAndNineView.turnCount == 2 && playerBase == statBase ) {
			statBase += 4;
			NineAndNineView.pointStats[ statBase ]++;
		} else if ( NineAndNineView.turnCount == 2 && playerBase != statBase ) {
			NineAndNineView.pointStats[ statBase + 4 ]++;
			statBase += 5;
			NineAndNineView.pointStats[ statBase ]++;
		}

		// fieldCounts holds the games of each set in pairs: index (currentSet - 1) * 2 is player 1
		// and the next index is player 2. At 6-6 scoring switches to the tiebreak, where xCounts
		// counts plain points.
		if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6
				&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 ) {
			// tiebreak
			if ( NineAndNineView.activePlayer == 0 ) {
				// In the tiebreak, result 1 or 0 is the winner's fieldCounts offset. Seven points
				// with a two-point lead win, so 7-5 ends the tiebreak while 7-6 does not.
				NineAndNineView.xCounts[ 1 ]++;
				if ( NineAndNineView.xCounts[ 1 ] - NineAndNineView.xCounts[ 0 ] >= 2 && NineAndNineView.xCounts[ 1 ] >= 7 ) {
					result = 1;
				}
			} else {
				NineAndNineView.xCounts[ 0 ]++;
				if ( NineAndNineView.xCounts[ 0 ] - NineAndNineView.xCounts[ 1 ] >= 2 && NineAndNineView.xCounts[ 0 ] >= 7 ) {
					result = 0;
				}
			}
			if ( result < 0 ) {
				// The side one point from winning the tiebreak is flagged. In a three-set match
				// this is a set point only while at most two sets have begun and that player is
				// not already ahead in sets; otherwise it is a match point. pointLabel1 and pointLabel2 are
				// the texts for panels 1 and 2, with their colours swapped.
				if ( NineAndNineView.xCounts[ 1 ] <= 5 && NineAndNineView.xCounts[ 0 ] == 6
						|| NineAndNineView.xCounts[ 0 ] - NineAndNineView.xCounts[ 1 ] == 1 && NineAndNineView.xCounts[ 0 ] >= 7 ) {
					if ( NineAndNineView.setType == 3 && NineAndNineView.currentSet <= 2
							&& NineAndNineView.yCounts[ 1 ] - NineAndNineView.yCounts[ 0 ] >= 0 ) {
						NineAndNineView.pointLabel1 = "§c3set§n§c3point";
						NineAndNineView.pointLabel2 = "§c1set§n§c1point";
					} else {
						NineAndNineView.pointLabel1 = "§c3match§n§c3point";
						NineAndNineView.pointLabel2 = "§c1match§n§c1point";
					}
				} else if ( NineAndNineView.xCounts[ 0 ] <= 5 && NineAndNineView.xCounts[ 1 ] == 6
						|| NineAndNineView.xCounts[ 1 ] - NineAndNineView.xCounts[ 0 ] == 1 && NineAndNineView.xCounts[ 1 ] >= 7 ) {
					if ( NineAndNineView.setType == 3 && NineAndNineView.currentSet <= 2
							&& NineAndNineView.yCounts[ 0 ] - NineAndNineView.yCounts[ 1 ] >= 0 ) {
						NineAndNineView.pointLabel1 = "§c1set§n§c1point";
						NineAndNineView.pointLabel2 = "§c3set§n§c3point";
					} else {
						NineAndNineView.pointLabel1 = "§c1match§n§c1point";
						NineAndNineView.pointLabel2 = "§c3match§n§c3point";
					}
				}
				// During a tiebreak startPlayer carries a tens digit (11, 12, 21, 22) above the
				// server digit, and serveBase keeps that tens digit while the server digit
				// changes.
				int serveBase;
				if ( NineAndNineView.startPlayer > 20 ) {
					serveBase = 20;
				} else {
					serveBase = 10;
				}
				// Serve changes after each odd point total. With startPlayer 11, a score of 1-0
				// makes it 12, 2-0 leaves it at 12, and 3-0 turns it back to 11, so after the
				// first point each player serves two points in turn.
				if ( ( NineAndNineView.xCounts[ 0 ] + NineAndNineView.xCounts[ 1 ] ) % 2 == 1 ) {
					if ( NineAndNineView.startPlayer % 10 == 1 ) {
						serveBase += 2;
						NineAndNineView.startPlayer = serveBase;
					} else {
						serveBase++;
						NineAndNineView.startPlayer = serveBase;
					}
				}
			} else {
				// The final tiebreak score is copied to tiebreakPoints because xCounts is reset to
				// 0 below once the game is won.
				NineAndNineView.tiebreakPoints[ 0 ] = NineAndNineView.xCounts[ 0 ];
				NineAndNineView.tiebreakPoints[ 1 ] = NineAndNineView.xCounts[ 1 ];
			}
		} else {
			if ( NineAndNineView.activePlayer == 0 ) {
				NineAndNineView.xCounts[ 1 ]++;
				// Outside tiebreaks xCounts runs 0..4, shown as 0, 15, 30, 40 and advantage by
				// tileLabel. Example: reaching 4 against 2 wins at once; from 3-3 one point gives
				// 4-3, and a second point reaches 5 and wins.
				if ( NineAndNineView.xCounts[ 1 ] == 4 && NineAndNineView.xCounts[ 0 ] <= 2 || NineAndNineView.xCounts[ 1 ] == 5 ) {
					result = 1;
				} else {
					result = -1;
				}
				// pointStats[16] counts each time player 2, while player 1 serves, reaches 40
				// against less than 40 or takes the advantage.
				if ( NineAndNineView.startPlayer % 10 == 1 && ( NineAndNineView.xCounts[ 1 ] == 3 && NineAndNineView.xCounts[ 0 ] < 3
						|| NineAndNineView.xCounts[ 1 ] == 4 && NineAndNineView.xCounts[ 0 ] == 3 ) ) {
					NineAndNineView.pointStats[ 16 ]++;
				}
			} else {
				NineAndNineView.xCounts[ 0 ]++;
				if ( NineAndNineView.xCounts[ 0 ] == 4 && NineAndNineView.xCounts[ 1 ] <= 2 || NineAndNineView.xCounts[ 0 ] == 5 ) {
					result = 0;
				}
				// pointStats[6] is the mirror count, for player 1 while player 2 serves.
				if ( NineAndNineView.startPlayer % 10 == 2 && ( NineAndNineView.xCounts[ 0 ] == 3 && NineAndNineView.xCounts[ 1 ] < 3
						|| NineAndNineView.xCounts[ 0 ] == 4 && NineAndNineView.xCounts[ 1 ] == 3 ) ) {
					NineAndNineView.pointStats[ 6 ]++;
				}
			}
			// vantaggio annullato: si torna a 40 pari
			if ( NineAndNineView.xCounts[ 1 ] == 4 && NineAndNineView.xCounts[ 0 ] == 4 ) {
				NineAndNineView.xCounts[ 0 ] = 3;
				NineAndNineView.xCounts[ 1 ] = 3;
			}
			if ( result < 0 ) {
				// Player 1 is one point from the game. The flag reads set or match when one more
				// game takes the set (5 games against at most 4, or 6-5); break when activePlayer
				// is not 0 and player 2 serves; otherwise game.
				if ( NineAndNineView.xCounts[ 1 ] < 3 && NineAndNineView.xCounts[ 0 ] == 3
						|| NineAndNineView.xCounts[ 0 ] == 4 && NineAndNineView.xCounts[ 1 ] == 3 ) {
					if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 5
							&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] <= 4
							|| NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6
							&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 5 ) {
						if ( NineAndNineView.setType == 3 && NineAndNineView.currentSet <= 2
								&& NineAndNineView.yCounts[ 1 ] - NineAndNineView.yCounts[ 0 ] >= 0 ) {
							NineAndNineView.pointLabel1 = "§c3set§n§c3point";
							NineAndNineView.pointLabel2 = "§c1set§n§c1point";
						} else {
							NineAndNineView.pointLabel1 = "§c3match§n§c3point";
							NineAndNineView.pointLabel2 = "§c1match§n§c1point";
						}
					} else if ( NineAndNineView.activePlayer != 0 && NineAndNineView.startPlayer % 10 == 2 ) {
						NineAndNineView.pointLabel1 = "§c3break§n§c3point";
						NineAndNineView.pointLabel2 = "§c1break§n§c1point";
					} else {
						NineAndNineView.pointLabel1 = "§c3game§n§c3point";
						NineAndNineView.pointLabel2 = "§c1game§n§c1point";
					}
				} else if ( NineAndNineView.xCounts[ 0 ] < 3 && NineAndNineView.xCounts[ 1 ] == 3
						|| NineAndNineView.xCounts[ 1 ] == 4 && NineAndNineView.xCounts[ 0 ] == 3 ) {
					// The mirror case for player 2: set or match at 5 games against at most 4 or
					// at 6-5, break while player 1 serves and activePlayer is 0, otherwise game.
					if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 5
							&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] <= 4
							|| NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6
							&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 5 ) {
						if ( NineAndNineView.setType == 3 && NineAndNineView.currentSet <= 2
								&& NineAndNineView.yCounts[ 0 ] - NineAndNineView.yCounts[ 1 ] >= 0 ) {
							NineAndNineView.pointLabel1 = "§c1set§n§c1point";
							NineAndNineView.pointLabel2 = "§c3set§n§c3point";
						} else {
							NineAndNineView.pointLabel1 = "§c1match§n§c1point";
							NineAndNineView.pointLabel2 = "§c3match§n§c3point";
						}
					} else if ( NineAndNineView.activePlayer == 0 && NineAndNineView.startPlayer % 10 == 1 ) {
						NineAndNineView.pointLabel1 = "§c1break§n§c1point";
						NineAndNineView.pointLabel2 = "§c3break§n§c3point";
					} else {
						NineAndNineView.pointLabel1 = "§c1game§n§c1point";
						NineAndNineView.pointLabel2 = "§c3game§n§c3point";
					}
				}
			}
		}

		// A game has ended, and result is 0 or 1, the winner's fieldCounts offset.
		if ( result >= 0 ) {
			if ( NineAndNineView.activePlayer == 0 && result == 1 ) {
				// pointStats[17] and pointStats[7] count the games won by player 2 and player 1.
				NineAndNineView.pointStats[ 17 ]++;
			} else if ( NineAndNineView.activePlayer == 1 && result == 0 ) {
				NineAndNineView.pointStats[ 7 ]++;
			}
			NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + result ]++;
			NineAndNineView.xCounts[ 0 ] = 0;
			NineAndNineView.xCounts[ 1 ] = 0;
			// Picks the next server. After a tiebreak game, 21 or 22 gives 1 and 11 or 12 gives 2.
			// Otherwise service alternates between 1 and 2, except that a game making the set 6-6
			// sets the tiebreak value 22 or 11 instead. Example: if player 1 serves the game that
			// makes 6-6, startPlayer becomes 22.
			if ( NineAndNineView.startPlayer > 10 ) {
				if ( NineAndNineView.startPlayer > 20 ) {
					NineAndNineView.startPlayer = 1;
				} else {
					NineAndNineView.startPlayer = 2;
				}
			} else if ( NineAndNineView.startPlayer % 10 == 1 ) {
				NineAndNineView.startPlayer = 2;
				if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6
						&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 ) {
					NineAndNineView.startPlayer = 22;
				}
			} else {
				NineAndNineView.startPlayer = 1;
				if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6
						&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 ) {
					NineAndNineView.startPlayer = 11;
				}
			}
			// A set is won with 6 or more games and a two-game lead, or 7-6 after a tiebreak.
			// currentSet then moves on to the next set's pair.
			if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] >= 6
					&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] - NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] >= 2
					|| NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 7
					&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 ) {
				// Example: 6-4 gives 11 and 7-6 gives 101. currentSet then moves to the next pair,
				// and yCounts counts the sets won.
				result = 11;
				if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 7
						&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 ) {
					result = 101;
				}
				NineAndNineView.currentSet += 1;
				NineAndNineView.yCounts[ 0 ]++;
				// The match ends when the sets played reach setType. It always ends after one set
				// for setType 0 or 1, after two sets won for setType 3 and after three for setType
				// 5; result then becomes 1001 or 1002.
				if ( NineAndNineView.yCounts[ 0 ] + NineAndNineView.yCounts[ 1 ] == NineAndNineView.setType && NineAndNineView.setType >= 1
						|| NineAndNineView.setType == 0 || NineAndNineView.setType == 1
						|| NineAndNineView.setType == 3 && NineAndNineView.yCounts[ 0 ] == 2
						|| NineAndNineView.setType == 5 && NineAndNineView.yCounts[ 0 ] == 3 ) {
					result = 1001;
				}
			} else if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] >= 6
					&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] - NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] >= 2
					|| NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6
					&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 7 ) {
				result = 12;
				if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6
						&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 7 ) {
					result = 102;
				}
				NineAndNineView.currentSet += 1;
				NineAndNineView.yCounts[ 1 ]++;
				if ( NineAndNineView.yCounts[ 0 ] + NineAndNineView.yCounts[ 1 ] == NineAndNineView.setType && NineAndNineView.setType >= 1
						|| NineAndNineView.setType == 0 || NineAndNineView.setType == 1
						|| NineAndNineView.setType == 3 && NineAndNineView.yCounts[ 1 ] == 2
						|| NineAndNineView.setType == 5 && NineAndNineView.yCounts[ 1 ] == 3 ) {
					result = 1002;
				}
			} else {
				// Turns 0 or 1 into 1 or 2, the winning player's number.
				result++;
			}
		} else {
			result = 0;
		}

		return result;

	}

	//******************************************************************SCHERMO
	
	private void drawBoard() {
		
		// Cell i sits at base (i / 3) * 16 + 1 along the 80-cell axis and spans from i % 3 * 16 +
		// 1 to + 15 across it; for example, i = 5 gives base 17 and span 33..47. A number tile is
		// glyph & drawn in the colour equal to its number, so an empty cell (0) comes out in
		// colour 0. Types 9 and up show glyph type + 116 in colour 9.
		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellTypes[ i ] < 9 ) {
				drawGlyphs( "&", FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, NineAndNineView.cellTypes[ i ], -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
			} else {
				drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellTypes[ i ] + 116 ) ).toString(), FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
			}
		}

		// Redraws the top panel, which shows what to tap next.
		drawHud( 1 );
		
	}

	/**
	 * Shows the nine candidate types of cellCounts in the board cells: the one at slot in colour 3
	 * and the rest in colour 9. The three loops run the same body over board rows 0, 1 and 2.
	 */
	private void drawTileRack( int slot ) {
		
		int color = 9;

		for ( int i = 0; i < 3; i++ ) {
			color = 9;
			if ( i == slot ) {
				color = 3;
			}
			drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellCounts[ i ] + 116 ) ).toString(), FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, color, -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
		}
		for ( int i = 3; i < 6; i++ ) {
			color = 9;
			if ( i == slot ) {
				color = 3;
			}
			drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellCounts[ i ] + 116 ) ).toString(), FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, color, -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
		}
		for ( int i = 6; i < 9; i++ ) {
			color = 9;
			if ( i == slot ) {
				color = 3;
			}
			drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellCounts[ i ] + 116 ) ).toString(), FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, color, -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
		}
		
	}

	/**
	 * When row is 1, redraws the panel above the board. In mode 2 it shows the arrangement from
	 * cellStates as three rows of glyph 16, each coloured by its value. In other modes it shows
	 * the current number as a coloured glyph and the next two cellScores entries after it. With
	 * either row value it then redraws the strip at base 52 and clears the separator lines.
	 */
	private void drawHud( int row ) {
		
		if ( row == 1 ) {
			if ( NineAndNineView.gameMode == 2 ) {
				drawGlyphs( "§c9" + Character.valueOf( (char)( 7 ) ).toString(), FontTable.fontBold, 58, 15, "s", 1, currentTile(), -1, 1, 0, 48, 0, 0, "-", 0, 0 );
				drawGlyphs( "§c" + NineAndNineView.cellStates[ 6 ] + Character.valueOf( (char)( 16 ) ).toString() 
						+ "§c" + NineAndNineView.cellStates[ 7 ] + Character.valueOf( (char)( 16 ) ).toString() 
						+ "§c" + NineAndNineView.cellStates[ 8 ] + Character.valueOf( (char)( 16 ) ).toString(), 
						FontTable.fontNarrow, 68, 5, "s", 1, currentTile(), -1, 1, 17, 47, 0, 0, "-", 0, 0 );
				drawGlyphs( "§c" + NineAndNineView.cellStates[ 3 ] + Character.valueOf( (char)( 16 ) ).toString() 
						+ "§c" + NineAndNineView.cellStates[ 4 ] + Character.valueOf( (char)( 16 ) ).toString() 
						+ "§c" + NineAndNineView.cellStates[ 5 ] + Character.valueOf( (char)( 16 ) ).toString(), 
						FontTable.fontNarrow, 63, 5, "s", 1, currentTile(), -1, 1, 17, 47, 0, 0, "-", 0, 0 );
				drawGlyphs( "§c" + NineAndNineView.cellStates[ 0 ] + Character.valueOf( (char)( 16 ) ).toString() 
						+ "§c" + NineAndNineView.cellStates[ 1 ] + Character.valueOf( (char)( 16 ) ).toString() 
						+ "§c" + NineAndNineView.cellStates[ 2 ] + Character.valueOf( (char)( 16 ) ).toString(), 
						FontTable.fontNarrow, 58, 5, "s", 1, currentTile(), -1, 1, 17, 47, 0, 0, "-", 0, 0 );
			} else {
				drawGlyphs( "§c9" + Character.valueOf( (char)( 7 ) ).toString() 
						+ Character.valueOf( (char)( 8 ) ).toString(), FontTable.fontBold, 
						58, 15, "s", 1, currentTile(), -1, 1, 0, 48, 0, 0, "-", 0, 0 );
				drawGlyphs( "§c9" + Character.valueOf( (char)( 7 ) ).toString() 
						+ "§c" + currentTile() + Character.valueOf( (char)( 9 ) ).toString(), 
						FontTable.fontBold, 58, 15, "s", 0, currentTile(), -1, 1, 0, 48, 0, 0, "-", 0, 0 );
				drawGlyphs( "§c" + NineAndNineView.cellScores[ 1 ] + "&" 
						+ "§c" + NineAndNineView.cellScores[ 2 ] + "&", FontTable.fontNarrow, 
						62, 5, "d", 1, currentTile(), -1, 3, 31, 47, 0, 0, "-", 0, 0 );
			}
		}
		
		// Mode 1 shows the shot strip. Other modes show the level, a progress strip that grows
		// with turnCount, and the lives count from startPlayer, then clear row 51.
		if ( NineAndNineView.gameMode == 1 ) {
			drawShotInfo( NineAndNineView.difficulty, row );
		} else {
			drawGlyphs( "#§c3" + NineAndNineView.difficulty, FontTable.fontNarrow, 52, 5, "s", 1, 9, -1, 1, 0, 20, 0, 0, "-", 0, 0 );
			drawGlyphs( Character.valueOf( (char)( 8 ) ).toString() + "§c9*§c3", FontTable.fontNarrow, 52, 5, "s", 1, 9, -1, 1, 15, 34, 0, 0, "-", 0, 0 );
			drawGlyphs( Character.valueOf( (char)( 8 ) ).toString() + "§c3.", FontTable.fontNarrow, 52, 5, "s", 0, 9, -1, 1, 15, 22 + NineAndNineView.turnCount, 0, 0, "-", 0, 0 );
			drawGlyphs( "§c9" + Character.valueOf( (char)( 7 ) ).toString() + "§c3" + NineAndNineView.startPlayer, FontTable.fontNarrow, 52, 5, "d", 1, currentTile(), -1, 1, 34, 48, 0, 0, "-", 0, 0 );
			drawGlyphs( "///", FontTable.fontBold, 51, 1, "c", 1, 0, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
		}
		// k steps through the 48 rows (3840 = 48 × 80), so long-axis positions 48, 51 and 57 are
		// cleared across the full width and those lines stay blank.
		for ( int k = 0; k < 3840; k += 80 ) {
			NineAndNineView.cellGrid[ 48 + k ] = 0;
			NineAndNineView.cellGrid[ 51 + k ] = 0;
			NineAndNineView.cellGrid[ 57 + k ] = 0;
		}
		
	}

	/**
	 * Clears the 16-cell band from base 57 and draws thirdLabel centred in it in colour col. A
	 * two-line label (one containing §n) uses the compact font, and a one-line label uses the
	 * medium font.
	 */
	private void drawBonusBanner( int col ) {
		
		drawGlyphs( " ", FontTable.fontBold, 57, 16, "c", 1, 0, -1, 1, 0, 48, 0, 0, "-", 72, 1 );
		
		if ( NineAndNineView.thirdLabel.indexOf( "§n", 0 ) != -1 ) {
			drawGlyphs( NineAndNineView.thirdLabel, FontTable.fontCompact, 57, 5, "c", 1, col, -1, 1, 0, 48, 0, 0, "c", 72, 2 );
		} else {
			drawGlyphs( NineAndNineView.thirdLabel, FontTable.fontMedium, 57, 7, "c", 1, col, -1, 1, 0, 48, 0, 0, "c", 72, 2 );
		}
		
	}

	/**
	 * Works like drawBonusBanner but always uses the compact font and colour 1.
	 */
	private void showStatusMessage() {
		
		drawGlyphs( " ", FontTable.fontBold, 57, 16, "c", 1, 0, -1, 1, 0, 48, 0, 0, "-", 72, 1 );
		drawGlyphs( NineAndNineView.thirdLabel, FontTable.fontCompact, 57, 5, "c", 1, 1, -1, 1, 0, 48, 0, 0, "c", 72, 2 );
		
	}

	/**
	 * Redraws the board and puts fourthLabel in the banner band in colour 9.
	 */
	private void drawLevelBonusLine() {

		drawBoard();

		drawGlyphs( " ", FontTable.fontBold, 57, 16, "c", 1, 0, -1, 1, 0, 48, 0, 0, "-", 72, 1 );
		drawGlyphs( NineAndNineView.fourthLabel, FontTable.fontCompact, 57, 5, "c", 1, 9, -1, 1, 0, 48, 0, 0, "c", 72, 2 );

	}

	/**
	 * Clears the 48 by 48 board area to 0 with a colour 9 frame on its edges, then centres
	 * fourthLabel over it with a line gap of 5.
	 */
	private void drawSubMessage() {
		
		for ( int row = 0; row < 48; row++ ) {
			for ( int col = 0; col < 48; col++ ) {
				NineAndNineView.cellGrid[ col + 80 * row ] = 0;
				if ( col == 0 || col == 47 || row == 0 || row == 47 ) {
					NineAndNineView.cellGrid[ col + 80 * row ] = 9;
				}
			}
		}
		
		drawGlyphs( NineAndNineView.fourthLabel, FontTable.fontMedium, 0, 7, "c", 1, 3, -1, 1, 1, 47, 0, 0, "c", 47, 5 );
		
	}

	/**
	 * Replaces the board area with the start frame, and blanks the time bar in mode 0 and in mode
	 * 1 after the first shot.
	 */
	private void drawLevelFrame() {
		
		for ( int row = 0; row < 48; row++ ) {
			for ( int col = 0; col < 48; col++ ) {
				NineAndNineView.cellGrid[ col + 80 * row ] = 0;
				if ( col == 0 || col == 47 || row == 0 || row == 47 ) {
					NineAndNineView.cellGrid[ col + 80 * row ] = 9;
				}
			}
		}
		
		if ( NineAndNineView.gameMode == 0 || ( NineAndNineView.gameMode == 1 && NineAndNineView.difficulty > 1 ) ) {
			drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 0, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
		}

		// Base -7 puts part of the glyph below position 0, where drawTextLine drops it.
		drawGlyphs( "PLAY§n ", FontTable.fontWide, 18, 10, "c", 1, 3, -1, 1, 1, 47, 0, 0, "-", 40, 0 );
		drawGlyphs( "$§n ", FontTable.fontBold, -7, 16, "c", 1, 3, -1, 1, 1, 47, 0, 0, "-", 40, 0 );
		drawGlyphs( "///", FontTable.fontBold, 47, 1, "c", 0, 9, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
		drawGlyphs( "///", FontTable.fontBold, 0, 1, "c", 0, 9, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
		
	}

	/**
	 * Draws the menu over the whole grid. It clears the grid and its mask, draws the two edge rows
	 * with gaps at 30, 31, 49 and 50, and draws lines through every row at long-axis positions 0,
	 * 29, 32, 48, 51 and 79.
	 */
	private void drawMenu() {

		for ( int row = 0; row < 48; row++ ) {
			for ( int col = 0; col < 80; col++ ) {
				NineAndNineView.cellGrid[ col + 80 * row ] = 0;
				NineAndNineView.cellGridMask[ col + 80 * row ] = 0;
				if ( row == 0 || row == 47 ) {
					NineAndNineView.cellGrid[ col + 80 * row ] = 9;
				}
				if ( row == 0 && col == 31 || row == 0 && col == 49 || row == 47 && col == 31 || row == 47 && col == 49 ) {
					NineAndNineView.cellGrid[ col + 80 * row ] = 0;
				}
				if ( row == 0 && col == 30 || row == 0 && col == 50 || row == 47 && col == 30 || row == 47 && col == 50 ) {
					NineAndNineView.cellGrid[ col + 80 * row ] = 0;
				}
			}
		}

		// varsLoaded makes the next flushFrame repaint every cell even where the mask and the grid
		// agree, which is needed because the mask has just been zeroed.
		NineAndNineView.varsLoaded = true;

		drawGlyphs( "MENU", FontTable.fontWide, 62, 12, "c", 1, 3, -1, 1, 1, 47, 0, 0, "-", 0, 0 );
		drawGlyphs( "1 vs 1", FontTable.fontWide, 37, 7, "c", 1, 3, -1, 1, 1, 47, 0, 0, "-", 0, 0 );
		drawGlyphs( "NEW§nGAME", FontTable.fontWide, 5, 11, "c", 1, 3, -1, 1, 1, 47, 0, 0, "-", 20, 0 );

		for ( int k = 0; k < 3840; k += 80 ) {
			NineAndNineView.cellGrid[ k ] = 9;
			NineAndNineView.cellGrid[ k + 79 ] = 9;
			NineAndNineView.cellGrid[ k + 29 ] = 9;
			NineAndNineView.cellGrid[ k + 51 ] = 9;
			NineAndNineView.cellGrid[ k + 32 ] = 9;
			NineAndNineView.cellGrid[ k + 48 ] = 9;
		}

	}

	/**
	 * A one-digit level moves the label 3 cells further in and the number 1 cell further in.
	 */
	private void drawLevelInfo() {
		
		int numberShift = 0, labelShift = 0;

		if ( NineAndNineView.difficulty < 10 ) {
			numberShift = 1;
			labelShift = 3;
		}

		drawGlyphs( " ", FontTable.fontBold, 57, 16, "c", 1, 0, -1, 1, 0, 48, 0, 0, "-", 72, 1 );
		drawGlyphs( NineAndNineView.firstLabel, FontTable.fontCompact, 62, 5, "s", 1, 9, -1, 1, labelShift + 1, 48, 0, 0, "-", 0, 1 );
		drawGlyphs( NineAndNineView.secondLabel, FontTable.fontMedium, 62, 7, "c", 1, 3, -1, 1, numberShift + 33, 48, 0, 0, "-", 0, 1 );
		
	}

	/**
	 * Shows the result of the last correct tap on the cell it cleared (lastIndex), in the colour
	 * of the number tapped (bestScore). In mode 0 that is the reaction points, followed by "x" and
	 * the multiplier when the multiplier is above 1, or preceded by a minus sign when it is below
	 * 1. In mode 1 it is how many numbers of the shot have been tapped: difficulty 5 with 0
	 * pending and 2 queued shows 3. popupCountdown 8 lets renderFrame erase it after eight bar
	 * steps.
	 */
	private void drawPointsPopup() {

		if ( NineAndNineView.gameMode == 0 && NineAndNineView.bestScore != 0 && NineAndNineView.lastIndex >= 0 ) {
			int row = (int)Math.floor( NineAndNineView.lastIndex / 3 ) * 16 + 1;
			int colStart = NineAndNineView.lastIndex % 3 * 16 + 1;

			if ( NineAndNineView.multiplier == 1 ) {
				drawGlyphs( "" + NineAndNineView.reactionPoints, FontTable.fontNarrow, row, 14, "c", 1, NineAndNineView.bestScore, -1, 1, colStart + 1, colStart + 14, 0, 0, "c", row + 14, 0 );
			} else if ( NineAndNineView.multiplier > 1 ) {
				drawGlyphs( NineAndNineView.reactionPoints + "§nx" + NineAndNineView.multiplier, FontTable.fontNarrow, row, 14, "c", 1, NineAndNineView.bestScore, -1, 1, colStart + 1, colStart + 14, 0, 0, "c", row + 14, 1 );
			} else if ( NineAndNineView.reactionPoints >= 100 ) {
				drawGlyphs( "-" + NineAndNineView.reactionPoints, FontTable.fontNarrow, row, 14, "d", 1, NineAndNineView.bestScore, -1, 1, colStart + 0, colStart + 14, 0, 0, "c", row + 14, 1 );
			} else {
				drawGlyphs( "-" + NineAndNineView.reactionPoints, FontTable.fontNarrow, row, 14, "c", 1, NineAndNineView.bestScore, -1, 1, colStart + 1, colStart + 14, 0, 0, "c", row + 14, 1 );
			}

			NineAndNineView.popupCountdown = 8;
		} else if ( NineAndNineView.gameMode == 1 && NineAndNineView.bestScore != 0 && NineAndNineView.lastIndex >= 0 ) {
			int queued = 0;
			for ( int i = 0; i < 9; i++ ) {
				if ( NineAndNineView.cellScores[ i ] != 0 ) {
					queued++;
				}
			}

			int row = (int)Math.floor( NineAndNineView.lastIndex / 3 ) * 16 + 1;
			int colStart = NineAndNineView.lastIndex % 3 * 16 + 1;

			drawGlyphs( "" + ( NineAndNineView.difficulty - NineAndNineView.pendingTiles - queued ), FontTable.fontNarrow, row, 14, "c", 1, NineAndNineView.bestScore, -1, 1, colStart + 1, colStart + 14, 0, 0, "c", row + 14, 0 );

			NineAndNineView.popupCountdown = 8;
		}

	}

	// disegna una riga di testo nella griglia e restituisce la nuova posizione di scorrimento
	private int drawTextLine( String text, int[][] font, int base, int height, String align, int fill, int color, int outline, int spacing, int start, int end, int scroll, int scrollPos ) {

		// Builds the line as a list of glyph columns, where each int's bit k lights position base
		// + k along the 80-cell axis, with parallel lists of colours and outline colours. It then
		// aligns or scrolls that list within start..end on the 48-cell axis and writes it into
		// cellGrid, one column per grid row.
		int length = 0;
		Vector<Integer> columns = new Vector<>();
		Vector<Integer> colors = new Vector<>();
		Vector<Integer> outlines = new Vector<>();
		Vector<Integer> charColors = new Vector<>();
		int codeIndex = 0;

		// start and end are clamped to 0..48, the short side; a start past end leaves an empty
		// span.
		if ( start < 0 ) {
			start = 0;
		}
		if ( start > 48 ) {
			start = 48;
		}
		if ( end < 0 ) {
			end = 0;
		}
		if ( end > 48 ) {
			end = 48;
		}
		if ( start > end ) {
			end = start;
		}

		// Every character starts in colour color % 10.
		for ( int i = 0; i < text.length(); i++ ) {
			charColors.add( i, color % colorMod );
		}

		// i codici §cN cambiano il colore dei caratteri successivi
		while ( codeIndex != -1 ) {
			codeIndex = text.indexOf( "§c", 0 );
			if ( codeIndex != -1 ) {
				int textLength = text.length();
				for ( int i = codeIndex; i < textLength; i++ ) {
					// Inserting at codeIndex..end puts the new colour at those positions and
					// pushes the old entries past the end, so elementAt(i) reads the new colour
					// for each later character. The three-character code is then cut from the
					// text. Only one digit is read, so §c3set draws "set" in colour 3.
					charColors.add( i, Integer.valueOf( text.substring( codeIndex + 2, codeIndex + 3 ) ) % colorMod );
				}
				text = text.substring( 0, codeIndex ) + text.substring( codeIndex + 3 );
			}
		}

		int textLength = text.length();
		for ( int i = 0; i < textLength; i++ ) {
			int code = text.codePointAt( i );
			// Codes outside 1..255 draw glyph 1.
			if ( code < 1 || code >= 256 ) {
				code = 1;
			}
			int outlineColor;
			// Control codes, 31 and below, never get an outline.
			if ( code > 31 && outline >= 0 ) {
				outlineColor = outline;
			} else {
				outlineColor = -1;
			}
			// A glyph is as wide as its column array.
			int glyphWidth = font[ code ].length;
			for ( int k = 0; k < glyphWidth; k++ ) {
				columns.add( length, font[ code ][ k ] );
				colors.add( length, charColors.elementAt( i ) );
				outlines.add( length, outlineColor );
				length++;
			}
			// Spacing columns go between characters, never after the last one; they carry the
			// character's colour only when the outline colour is 0.
			if ( i < textLength - 1 && spacing != 0 ) {
				for ( int k = 0; k < spacing; k++ ) {
					columns.add( length, 0 );
					outlines.add( length, outlineColor );
					if ( outlineColor == 0 ) {
						colors.add( length, charColors.elementAt( i ) );
					} else {
						colors.add( length, 0 );
					}
					length++;
				}
			}
			// With an outline, one more blank column follows each glyph, so the outline can sit to
			// the right of its last lit column.
			if ( outlineColor >= 0 ) {
				outlines.add( length, outlineColor );
				columns.add( length, 0 );
				colors.add( length, charColors.elementAt( i ) );
				length++;
			}
		}

		int width = end - start;
		int first;

		// In scroll mode scrollPos steps from 0 to width + length - 1 and then wraps, sliding the
		// text one column per call; with align "d" the position counts from the other end.
		if ( scroll != 0 ) {
			int total = width + length;
			int offsetPos;
			if ( align.equals( "d" ) ) {
				offsetPos = total - scrollPos;
			} else {
				offsetPos = scrollPos;
			}
			int last;
			if ( offsetPos >= length ) {
				int pad = offsetPos - length;
				for ( int k = 0; k < pad; k++ ) {
					columns.add( 0, 0 );
					colors.add( 0, 0 );
					outlines.add( 0, 0 );
					length++;
				}
				first = 0;
				last = length;
				length = width;
			} else {
				first = length - offsetPos;
				if ( length > width ) {
					if ( offsetPos <= width ) {
						last = length;
					} else {
						last = length;
						length -= offsetPos - width;
					}
				} else {
					last = length;
					length = width;
				}
			}
			if ( last < width ) {
				for ( ; last < width; last++ ) {
					columns.add( last, 0 );
					colors.add( last, 0 );
					outlines.add( last, 0 );
				}
			}
			if ( !align.equals( "d" ) ) {
				scrollPos = offsetPos;
			}
			scrollPos++;
			if ( scrollPos == total ) {
				scrollPos = 0;
			}
			width = length;
		} else {
			int startCol;
			if ( align.equals( "s" ) ) {
				if ( length < width ) {
					if ( fill != 0 ) {
						for ( int k = length; k < width; k++ ) {
							columns.add( k, 0 );
							colors.add( k, 0 );
							outlines.add( k, 0 );
						}
						end = width;
					} else {
						end = length;
					}
				} else {
					end = width;
				}
				startCol = start;
			} else {
				startCol = 0;
			}
			if ( align.equals( "d" ) ) {
				if ( length < width ) {
					if ( fill != 0 ) {
						int pad = width - length;
						for ( int k = 0; k < pad; k++ ) {
							columns.add( 0, 0 );
							colors.add( 0, 0 );
							outlines.add( 0, 0 );
						}
						first = 0;
						startCol = start;
						end = width;
					} else {
						startCol = width - length + start;
						end = length;
						first = 0;
					}
				} else {
					first = length - width;
					startCol = start;
					end = length;
				}
			} else {
				first = 0;
			}
			if ( align.equals( "c" ) ) {
				if ( length < width ) {
					if ( fill != 0 ) {
						// The left pad is the floor of half the spare columns and the right pad
						// gets the rest, so 28 spare columns give 14 and 14, and 27 give 13 and
						// 14.
						int pad = (int)Math.floor( ( width - length ) / 2 );
						for ( int k = 0; k < pad; k++ ) {
							columns.add( 0, 0 );
							colors.add( 0, 0 );
							outlines.add( 0, 0 );
						}
						for ( int k = 0; k < width - length - pad; k++ ) {
							columns.add( 0 );
							colors.add( 0 );
							outlines.add( 0 );
						}
					} else {
						// Example: span 0..48 with 20 columns and fill 0 moves start to 14, so the
						// text covers rows 14..33.
						start = (int)( start + Math.floor( ( width - length ) / 2 ) );
						width = length;
					}
				} else {
					first = (int)Math.floor( ( length - width ) / 2 );
					width += first;
				}
			} else {
				start = startCol;
				width = end;
			}
		}

		// Writes column col to grid row start + col - first. A lit bit writes the column's colour,
		// and an unlit bit to the right of a lit bit in the previous column gets the outline. Any
		// other cell is set to 0 with fill and left as it was without fill. Positions outside
		// 0..79 are skipped, which is what lets callers use negative bases.
		int rowOffset = start * 80;
		for ( int col = first; col < width; col++ ) {
			for ( int bit = 0; bit < height; bit++ ) {
				int cell = bit + base;
				if ( cell >= 0 && cell < 80 ) {
					if ( ( columns.elementAt( col ) & 1 << bit ) != 0 ) {
						NineAndNineView.cellGrid[ cell + rowOffset ] = colors.elementAt( col );
					} else if ( outlines.elementAt( col ) >= 0 && col - first > 0
							&& ( columns.elementAt( col - 1 ) & 1 << bit ) != 0 ) {
						if ( outlines.elementAt( col ) > 0 ) {
							NineAndNineView.cellGrid[ cell + rowOffset ] = outline % colorMod;
						} else if ( outlines.elementAt( col ) == 0 ) {
							NineAndNineView.cellGrid[ cell + rowOffset ] = 0;
						} else {
							NineAndNineView.cellGrid[ cell + rowOffset ] = colors.elementAt( col );
						}
					} else if ( fill != 0 ) {
						NineAndNineView.cellGrid[ cell + rowOffset ] = 0;
					}
				}
			}
			rowOffset += 80;
		}

		// Returned so a scrolling caller can pass the next position back in; with scroll 0 it
		// comes back unchanged.
		return scrollPos;

	}

	// disegna un testo su piu' righe separate da §n
	private void drawGlyphs( String text, int[][] font, int base, int height, String align, int fill, int color, int outline, int spacing, int start, int end, int scroll, int scrollPos, String layout, int area, int lineGap ) {

		// Splits the text at §n and places each line along the 80-cell axis. Lines after the first
		// add lineGap, and each line is drawn with height + gap rows, so with fill the gap rows
		// are cleared as well.
		String[] lines = text.split( "§n" );
		int gap = 0;

		// area 0 means the whole 80-cell axis.
		if ( area == 0 ) {
			area = 80;
		}

		// Layout "-" stacks lines from base, with the first line farthest from it. One line lands
		// at base; three 16-high lines with no gap land at base + 34, base + 18 and base + 2.
		if ( layout.equals( "-" ) ) {
			for ( int line = 0; line < lines.length; line++ ) {
				if ( line > 0 ) {
					gap = lineGap;
				}
				drawTextLine( lines[ line ], font, lines.length * height + lines.length - 1 + base - ( height + gap ) * ( line + 1 ) + gap, height + gap, align, fill, color, outline, spacing, start, end, scroll, scrollPos );
			}
			return;
		}

		if ( layout.equals( "a" ) ) {
			for ( int line = 0; line < lines.length; line++ ) {
				if ( line > 0 ) {
					gap = lineGap;
				}
				// Layouts "a" and "b" take the line height from font[0][0]: "a" hangs lines down
				// from area, and "b" stacks them up from 0.
				drawTextLine( lines[ line ], font, area - ( font[ 0 ][ 0 ] + gap ) * ( line + 1 ) + gap, font[ 0 ][ 0 ] + gap, align, fill, color, outline, spacing, start, end, scroll, scrollPos );
			}
		} else if ( layout.equals( "b" ) ) {
			for ( int line = 0; line < lines.length; line++ ) {
				if ( line > 0 ) {
					gap = lineGap;
				}
				drawTextLine( lines[ line ], font, lines.length * font[ 0 ][ 0 ] + lines.length - 1 - ( font[ 0 ][ 0 ] + gap ) * ( line + 1 ) + gap, font[ 0 ][ 0 ] + gap, align, fill, color, outline, spacing, start, end, scroll, scrollPos );
			}
		} else if ( layout.equals( "c" ) ) {
			// Layout "c" centres the block in the space from base to area. Example: base 57 and
			// area 72 with a 7-high font leave 15 - 7 = 8 spare rows, so a single line lands at 57
			// + 4 = 61.
			if ( base != 0 ) {
				area -= base;
			}
			// extra moves a multi-line block by half its total gap, one less for three or more
			// lines, and never by a negative amount.
			int shift = (int)Math.floor( ( lines.length - 1 ) * lineGap / 2 );
			if ( lines.length >= 3 ) {
				shift--;
			}
			int extra = shift < 0 ? 0 : shift;
			for ( int line = 0; line < lines.length; line++ ) {
				if ( line > 0 ) {
					gap = lineGap;
				}
				drawTextLine( lines[ line ], font,
						(int)Math.floor( ( area - ( lines.length * font[ 0 ][ 0 ] + lines.length - 1 ) ) / 2 ) + base
						+ ( lines.length * font[ 0 ][ 0 ] + lines.length - 1 ) - ( font[ 0 ][ 0 ] + gap ) * ( line + 1 ) + gap + extra,
						font[ 0 ][ 0 ] + gap, align, fill, color, outline, spacing, start, end, scroll, scrollPos );
			}
		}

	}

	// prepara il puzzle a tessere scorrevoli
	private void shufflePuzzle( int count1, int count2, int count3, int count4, int count5, int count6, int count7, int count8 ) {

		// Builds the mode 2 puzzle. Numbers are placed by count, 100 random slides scramble them,
		// and the result is copied into cellStates and cellMarks as the arrangement shown in the
		// top panel and compared by puzzleDiffers. A few more slides then make the playing board
		// differ from it. cellScores is all 1, so currentTile() stays 1.
		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellTypes[ i ] = 0;
		}
		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellScores[ i ] = 1;
		}
		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellStates[ i ] = 0;
		}
		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellMarks[ i ] = 0;
		}

		int filled = 0;
		NineAndNineView.pendingTiles = 0;

		int[] counts = { count1, count2, count3, count4, count5, count6, count7, count8 };
		int[] numbers = { 1, 2, 3, 4, 5, 6, 7, 8 };
		int[] saved = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		// numbers is shuffled in place, so which number receives which count is random.
		NineAndNineView.shuffleArray( numbers );

		for ( int n = 0; n < 7; n++ ) {
			for ( int k = 0; k < counts[ n ] && filled <= 9; filled++, k++ ) {
				NineAndNineView.cellTypes[ filled ] = numbers[ n ];
			}
		}
		// Cells that the counts leave empty take numbers[7].
		for ( ; filled < 9; filled++ ) {
			NineAndNineView.cellTypes[ filled ] = numbers[ 7 ];
		}
		NineAndNineView.cellTypes[ 8 ] = 0;

		// Moves that do not apply return 0 and change nothing, so fewer than 100 slides can
		// happen.
		for ( int i = 0; i < 100; i++ ) {
			moveTile( (int)Math.floor( Math.random() * 24.0 ) );
		}

		// The scrambled board becomes the arrangement that puzzleDiffers compares against.
		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellStates[ i ] = NineAndNineView.cellTypes[ i ];
			NineAndNineView.cellMarks[ i ] = NineAndNineView.cellTypes[ i ];
		}

		// Repeats while the board still matches that copy; each pass makes six accepted slides.
		while ( puzzleDiffers() == 0 ) {
			int lastMove = 0;
			int moves = 0;
			int move = 0;
			while ( moves < 6 ) {
				// evita che una mossa annulli subito la precedente
				while ( move == 0 || move != 0 && lastMove != move && ( lastMove == move + 100 || lastMove == move - 100 ) ) {
					for ( int k = 0; k < 9; k++ ) {
						saved[ k ] = NineAndNineView.cellTypes[ k ];
					}
					// A move and its reverse return codes 100 apart (3 and 103 both swap cells 1
					// and 2), so lastMove == move ± 100 detects an immediate undo.
					move = moveTile( (int)Math.floor( Math.random() * 24.0 ) );
					int same = 0;
					for ( int k = 0; k < 9; k++ ) {
						if ( saved[ k ] == NineAndNineView.cellTypes[ k ] ) {
							same++;
						}
					}
					// An unchanged board means the slide did not apply, and move 0 asks for
					// another try.
					if ( same == 9 ) {
						move = 0;
					}
					// An undo is rolled back from saved and the loop tries again.
					if ( move != 0 && lastMove != move && ( lastMove == move + 100 || lastMove == move - 100 ) ) {
						for ( int k = 0; k < 9; k++ ) {
							NineAndNineView.cellTypes[ k ] = saved[ k ];
						}
					}
				}
				lastMove = move;
				moves++;
				move = 0;
			}
		}

	}

	/**
	 * Draws one half of the two-player score screen: slot 1 fills long-axis positions 0..39 and
	 * slot 2 fills 40..79, each ending in a dashed line. A half shows column heads, both players'
	 * points, the set and game counts allowed by setType, a serve marker on the server's row and a
	 * status line. With activePlayer 10 or 11, flushFrame turns the two halves to face opposite
	 * ends.
	 */
	private void drawMatchScreen( int slot ) {
		
		int nameStart = 0, pointsShift = 0, panelOffset = 0;

		// setType 0 and 1 show no set column, so the names start 7 cells in to leave room for
		// marker glyph 17. setType 0 also shows no game column and shifts the points 4 cells.
		if ( NineAndNineView.setType == 0 || NineAndNineView.setType == 1 ) {
			nameStart = 7;
		}
		if ( NineAndNineView.setType == 0 ) {
			pointsShift = 4;
		}
		if ( slot == 2 ) {
			panelOffset = 40;
		}
		for ( int row = 0; row < 48; row++ ) {
			for ( int col = 0 + panelOffset; col < 40 + panelOffset; col++ ) {
				NineAndNineView.cellGrid[ col + 80 * row ] = 0;
				if ( col == 39 + panelOffset && row % 2 == 0 ) {
					NineAndNineView.cellGrid[ col + 80 * row ] = 9;
				}
			}
		}

		String player1Label = Character.valueOf( (char)( 9 ) ).toString() + "P" + Character.valueOf( (char)( 14 ) ).toString() + "1  ";
		String player2Label = Character.valueOf( (char)( 9 ) ).toString() + "P" + Character.valueOf( (char)( 14 ) ).toString() + "2  ";

		if ( NineAndNineView.setType == 3 ) {
			drawGlyphs( "s", FontTable.fontTiny, 32 + panelOffset, 5, "s", 1, 9, -1, 1, 20, 26, 0, 0, "-", 0, 1 );
		}
		if ( NineAndNineView.setType == 3 || NineAndNineView.setType == 1 ) {
			drawGlyphs( "g", FontTable.fontTiny, 32 + panelOffset, 5, "s", 1, 9, -1, 1, 28, 34, 0, 0, "-", 0, 1 );
		}
		drawGlyphs( "p" + Character.valueOf( (char)( 12 ) ).toString(), FontTable.fontTiny, 32 + panelOffset, 5, "c", 1, 9, -1, 1, 38 - pointsShift, 48 - pointsShift, 0, 0, "-", 0, 1 );

		// Zero points and tiebreak scores use the bold font, centred; advantage (4) uses the
		// medium font; 15, 30 and 40 are right-aligned.
		if ( NineAndNineView.xCounts[ 0 ] == 0 
				|| ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6 
				&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 ) ) {
			drawGlyphs( tileLabel( NineAndNineView.xCounts[ 0 ] ), FontTable.fontBold, 0 + panelOffset + 23, 7, "c", 1, 6, -1, 1, 37 - pointsShift, 48 - pointsShift, 0, 0, "-", 0, 1 );
		} else {
			if ( NineAndNineView.xCounts[ 0 ] == 4 ) {
				drawGlyphs( tileLabel( NineAndNineView.xCounts[ 0 ] ), FontTable.fontMedium, 0 + panelOffset + 23, 7, "c", 1, 6, -1, 1, 37 - pointsShift, 48 - pointsShift, 0, 0, "-", 0, 1 );
			} else {
				drawGlyphs( tileLabel( NineAndNineView.xCounts[ 0 ] ), FontTable.fontBold, 0 + panelOffset + 23, 7, "d", 1, 6, -1, 1, 37 - pointsShift, 48 - pointsShift, 0, 0, "-", 0, 1 );
			}
		}
		drawGlyphs( player1Label, FontTable.fontTiny, 0 + panelOffset + 23 + 1, 5, "s", 1, 7, -1, 1, 0 + nameStart, 37 - pointsShift, 0, 0, "-", 0, 1 );
		if ( NineAndNineView.setType == 3 ) {
			drawGlyphs( "" + NineAndNineView.yCounts[ 0 ], FontTable.fontBold, 0 + panelOffset + 23, 7, "c", 1, 3, -1, 1, 20, 26, 0, 0, "-", 0, 1 );
		}
		if ( NineAndNineView.setType == 3 || NineAndNineView.setType == 1 ) {
			drawGlyphs( "" + NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ], FontTable.fontBold, 0 + panelOffset + 23, 7, "c", 1, 6, -1, 1, 28, 34, 0, 0, "-", 0, 1 );
		}
		if ( NineAndNineView.xCounts[ 1 ] == 0 
				|| ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6 
				&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 ) ) {
			drawGlyphs( tileLabel( NineAndNineView.xCounts[ 1 ] ), FontTable.fontBold, 0 + panelOffset + 14, 7, "c", 1, 6, -1, 1, 37 - pointsShift, 48 - pointsShift, 0, 0, "-", 0, 1 );
		} else {
			if ( NineAndNineView.xCounts[ 1 ] == 4 ) {
				drawGlyphs( tileLabel( NineAndNineView.xCounts[ 1 ] ), FontTable.fontMedium, 0 + panelOffset + 14, 7, "c", 1, 6, -1, 1, 37 - pointsShift, 48 - pointsShift, 0, 0, "-", 0, 1 );
			} else {
				drawGlyphs( tileLabel( NineAndNineView.xCounts[ 1 ] ), FontTable.fontBold, 0 + panelOffset + 14, 7, "d", 1, 6, -1, 1, 37 - pointsShift, 48 - pointsShift, 0, 0, "-", 0, 1 );
			}
		}
		drawGlyphs( player2Label, FontTable.fontTiny, 0 + panelOffset + 14 + 1, 5, "s", 1, 7, -1, 1, 0 + nameStart, 37 - pointsShift, 0, 0, "-", 0, 1 );
		if ( NineAndNineView.setType == 3 ) {
			drawGlyphs( "" + NineAndNineView.yCounts[ 1 ], FontTable.fontBold, 0 + panelOffset + 14, 7, "c", 1, 3, -1, 1, 20, 26, 0, 0, "-", 0, 1 );
		}
		if ( NineAndNineView.setType == 3 || NineAndNineView.setType == 1 ) {
			drawGlyphs( "" + NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ], FontTable.fontBold, 0 + panelOffset + 14, 7, "c", 1, 6, -1, 1, 28, 34, 0, 0, "-", 0, 1 );
		}

		// startPlayer % 10 == 1 means player 1 serves, so the marker goes on player 1's row (base
		// 23); otherwise it goes on player 2's row (base 14).
		if ( NineAndNineView.startPlayer % 10 == 1 ) {
			if ( NineAndNineView.setType == 0 || NineAndNineView.setType == 1 ) {
				drawGlyphs( Character.valueOf( (char)( 17 ) ).toString(), FontTable.fontMedium, 0 + panelOffset + 23, 7, "s", 1, 6, -1, 1, 0, 7, 0, 0, "-", 0, 1 );
			} else {
				drawGlyphs( "P", FontTable.fontMedium, 0 + panelOffset + 23, 7, "s", 1, 6, -1, 1, 0, 1, 0, 0, "-", 0, 1 );
			}
			// Panel 1 belongs to player 1 and panel 2 to player 2. Each shows serve (with glyph
			// 16) or receive for its player, replaced by that player's point flag from scorePoint
			// when one is set.
			if ( slot == 2 ) {
				if ( NineAndNineView.pointLabel2.equals( "" ) ) {
					drawGlyphs( "receive", FontTable.fontTiny, 4 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
				} else {
					drawGlyphs( NineAndNineView.pointLabel2, FontTable.fontTiny, 1 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
				}
			} else {
				if ( NineAndNineView.pointLabel1.equals( "" ) ) {
					drawGlyphs( "serve " + Character.valueOf( (char)( 16 ) ).toString(), FontTable.fontTiny, 4 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
				} else {
					drawGlyphs( NineAndNineView.pointLabel1, FontTable.fontTiny, 1 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 38, 0, 0, "-", 0, 1 );
				}
				drawGlyphs( Character.valueOf( (char)( 16 ) ).toString(), FontTable.fontMedium, 3 + panelOffset, 7, "s", 1, 4, -1, 1, 38, 48, 0, 0, "-", 0, 1 );
			}
		} else {
			if ( NineAndNineView.setType == 0 || NineAndNineView.setType == 1 ) {
				drawGlyphs( Character.valueOf( (char)( 17 ) ).toString(), FontTable.fontMedium, 0 + panelOffset + 14, 7, "s", 1, 6, -1, 1, 0, 7, 0, 0, "-", 0, 1 );
			} else {
				drawGlyphs( "P", FontTable.fontMedium, 0 + panelOffset + 14, 7, "s", 1, 6, -1, 1, 0, 1, 0, 0, "-", 0, 1 );
			}
			if ( slot == 2 ) {
				if ( NineAndNineView.pointLabel2.equals( "" ) ) {
					drawGlyphs( "serve " + Character.valueOf( (char)( 16 ) ).toString(), FontTable.fontTiny, 4 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
				} else {
					drawGlyphs( NineAndNineView.pointLabel2, FontTable.fontTiny, 1 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 38, 0, 0, "-", 0, 1 );
				}
				drawGlyphs( Character.valueOf( (char)( 16 ) ).toString(), FontTable.fontMedium, 3 + panelOffset, 7, "s", 1, 4, -1, 1, 38, 48, 0, 0, "-", 0, 1 );
			} else {
				if ( NineAndNineView.pointLabel1.equals( "" ) ) {
					drawGlyphs( "receive", FontTable.fontTiny, 4 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
				} else {
					drawGlyphs( NineAndNineView.pointLabel1, FontTable.fontTiny, 1 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
				}
			}
		}
		
	}

	/**
	 * Clears one half as drawMatchScreen does and titles it with its player number. Type 0 names
	 * the match format and -1 announces the tiebreak of the current set. A scorePoint result names
	 * the game or set just decided and whether this panel's player won it; type % 10 is the
	 * winner, so 12 % 10 = 2.
	 */
	private void drawResultBoard( int slot, int type ) {
		
		int panelOffset = 0;

		if ( slot == 2 ) {
			panelOffset = 40;
		}
		for ( int row = 0; row < 48; row++ ) {
			for ( int col = 0 + panelOffset; col < 40 + panelOffset; col++ ) {
				NineAndNineView.cellGrid[ col + 80 * row ] = 0;
				if ( col == 39 + panelOffset && row % 2 == 0 ) {
					NineAndNineView.cellGrid[ col + 80 * row ] = 9;
				}
			}
		}

		drawGlyphs( "" + slot, FontTable.fontBold, 29 + panelOffset - 1, 7, "d", 1, 6, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
		drawGlyphs( "Player", FontTable.fontMedium, 29 + panelOffset - 1, 7, "s", 1, 6, -1, 1, 0, 40, 0, 0, "-", 0, 1 );

		if ( type == 0 ) {
			if ( NineAndNineView.setType == 0 ) {
				drawGlyphs( "tiebreak§nmatch", FontTable.fontCompact, 10 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 4 );
			} else if ( NineAndNineView.setType == 1 ) {
				drawGlyphs( "1 set§nmatch", FontTable.fontCompact, 10 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 4 );
			} else if ( NineAndNineView.setType == 3 ) {
				drawGlyphs( "3 sets§nmatch", FontTable.fontCompact, 10 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 4 );
			}
		} else if ( type == -1 ) {
			drawGlyphs( "tiebreak§nset " + NineAndNineView.currentSet, FontTable.fontCompact, 10 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 4 );
		} else {
			String outcome;
			if ( slot != type % 10 ) {
				outcome = "§c1loses§c4§n";
			} else {
				outcome = "§c3wins§c4§n";
			}
			// The game number is the total number of games in the current set, including the one
			// just won; the set number is the total number of sets finished.
			if ( type == 1 || type == 2 ) {
				drawGlyphs( outcome + "game " + ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] 
						+ NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] ), FontTable.fontCompact, 10 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 4 );
			} else if ( type == 11 || type == 12 || type == 101 || type == 102 ) {
				drawGlyphs( outcome + "set " + ( NineAndNineView.yCounts[ 0 ] 
						+ NineAndNineView.yCounts[ 1 ] ), FontTable.fontCompact, 10 + panelOffset, 5, "c", 1, 4, -1, 1, 0, 48, 0, 0, "-", 0, 4 );
			}
		}
		
	}

	/**
	 * Draws the frame and a bar of time used, shifted col cells along the long axis; the -10
	 * sequence moves col from 1 to 32. The bar runs from 48 - timeBarLevel to 48 because
	 * processState has already turned timeBarLevel into time used.
	 */
	private void drawGameOverBox( int val, int col ) {
		
		drawGlyphs( separatorText, FontTable.fontBold, col - 2, 16, "c", 0, 9, -1, 0, 0, 48, 0, 0, "-", 0, 0 );

		drawGlyphs( Character.valueOf( (char)( 6 ) ).toString(), FontTable.fontBold, col + 54, 16, "c", 1, 9, -1, 1, 0, 48, 0, 0, "-", 0, 0 );
		
		drawGlyphs( ")))§n(((§n)))", FontTable.fontBold, col - 2, 16, "c", 0, val, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
		
		drawGlyphs( "!!!", FontTable.fontBold, col - 3, 2, "c", 1, 6, -1, 0, 48 - NineAndNineView.timeBarLevel, 48, 0, 0, "-", 0, 0 );
		
	}

	/**
	 * Shows the nine special-bonus glyphs 156..164, each lit in colour 3 when its cellStates entry
	 * is set. The rows are flipped: position p shows entry flipRow(p), so position 0 shows glyph
	 * 162 for entry 6, matching the positions that the -5 sequence uses.
	 */
	private void drawSpecialTiles() {
		
		int color = 9;
		for ( int i = 0; i < 3; i++ ) {
			color = 9;
			if ( NineAndNineView.cellStates[ i + 6 ] > 0 ) {
				color = 3;
			}
			drawGlyphs( Character.valueOf( (char)( i + 162 ) ).toString(), FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, color, -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
		}
		for ( int i = 3; i < 6; i++ ) {
			color = 9;
			if ( NineAndNineView.cellStates[ i ] > 0 ) {
				color = 3;
			}
			drawGlyphs( Character.valueOf( (char)( i + 156 ) ).toString(), FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, color, -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
		}
		for ( int i = 6; i < 9; i++ ) {
			color = 9;
			if ( NineAndNineView.cellStates[ i - 6 ] > 0 ) {
				color = 3;
			}
			drawGlyphs( Character.valueOf( (char)( i + 150 ) ).toString(), FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, color, -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
		}
		
	}

	/**
	 * Draws the bar from 0 to timeBarLevel in the given colour and, because fill is set, blanks
	 * the unlit cells of that span.
	 */
	private void drawTimeBar( int color ) {

		drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 1, color, -1, 0, 0, NineAndNineView.timeBarLevel, 0, 0, "-", 0, 0 );

	}

	/**
	 * Draws a 3 by 3 pad of glyphs 12..15 at bases 34, 18 and 2, each in its own colour. Entries
	 * from index stato onward are blanked, so stato 9 lights all nine and stato 0 lights none; a
	 * negative stato draws nothing.
	 */
	private void drawNumberPad( int stato ) {
		
		int[] colors = { 3, 5, 7, 2, 9, 8, 1, 4, 6 };

		if ( stato < 0 ) {
			return;
		}
		
		for ( int i = stato; i < 9; i++ ) {
			colors[ i ] = 0;
		}

		drawGlyphs( Character.valueOf( (char)( 14 ) ).toString(), FontTable.fontBold, 34, 12, "c", 1, colors[ 0 ], -1, 1, 2, 14, 0, 0, "-", 0, 0 );
		drawGlyphs( Character.valueOf( (char)( 13 ) ).toString(), FontTable.fontBold, 34, 12, "c", 1, colors[ 1 ], -1, 1, 18, 30, 0, 0, "-", 0, 0 );
		drawGlyphs( Character.valueOf( (char)( 14 ) ).toString(), FontTable.fontBold, 34, 12, "c", 1, colors[ 2 ], -1, 1, 34, 46, 0, 0, "-", 0, 0 );

		drawGlyphs( Character.valueOf( (char)( 12 ) ).toString(), FontTable.fontBold, 18, 12, "c", 1, colors[ 3 ], -1, 1, 2, 14, 0, 0, "-", 0, 0 );
		drawGlyphs( Character.valueOf( (char)( 15 ) ).toString(), FontTable.fontBold, 18, 12, "c", 1, colors[ 4 ], -1, 1, 18, 30, 0, 0, "-", 0, 0 );
		drawGlyphs( Character.valueOf( (char)( 14 ) ).toString(), FontTable.fontBold, 18, 12, "c", 1, colors[ 5 ], -1, 1, 34, 46, 0, 0, "-", 0, 0 );

		drawGlyphs( Character.valueOf( (char)( 13 ) ).toString(), FontTable.fontBold, 2, 12, "c", 1, colors[ 6 ], -1, 1, 2, 14, 0, 0, "-", 0, 0 );
		drawGlyphs( Character.valueOf( (char)( 14 ) ).toString(), FontTable.fontBold, 2, 12, "c", 1, colors[ 7 ], -1, 1, 18, 30, 0, 0, "-", 0, 0 );
		drawGlyphs( Character.valueOf( (char)( 12 ) ).toString(), FontTable.fontBold, 2, 12, "c", 1, colors[ 8 ], -1, 1, 34, 46, 0, 0, "-", 0, 0 );
		
	}

	private void drawBorders( int stato ) {
		
		// Base -2 with three 16-high lines puts the lines at 32, 16 and 0, which covers positions
		// 0..47, the board area.
		drawGlyphs( separatorText, FontTable.fontBold, -2, 16, "c", 0, 9, -1, 0, 0, 48, 0, 0, "-", 0, 0 );

		drawGlyphs( ")))§n(((§n)))", FontTable.fontBold, -2, 16, "c", 0, stato, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
		
	}

	/**
	 * Draws val at base 73, the score row.
	 */
	private void drawCountdown( int val ) {
		
		drawGlyphs( "" + val, FontTable.fontNormal, 73, 7, "c", 1, 3, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
		
	}

	/**
	 * Redraws the strip at base 52 for mode 1. On the first shot (val 1), when col is 0 and no
	 * wait is running, the bar is split at threshold: colour 3 below threshold - 1, colour 6 for
	 * the single cell at threshold - 1, and colour 1 from threshold up. Marker glyph 13 spans
	 * threshold - 5 to threshold + 4. Later shots show "shot" and the shot number.
	 */
	private void drawShotInfo( int val, int col ) {
		
		drawGlyphs( " ", FontTable.fontNarrow, 52, 5, "s", 1, 0, -1, 1, 0, 48, 0, 0, "-", 0, 0 );
		if ( val == 1 ) {
			if ( col == 0 && NineAndNineView.waitCount == 0 ) {
				drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 3, -1, 0, 0, NineAndNineView.threshold - 1, 0, 0, "-", 0, 0 );
			}

			if ( col == 0 && NineAndNineView.waitCount == 0 ) {
				drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 6, -1, 0, NineAndNineView.threshold - 1, NineAndNineView.threshold, 0, 0, "-", 0, 0 );
			}

			if ( col == 0 && NineAndNineView.waitCount == 0 ) {
				drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 1, -1, 0, NineAndNineView.threshold, 48, 0, 0, "-", 0, 0 );
			}

			drawGlyphs( Character.valueOf( (char)( 13 ) ).toString(), FontTable.fontNarrow, 52, 5, "s", 0, 6, -1, 1, NineAndNineView.threshold - 5, NineAndNineView.threshold + 4, 0, 0, "-", 0, 0 );
		} else {
			drawGlyphs( "shot " + NineAndNineView.difficulty, FontTable.fontCompact, 52, 5, "c", 1, 9, -1, 1, 0, 48, 0, 0, "-", 0, 0 );
		}
		
	}

	/**
	 * Mode 0 only: puts "-" on progress cell 22 + turnCount + shift and clears row 51. The -3 and
	 * -4 sequences alternate this, with shift -1, and drawHud so the mark blinks.
	 */
	private void drawServeInfo( int shift ) {

		if ( NineAndNineView.gameMode == 0 ) {
			int pos = 0 + shift;
			drawGlyphs( "-", FontTable.fontNarrow, 52, 5, "s", 0, 9, -1, 1, pos + 22 + NineAndNineView.turnCount, pos + 22 + NineAndNineView.turnCount + 1, 0, 0, "-", 0, 0 );
			drawGlyphs( "///", FontTable.fontBold, 51, 1, "c", 1, 0, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
		}

	}

	/**
	 * Sets the banner text and colour for the selected tile type and shows the banner in colour 9;
	 * the -2 sequence then flashes it in bannerColor.
	 */
	private void showTileName() {

		int tipo = NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ];

		switch ( tipo ) {
		case 10:
			NineAndNineView.thirdLabel = "BOMB";
			NineAndNineView.bannerColor = 3;
			break;

		case 11:
			NineAndNineView.thirdLabel = "FILL";
			NineAndNineView.bannerColor = 1;
			break;

		case 12:
			NineAndNineView.thirdLabel = "TIME +";
			NineAndNineView.bannerColor = 3;
			break;

		case 13:
			NineAndNineView.thirdLabel = "TIME -";
			NineAndNineView.bannerColor = 1;
			break;

		case 14:
			NineAndNineView.thirdLabel = "SAME§nCOLOR";
			NineAndNineView.bannerColor = 3;
			break;

		case 15:
			NineAndNineView.thirdLabel = "CHANGE§nCOLORS";
			NineAndNineView.bannerColor = 1;
			break;

		case 16:
			NineAndNineView.thirdLabel = "EXTRA§nLIFE";
			NineAndNineView.bannerColor = 3;
			break;

		case 17:
			NineAndNineView.thirdLabel = "DEATH";
			NineAndNineView.bannerColor = 1;
			break;

		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			// Example: type 20 - 17 = 3 gives "+1000"; types 23..27 give -10 down to -100000 in
			// the same way.
			tipo -= 17;
			NineAndNineView.thirdLabel = "+" + (int)Math.pow( 10.0, tipo );
			NineAndNineView.bannerColor = 3;
			break;

		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
			tipo -= 22;
			NineAndNineView.thirdLabel = "-" + (int)Math.pow( 10.0, tipo );
			NineAndNineView.bannerColor = 1;
			break;

		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			// Types 28..35 show multipliers 2..9 after glyph 8.
			tipo -= 26;
			NineAndNineView.thirdLabel = Character.valueOf( (char)( 8 ) ).toString() + tipo;
			NineAndNineView.bannerColor = 3;
			break;

		case 36:
			NineAndNineView.thirdLabel = Character.valueOf( (char)( 8 ) ).toString() + "-1";
			NineAndNineView.bannerColor = 1;
			break;

		case 37:
			NineAndNineView.thirdLabel = "NEXT§nLEVEL";
			NineAndNineView.bannerColor = 3;
			break;

		case 38:
			NineAndNineView.thirdLabel = "RESTART§nLEVEL";
			NineAndNineView.bannerColor = 1;
			break;

		case 39:
			NineAndNineView.thirdLabel = "CANCEL§nNUMBER";
			NineAndNineView.bannerColor = 1;
			break;

		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
			NineAndNineView.thirdLabel = "SPECIAL§nBONUS";
			NineAndNineView.bannerColor = 3;
			break;

		case 53:
			NineAndNineView.thirdLabel = "???";
			NineAndNineView.bannerColor = 6;
			break;

		}

		drawBonusBanner( 9 );

	}

	/**
	 * Outside mode 1, adds points to gameScore, keeps the total at 0 or more and draws it
	 * right-aligned at base 73. The label to its left shortens as the number grows so both fit the
	 * 48 cells, and from 1,000,000 no label is drawn. Mode 1 ignores the points and shows the
	 * active player's number instead.
	 */
	private void updateScore( int points ) {

		if ( NineAndNineView.gameMode != 1 ) {
			NineAndNineView.gameScore += points;
			if ( NineAndNineView.gameScore < 0 ) {
				NineAndNineView.gameScore = 0;
			}

			drawGlyphs( "" + NineAndNineView.gameScore, FontTable.fontBold, 73, 7, "d", 1, 6, -1, 1, 0, 48, 0, 0, "-", 0, 1 );

			if ( NineAndNineView.gameScore < 10 ) {
				drawGlyphs( "Score" + Character.valueOf( (char)( 7 ) ).toString(), FontTable.fontMedium, 73, 7, "s", 1, 6, -1, 1, 0, 37, 0, 0, "-", 0, 1 );
			} else if ( NineAndNineView.gameScore < 100 ) {
				drawGlyphs( "Score", FontTable.fontMedium, 73, 7, "s", 1, 6, -1, 1, 0, 37, 0, 0, "-", 0, 1 );
			} else if ( NineAndNineView.gameScore < 100000 ) {
				drawGlyphs( "Sc" + Character.valueOf( (char)( 7 ) ).toString(), FontTable.fontMedium, 73, 7, "s", 1, 6, -1, 1, 0, 15, 0, 0, "-", 0, 1 );
			} else if ( NineAndNineView.gameScore < 1000000 ) {
				drawGlyphs( "S" + Character.valueOf( (char)( 7 ) ).toString(), FontTable.fontMedium, 73, 7, "s", 1, 6, -1, 1, 0, 9, 0, 0, "-", 0, 1 );
			}
		} else {
			drawGlyphs( "" + ( NineAndNineView.activePlayer + 1 ), FontTable.fontBold, 73, 7, "d", 1, 6, -1, 1, 0, 48, 0, 0, "-", 0, 1 );
			drawGlyphs( "Player", FontTable.fontMedium, 73, 7, "s", 1, 6, -1, 1, 0, 40, 0, 0, "-", 0, 1 );
		}

	}

	/**
	 * Only mode 0 scores taps, as points × multiplier: 779 × 3 = 2337. Other modes only redraw.
	 */
	private void addTileScore( int points ) {

		if ( NineAndNineView.gameMode == 0 ) {
			updateScore( NineAndNineView.multiplier * points );
		} else {
			updateScore( 0 );
		}

	}

	//******************************************************************TESSERE

	private void setPlayerTile( int index, int value ) {
		NineAndNineView.cellStates[ index ] = value;
	}

	private void setCellMark( int index, int value ) {
		NineAndNineView.cellMarks[ index ] = value;
	}

	private void setMultiplier( int value ) {
		NineAndNineView.multiplier = value;
	}

	/**
	 * cellScores is the queue of numbers in the order they must be tapped; element 0 is the number
	 * wanted now, and it is 0 when the queue is empty.
	 */
	private int currentTile() {
		return NineAndNineView.cellScores[ 0 ];
	}

	// sceglie una tessera speciale a caso, pesata secondo l'intervallo richiesto
	private int pickRandomTile( int range ) {

		// The roll range depends on range: 0 draws 0..199, 1 draws 0..99, -1 draws 100..184, 2
		// draws 0..184, and any other value gives 0. Each band of the roll maps to a glyph code,
		// and subtracting 116 at the end turns that code into a tile type.
		int tile = 0;
		int roll;

		if ( range == 0 ) {
			roll = (int)Math.floor( Math.random() * 200.0 );
		} else if ( range == 1 ) {
			roll = (int)Math.floor( Math.random() * 100.0 );
		} else if ( range == -1 ) {
			roll = (int)Math.floor( Math.random() * 85.0 ) + 100;
		} else if ( range == 2 ) {
			roll = (int)Math.floor( Math.random() * 185.0 );
		} else {
			roll = 0;
		}

		// Mapping examples: 132 → 16, 128 → 12, 130 → 14, 153 → 37, 126 → 10, 133 → 17, 129 → 13,
		// 131 → 15, 154 → 38, 152 → 36, 127 → 11, 155 → 39, 169 → 53. Range 1 therefore yields
		// only types whose banner colour is 3 and range -1 only types whose banner colour is 1; 53
		// comes only from range 0 with a roll of 185..199.
		if ( roll < 3 ) {
			tile = 132;
		} else if ( roll >= 3 && roll < 20 ) {
			tile = 128;
		} else if ( roll >= 20 && roll < 35 ) {
			tile = 130;
		} else if ( roll >= 35 && roll < 40 ) {
			tile = 153;
		} else if ( roll >= 40 && roll < 60 ) {
			// The score tile offered steps up with each one collected: scoreTilesTaken 0 gives type 18
			// (+10), and 4 or more gives 22 (+100000).
			if ( NineAndNineView.scoreTilesTaken < 4 ) {
				tile = NineAndNineView.scoreTilesTaken + 134;
			} else {
				tile = 138;
			}
		} else if ( roll >= 60 && roll < 75 ) {
			// Offers the next multiplier: multiplier m gives type 27 + m, which sets m + 1. At 9
			// or more an extra life is offered instead; below 1 (after x-1) type 28 (x2).
			if ( NineAndNineView.multiplier < 1 ) {
				tile = 144;
			} else if ( NineAndNineView.multiplier < 9 ) {
				tile = NineAndNineView.multiplier + 144 - 1;
			} else {
				tile = 132;
			}
		} else if ( roll >= 75 && roll < 85 ) {
			tile = 126;
		} else if ( roll >= 85 && roll < 100 ) {
			// 156 + 0..8 gives types 40..48, one for each special-bonus cell.
			tile = randomTileOffset() + 156;
		} else if ( roll >= 100 && roll < 103 ) {
			tile = 133;
		} else if ( roll >= 103 && roll < 120 ) {
			tile = 129;
		} else if ( roll >= 120 && roll < 135 ) {
			tile = 131;
		} else if ( roll >= 135 && roll < 140 ) {
			tile = 154;
		} else if ( roll >= 140 && roll < 157 ) {
			// 139 + tier gives the penalty types 23..27.
			tile = randomScoreTier() + 139;
		} else if ( roll >= 157 && roll < 165 ) {
			tile = 152;
		} else if ( roll >= 165 && roll < 175 ) {
			tile = 127;
		} else if ( roll >= 175 && roll < 185 ) {
			// Type 39 is offered only while some cellStates entry is set, since its sequence
			// clears one; otherwise type 36 is offered.
			if ( hasCellStates() != 0 ) {
				tile = 155;
			} else {
				tile = 152;
			}
		} else if ( roll >= 185 && roll < 200 ) {
			tile = 169;
		}

		// Every band yields a code above 116, so the result is a type from 10 to 53.
		return tile > 116 ? tile - 116 : tile;

	}

	private int randomScoreTier() {

		// Tier weights: rolls 0..29 give tier 0 (30%), 30..54 tier 1, 55..74 tier 2, 75..89 tier
		// 3, and 90..99 tier 4 (10%).
		int tier = 0;
		int roll = (int)Math.floor( Math.random() * 100.0 );

		if ( roll >= 30 ) {
			if ( roll >= 30 && roll < 55 ) {
				tier = 1;
			} else if ( roll >= 55 && roll < 75 ) {
				tier = 2;
			} else if ( roll >= 75 && roll < 90 ) {
				tier = 3;
			} else if ( roll >= 90 && roll < 100 ) {
				tier = 4;
			}
		}

		return tier;

	}

	private int randomTileOffset() {

		// value is drawn from 0..8 and those cases leave it unchanged, so the result is uniform
		// over 0..8.
		int value = (int)Math.floor( Math.random() * 9.0 );

		switch ( value ) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			break;
		case 9:
			value = 9;
			break;
		case 10:
			value = 10;
			break;
		case 11:
			value = 9;
			break;
		case 12:
			value = 11;
			break;
		case 13:
			value = 12;
			break;
		case 14:
			value = 9;
			break;
		case 15:
			value = 10;
			break;
		case 16:
			value = 9;
			break;
		case 17:
			value = 11;
			break;
		default:
			value = 0;
			break;
		}

		return value;

	}

	/**
	 * Empties the board and the queue, then places up to count numbers from 1..8 in random empty
	 * cells, never at lastIndex, and writes each one into cellScores in placement order.
	 * pendingTiles starts at count and drops with each placement; fillRandomTiles places whatever
	 * is left later.
	 */
	private void dealRandomTiles( int count ) {

		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellTypes[ i ] = 0;
		}
		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellScores[ i ] = 0;
		}

		NineAndNineView.pendingTiles = count;

		// More than nine cannot fit, so the count is capped at 9, or at 8 when lastIndex is kept
		// empty.
		if ( count > 9 ) {
			if ( NineAndNineView.lastIndex >= 0 ) {
				count = 8;
			} else {
				count = 9;
			}
		}

		for ( int n = 0; n < count; n++ ) {
			int pos = (int)Math.floor( Math.random() * 9.0 );
			int number = (int)Math.floor( Math.random() * 8.0 ) + 1;
			// The probe index (k + pos) % 9 grows by 2 per step because both k and pos rise. Since
			// 9 is odd it still visits every cell: pos 3 tries 3, 5, 7, 0, 2, 4, 6, 8, 1.
			for ( int k = 0; k < 9; k++ ) {
				if ( NineAndNineView.cellTypes[ ( k + pos ) % 9 ] == 0 && NineAndNineView.lastIndex != ( k + pos ) % 9 ) {
					NineAndNineView.cellTypes[ ( k + pos ) % 9 ] = number;
					NineAndNineView.cellScores[ n ] = number;
					NineAndNineView.pendingTiles -= 1;
					break;
				}
				pos++;
			}
		}

	}

	/**
	 * Fills each empty cell except lastIndex, the cell kept for the score popup. In mode 0 a cell
	 * may get a special tile, with a chance that falls as specials pile up; otherwise it gets a
	 * pending number if any remain.
	 */
	private void fillRandomTiles() {

		int tile = 0;
		int empty = 0;
		int chance = 4;

		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellTypes[ i ] == 0 && NineAndNineView.lastIndex != i ) {
				empty++;
			}
		}

		for ( int n = 0; n < empty; n++ ) {
			int roll = (int)Math.floor( Math.random() * 100.0 );
			int specials = 0;
			for ( int k = 0; k < 9; k++ ) {
				if ( NineAndNineView.cellTypes[ k ] >= 10 ) {
					specials++;
				}
			}
			// Chance in percent: with no special on the board, 40 when one cell is empty, 30 when
			// up to four are empty and 15 above that; 10 with one special on the board and 0 with
			// two or more.
			if ( specials == 0 ) {
				if ( empty == 1 ) {
					chance = 40;
				} else if ( empty <= 4 ) {
					chance = 30;
				} else {
					chance = 15;
				}
			} else if ( specials == 1 ) {
				chance = 10;
			} else if ( specials >= 2 ) {
				chance = 0;
			}

			if ( roll < chance && NineAndNineView.gameMode == 0 ) {
				int pos = (int)Math.floor( Math.random() * 9.0 );
				int found = 1;
				int tries = 0;
				// cerca una tessera speciale non ancora presente
				while ( found > 0 ) {
					tile = pickRandomTile( 0 );
					tries++;
					found = 0;
					for ( int k = 0; k < 9; k++ ) {
						if ( NineAndNineView.cellTypes[ k ] == tile ) {
							found++;
						}
					}
					// After 1000 draws the last one is used even if it is already on the board.
					if ( tries >= 1000 ) {
						break;
					}
				}
				for ( int k = 0; k < 9; k++ ) {
					if ( NineAndNineView.cellTypes[ ( k + pos ) % 9 ] == 0 && NineAndNineView.lastIndex != ( k + pos ) % 9 ) {
						NineAndNineView.cellTypes[ ( k + pos ) % 9 ] = tile;
						break;
					}
					pos++;
				}
			} else if ( NineAndNineView.pendingTiles > 0 ) {
				// queued counts the filled queue slots, so the new number goes to the end of the
				// queue and is tapped after the numbers already waiting.
				int queued = 0;
				for ( int k = 0; k < 9; k++ ) {
					if ( NineAndNineView.cellScores[ k ] != 0 ) {
						queued++;
					}
				}
				int pos = (int)Math.floor( Math.random() * 9.0 );
				tile = (int)Math.floor( Math.random() * 8.0 ) + 1;
				for ( int k = 0; k < 9; k++ ) {
					if ( NineAndNineView.cellTypes[ ( k + pos ) % 9 ] == 0 && NineAndNineView.lastIndex != ( k + pos ) % 9 ) {
						NineAndNineView.cellTypes[ ( k + pos ) % 9 ] = tile;
						NineAndNineView.cellScores[ queued ] = tile;
						NineAndNineView.pendingTiles -= 1;
						break;
					}
					pos++;
				}
			}
		}

	}

	/**
	 * Fills cellCounts with the candidates for the random-bonus roulette. Each pickRandomTile(2)
	 * draw goes into the first empty slot unless an earlier slot already holds it. Filling ends
	 * when slot 8 is filled or after 1000 draws, and any slot still empty then gets type 12.
	 */
	private void prepareBonusTiles() {

		int i = 0;

		NineAndNineView.resetCellOrder();

		for ( int k = 0; k < 9; k++ ) {
			NineAndNineView.cellCounts[ k ] = 0;
		}

		int tries = 0;
		int again = 1;
		while ( again > 0 ) {
			int tile = pickRandomTile( 2 );
			tries++;
			again = 1;
			for ( int k = 0; k < 9; k++ ) {
				if ( NineAndNineView.cellCounts[ k ] == tile ) {
					break;
				}
				if ( NineAndNineView.cellCounts[ k ] == 0 ) {
					NineAndNineView.cellCounts[ k ] = tile;
					if ( k == 8 ) {
						again = 0;
					}
					break;
				}
			}
			if ( tries >= 1000 ) {
				break;
			}
		}

		for ( ; i < 9; i++ ) {
			if ( NineAndNineView.cellCounts[ i ] == 0 ) {
				NineAndNineView.cellCounts[ i ] = 12;
			}
		}

	}

	/**
	 * Returns 1 when the board differs anywhere from the arrangement in cellStates and 0 when the
	 * two match.
	 */
	private int puzzleDiffers() {

		int result = 0;
		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellStates[ i ] != NineAndNineView.cellTypes[ i ] ) {
				result = 1;
				break;
			}
		}
		return result;

	}

	/**
	 * In a tiebreak the plain count is shown. Otherwise 0..4 read 0, 15, 30, 40 and A, and any
	 * other value falls back to "0".
	 */
	private String tileLabel( int points ) {

		String label = "0";

		if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6
				&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 ) {
			label = "" + points;
		} else {
			switch ( points ) {
			case 0:
				label = "0";
				break;
			case 1:
				label = "15";
				break;
			case 2:
				label = "30";
				break;
			case 3:
				label = "40";
				break;
			case 4:
				label = "A";
				break;
			}
		}

		return label;

	}

	/**
	 * Returns 1 when any cellStates entry is set.
	 */
	private int hasCellStates() {

		int result = 0;
		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellStates[ i ] != 0 ) {
				result = 1;
				break;
			}
		}
		return result;

	}

	/**
	 * When all nine cellStates entries are set, clears them and returns 1 so the caller can pay
	 * the super bonus; otherwise it changes nothing and returns 0.
	 */
	private int checkSuperBonus() {

		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellStates[ i ] == 0 ) {
				return 0;
			}
		}
		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellStates[ i ] = 0;
		}
		return 1;

	}

	/**
	 * The same check as checkSuperBonus, applied to cellMarks.
	 */
	private int checkCellMarks() {

		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellMarks[ i ] == 0 ) {
				return 0;
			}
		}
		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellMarks[ i ] = 0;
		}
		return 1;

	}

	/**
	 * Returns the index of the first unset mark, or 9 when all are set; drawNumberPad uses it as
	 * the number of pad entries to light.
	 */
	private int firstEmptyCell() {

		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellMarks[ i ] == 0 ) {
				return i;
			}
		}
		return 9;

	}

	/**
	 * Clears the first set cellStates entry found from a random start and returns its index; when
	 * none is set it returns 0 and changes nothing.
	 */
	private int pickPlayerTile() {

		int index = 0;
		int pos = (int)Math.floor( Math.random() * 9.0 );

		for ( int k = 0; k < 9; k++ ) {
			if ( NineAndNineView.cellStates[ ( k + pos ) % 9 ] != 0 ) {
				NineAndNineView.cellStates[ ( k + pos ) % 9 ] = 0;
				index = ( k + pos ) % 9;
				break;
			}
		}

		return index;

	}

	// inverte la riga della cella (prima e terza riga si scambiano)
	private int flipRow( int index ) {

		if ( index <= 2 ) {
			index += 6;
		} else if ( index >= 6 ) {
			index -= 6;
		}
		return index;

	}

	// sposta una tessera nella casella vuota adiacente; restituisce il codice della mossa o 0
	private int moveTile( int move ) {

		// Moves 0..23 come in pairs over the twelve pairs of neighbouring cells. An even move
		// slides the tile from the higher cell into the lower one, and an odd move the other way,
		// each only when the destination is empty. Both directions return the same code, plus 100
		// for the odd move (move 2 gives 3, move 3 gives 103); the result is 0 when nothing moved.
		int code = 1;

		if ( move == 0 && NineAndNineView.cellTypes[ 0 ] == 0 ) {
			NineAndNineView.cellTypes[ 0 ] = NineAndNineView.cellTypes[ 1 ];
			NineAndNineView.cellTypes[ 1 ] = 0;
		} else if ( move == 1 && NineAndNineView.cellTypes[ 1 ] == 0 ) {
			NineAndNineView.cellTypes[ 1 ] = NineAndNineView.cellTypes[ 0 ];
			NineAndNineView.cellTypes[ 0 ] = 0;
			code = 101;
		} else if ( move == 2 && NineAndNineView.cellTypes[ 1 ] == 0 ) {
			NineAndNineView.cellTypes[ 1 ] = NineAndNineView.cellTypes[ 2 ];
			NineAndNineView.cellTypes[ 2 ] = 0;
			code = 3;
		} else if ( move == 3 && NineAndNineView.cellTypes[ 2 ] == 0 ) {
			NineAndNineView.cellTypes[ 2 ] = NineAndNineView.cellTypes[ 1 ];
			NineAndNineView.cellTypes[ 1 ] = 0;
			code = 103;
		} else if ( move == 4 && NineAndNineView.cellTypes[ 3 ] == 0 ) {
			NineAndNineView.cellTypes[ 3 ] = NineAndNineView.cellTypes[ 4 ];
			NineAndNineView.cellTypes[ 4 ] = 0;
			code = 4;
		} else if ( move == 5 && NineAndNineView.cellTypes[ 4 ] == 0 ) {
			code = 104;
			NineAndNineView.cellTypes[ 4 ] = NineAndNineView.cellTypes[ 3 ];
			NineAndNineView.cellTypes[ 3 ] = 0;
		} else if ( move == 6 && NineAndNineView.cellTypes[ 4 ] == 0 ) {
			code = 6;
			NineAndNineView.cellTypes[ 4 ] = NineAndNineView.cellTypes[ 5 ];
			NineAndNineView.cellTypes[ 5 ] = 0;
		} else if ( move == 7 && NineAndNineView.cellTypes[ 5 ] == 0 ) {
			code = 106;
			NineAndNineView.cellTypes[ 5 ] = NineAndNineView.cellTypes[ 4 ];
			NineAndNineView.cellTypes[ 4 ] = 0;
		} else if ( move == 8 && NineAndNineView.cellTypes[ 6 ] == 0 ) {
			NineAndNineView.cellTypes[ 6 ] = NineAndNineView.cellTypes[ 7 ];
			NineAndNineView.cellTypes[ 7 ] = 0;
			code = 7;
		} else if ( move == 9 && NineAndNineView.cellTypes[ 7 ] == 0 ) {
			code = 107;
			NineAndNineView.cellTypes[ 7 ] = NineAndNineView.cellTypes[ 6 ];
			NineAndNineView.cellTypes[ 6 ] = 0;
		} else if ( move == 10 && NineAndNineView.cellTypes[ 7 ] == 0 ) {
			code = 9;
			NineAndNineView.cellTypes[ 7 ] = NineAndNineView.cellTypes[ 8 ];
			NineAndNineView.cellTypes[ 8 ] = 0;
		} else if ( move == 11 && NineAndNineView.cellTypes[ 8 ] == 0 ) {
			code = 109;
			NineAndNineView.cellTypes[ 8 ] = NineAndNineView.cellTypes[ 7 ];
			NineAndNineView.cellTypes[ 7 ] = 0;
		} else if ( move == 12 && NineAndNineView.cellTypes[ 0 ] == 0 ) {
			code = 11;
			NineAndNineView.cellTypes[ 0 ] = NineAndNineView.cellTypes[ 3 ];
			NineAndNineView.cellTypes[ 3 ] = 0;
		} else if ( move == 13 && NineAndNineView.cellTypes[ 3 ] == 0 ) {
			code = 111;
			NineAndNineView.cellTypes[ 3 ] = NineAndNineView.cellTypes[ 0 ];
			NineAndNineView.cellTypes[ 0 ] = 0;
		} else if ( move == 14 && NineAndNineView.cellTypes[ 3 ] == 0 ) {
			code = 17;
			NineAndNineView.cellTypes[ 3 ] = NineAndNineView.cellTypes[ 6 ];
			NineAndNineView.cellTypes[ 6 ] = 0;
		} else if ( move == 15 && NineAndNineView.cellTypes[ 6 ] == 0 ) {
			code = 117;
			NineAndNineView.cellTypes[ 6 ] = NineAndNineView.cellTypes[ 3 ];
			NineAndNineView.cellTypes[ 3 ] = 0;
		} else if ( move == 16 && NineAndNineView.cellTypes[ 1 ] == 0 ) {
			NineAndNineView.cellTypes[ 1 ] = NineAndNineView.cellTypes[ 4 ];
			NineAndNineView.cellTypes[ 4 ] = 0;
			code = 12;
		} else if ( move == 17 && NineAndNineView.cellTypes[ 4 ] == 0 ) {
			NineAndNineView.cellTypes[ 4 ] = NineAndNineView.cellTypes[ 1 ];
			NineAndNineView.cellTypes[ 1 ] = 0;
			code = 112;
		} else if ( move == 18 && NineAndNineView.cellTypes[ 4 ] == 0 ) {
			code = 18;
			NineAndNineView.cellTypes[ 4 ] = NineAndNineView.cellTypes[ 7 ];
			NineAndNineView.cellTypes[ 7 ] = 0;
		} else if ( move == 19 && NineAndNineView.cellTypes[ 7 ] == 0 ) {
			code = 118;
			NineAndNineView.cellTypes[ 7 ] = NineAndNineView.cellTypes[ 4 ];
			NineAndNineView.cellTypes[ 4 ] = 0;
		} else if ( move == 20 && NineAndNineView.cellTypes[ 2 ] == 0 ) {
			code = 13;
			NineAndNineView.cellTypes[ 2 ] = NineAndNineView.cellTypes[ 5 ];
			NineAndNineView.cellTypes[ 5 ] = 0;
		} else if ( move == 21 && NineAndNineView.cellTypes[ 5 ] == 0 ) {
			code = 113;
			NineAndNineView.cellTypes[ 5 ] = NineAndNineView.cellTypes[ 2 ];
			NineAndNineView.cellTypes[ 2 ] = 0;
		} else if ( move == 22 && NineAndNineView.cellTypes[ 5 ] == 0 ) {
			code = 19;
			NineAndNineView.cellTypes[ 5 ] = NineAndNineView.cellTypes[ 8 ];
			NineAndNineView.cellTypes[ 8 ] = 0;
		} else if ( move == 23 && NineAndNineView.cellTypes[ 8 ] == 0 ) {
			code = 119;
			NineAndNineView.cellTypes[ 8 ] = NineAndNineView.cellTypes[ 5 ];
			NineAndNineView.cellTypes[ 5 ] = 0;
		} else {
			code = 0;
		}

		return code;

	}

	/**
	 * Handles a wrong tap, an empty bar or a death tile. It plays sound 6, starts an 80-tick wait
	 * and sets state, so processState runs once the wait ends. Modes 0 and 2 lose a life; mode 1
	 * counts a fault or gives the point to the other side through scorePoint. The queue, bar,
	 * popup and last cell are then reset.
	 */
	private void handleMiss() {

		SoundManager.playSoundVolume( 6, 1.0f );

		NineAndNineView.waitCount = 80;
		NineAndNineView.state = 1;

		if ( NineAndNineView.gameMode != 1 ) {
			NineAndNineView.startPlayer -= 1;
			// Dropping below 0 lives ends the game: flagnine 4 makes processState post the result.
			// Otherwise flagnine 100 shows the lives left.
			if ( NineAndNineView.startPlayer < 0 ) {
				NineAndNineView.thirdLabel = "game§nover";
				NineAndNineView.startPlayer = 0;
				NineAndNineView.flagnine = 4;
				NineAndNine.gameActive = false;
			} else {
				NineAndNineView.thirdLabel = "you lose§n1 life";
				NineAndNineView.turnCount = 1;
				NineAndNineView.flagnine = 100;
			}
			showStatusMessage();
		} else if ( NineAndNineView.startPlayer < 0 ) {
			// In mode 1, a negative startPlayer also ends the game.
			NineAndNineView.startPlayer = 0;
			NineAndNineView.flagnine = 4;
			NineAndNine.gameActive = false;
		} else if ( NineAndNineView.turnCount == 1 && NineAndNineView.difficulty == 1 ) {
			// On the first attempt at difficulty 1 a miss is only a fault, and the second attempt
			// follows.
			NineAndNineView.thirdLabel = "fault";
			showStatusMessage();
			NineAndNineView.turnCount += 1;
			NineAndNineView.flagnine = 100;
		} else {
			if ( NineAndNineView.turnCount == 2 && NineAndNineView.difficulty == 1 ) {
				NineAndNineView.thirdLabel = "double§nfault";
				showStatusMessage();
			}
			// A match result (1001 or 1002) ends the game. A game or set result (1..102) shows the
			// result board through flagnine 400, and 0 shows the match screen through 300.
			NineAndNineView.pointResult = scorePoint();
			if ( NineAndNineView.pointResult >= 1000 ) {
				NineAndNineView.waitCount = 20;
				NineAndNineView.startPlayer = 0;
				NineAndNineView.flagnine = 4;
				NineAndNine.gameActive = false;
			} else if ( NineAndNineView.pointResult > 0 ) {
				NineAndNineView.turnCount = 1;
				NineAndNineView.flagnine = 400;
			} else {
				NineAndNineView.turnCount = 1;
				NineAndNineView.flagnine = 300;
			}
		}

		for ( int i = 0; i < 9; i++ ) {
			NineAndNineView.cellScores[ i ] = 0;
		}

		drawHud( 0 );

		NineAndNineView.timeBarLevel = 0;
		NineAndNineView.popupCountdown = -1;
		NineAndNineView.tapBlocked = 0;
		NineAndNineView.bestScore = 0;
		// lastIndex -1 means no cell is held for a popup, so the next deal may use all nine cells.
		NineAndNineView.lastIndex = -1;
		NineAndNineView.timeBarTicks = 0;

	}

	/**
	 * Every number on the board and in the queue becomes the current number; special tiles are
	 * left alone.
	 */
	private void convertTilesToSelected() {

		int selected = currentTile();

		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellTypes[ i ] > 0 && NineAndNineView.cellTypes[ i ] < 10 ) {
				NineAndNineView.cellTypes[ i ] = selected;
			}
			if ( NineAndNineView.cellScores[ i ] > 0 ) {
				NineAndNineView.cellScores[ i ] = selected;
			}
		}

	}

	/**
	 * Rerolls each number on the board and rewrites the front of the queue with the new values, in
	 * board order.
	 */
	private void randomizeTiles() {

		int queued = 0;

		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellTypes[ i ] > 0 && NineAndNineView.cellTypes[ i ] < 10 ) {
				int number = (int)Math.floor( Math.random() * 8.0 ) + 1;
				NineAndNineView.cellTypes[ i ] = number;
				NineAndNineView.cellScores[ queued ] = number;
				queued++;
			}
		}

	}

	/**
	 * Gives every empty cell, and the selected cell that holds the fill tile, a random number, and
	 * appends each number to the queue after those already waiting.
	 */
	private void fillEmptyCells() {

		int i = 0;
		int queued = 0;

		for ( int k = 0; k < 9; k++ ) {
			if ( NineAndNineView.cellScores[ k ] != 0 ) {
				queued++;
			}
		}

		for ( ; i < 9; i++ ) {
			if ( NineAndNineView.cellTypes[ i ] == 0 || NineAndNineView.selectedCell - 1 == i ) {
				int number = (int)Math.floor( Math.random() * 8.0 ) + 1;
				NineAndNineView.cellTypes[ i ] = number;
				NineAndNineView.cellScores[ queued ] = number;
				queued++;
			}
		}

	}

	/**
	 * Blanks each cell on screen and empties cellTypes. Only cellScores[0] is cleared, which is
	 * enough for currentTile() to read 0.
	 */
	private void clearBoard() {

		for ( int i = 0; i < 9; i++ ) {
			drawGlyphs( "&", FontTable.fontBold, (int)Math.floor( i / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, i % 3 * 16 + 1, i % 3 * 16 + 15, 0, 0, "-", 0, 0 );
			NineAndNineView.cellTypes[ i ] = 0;
			NineAndNineView.cellScores[ 0 ] = 0;
		}

		drawServeInfo( 0 );

		NineAndNineView.flagnine = -1;

	}

	/**
	 * Commits a correct tap. The tapped number becomes bestScore (also the popup colour) and its
	 * cell becomes lastIndex, and the queue shifts down by one. Every special tile leaves the
	 * board, so a special lasts only until the next correct tap, and the tapped cell is emptied.
	 */
	private void commitTile() {

		NineAndNineView.bestScore = NineAndNineView.cellScores[ 0 ];
		NineAndNineView.lastIndex = NineAndNineView.selectedCell - 1;

		for ( int i = 0; i < 8; i++ ) {
			NineAndNineView.cellScores[ i ] = NineAndNineView.cellScores[ i + 1 ];
		}
		NineAndNineView.cellScores[ 8 ] = 0;

		for ( int i = 0; i < 9; i++ ) {
			if ( NineAndNineView.cellTypes[ i ] > 9 ) {
				NineAndNineView.cellTypes[ i ] = 0;
			}
		}

		NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] = 0;

	}

	private void loadTileBitmaps( int size ) {

		int base;

		// Above quality level 3, each cell size has its own set of ten bitmaps starting at base in
		// ledResIds. Other sizes, and lower quality, use the set at 0. Bitmap i is drawn for
		// grid value i.
		if ( NineAndNine.sdkVersion > 3 ) {
			switch ( size ) {
			case 4:
				base = 10;
				break;
			case 5:
				base = 20;
				break;
			case 6:
				base = 30;
				break;
			case 7:
				base = 80;
				break;
			case 8:
				base = 40;
				break;
			case 9:
				base = 90;
				break;
			case 10:
				base = 50;
				break;
			case 11:
				base = 100;
				break;
			case 12:
				base = 60;
				break;
			case 15:
				base = 110;
				break;
			case 16:
				base = 70;
				break;
			case 18:
				base = 120;
				break;
			case 20:
				base = 130;
				break;
			case 22:
				base = 140;
				break;
			case 24:
				base = 150;
				break;
			case 28:
				base = 160;
				break;
			default:
				base = 0;
				break;
			}
		} else {
			base = 0;
		}

		// Example: size 15 at a level above 3 loads ledResIds[110..119], so the array must hold
		// base + 10 entries for each size used.
		Resources resources = view.context.getResources();

		for ( int i = 0; i < 10; i++ ) {
			NineAndNineView.digitBitmaps[ i ] = BitmapFactory.decodeResource( resources, NineAndNineView.ledResIds[ base + i ] );
		}

	}

	//******************************************************************RENDER
	
	private void flushFrame() {
		
		// Copies the logical grid into cellBitmap. It draws only cells whose value differs from
		// cellGridMask, unless varsLoaded asks for a full repaint, and records each drawn value in
		// the mask. Each cell is the digitBitmaps image indexed by its colour, gridMargin pixels
		// per cell.
		synchronized ( holder ) {
			drawCanvas.setBitmap( NineAndNineView.cellBitmap );
			for ( int a = 0; a < 48; a++ ) {
				for ( int b = 0; b < 80; b++ ) {
					if ( NineAndNineView.cellGrid[ b + ( a * 80 ) ] != NineAndNineView.cellGridMask[ b + ( a * 80 ) ] || NineAndNineView.varsLoaded ) {
						// activePlayer picks the orientation. With 0 and 1 the grid is turned half a turn
						// between them, so each player reads it from their own end. With 10 and 11
						// the grid is split: columns 40..79 are drawn one way and 0..39 the other,
						// for the two match panels.
						if ( NineAndNineView.activePlayer == 0 ) {
							// Example: with gridMargin 15, gridOffsetX 0, gridOffsetY 40 and
							// offset 0, cell a = 10, b = 0 is drawn at x 150, y 79 × 15 + 40 =
							// 1225.
							drawCanvas.drawBitmap( NineAndNineView.digitBitmaps[ NineAndNineView.cellGrid[ b + ( a * 80 ) ] ], a * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetX, ( 79 - b ) * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetY, null );
						} else if ( NineAndNineView.activePlayer > 1 ) {
							if ( b > 39 ) {
								drawCanvas.drawBitmap( NineAndNineView.digitBitmaps[ NineAndNineView.cellGrid[ b + ( a * 80 ) ] ], ( 47 - a ) * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetX, ( b - 40 ) * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetY, null );
							} else {
								drawCanvas.drawBitmap( NineAndNineView.digitBitmaps[ NineAndNineView.cellGrid[ b + ( a * 80 ) ] ], a * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetX, ( 79 - b ) * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetY, null );
							}
						} else {
							drawCanvas.drawBitmap( NineAndNineView.digitBitmaps[ NineAndNineView.cellGrid[ b + ( a * 80 ) ] ], ( 47 - a ) * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetX, b * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetY, null );
						}
						NineAndNineView.cellGridMask[ b + ( a * 80 ) ] = NineAndNineView.cellGrid[ b + ( a * 80 ) ];
					}
				}
			}

			// The values 10 and 11 last for only one flush; after the split repaint the
			// orientation returns to 0 or 1.
			if ( NineAndNineView.activePlayer == 10 ) {
				NineAndNineView.activePlayer = 0;
			}
			if ( NineAndNineView.activePlayer == 11 ) {
				NineAndNineView.activePlayer = 1;
			}

			// spareK is the flush request set by whatever drew during the tick.
			NineAndNineView.spareK = 0;
			NineAndNineView.varsLoaded = false;
		}
		
	}

	/**
	 * Runs one tick. Unless a full repaint is pending, it advances the time bar, restores the grid
	 * from the last flushed picture and runs processState when due. It then handles input during
	 * play, or steps the current timed sequence while waitCount is counting. If anything drew it
	 * flushes, and it copies cellBitmap to the canvas whenever there is a canvas.
	 */
	private void renderFrame( Canvas canvas ) {
		
		if ( !NineAndNineView.varsLoaded ) {
			drawing = false;
			// The bar runs only during play: with no sequence (flagnine 0), no intro and no wait.
			if ( NineAndNineView.flagnine == 0 && !NineAndNine.keepStartScreen && NineAndNineView.waitCount == 0 ) {
				// timeBarTicks counts ticks since the last time-bar step; a negative value stops the
				// count.
				if ( NineAndNineView.timeBarTicks >= 0 ) {
					NineAndNineView.timeBarTicks += 1;
				}
				if ( NineAndNineView.gameMode == 2 ) {
					// Mode 2 steps the bar only every maxCount + 30 ticks, and each fourth level
					// plays sound 1.
					if ( NineAndNineView.timeBarTicks >= NineAndNineView.maxCount + 30 ) {
						NineAndNineView.timeBarTicks = 0;
						if ( NineAndNineView.timeBarLevel > 0 ) {
							if ( NineAndNineView.timeBarLevel % 4 == 0 ) {
								SoundManager.playSoundVolume( 1, 1.0f );
							}
							NineAndNineView.timeBarLevel -= 1;
						}
					}
				} else if ( NineAndNineView.gameMode == 1 && NineAndNineView.difficulty <= 1 ) {
					// On mode 1's first shot the bar falls one level per tick, but while it is
					// still full at difficulty 1 each step takes 7 ticks (interval 6 plus the
					// pre-increment).
					int interval = 0;
					if ( NineAndNineView.difficulty == 1 && NineAndNineView.timeBarLevel == 48 ) {
						interval = 6;
					}
					if ( NineAndNineView.timeBarTicks >= ++interval ) {
						NineAndNineView.timeBarTicks = 0;
						if ( NineAndNineView.timeBarLevel > 0 ) {
							NineAndNineView.timeBarLevel -= 1;
						}
					}
				} else {
					// Example: maxCount 3 at 30 ticks per second steps every 0.1 s, so a full bar
					// of 48 lasts 4.8 s.
					if ( NineAndNineView.timeBarTicks >= NineAndNineView.maxCount ) {
						NineAndNineView.timeBarTicks = 0;
						if ( NineAndNineView.timeBarLevel > 0 ) {
							if ( NineAndNineView.timeBarLevel % 4 == 0 ) {
								SoundManager.playSoundVolume( 1, 1.0f );
							}
							NineAndNineView.timeBarLevel -= 1;
						}
					}
				}
			}

			// Each logic tick starts again from the last flushed picture. Anything drawn in a tick
			// that does not set spareK is overwritten here on the next tick, so every branch that
			// draws must also set spareK = 1. The time bar columns 49 and 50 are then blanked from
			// row timeBarLevel to 47, which is how the bar shrinks without being redrawn.
			for ( int row = 0; row < 48; row++ ) {
				for ( int col = 0; col < 80; col++ ) {
					NineAndNineView.cellGrid[ col + row * 80 ] = NineAndNineView.cellGridMask[ col + row * 80 ];
					if ( ( NineAndNineView.flagnine == 0 || NineAndNineView.flagnine == -4 ) && ( col == 50 || col == 49 ) && row >= NineAndNineView.timeBarLevel ) {
						NineAndNineView.cellGrid[ col + row * 80 ] = 0;
					}
				}
			}

			// processState runs once a phase change is pending and its wait is over; state then
			// returns to 0.
			if ( NineAndNineView.state >= 1 && NineAndNineView.waitCount == 0 ) {
				processState();
				NineAndNineView.state = 0;
			}

			// The countdown advances only on ticks where timeBarTicks has just been reset, so the
			// popup lasts eight bar steps.
			if ( NineAndNineView.flagnine == 0 && !NineAndNine.keepStartScreen && NineAndNineView.waitCount == 0 && NineAndNineView.timeBarTicks == 0 ) {
				// popupCountdown is the popup countdown in timer steps. drawPointsPopup sets it to 8;
				// at 0 the board is redrawn to erase the popup, and the value then stays negative.
				if ( NineAndNineView.popupCountdown == 0 ) {
					NineAndNineView.popupCountdown = -1;
					drawBoard();
				}
				NineAndNineView.popupCountdown -= 1;
			}

			if ( NineAndNineView.waitCount == 0 ) {
				boolean touchActive = false;

				// A touch is acted on only when tapBlocked is 1; tapPending alone only gets
				// cleared below.
				if ( NineAndNineView.tapBlocked == 1 ) {
					touchActive = true;
				}

				// This branch also runs once per bar step during play, to catch an empty bar.
				if ( NineAndNineView.tapPending == 1 || touchActive == true || ( NineAndNineView.timeBarTicks == 0 && NineAndNineView.flagnine == 0 ) ) {
					if ( NineAndNineView.tapPending == 1 || touchActive == true ) {
						if ( NineAndNineView.selectedCell != 0 && touchActive == true ) {
							// In mode 2 the tapped cell's index, 0..8, is passed to moveTile as
							// the move number.
							if ( NineAndNineView.gameMode == 2 ) {
								moveTile( NineAndNineView.selectedCell - 1 );
								drawBoard();
							} else {
								if ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] == currentTile() ) {
									// On mode 1's first shot, tapping the right number while the
									// bar is still above threshold counts as a miss.
									if ( NineAndNineView.gameMode != 0 
											&& NineAndNineView.difficulty == 1 
											&& NineAndNineView.timeBarLevel > NineAndNineView.threshold ) {

										drawGlyphs( "%", FontTable.fontBold, (int)Math.floor( ( NineAndNineView.selectedCell - 1 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );

										drawBorders( 9 );

										handleMiss();
										
									} else {
										
										SoundManager.playSoundVolume( 4, 1.0f );

										// state 1 makes processState run when the wait set below
										// ends.
										NineAndNineView.state = 1;

										drawGlyphs( "&", FontTable.fontBold, (int)Math.floor( ( NineAndNineView.selectedCell - 1 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );

										drawBorders( 9 );

										// Reaction points come from elapsedMs: up to 80 ms gives
										// 999; 81..900 ms gives 1079 - ms, so 300 ms gives 779;
										// beyond that 403 - ms / 4, so 1000 ms gives 153; the
										// result is never less than 1.
										NineAndNineView.reactionPoints = 0;
										if ( NineAndNineView.elapsedMs <= 80 ) {
											NineAndNineView.reactionPoints = 999;
										} else if ( NineAndNineView.elapsedMs > 80 && NineAndNineView.elapsedMs <= 900 ) {
											NineAndNineView.reactionPoints = 1079 - NineAndNineView.elapsedMs;
										} else {
											NineAndNineView.reactionPoints = 403 - NineAndNineView.elapsedMs / 4;
										}

										if ( NineAndNineView.reactionPoints <= 0 ) {
											NineAndNineView.reactionPoints = 1;
										}

										addTileScore( NineAndNineView.reactionPoints );

										// Mode 0 refills timeRefill units per correct tile. Mode 1
										// refills timeRefill + 2, but on the serve only when the bar
										// is exactly at threshold. The bar never goes above 48.
										if ( NineAndNineView.gameMode == 0 
												|| ( NineAndNineView.gameMode == 1 && NineAndNineView.difficulty > 1 ) 
												|| ( NineAndNineView.gameMode == 1 && NineAndNineView.difficulty == 1 && NineAndNineView.timeBarLevel == NineAndNineView.threshold ) ) {

											if ( NineAndNineView.gameMode == 0 ) {
												drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 3, -1, 0, NineAndNineView.timeBarLevel, NineAndNineView.timeBarLevel + NineAndNineView.timeRefill, 0, 0, "-", 0, 0 );
												NineAndNineView.timeBarLevel += NineAndNineView.timeRefill;
											} else {
												drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 6, -1, 0, NineAndNineView.timeBarLevel, NineAndNineView.timeBarLevel + NineAndNineView.timeRefill + 2, 0, 0, "-", 0, 0 );
												NineAndNineView.timeBarLevel += NineAndNineView.timeRefill + 2;
											}

											if ( NineAndNineView.timeBarLevel > 48 ) {
												NineAndNineView.timeBarLevel = 48;
											}

										}

										commitTile();

										// If this tap emptied the queue, the progress mark for the
										// turn is drawn.
										if ( currentTile() == 0 ) {
											drawServeInfo( 0 );
										}

										// flagnine -1 with a typeTwo-tick wait: when the wait
										// ends, processState refills the board or ends the turn.
										NineAndNineView.flagnine = -1;
										NineAndNineView.waitCount = NineAndNine.typeTwo;
									}
								} else {
									if ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] > 9 ) {
										// Types 53 and 54 play sound 10; the other specials play
										// sound 8.
										if ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] != 53 && NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] != 54 ) {
											SoundManager.playSoundVolume( 8, 1.0f );
										} else {
											SoundManager.playSoundVolume( 10, 1.0f );
										}
										NineAndNineView.state = 1;

										drawGlyphs( "&", FontTable.fontBold, (int)Math.floor( ( NineAndNineView.selectedCell - 1 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );

										// Starts the -2 sequence: 56 ticks of banner and cell
										// flashing before the effect applies.
										NineAndNineView.flagnine = -2;

										drawBorders( 9 );

										showTileName();

										NineAndNineView.popupCountdown = -1;
										NineAndNineView.bestScore = 0;
										// Dropping lastIndex lets refills use the popup's cell.
										NineAndNineView.lastIndex = -1;

										NineAndNineView.waitCount = 56;
									} else {
										// A tap on the cell just cleared is ignored while its
										// score popup is still counting (popupCountdown >= 0). Once
										// the popup has expired, the same tap counts as a miss.
										if ( NineAndNineView.selectedCell - 1 != NineAndNineView.lastIndex || NineAndNineView.popupCountdown < 0 ) {
											drawGlyphs( "%", FontTable.fontBold, (int)Math.floor( ( NineAndNineView.selectedCell - 1 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );
											
											drawBorders( 9 );

											handleMiss();
											
										}
									}
								}
							}
							
							// The tap has been handled, and tapBlocked 0 keeps it from being
							// handled again.
							NineAndNineView.tapBlocked = 0;
						} else if ( touchActive == true ) {
							// A touch with no cell selected starts a new round.
							startNewGame();
							NineAndNineView.tapBlocked = 0;
						}
						NineAndNineView.tapPending = 0;
					} else {
						// A bar that runs out during play counts as a miss.
						if ( NineAndNineView.timeBarLevel == 0 && NineAndNineView.flagnine == 0 ) {
							handleMiss();
						}
					}
					NineAndNineView.spareK = 1;
				}
			} else {
				// During a wait the count falls by one per tick, and each sequence acts at chosen
				// values of it; branches that draw set spareK.
				drawing = true;
				NineAndNineView.waitCount -= 1;
				// When the wait after a tap ends, the bar is redrawn up to its level in colour 9.
				if ( NineAndNineView.flagnine == -1 && NineAndNineView.waitCount == 0 ) {
					drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 9, -1, 0, 0, NineAndNineView.timeBarLevel, 0, 0, "-", 0, 0 );
					NineAndNineView.spareK = 1;
				}
				// End of a mode 1 shot (-10, started at typeTwo + 33). At 32 the board and popup
				// are redrawn; from 31 down the screen is cleared each tick and the box slides
				// with col = 32 - waitCount; at 28 sound 13 plays.
				if ( NineAndNineView.flagnine == -10 && NineAndNineView.waitCount == 32 ) {
					NineAndNineView.state = 1;
					drawBoard();
					drawPointsPopup();
					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -10 && NineAndNineView.waitCount < 32 ) {
					if ( NineAndNineView.waitCount == 28 ) {
						SoundManager.playSoundVolume( 13, 1.0f );
					}
					for ( int row = 0; row < 48; row++ ) {
						for ( int col = 0; col < 80; col++ ) {
							NineAndNineView.cellGrid[ col + row * 80 ] = 0;
						}
					}
					drawGameOverBox( 9, 32 - NineAndNineView.waitCount );
					NineAndNineView.spareK = 1;
				}
				// Random-bonus roulette (-100). While waitCount is 50 or more, every maxCount
				// ticks the selected cell shows the next candidate from cellCounts in cellSlots
				// order, and the rack highlights it. At 140, 110, 80 and 50 the countdown shows 3,
				// 2, 1 and 0 with sound 7.
				if ( NineAndNineView.flagnine == -100 && NineAndNineView.waitCount >= 50 ) {
					if ( NineAndNineView.waitCount % NineAndNineView.maxCount == 0 ) {
						NineAndNineView.fourthLabel = "§c6TOUCH§n§c6TO STOP";
						drawLevelBonusLine();
						// The cell's type becomes the candidate shown, so whichever candidate is
						// showing when the count runs out is the one applied.
						NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] = NineAndNineView.cellCounts[ NineAndNineView.cellSlots[ view.pendingAi ] ];
						drawTileRack( NineAndNineView.cellSlots[ view.pendingAi ] );
						view.pendingAi = ( view.pendingAi + 1 ) % 9;
						NineAndNineView.flagnine = -100;
						NineAndNineView.spareK = 1;
					}
					if ( 140 == NineAndNineView.waitCount || 110 == NineAndNineView.waitCount || 80 == NineAndNineView.waitCount || 50 == NineAndNineView.waitCount ) {
						SoundManager.playSoundVolume( 7, 1.0f );

						if ( NineAndNineView.waitCount == 140 ) {
							drawCountdown( 3 );
						}
						if ( NineAndNineView.waitCount == 110 ) {
							drawCountdown( 2 );
						}
						if ( NineAndNineView.waitCount == 80 ) {
							drawCountdown( 1 );
						}
						if ( NineAndNineView.waitCount == 50 ) {
							drawCountdown( 0 );
						}

						NineAndNineView.spareK = 1;
					}
				} else if ( NineAndNineView.flagnine == -100 && NineAndNineView.waitCount == 0 ) {

					// At the end of the roulette, the type it landed on gets its banner and goes
					// through the -2 sequence.
					NineAndNineView.waitCount = 56;
					showTileName();

					SoundManager.playSoundVolume( 8, 1.0f );

					NineAndNineView.flagnine = -2;

					updateScore( 0 );
					drawBoard();
					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -2 && NineAndNineView.waitCount % 4 == 0 && NineAndNineView.waitCount >= 24 ) {
					// In the -2 sequence, every 4 ticks from 56 down to 24 the banner alternates
					// between its colour and 9, and the cell alternates between the empty glyph
					// and the tile. At 24 a random-bonus tile (53) starts the roulette instead;
					// setting 141 makes the countdown start on the next tick, at 140.
					if ( NineAndNineView.waitCount == 24 ) {
						if ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] == 53 ) {
							prepareBonusTiles();
							view.pendingAi = 0;

							NineAndNineView.waitCount = 141;
							NineAndNineView.flagnine = -100;							
						} else {
							playResultSound();
						}
					}
					if ( NineAndNineView.waitCount % 8 == 0 ) {
						drawBonusBanner( NineAndNineView.bannerColor );
					} else {
						drawBonusBanner( 9 );
					}
					if ( NineAndNineView.waitCount % 8 == 0 ) {
						drawGlyphs( "&", FontTable.fontBold, (int)Math.floor( ( NineAndNineView.selectedCell - 1 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );
					} else {
						drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] + 116 ) ).toString(), FontTable.fontBold, (int)Math.floor( ( NineAndNineView.selectedCell - 1 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );
					}

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -2 && NineAndNineView.waitCount % 2 == 0 ) {
					// Below 24 the cell blinks every 2 ticks. At 0, types 40..48 and type 39 go on
					// to the -5 sequence; every other type plays its sound and takes effect.
					if ( NineAndNineView.waitCount % 4 == 0 ) {
						drawGlyphs( "&", FontTable.fontBold, (int)Math.floor( ( NineAndNineView.selectedCell - 1 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );
					} else {
						drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] + 116 ) ).toString(), FontTable.fontBold, (int)Math.floor( ( NineAndNineView.selectedCell - 1 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 1, ( NineAndNineView.selectedCell - 1 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );
					}

					if ( NineAndNineView.waitCount == 0 ) {
						if ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] >= 40 && NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] <= 48 ) {
							NineAndNineView.flagnine = -5;

							SoundManager.playSound( R.raw.specialbonusfix );

							drawSpecialTiles();

							NineAndNineView.waitCount = 56;
						} else if ( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] == 39 ) {
							NineAndNineView.flagnine = -5;

							drawSpecialTiles();

							NineAndNineView.waitCount = 100;						
						} else {
							playEventSound();

							applyTileAction();
						}
					}

					NineAndNineView.spareK = 1;
				}
				// In the -5 sequence, waitCount 90 (reached only from type 39's start at 100)
				// clears one set cellStates entry and shows it in colour 1; at 70 the panel is
				// redrawn and the count jumps to 20.
				if ( NineAndNineView.flagnine == -5 && NineAndNineView.waitCount == 90 ) {
					int cell = pickPlayerTile();

					// 39 + 116 + 1 + cell equals 156 + cell, the glyph of type 40 + cell. It
					// is drawn in colour 1 at the row-flipped board position.
					drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] + 116 + 1 + cell ) ).toString(), FontTable.fontBold, (int)Math.floor( flipRow( cell ) / 3 ) * 16 + 1, 14, "s", 1, 1, -1, 1, flipRow( cell ) % 3 * 16 + 1, flipRow( cell ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -5 && NineAndNineView.waitCount == 70 ) {
					playEventSound();

					drawSpecialTiles();

					NineAndNineView.waitCount = 20;
					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -5 && NineAndNineView.waitCount % 4 == 0 && NineAndNineView.waitCount >= 24 && NineAndNineView.waitCount <= 56 ) {
					// Types 40..48 start at 56; from 56 down to 24, every 4 ticks their glyph
					// blinks at the flipped position of cellStates entry type - 40.
					if ( NineAndNineView.waitCount % 8 == 0 ) {
						drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] + 116 ) ).toString(), FontTable.fontBold, (int)Math.floor( flipRow( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] - 40 ) / 3 ) * 16 + 1, 14, "s", 1, 3, -1, 1, flipRow( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] - 40 ) % 3 * 16 + 1, flipRow( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] - 40 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );
					} else {
						drawGlyphs( Character.valueOf( (char)( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] + 116 ) ).toString(), FontTable.fontBold, (int)Math.floor( flipRow( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] - 40 ) / 3 ) * 16 + 1, 14, "s", 1, 9, -1, 1, flipRow( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] - 40 ) % 3 * 16 + 1, flipRow( NineAndNineView.cellTypes[ NineAndNineView.selectedCell - 1 ] - 40 ) % 3 * 16 + 15, 0, 0, "-", 0, 0 );
					}

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -5 && NineAndNineView.waitCount == 0 ) {
					// The effect applies at 0; if it completed all nine cellStates entries, the -6
					// super bonus sequence follows.
					applyTileAction();

					if ( checkSuperBonus() == 1 ) {
						SoundManager.playSound( R.raw.millionfix );

						NineAndNineView.flagnine = -6;

						NineAndNineView.waitCount = 136;
						NineAndNineView.fourthLabel = "§c3SUPER§nBONUS";

						drawSubMessage();

						NineAndNineView.thirdLabel = "+1000000";
						drawBonusBanner( 6 );
					}

					NineAndNineView.spareK = 1;
				}
				// In the -6 sequence the banner flashes every 4 ticks from 136 down to 40, and the
				// 1,000,000 is added at 38.
				if ( NineAndNineView.flagnine == -6 && NineAndNineView.waitCount % 4 == 0 && NineAndNineView.waitCount >= 40 ) {
					if ( NineAndNineView.waitCount % 8 == 0 ) {
						drawBonusBanner( 6 );
					} else {
						drawBonusBanner( 9 );
					}

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -6 && NineAndNineView.waitCount == 38 ) {
					SoundManager.playSoundVolume( 3, 1.0f );

					updateScore( 1000000 );

					NineAndNineView.spareK = 1;
				}
				// Turn cleared in mode 0 (-3, started at typeTwo + 81). At 80 the board and popup
				// are redrawn, from 61 to 79 the progress mark blinks, from 35 to 60 every 4 ticks
				// the cleared count and bonus are shown, and at 34 the bonus is added. Example:
				// difficulty 3 with turnCount 6 gives 200 + 50 = 250.
				if ( NineAndNineView.flagnine == -3 && NineAndNineView.waitCount == 80 ) {
					NineAndNineView.state = 1;
					drawBoard();
					drawPointsPopup();
					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -3 && NineAndNineView.waitCount > 60 && NineAndNineView.waitCount < 80 && NineAndNineView.waitCount % 2 == 0 ) {
					if ( NineAndNineView.waitCount % 4 == 0 ) {
						drawServeInfo( -1 );
					} else {
						drawHud( 0 );
					}
					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -3 && NineAndNineView.waitCount > 34 && NineAndNineView.waitCount <= 60 && NineAndNineView.waitCount % 4 == 0 ) {
					if ( NineAndNineView.waitCount == 60 ) {
						SoundManager.playSoundVolume( 2, 1.0f );
					}

					if ( NineAndNineView.waitCount % 8 == 0 ) {
						NineAndNineView.fourthLabel = "§c3CLEARED§n§c9" + ( NineAndNineView.turnCount - 1 ) + "§c3/9";
					} else {
						NineAndNineView.fourthLabel = "§c3CLEARED§n§c3" + ( NineAndNineView.turnCount - 1 ) + "§c3/9";
					}
					drawLevelBonusLine();

					if ( NineAndNineView.waitCount <= 60 ) {
						NineAndNineView.fourthLabel = "§c3BONUS§n§c6+" + ( ( NineAndNineView.difficulty - 1 ) * 100 + ( NineAndNineView.turnCount - 1 ) * 10 );
						drawSubMessage();
					}

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -3 && NineAndNineView.waitCount == 34 ) {
					SoundManager.playSoundVolume( 3, 1.0f );

					updateScore( ( NineAndNineView.difficulty - 1 ) * 100 + ( NineAndNineView.turnCount - 1 ) * 10 );

					NineAndNineView.spareK = 1;

					Runtime.getRuntime().gc();

					// Jumping 10 ticks shortens the rest of the wait.
					NineAndNineView.waitCount -= 10;
				}
				// Level cleared (-4, started at typeTwo + 241) repeats the -3 steps 160 ticks
				// higher and then continues below.
				if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount == 240 ) {
					NineAndNineView.state = 1;
					drawBoard();
					drawPointsPopup();
					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount > 220 && NineAndNineView.waitCount < 240 && NineAndNineView.waitCount % 2 == 0 ) {
					if ( NineAndNineView.waitCount % 4 == 0 ) {
						drawServeInfo( -1 );
					} else {
						drawHud( 0 );
					}
					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount > 194 && NineAndNineView.waitCount <= 220 && NineAndNineView.waitCount % 4 == 0 ) {
					if ( NineAndNineView.waitCount == 220 ) {
						SoundManager.playSoundVolume( 2, 1.0f );
					}

					if ( NineAndNineView.waitCount % 8 == 0 ) {
						NineAndNineView.fourthLabel = "§c3CLEARED§n§c9" + ( NineAndNineView.turnCount - 1 ) + "§c3/9";
					} else {
						NineAndNineView.fourthLabel = "§c3CLEARED§n§c3" + ( NineAndNineView.turnCount - 1 ) + "§c3/9";
					}
					drawLevelBonusLine();

					if ( NineAndNineView.waitCount <= 220 ) {
						NineAndNineView.fourthLabel = "§c3BONUS§n§c6+" + ( ( NineAndNineView.difficulty - 1 ) * 100 + ( NineAndNineView.turnCount - 1 ) * 10 );
						drawSubMessage();
					}

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount == 194 ) {
					SoundManager.playSoundVolume( 3, 1.0f );

					updateScore( ( NineAndNineView.difficulty - 1 ) * 100 + ( NineAndNineView.turnCount - 1 ) * 10 );

					NineAndNineView.spareK = 1;

					Runtime.getRuntime().gc();

					NineAndNineView.waitCount -= 10;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount == 160 ) {
					// At 160 the level-cleared message shows. A full bar goes on to the
					// perfect-level steps between -60 and -160; any other bar goes to the bar
					// bonus, which starts below -1060.
					SoundManager.playSound( R.raw.levelclearedfix );

					NineAndNineView.fourthLabel = "§c3LEVEL§n§c3CLEARED!";
					drawLevelBonusLine();

					NineAndNineView.fourthLabel = "§c9LEVEL§n§c3" + NineAndNineView.difficulty + "§n§c9BONUS";
					drawSubMessage();

					NineAndNineView.spareK = 1;

					// Each path first counts through silent ticks: from -1 to -60, or from -1000
					// to -1061.
					if ( NineAndNineView.timeBarLevel == 48 ) {
						NineAndNineView.waitCount = -1;
					} else {
						NineAndNineView.waitCount = -1000;
					}

					NineAndNineView.bonusCount = 0;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount == 120 ) {
					// At 120 the bar bonus difficulty × 100 × bonusCount is shown and added; if no
					// bar was converted, bonusCount is 0 and nothing is added.
					SoundManager.playSoundVolume( 3, 1.0f );

					NineAndNineView.fourthLabel = "§c3NEXT§n§c3LEVEL";
					drawLevelBonusLine();

					NineAndNineView.fourthLabel = "§c3BONUS§n§c6+" + NineAndNineView.difficulty * 100 * NineAndNineView.bonusCount;
					drawSubMessage();

					updateScore( NineAndNineView.difficulty * 100 * NineAndNineView.bonusCount );

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount == 80 ) {
					SoundManager.playSound( R.raw.nextlevelfix );
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount >= -120 && NineAndNineView.waitCount <= -60 && NineAndNineView.waitCount % 4 == 0 ) {
					// Perfect level: at -60 one more mark is set in cellMarks, and from -60 to
					// -120 the bar and the number pad blink, with the pad lighting
					// firstEmptyCell() entries.
					if ( NineAndNineView.waitCount == -60 ) {
						
						drawBorders( 9 );

						SoundManager.playSound( R.raw.perfectlevelfix );

						if ( firstEmptyCell() >= 0 && firstEmptyCell() < 9 ) {
							setCellMark( firstEmptyCell(), 1 );
						}
					}

					NineAndNineView.fourthLabel = "§c3PERFECT§n§c3LEVEL!";
					drawLevelBonusLine();

					if ( NineAndNineView.waitCount % 8 == 0 ) {
						drawTimeBar( 9 );
						drawNumberPad( firstEmptyCell() );
					} else {
						drawTimeBar( 3 );
						drawNumberPad( firstEmptyCell() - 1 );
					}

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount == -160 ) {
					// At -160 a full set of nine marks, cleared by checkCellMarks, leads to the
					// super bonus at -200; otherwise play goes to the bar bonus. From -199 the
					// next tick lands on -200.
					if ( checkCellMarks() == 1 ) {
						Runtime.getRuntime().gc();
						NineAndNineView.waitCount = -199;
					} else {
						Runtime.getRuntime().gc();
						NineAndNineView.waitCount = -1000;
					}
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount == -200 ) {
					// At -200 the super bonus shows, then it flashes every 4 ticks down to -288;
					// at -290 it adds 1,000,000 and jumps to -1020, which reaches the bar bonus
					// about 40 ticks later.
					SoundManager.playSound( R.raw.millionfix );

					NineAndNineView.fourthLabel = "§c3SUPER§nBONUS";

					drawSubMessage();

					NineAndNineView.thirdLabel = "+1000000";
					drawBonusBanner( 6 );

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount % 4 == 0 && NineAndNineView.waitCount > -290 && NineAndNineView.waitCount <= -200 ) {
					if ( NineAndNineView.waitCount % 8 == 0 ) {
						drawBonusBanner( 6 );
					} else {
						drawBonusBanner( 9 );
					}

					NineAndNineView.spareK = 1;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount == -290 ) {
					SoundManager.playSoundVolume( 3, 1.0f );

					updateScore( 1000000 );

					NineAndNineView.spareK = 1;

					NineAndNineView.waitCount = -1020;
				} else if ( NineAndNineView.flagnine == -4 && NineAndNineView.waitCount < -1060 && NineAndNineView.waitCount % 2 == 0 ) {
					// Bar bonus: every 2 ticks below -1060 one unit of bar becomes one step of
					// bonusCount. When the bar is spent the count is set to 160, which the next
					// tick's decrement skips past, leading to the next-level step at 120. Example:
					// bar 3 at difficulty 2 steps bonusCount to 1, 2, 3 and 4 while the bar goes
					// 2, 1, 0 and -1; bonusCount then falls back to 3, and 600 is added at 120.
					int bonusBase = NineAndNineView.difficulty * 100;

					SoundManager.playSoundVolume( 9, 1.0f );

					NineAndNineView.fourthLabel = "§c3BONUS";
					drawLevelBonusLine();

					NineAndNineView.fourthLabel = "§c3" + bonusBase + "§n§c3" + Character.valueOf( (char)( 8 ) ).toString() 
							+ Character.valueOf( (char)( 9 ) ).toString() + NineAndNineView.bonusCount 
							+ "§n§c6" + NineAndNineView.difficulty * 100 * NineAndNineView.bonusCount;
					drawSubMessage();

					NineAndNineView.bonusCount += 1;

					NineAndNineView.timeBarLevel -= 1;

					if ( NineAndNineView.timeBarLevel < 0 ) {
						NineAndNineView.bonusCount -= 1;
						NineAndNineView.timeBarLevel = 0;

						NineAndNineView.waitCount = 160;
					}

					NineAndNineView.spareK = 1;
				}
				// In mode 0, game over plays its sound 40 ticks before the wait ends.
				if ( NineAndNineView.flagnine == 4 && NineAndNineView.waitCount == 40 ) {
					if ( NineAndNineView.gameMode == 0 ) {
						SoundManager.playSound( R.raw.gameoverfix );
					}
				}
				// Intro (keepStartScreen). At 295 the screen is cleared and a title picture built:
				// a board of nine numbers is drawn once and emptied again, text goes on the right,
				// and the frame is drawn. Sounds follow at 240 and 180, where the pad also lights,
				// and at 100 the wait jumps to 5.
				if ( NineAndNine.keepStartScreen && NineAndNineView.waitCount == 295 ) {
					for ( int row = 0; row < 48; row++ ) {
						for ( int col = 0; col < 80; col++ ) {
							NineAndNineView.cellGrid[ col + row * 80 ] = 0;
							NineAndNineView.cellGridMask[ col + row * 80 ] = 0;
						}
					}

					NineAndNineView.cellTypes[ 0 ] = 1;
					NineAndNineView.cellTypes[ 1 ] = 4;
					NineAndNineView.cellTypes[ 2 ] = 6;

					NineAndNineView.cellTypes[ 3 ] = 2;
					NineAndNineView.cellTypes[ 4 ] = 9;
					NineAndNineView.cellTypes[ 5 ] = 8;

					NineAndNineView.cellTypes[ 6 ] = 3;
					NineAndNineView.cellTypes[ 7 ] = 5;
					NineAndNineView.cellTypes[ 8 ] = 7;

					drawBoard();

					// Base 17 with span 17..31 is the centre board cell.
					drawGlyphs( "%", FontTable.fontBold, (int)Math.floor( 1 ) * 16 + 1, 14, "s", 1, 9, -1, 1, 9 + 8, 15 + 16, 0, 0, "-", 0, 0 );

					NineAndNineView.cellTypes[ 0 ] = 0;
					NineAndNineView.cellTypes[ 1 ] = 0;
					NineAndNineView.cellTypes[ 2 ] = 0;

					NineAndNineView.cellTypes[ 3 ] = 0;
					NineAndNineView.cellTypes[ 4 ] = 0;
					NineAndNineView.cellTypes[ 5 ] = 0;

					NineAndNineView.cellTypes[ 6 ] = 0;
					NineAndNineView.cellTypes[ 7 ] = 0;
					NineAndNineView.cellTypes[ 8 ] = 0;

					for ( int row = 0; row < 48; row++ ) {
						for ( int col = 49; col < 80; col++ ) {
							NineAndNineView.cellGrid[ col + row * 80 ] = 0;
						}
					}

					drawGlyphs( "game", FontTable.fontTiny, 75, 7, "c", 1, 9, -1, 1, 0, 48, 0, 0, "-", 0, 0 );

					drawGlyphs( "made by", FontTable.fontTiny, 68, 7, "c", 1, 9, -1, 1, 0, 48, 0, 0, "-", 0, 0 );

					drawGlyphs( "§c5i§c7x§c2e§c9l", FontTable.fontTiny, 59, 7, "s", 1, 9, -1, 1, 6, 48, 0, 0, "-", 0, 0 );
					drawGlyphs( "§c1y§c4t§c6e", FontTable.fontTiny, 59, 7, "s", 1, 9, -1, 1, 33, 48, 0, 0, "-", 0, 0 );

					drawGlyphs( "P", FontTable.fontLogo, 59, 7, "s", 1, 3, -1, 1, 0, 6, 0, 0, "-", 0, 0 );
					drawGlyphs( "B", FontTable.fontLogo, 59, 7, "s", 1, 8, -1, 1, 27, 33, 0, 0, "-", 0, 0 );

					drawGlyphs( Character.valueOf( (char)( 10 ) ).toString() + "2012", FontTable.fontNarrow, 51, 7, "c", 1, 9, -1, 1, 0, 48, 0, 0, "-", 0, 0 );

					drawBorders( 9 );

					NineAndNineView.spareK = 1;
				} else if ( NineAndNine.keepStartScreen && NineAndNineView.waitCount == 240 ) {
					SoundManager.playSound( R.raw.czpresentsfix );
				} else if ( NineAndNine.keepStartScreen && NineAndNineView.waitCount == 180 ) {
					SoundManager.playSound( R.raw.nineandninefix );

					drawNumberPad( 9 );
					NineAndNineView.spareK = 1;
				} else if ( NineAndNine.keepStartScreen && NineAndNineView.waitCount == 100 ) {
					NineAndNineView.waitCount = 5;
				} else if ( NineAndNine.keepStartScreen && NineAndNineView.waitCount == 1 ) {
					for ( int row = 0; row < 48; row++ ) {
						for ( int col = 0; col < 80; col++ ) {
							NineAndNineView.cellGrid[ col + row * 80 ] = 0;
						}
					}
					NineAndNineView.spareK = 1;
				} else if ( NineAndNine.keepStartScreen && NineAndNineView.waitCount == 0 ) {
					// When the intro ends, a player who has not seen the instructions gets
					// flagnine 8 with state 2, so processState posts message 8; otherwise a
					// pending menu request (1000) is processed.
					NineAndNine.keepStartScreen = false;
					
					if ( !NineAndNine.howToPlayShown ) {
						NineAndNineView.flagnine = 8;
						NineAndNineView.selectedCell = 0;
						NineAndNineView.state = 2;
					} else {
						if ( NineAndNineView.flagnine == 1000 ) {
							NineAndNineView.state = 1;
						}
					}
				}
				// pauseTicks 1 whenever a wait ends.
				if ( NineAndNineView.waitCount == 0 ) {
					NineAndNineView.pauseTicks = 1;
				}
				// Every sequence except -4 treats a count at or below 0 as finished; -4 uses
				// negative counts as its own timeline.
				if ( NineAndNineView.flagnine != -4 && NineAndNineView.waitCount <= 0 ) {
					NineAndNine.keepStartScreen = false;
					NineAndNineView.waitCount = 0;
					NineAndNineView.pauseTicks = 1;
				}
			}

		} else {
			// A full repaint was requested, so this tick runs no logic and only flushes.
			NineAndNineView.spareK = 1;
		}

		if ( NineAndNineView.spareK == 1 ) {
			flushFrame();
		}

		// The cached bitmap is copied to the surface every frame, whether or not it changed,
		// when a surface canvas could be locked.
		if ( canvas != null ) {
			canvas.drawBitmap( NineAndNineView.cellBitmap, 0, 0, null );
		}
		
	}
	
	/**
	 * Sends code m to the handler in a new Message with an empty Bundle. The codes sent from this
	 * class include 1, 2, 3, 4, 5, 6, 7, 8, 10, 1000, 1006 and 1007.
	 */
	final void postMessage( int m ) {
    	Message msg = new Message();
    	Bundle b = new Bundle();
        msg.what = m;
        msg.setData( b );
        handler.sendMessage( msg );
	}

	/**
	 * Runs when a wait ends with state set. flagnine 10, 8, 7, 17, 5, 6 and 4 each post a message
	 * for a screen outside the loop: 6 after setting up a new game and 4 after saving the score.
	 * The negative values and the values from 100 to 1000 then move play to its next phase. It
	 * always sets tapPending and can redraw the time bar.
	 */
	public void processState() {
		
		if ( NineAndNineView.flagnine == 10 ) { // apro il menu
			SoundManager.playSound( R.raw.menufix );
			
			postMessage(10);
			
		} else if ( NineAndNineView.flagnine == 8 ) {
			
			NineAndNineView.setWaitCount( 100 );
			
			postMessage(8);
			
		} else if ( NineAndNineView.flagnine == 7 ) {
			
			postMessage(7);
			
		} else if ( NineAndNineView.flagnine == 17 ) {
			
			// flagnine 17 posts 1007.
			postMessage(1007);
			
		} else if ( NineAndNineView.flagnine == 5 ) {
			
			postMessage(5);
			
		} else if ( NineAndNineView.flagnine == 6 ) { // nuovo gioco

			// NineAndNine.gameMode 1 selects the puzzle, which is mode 2 in the view.
			if ( NineAndNine.gameMode == 1 ) {
				NineAndNineView.gameMode = 2;
			}

			// Modes 0 and 2 restart the level through flagnine 200; mode 1 opens on the result
			// board through 400.
			if ( NineAndNineView.gameMode == 0 ) {
				SoundManager.playSound( R.raw.newgamefix );

				view.setVarsDefaults(2);

				NineAndNineView.flagnine = 200;
				NineAndNineView.selectedCell = 0;
				NineAndNineView.elapsedMs = 0;
				NineAndNineView.tapBlocked = 0;

				postMessage(6);
			} else if ( NineAndNineView.gameMode == 2 ) {
				view.setVarsDefaults(2);

				NineAndNineView.flagnine = 200;
				NineAndNineView.selectedCell = 0;
				NineAndNineView.elapsedMs = 0;
				NineAndNineView.tapBlocked = 0;

				postMessage(1006);		
			} else {
				view.setVarsDefaults(2);

				NineAndNineView.flagnine = 400;
				NineAndNineView.selectedCell = 0;
				NineAndNineView.elapsedMs = 0;
				NineAndNineView.tapBlocked = 0;

				postMessage(1006);		
			}

		} else if ( NineAndNineView.flagnine == 4 ) { // fine gioco
			
			int ret = 0;

			// Mode 0 keeps a best score per speed: maxCount up to 3 uses table A, 4 uses table B
			// and higher values use table C, each indexed by NineAndNine.defaultProfile. A higher
			// score replaces the entry, zeroes the matching limits entry and sets punteggioAttNine
			// to -1; the message code 2, 3 or 4 identifies the table.
			if ( NineAndNineView.gameMode == 0 ) {
				NineAndNineView.punteggioAttNine = NineAndNineView.gameScore;
				if ( NineAndNineView.maxCount <= 3 ) {
					if ( NineAndNineView.scoresA.elementAt( NineAndNine.defaultProfile ).intValue() < NineAndNineView.gameScore ) {
						NineAndNineView.scoresA.setElementAt( NineAndNineView.gameScore, NineAndNine.defaultProfile );
						NineAndNineView.limitsA.setElementAt( 0, NineAndNine.defaultProfile );
						NineAndNineView.punteggioAttNine = -1;
					}
					ret = 2;
				} else if ( NineAndNineView.maxCount <= 4 ) {
					if ( NineAndNineView.scoresB.elementAt( NineAndNine.defaultProfile ).intValue() < NineAndNineView.gameScore ) {
						NineAndNineView.scoresB.setElementAt( NineAndNineView.gameScore, NineAndNine.defaultProfile );
						NineAndNineView.limitsB.setElementAt( 0, NineAndNine.defaultProfile );
						NineAndNineView.punteggioAttNine = -1;
					}
					ret = 3;
				} else {
					if ( NineAndNineView.scoresC.elementAt( NineAndNine.defaultProfile ).intValue() < NineAndNineView.gameScore ) {
						NineAndNineView.scoresC.setElementAt( NineAndNineView.gameScore, NineAndNine.defaultProfile );
						NineAndNineView.limitsC.setElementAt( 0, NineAndNine.defaultProfile );
						NineAndNineView.punteggioAttNine = -1;
					}
					ret = 4;
				}
			} else {
				// Other modes post 1000 and switch back to mode 0.
				ret = 1000;
				NineAndNineView.gameMode = 0;
			}

			view.setVarsDefaults(2);

			NineAndNineView.waitCount = 0;

			postMessage(ret);
			
			Runtime.getRuntime().gc();

		}

		boolean redrawTimeBar = true;

		// After the wait that follows a correct tap: an empty queue ends the turn (in mode 0 the
		// turn count rises, and in mode 1 the shot ends); otherwise the board is refilled and play
		// goes on with the popup shown.
		if ( NineAndNineView.flagnine == -1 ) {
			
			NineAndNineView.flagnine = 0;
			
			if ( currentTile() == 0 ) {
				if ( NineAndNineView.gameMode == 0 ) {
					NineAndNineView.turnCount += 1;
					// Example: turnCount reaching 10 starts the level-cleared sequence; 2..9 start
					// the turn-cleared one.
					if ( NineAndNineView.turnCount > 9 ) {
						NineAndNineView.waitCount = NineAndNine.typeTwo + 241;

						NineAndNineView.flagnine = -4;
					} else {
						NineAndNineView.waitCount = NineAndNine.typeTwo + 81;

						NineAndNineView.flagnine = -3;
					}
					redrawTimeBar = true;
				} else { 
					// In mode 1 the bar is turned into time used. Example: a bar left at 30 gives
					// serveTimeUsed 18, which scorePoint compares with 16 and 32.
					NineAndNineView.timeBarLevel = 48 - NineAndNineView.timeBarLevel;
					NineAndNineView.serveTimeUsed = NineAndNineView.timeBarLevel;

					NineAndNineView.waitCount = NineAndNine.typeTwo + 33;

					NineAndNineView.flagnine = -10;

					redrawTimeBar = false;
				}
			} else {
				fillRandomTiles();

				drawBoard();

				NineAndNineView.pauseTicks = 1;

				drawBorders( currentTile() );
				drawPointsPopup();

				redrawTimeBar = true;
			}
		} else if ( NineAndNineView.flagnine == -2 || NineAndNineView.flagnine == -5 || NineAndNineView.flagnine == -6 ) {
			
			// After a special tile's sequence, play resumes with the board and frame redrawn.
			NineAndNineView.flagnine = 0;

			drawBoard();

			NineAndNineView.pauseTicks = 1;

			drawBorders( currentTile() );

			redrawTimeBar = true;
			
		} else if ( NineAndNineView.flagnine == -3 ) {
			
			// flagnine -3 deals the next turn of the level.
			NineAndNineView.flagnine = 0;
			
			NineAndNineView.bestScore = 0;
			NineAndNineView.lastIndex = -1;

			dealRandomTiles( NineAndNineView.difficulty );
			fillRandomTiles();

			drawBoard();

			NineAndNineView.pauseTicks = 1;

			drawBorders( currentTile() );

			redrawTimeBar = true;
			
		} else if ( NineAndNineView.flagnine == -4 ) {
			// flagnine -4 means the level is done, and nextLevel sets flagnine 100.
			drawBoard();
			nextLevel();

			redrawTimeBar = true;
		} else if ( NineAndNineView.flagnine == -10 ) {
			// In the -10 phase the other player takes the next shot with one more number;
			// varsLoaded forces a full repaint because the orientation flips.
			if ( NineAndNineView.activePlayer == 0 ) {
				NineAndNineView.activePlayer = 1;
			} else {
				NineAndNineView.activePlayer = 0;
			}

			NineAndNineView.varsLoaded = true;

			updateScore( 0 );

			NineAndNineView.flagnine = 0;
			NineAndNineView.difficulty += 1;
			NineAndNineView.bestScore = 0;
			NineAndNineView.lastIndex = -1;

			NineAndNineView.timeBarTicks = 0;

			dealRandomTiles( NineAndNineView.difficulty );
			fillRandomTiles();

			drawBoard();

			NineAndNineView.pauseTicks = 1;

			drawBorders( currentTile() );

			redrawTimeBar = true;
		} else if ( NineAndNineView.flagnine == 100 || NineAndNineView.flagnine == 200 
				|| NineAndNineView.flagnine == 300 || NineAndNineView.flagnine == 301 
				|| NineAndNineView.flagnine == 400 || NineAndNineView.flagnine == 1000 ) {

			// flagnine 100: mode 1 sets the player from the server digit and shows which serve it
			// is, followed by the start frame. Other modes show the lives left, or call
			// restartLevel again after a level tile.
			if ( NineAndNineView.flagnine == 100 ) {
				if ( NineAndNineView.gameMode == 1 ) {
					if ( NineAndNineView.startPlayer % 10 == 1 ) {
						NineAndNineView.activePlayer = 0;
					} else if ( NineAndNineView.startPlayer % 10 == 2 ) {
						NineAndNineView.activePlayer = 1;
					}

					NineAndNineView.varsLoaded = true;

					updateScore( 0 );

					if ( NineAndNineView.turnCount == 1 ) {
						NineAndNineView.thirdLabel = "§c3first§n§c3serve";
					} else {
						NineAndNineView.thirdLabel = "§c3second§n§c3serve";
					}

					showStatusMessage();

					drawHud( 0 );

					drawLevelFrame();

					redrawTimeBar = true;
				} else {
					updateScore( 0 );

					drawHud( 0 );

					if ( !pendingLevelRestart ) {
						if ( NineAndNineView.startPlayer != 1 ) {
							NineAndNineView.thirdLabel = "§c3" + NineAndNineView.startPlayer + " lives§n§c3left";
						} else {
							NineAndNineView.thirdLabel = "§c31 life§n§c3left";
						}

						showStatusMessage();

						drawLevelFrame();

						redrawTimeBar = true;
					} else {
						restartLevel();

						pendingLevelRestart = false;

						redrawTimeBar = true;
					}
				}
			} else if ( NineAndNineView.flagnine == 200 ) {
				// flagnine 200, a new game in modes 0 and 2, opens on the level's start frame.
				updateScore( 0 );

				drawHud( 0 );

				restartLevel();

				redrawTimeBar = true;
			} else if ( NineAndNineView.flagnine == 300 || NineAndNineView.flagnine == 301 ) {

				// flagnine 300: the player given by the server digit starts a new point at
				// difficulty 1, first serve. 301 does the same without redrawing the two panels,
				// and both end as 300.
				if ( NineAndNineView.startPlayer % 10 == 1 ) {
					NineAndNineView.activePlayer = 0;
				} else if ( NineAndNineView.startPlayer % 10 == 2 ) {
					NineAndNineView.activePlayer = 1;
				}

				NineAndNineView.difficulty = 1;
				NineAndNineView.turnCount = 1;

				if ( NineAndNineView.flagnine == 300 ) {
					drawMatchScreen( 1 );
				}

				if ( NineAndNineView.flagnine == 300 ) {
					drawMatchScreen( 2 );
				}

				// 10 or 11 makes the next flush draw the two halves facing opposite ends before
				// the value drops back to 0 or 1.
				if ( NineAndNineView.activePlayer == 0 ) {
					NineAndNineView.activePlayer = 10;
				}
				if ( NineAndNineView.activePlayer == 1 ) {
					NineAndNineView.activePlayer = 11;
				}

				NineAndNineView.varsLoaded = true;

				NineAndNineView.flagnine = 300;

				redrawTimeBar = true;
			} else if ( NineAndNineView.flagnine == 400 ) {
				// flagnine 400: both halves show the result of the last game or set.
				SoundManager.playSoundVolume( 11, 1.0f );

				if ( NineAndNineView.startPlayer % 10 == 1 ) {
					NineAndNineView.activePlayer = 0;
				} else if ( NineAndNineView.startPlayer % 10 == 2 ) {
					NineAndNineView.activePlayer = 1;
				}

				NineAndNineView.difficulty = 1;
				NineAndNineView.turnCount = 1;

				drawResultBoard( 1, NineAndNineView.pointResult );

				drawResultBoard( 2, NineAndNineView.pointResult );

				if ( NineAndNineView.pointResult == -1 ) {
					NineAndNineView.pointResult = 0;
				}

				// A game win that made the set 6-6 leaves pointResult at -1.
				if ( NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 ] == 6 
						&& NineAndNineView.fieldCounts[ ( NineAndNineView.currentSet - 1 ) * 2 + 1 ] == 6 
						&& ( NineAndNineView.pointResult == 1 || NineAndNineView.pointResult == 2 ) ) {
					NineAndNineView.pointResult = -1;
				}

				if ( NineAndNineView.activePlayer == 0 ) {
					NineAndNineView.activePlayer = 10;
				}
				if ( NineAndNineView.activePlayer == 1 ) {
					NineAndNineView.activePlayer = 11;
				}

				NineAndNineView.varsLoaded = true;

				redrawTimeBar = true;
			} else if ( NineAndNineView.flagnine == 1000 ) {
				// flagnine 1000 draws the menu in the activePlayer 0 orientation with a full
				// repaint.
				NineAndNineView.activePlayer = 0;
				NineAndNineView.varsLoaded = true;
				drawMenu();
				redrawTimeBar = true;
			}
		}

		// Lets the next frame's input branch run, and that branch clears the flag.
		NineAndNineView.tapPending = 1;

		if ( redrawTimeBar ) {
			// During mode 1 play the whole bar is blanked first; then 0..timeBarLevel is drawn in
			// colour 9.
			if ( NineAndNineView.gameMode == 1 && NineAndNineView.flagnine == 0 ) {
				drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 0, -1, 0, 0, 48, 0, 0, "-", 0, 0 );
			}
			
			drawGlyphs( "!!!", FontTable.fontBold, 49, 2, "c", 0, 9, -1, 0, 0, NineAndNineView.timeBarLevel, 0, 0, "-", 0, 0 );
		}

		// Marks that this tick drew, so the catch-up loop in run adds no bar ticks for it.
		drawing = true;
		
	}

	//******************************************************************LIFE CYCLE
	
	@Override
	public void run() {
		
		// Frames run only in state 4 with the surface ready, its size known (shortSide is 0 until
		// setSurfaceSize) and the app not paused. In states 2 or paused, the loop sleeps 100 ms
		// per pass.
		while ( running ) {
			
			// controllo lo stato del thread
			if ( state == 4 && NineAndNineView.surfaceReady == 1 && NineAndNineView.shortSide != 0 && !NineAndNine.paused ) {
				// The first frame after a reset anchors the schedule; frame n is due n ×
				// 33,333,333 ns after the anchor.
				if ( frameStart == 0 ) {
					frameStart = System.nanoTime();
				}
				lockedCanvas = null;
				try {
					// lockCanvas can return null, in which case renderFrame only updates
					// cellBitmap and nothing is posted. Java monitors are reentrant, so
					// flushFrame's own synchronized (holder) does not block inside this block.
					lockedCanvas = holder.lockCanvas( null );
					synchronized ( holder ) {
						renderFrame( lockedCanvas );
					}
				} finally {
					if ( lockedCanvas != null ) {
						holder.unlockCanvasAndPost( lockedCanvas );
					}
				}
				// The frame after pauseTicks is set stamps startNanos.
				if ( NineAndNineView.pauseTicks == 1 ) {
					NineAndNineView.pauseTicks = 0;
					NineAndNineView.startNanos = System.nanoTime();
				}
				frameIndex++;
				// Example: frameIndex 10 with 300 ms elapsed leaves 333 - 300 = 33 ms to sleep.
				sleepTime = (int)( ( ( frameIndex ) * 33333333 - ( System.nanoTime() - frameStart ) ) / 1000000 );
				try {
					if ( sleepTime >= 0 ) {
						sleep( sleepTime );
					} else if ( sleepTime < -10000 ) {
						// se il frame e' in ritardo di oltre 10 secondi si resetta il contatore
						frameIndex = 0;
						frameStart = 0;
					} else {
						// When the loop is late by up to 10 s, frame slots are skipped until the
						// schedule is ahead again. During play each skipped slot adds a bar tick
						// if this frame drew nothing, so the bar keeps to real time.
						while ( sleepTime < 0 ) {
							// controllo lo stato del thread senza renderizzare la scheda
							if ( NineAndNineView.flagnine == 0 && !NineAndNine.keepStartScreen && NineAndNineView.waitCount == 0 ) {
								if ( NineAndNineView.timeBarTicks >= 0 && !drawing ) {
									NineAndNineView.timeBarTicks += 1;
								}
							}   
							// aggiornamento del contatori
							frameIndex++;
							sleepTime = (int)( ( ( frameIndex ) * 33333333 - ( System.nanoTime() - frameStart ) ) / 1000000 );
						}
					}
				} catch ( InterruptedException e ) {
					//
				}
			} else if ( state == 2 || NineAndNine.paused == true ) {
				// Paused, or in state 2.
				try {
					sleep( 100 );
				} catch ( InterruptedException e ) {
					//
				}
			} else if ( NineAndNineView.surfaceReady == 1 && NineAndNineView.shortSide == 0 ) {
				// The surface is ready but its size is unknown: the loop does not sleep here, and
				// sends message 1 every 1,000,000 passes.
				idleCounter++;
				if ( idleCounter >= 1000000 ) {
					idleCounter = 0;
					postMessage( 1 );
				}
			}
		}
		
	}

	/**
	 * Paints cellBitmap black, loads the ten cell bitmaps for gridMargin, centres the grid and
	 * computes the screen edges, then paints every cell from cellGrid. setSurfaceSize calls it
	 * under the same lock.
	 */
	public void startGame() {
		
		synchronized ( holder ) {
			Canvas canvas = new Canvas( NineAndNineView.cellBitmap );
			canvas.drawColor( 0xFF000000 );

			loadTileBitmaps( NineAndNineView.gridMargin );

			// Centring offsets. Example: short 720, long 1280, size 15 gives gridOffsetX (720 − 720) /
			// 2 = 0 and gridOffsetY (1280 − 1200) / 2 = 40.
			NineAndNineView.gridOffsetX = (int)Math.floor( ( NineAndNineView.shortSide - NineAndNineView.gridMargin * 48 ) / 2 );
			NineAndNineView.gridOffsetY = (int)Math.floor( ( NineAndNineView.longSide - NineAndNineView.gridMargin * 80 ) / 2 );
			// gridPadding is half a cell, e.g. 7 for size 15.
			NineAndNineView.gridPadding = NineAndNineView.gridMargin / 2;

			// In the activePlayer 0 orientation the board covers y from 32 to 80 cells, so 48 and
			// 64 separate its rows; on x, 16 and 32 separate its columns.
			NineAndNineView.gridLeft = NineAndNineView.gridOffsetX;
			NineAndNineView.gridRight = NineAndNineView.gridOffsetX + NineAndNineView.gridMargin * 48;
			NineAndNineView.gridTop = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 32;
			NineAndNineView.gridBottom = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 80;
			NineAndNineView.leftColumnEdge = NineAndNineView.gridOffsetX + NineAndNineView.gridMargin * 16;
			NineAndNineView.rightColumnEdge = NineAndNineView.gridOffsetX + NineAndNineView.gridMargin * 32;
			NineAndNineView.upperRowEdge = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 48;
			NineAndNineView.lowerRowEdge = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 64;
			NineAndNineView.screenTop = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 0;
			NineAndNineView.buttonRowA = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 46;
			NineAndNineView.buttonRowB = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 33;

			NineAndNineView.panelTop = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 0;
			NineAndNineView.panelMid = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 16;
			NineAndNineView.panelBottom = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 48;
			NineAndNineView.panelLower = NineAndNineView.gridOffsetY + NineAndNineView.gridMargin * 32;        

			for ( int row = 0; row < 48; row++ ) {
				for ( int col = 0; col < 80; col++ ) {
					// Initial full paint, always in the activePlayer 0 orientation.
					canvas.drawBitmap( NineAndNineView.digitBitmaps[ NineAndNineView.cellGrid[ col + row * 80 ] ], 
							row * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetX, 
							( 79 - col ) * NineAndNineView.gridMargin + offset + NineAndNineView.gridOffsetY, null );
				}
			}

		}
		
	}

	public void setSurfaceSize( int w, int h ) {
		
		synchronized ( holder ) {
			// Zero or negative sizes are ignored.
			if ( w > 0 && h > 0 ) {

				// shortSide is the short side and longSide the long side. The grid is 48 cells
				// across the short side and 80 along the long side.
				if ( h >= w ) {
					NineAndNineView.shortSide = w;
					NineAndNineView.longSide = h;
				} else {
					NineAndNineView.shortSide = h;
					NineAndNineView.longSide = w;
				}

				// The bitmap is replaced only when the surface size changes.
				if ( NineAndNineView.cellBitmap != null ) {
					if ( NineAndNineView.cellBitmap.getWidth() != w || NineAndNineView.cellBitmap.getHeight() != h ) {
						NineAndNineView.cellBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.RGB_565 );
					}
				} else {
					NineAndNineView.cellBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.RGB_565 );
				}

				// sceglie la dimensione della cella piu' grande che fa stare la griglia 80x48
				if ( (int)Math.floor( NineAndNineView.longSide / 28 ) >= 80 && (int)Math.floor( NineAndNineView.shortSide / 28 ) >= 48 ) {
					NineAndNineView.gridMargin = 28;
					// screenMode 1 and 2 pick smaller cells than the largest size that fits.
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 20;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 15;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 24 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 24 ) >= 48 ) {

					NineAndNineView.gridMargin = 24;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 18;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 15;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 22 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 22 ) >= 48 ) {

					NineAndNineView.gridMargin = 22;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 18;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 15;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 20 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 20 ) >= 48 ) {

					NineAndNineView.gridMargin = 20;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 16;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 12;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 18 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 18 ) >= 48 ) {

					NineAndNineView.gridMargin = 18;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 15;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 12;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 16 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 16 ) >= 48 ) {

					NineAndNineView.gridMargin = 16;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 12;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 9;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 15 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 15 ) >= 48 ) {

					// Example: 720 by 1280 fails size 16 (720 / 16 = 45, below 48) and gets 15
					// here, or 12 or 10 with screenMode 1 or 2.
					NineAndNineView.gridMargin = 15;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 12;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 10;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 12 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 12 ) >= 48 ) {

					NineAndNineView.gridMargin = 12;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 10;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 8;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 11 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 11 ) >= 48 ) {

					NineAndNineView.gridMargin = 11;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 9;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 7;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 10 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 10 ) >= 48 ) {

					NineAndNineView.gridMargin = 10;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 8;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 6;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 9 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 9 ) >= 48 ) {

					NineAndNineView.gridMargin = 9;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 7;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 5;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 8 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 8 ) >= 48 ) {

					NineAndNineView.gridMargin = 8;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 6;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 4;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 7 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 7 ) >= 48 ) {

					NineAndNineView.gridMargin = 7;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 6;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 5;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 6 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 6 ) >= 48 ) {

					NineAndNineView.gridMargin = 6;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 5;
					}
					if ( NineAndNine.screenMode == 2 ) {
						NineAndNineView.gridMargin = 4;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 5 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 5 ) >= 48 ) {

					NineAndNineView.gridMargin = 5;
					if ( NineAndNine.screenMode == 1 ) {
						NineAndNineView.gridMargin = 4;
					}
				} else if ( (int)Math.floor( NineAndNineView.longSide / 4 ) >= 80 
						&& (int)Math.floor( NineAndNineView.shortSide / 4 ) >= 48 ) {

					// Below 320 by 192 no size fits, and gridMargin keeps its previous value.
					NineAndNineView.gridMargin = 4;
				}

				// Lays out and fully paints for the new size.
				startGame();
			}
			
		}
		
	}

	/**
	 * Clears the schedule so the first frame after a pause does not try to catch up; only state 2
	 * is moved to 4.
	 */
	public void resumeLoop() {
		
		synchronized ( holder ) {
			frameStart = 0;
			frameIndex = 0;
			if ( state == 2 ) {
				setState( 4 );
			}
		}
		
	}

	/**
	 * Returns map unchanged; the lock makes it wait for any frame in progress.
	 */
	public Bundle saveState( Bundle map ) {
		
		synchronized ( holder ) {
			return map;
		}
		
	}

	/**
	 * Only a running loop (state 4) is moved to 2.
	 */
	public void pause() {
		
		synchronized ( holder ) {
			if ( state == 4 ) {
				setState( 2 );
			}
		}
		
	}

	/**
	 * Written under the holder lock, so the change cannot land while a frame is being rendered.
	 */
	public void setState( int state ) {
		
		synchronized ( holder ) {
			this.state = state;
		}
		
	}

	public SurfaceHolder getHolder() {
		return holder;
	}

	/**
	 * Stops the loop and waits for run to return, which it does at the end of its current pass. If
	 * the calling thread is interrupted while waiting, its interrupt flag is set again.
	 */
	public void shutdown() {
		
		synchronized ( this ) {
			running = false;
			notify();
		}
		
		try {
			this.join();
		} catch ( InterruptedException ex ) {
			Thread.currentThread().interrupt();
		}
		
	}

}
