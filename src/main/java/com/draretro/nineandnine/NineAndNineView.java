/*
 * Runs the game's surface view and keeps the whole game state in static fields shared by every
 * instance and by the loop thread. Touches are mapped to start-screen actions or to cells 1 to 9
 * and left in flag fields for the loop to act on. Ten parallel vectors hold per-profile data.
 * getVars and loadState turn that state into a tab-separated string and back, with an HMAC over a
 * subset of the values. attachHandler must create the loop thread before any surface, focus or
 * touch callback arrives, and the profile vectors must be filled by loadState, setVarsDefaults or
 * addUser before any per-profile getter is called.
 */
package com.draretro.nineandnine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;

/* View principale del gioco */

public class NineAndNineView extends SurfaceView implements SurfaceHolder.Callback {

  /**
   * Appends one entry to each of the ten per-profile vectors, so one index names the same profile
   * in all of them. The new profile has an empty name, counts of 0, values of 1 and stamps of -1.
   * With a stamp of -1, beatsStoredScore returns -1 for that profile until setStamp stores another
   * value.
   */
  public static void addUser() {

    userNames.add("");
    scoresA.add(0);
    scoresB.add(0);
    scoresC.add(0);
    limitsA.add(1);
    limitsB.add(1);
    limitsC.add(1);

    stampsA.add((long) -1);
    stampsB.add((long) -1);
    stampsC.add((long) -1);

    // profileCount must always equal the size of each profile vector, because getVars loops up to
    // it and loadState uses it to check the token count.
    NineAndNine.profileCount++;

    return;

  }

  static Bitmap cellBitmap;

  /**
   * Has the same 3840 slots as cellGrid, and every slot is zeroed whenever loadState or
   * setVarsDefaults reloads or clears the grid.
   */
  static int cellGridMask[] = new int[3840];

  /**
   * Stored row by row: column k of row j is at index k + 80 * j, so column 5 of row 2 is index
   * 165. getVars and loadState walk the grid in this same order.
   */
  static int[] cellGrid = new int[3840]; // campo di gioco 80 x 48

  /**
   * Each array has nine entries. getVars writes them interleaved per index (type, count, score,
   * mark, state), and only marks and states are part of the signed values.
   */
  static int cellMarks[] = new int[9], cellStates[] = new int[9],
      cellCounts[] = new int[9], cellScores[] = new int[9],
      cellTypes[] = new int[9];
  /**
   * After resetCellOrder it holds a random permutation of 0 to 8.
   */
  static int cellSlots[] = new int[9];
  public static int pointResult = 0;
  /**
   * One stamp per profile per table A, B and C. -1 is the starting value, and while a stamp is -1
   * beatsStoredScore never reports a beaten score for that table.
   */
  private static Vector<Long> stampsA = new Vector<Long>();
  private static Vector<Long> stampsB = new Vector<Long>();
  private static Vector<Long> stampsC = new Vector<Long>();
  /**
   * gameScore is part of the signed values. serveTimeUsed is saved only in the longer layout and
   * reset to 0 for any gameMode other than 0.
   */
  static int serveTimeUsed = 0, gameScore = 0, gridOffsetY = 0;

  static int gridOffsetX = 0;
  static int longSide = 0;

  /**
   * setVarsDefaults copies this from NineAndNine.typeOne, and it is included in the signature.
   */
  static int difficulty = 1;
  /**
   * Worked value: with startNanos at 1,000,000,000 and a tap at nanoTime 1,750,000,000, a tap in
   * the grid or panel sets it to 750.
   */
  static int elapsedMs = 0; // millisecondi trascorsi da startNanos
  static int scoreTilesTaken = 0,  currentSet = 1;
  /**
   * setVarsDefaults zeroes both entries when gameMode is not 0. These values are never serialized.
   */
  public static int[] tiebreakPoints = new int[2];
  /**
   * With setType 0, setVarsDefaults starts entries 0 and 1 at 6. This array is saved and restored
   * only in the longer layout.
   */
  public static int[] fieldCounts = new int[10];
  /**
   * Stored as 3, 4 or 5 and exposed as 0, 1 or 2 through getMultiplayerSpeed and
   * setMultiplayerSpeed. setVarsDefaults copies the stored value into maxCount when gameMode is
   * not 0.
   */
  public static int multiplayerSpeed = 4;
  static String pointLabel1 = "";
  static String pointLabel2 = "";
  /**
   * Zeroed by loadState and setVarsDefaults and never serialized.
   */
  static int pauseTicks = 0;
  public static int punteggioAttNine = 0;
  static int shortSide = 0;
  /**
   * Stored as 0, 1 or 3 and exposed as 0, 1 or 2 through getSetType and setSetType. loadState
   * writes the raw stored value back.
   */
  public static int setType = 1;
  /**
   * Base time for elapsedMs. It is not saved, so loadState and setVarsDefaults set it back to 0.
   */
  static long startNanos = 0L;
  static int multiplier = 1;
  /**
   * surfaceChanged sets it to 1. onTouchEvent ignores every touch until then.
   */
  static int surfaceReady = 0; // 0 quando la surface viene distrutta
  /**
   * Twenty entries, reset to 0 when gameMode is not 0, and saved only in the longer layout.
   */
  public static int[] pointStats = new int[20];
  static int turnCount = 1;
 
  /**
   * setVarsDefaults draws 1 or 2 at random when gameMode is not 0, but forces 2 in gameMode 2 and
   * in gameMode 0.
   */
  static int startPlayer = 2;
  /**
   * setVarsDefaults takes it from multiplayerSpeed when gameMode is not 0, and from
   * NineAndNine.difficulty when gameMode is 0.
   */
  static int  maxCount = 4;
  static int[] xCounts = new int[2], yCounts = new int[2];
  /**
   * Outside the start screen and flagnine -100, touches are accepted only while it is 0.
   * setVarsDefaults sets it to 300 unless mode is 2, a start-screen tap sets it to 2, and in
   * flagnine -100 a tap cuts it to 49.
   */
  public static int waitCount = 300;
  /**
   * startNewGame sets it to 1. In gameMode 2 a grid tap only records lastCell and raises no tap
   * flags. setVarsDefaults reads it but never changes it.
   */
  public static int gameMode = 0;

  /**
   * Name vector of the ten per-profile vectors. addUser, removeUser, loadState and setVarsDefaults
   * add, remove or clear all ten together.
   */
  private static Vector<String> userNames = new Vector<String>();
  static Vector<Integer> scoresA = new Vector<Integer>();
  static Vector<Integer> scoresB = new Vector<Integer>();
  static Vector<Integer> scoresC = new Vector<Integer>();
  static Vector<Integer> limitsA = new Vector<Integer>();
  static Vector<Integer> limitsB = new Vector<Integer>();
  static Vector<Integer> limitsC = new Vector<Integer>();

  /**
   * The constructor fills all 244 slots in a fixed order, and that index order is what other code
   * addresses.
   */
  public static Bitmap[] ledBitmaps = new Bitmap[244];
  public static Bitmap[] digitBitmaps = new Bitmap[10];
  /**
   * Laid out in groups of ten: slot 0 of a group is the red off image and slots 1 to 9 are nine on
   * colours in a fixed order. So index 41 is red on for the second group's size suffix. Only the
   * first group is filled unless sdkVersion is above 3.
   */
  static int[] ledResIds = new int[170];

  /**
   * Game phase code. setVarsDefaults leaves it at 1000. Taps on the 1000 screen move it to 6, 7,
   * 10 or 17. Taps move 300 to 100, 400 to 300, and 100 to 0. startNewGame and resetGameState set
   * 6.
   */
  public static int flagnine = 1000;

  /**
   * The start-screen transitions in this class set it to 2, setVarsDefaults sets 0, and the main
   * touch path needs it at 1 or below.
   */
  public static int state = 0;
  static int counterCommand = 0;
  /**
   * 0 means no cell. Touch handling stores 1 to 9 here.
   */
  static int selectedCell = 0;
  /**
   * setVarsDefaults resets these to -1 and 0. Both are saved but not signed.
   */
  static int  lastIndex = -1, bestScore = 0;
  /**
   * -1 is the value setVarsDefaults restores.
   */
  static int  reactionPoints = 0, popupCountdown = -1;
  /**
   * Written only by grid taps in gameMode 2 when flagnine is not 100.
   */
  private static int lastCell = 0;

  /**
   * A grid or panel tap sets both to 1. While tapBlocked is 1, the main touch path rejects further
   * taps until something clears it.
   */
  static int tapBlocked = 0, tapPending = 0;
  static int countP = 2;

  static int activePlayer = 0;

  /**
   * Set by loadState after parsing, and by setVarsDefaults unless mode is 2.
   */
  static boolean varsLoaded = false;
  static int threshold = 38;
  /**
   * Copied from the last surfaceChanged call.
   */
  public static int surfaceWidth = 0;
  public static int surfaceHeight = 0;
  public static JSONArray firstJsonArray = null;
  public static JSONArray secondJsonArray = null;
  public static JSONArray thirdJsonArray = null;
  /**
   * Used in multiples in the start-screen band tests. With the initial values (buttonRowA 36,
   * buttonRowB 28, margin 4), the play band is y from 52 below 240, the top band is y from 0 below
   * 12, and the middle band is y from 20 below 44. Taps at y 12 to 19 or 44 to 51 do nothing.
   */
  public static int gridMargin = 4;

  // aree di tocco sullo schermo
  static int gridLeft = 0;
  /**
   * The main touch path accepts taps only inside these bounds, 0 to 320 by 0 to 240 with the
   * initial values. Both lower bounds are inclusive and both upper bounds exclusive.
   */
  static int gridRight = 320;
  static int gridTop = 0;
  static int gridBottom = 240;
  /**
   * The cell mapping tests the left edge before the right edge. With the initial values 36 and 28,
   * any x up to 36 maps to the left column and nothing maps to the middle column.
   */
  static int leftColumnEdge = 36;
  static int rightColumnEdge = 28;
  static int upperRowEdge = 36;
  static int lowerRowEdge = 28;
  /**
   * Lower bound of the top start-screen band and of the 300/400 tap area.
   */
  static int screenTop = 0;
  static int buttonRowA = 36;
  static int buttonRowB = 28;
  /**
   * Bounds for taps in the panel area, used when activePlayer is not 0. With panelBottom at 0, no
   * tap can satisfy touchY >= panelTop and touchY < panelBottom until panelBottom is set above
   * panelTop.
   */
  static int panelTop = 240;
  static int panelMid = 204;
  static int panelBottom = 0;
  static int panelLower = 0;

  /**
   * Both are saved and reset by setVarsDefaults, but neither is part of the signature.
   */
  static int scoreA = 0;
  static int scoreB = 0;
  static String firstLabel = "";
  static String secondLabel = "";
  static String thirdLabel = "";
  static String fourthLabel = "";
  /**
   * timeBarLevel and bonusCount are signed. timeBarTicks is saved but not signed.
   */
  static int timeBarLevel = 0;
  static int bonusCount = 0;
  static int timeRefill = 4;
  static int timeBarTicks = 0;
  static int spareK = 0;
  static int bannerColor = 9;
  static int pendingTiles = 0;
  static int gridPadding;

  // separatore dei campi (tabulazione)
  private static final String NEW_LINE = Character.valueOf('\t').toString();

  // chiave HMAC usata per firmare lo stato salvato
  private static String hmacKey = "HMAC_KEY_PLACEHOLDER";
  /**
   * Base64 HMAC of the signed values, set as a side effect of each getVars call. It stays empty
   * until the first call and becomes null if signing fails.
   */
  private static String pubSig = "";
  private Handler uiHandler;
  /**
   * Stays null until attachHandler runs.
   */
  private GameLoopThread gameThread = null;
  private int gameLoopMode = 1;
  int pendingAi = 0;
  private SurfaceHolder surfaceHolder;

  Context context;

  /**
   * Created at the end of the constructor.
   */
  private FontTable fontTable;

  /**
   * Registers the view for surface callbacks and reshuffles the shared cell order. It then fills
   * the static resource-id table and decodes the static bitmaps, replacing any set by an earlier
   * instance. The loop thread is not created here.
   */
  public NineAndNineView(Context context, AttributeSet attrs) {
  	
    super(context, attrs);
  	
    // attach a listener
    this.surfaceHolder = this.getHolder();
  	
    // Without this registration, surfaceChanged and surfaceDestroyed are never called,
    // surfaceReady stays 0, and every touch is ignored.
    this.surfaceHolder.addCallback(this);
  	
    this.context = context;

    this.setClickable(true);
  	
    // cellSlots is static, so each new view instance reshuffles the order that all instances
    // share.
    resetCellOrder();

		
    // This first group is filled at every SDK level.
    ledResIds[0] = R.drawable.led_red_off_6;
    ledResIds[1] = R.drawable.led_red_on_6;
    ledResIds[2] = R.drawable.led_blue_on_6;
    ledResIds[3] = R.drawable.led_green_on_6;
    ledResIds[4] = R.drawable.led_aqua_on_6;
    ledResIds[5] = R.drawable.led_uv_on_6;
    ledResIds[6] = R.drawable.led_yellow_on_6;
    ledResIds[7] = R.drawable.led_amber_on_6;
    ledResIds[8] = R.drawable.led_pink_on_6;
    ledResIds[9] = R.drawable.led_white_on_6;
	
    // When sdkVersion is 3 or lower, entries 10 to 169 keep the int default of 0.
    if (NineAndNine.sdkVersion > 3) {
      ledResIds[10] = R.drawable.l_red_off_4;
      ledResIds[11] = R.drawable.l_red_on_4;
      ledResIds[12] = R.drawable.l_blue_on_4;
      ledResIds[13] = R.drawable.l_green_on_4;
      ledResIds[14] = R.drawable.l_aqua_on_4;
      ledResIds[15] = R.drawable.l_uv_on_4;
      ledResIds[16] = R.drawable.l_yellow_on_4;
      ledResIds[17] = R.drawable.l_amber_on_4;
      ledResIds[18] = R.drawable.l_pink_on_4;
      ledResIds[19] = R.drawable.l_white_on_4;
      ledResIds[20] = R.drawable.l_red_off_5;
      ledResIds[21] = R.drawable.l_red_on_5;
      ledResIds[22] = R.drawable.l_blue_on_5;
      ledResIds[23] = R.drawable.l_green_on_5;
      ledResIds[24] = R.drawable.l_aqua_on_5;
      ledResIds[25] = R.drawable.l_uv_on_5;
      ledResIds[26] = R.drawable.l_yellow_on_5;
      ledResIds[27] = R.drawable.l_amber_on_5;
      ledResIds[28] = R.drawable.l_pink_on_5;
      ledResIds[29] = R.drawable.l_white_on_5;
      ledResIds[30] = R.drawable.l_red_off_6;
      ledResIds[31] = R.drawable.l_red_on_6;
      ledResIds[32] = R.drawable.l_blue_on_6;
      ledResIds[33] = R.drawable.l_green_on_6;
      ledResIds[34] = R.drawable.l_aqua_on_6;
      ledResIds[35] = R.drawable.l_uv_on_6;
      ledResIds[36] = R.drawable.l_yellow_on_6;
      ledResIds[37] = R.drawable.l_amber_on_6;
      ledResIds[38] = R.drawable.l_pink_on_6;
      ledResIds[39] = R.drawable.l_white_on_6;
      ledResIds[40] = R.drawable.l_red_off_8;
      ledResIds[41] = R.drawable.l_red_on_8;
      ledResIds[42] = R.drawable.l_blue_on_8;
      ledResIds[43] = R.drawable.l_green_on_8;
      ledResIds[44] = R.drawable.l_aqua_on_8;
      ledResIds[45] = R.drawable.l_uv_on_8;
      ledResIds[46] = R.drawable.l_yellow_on_8;
      ledResIds[47] = R.drawable.l_amber_on_8;
      ledResIds[48] = R.drawable.l_pink_on_8;
      ledResIds[49] = R.drawable.l_white_on_8;
      ledResIds[50] = R.drawable.l_red_off_10;
      ledResIds[51] = R.drawable.l_red_on_10;
      ledResIds[52] = R.drawable.l_blue_on_10;
      ledResIds[53] = R.drawable.l_green_on_10;
      ledResIds[54] = R.drawable.l_aqua_on_10;
      ledResIds[55] = R.drawable.l_uv_on_10;
      ledResIds[56] = R.drawable.l_yellow_on_10;
      ledResIds[57] = R.drawable.l_amber_on_10;
      ledResIds[58] = R.drawable.l_pink_on_10;
      ledResIds[59] = R.drawable.l_white_on_10;
      ledResIds[60] = R.drawable.l_red_off_12;
      ledResIds[61] = R.drawable.l_red_on_12;
      ledResIds[62] = R.drawable.l_blue_on_12;
      ledResIds[63] = R.drawable.l_green_on_12;
      ledResIds[64] = R.drawable.l_aqua_on_12;
      ledResIds[65] = R.drawable.l_uv_on_12;
      ledResIds[66] = R.drawable.l_yellow_on_12;
      ledResIds[67] = R.drawable.l_amber_on_12;
      ledResIds[68] = R.drawable.l_pink_on_12;
      ledResIds[69] = R.drawable.l_white_on_12;
      ledResIds[70] = R.drawable.l_red_off_16;
      ledResIds[71] = R.drawable.l_red_on_16;
      ledResIds[72] = R.drawable.l_blue_on_16;
      ledResIds[73] = R.drawable.l_green_on_16;
      ledResIds[74] = R.drawable.l_aqua_on_16;
      ledResIds[75] = R.drawable.l_uv_on_16;
      ledResIds[76] = R.drawable.l_yellow_on_16;
      ledResIds[77] = R.drawable.l_amber_on_16;
      ledResIds[78] = R.drawable.l_pink_on_16;
      ledResIds[79] = R.drawable.l_white_on_16;
      ledResIds[80] = R.drawable.l_red_off_7;
      ledResIds[81] = R.drawable.l_red_on_7;
      ledResIds[82] = R.drawable.l_blue_on_7;
      ledResIds[83] = R.drawable.l_green_on_7;
      ledResIds[84] = R.drawable.l_aqua_on_7;
      ledResIds[85] = R.drawable.l_uv_on_7;
      ledResIds[86] = R.drawable.l_yellow_on_7;
      ledResIds[87] = R.drawable.l_amber_on_7;
      ledResIds[88] = R.drawable.l_pink_on_7;
      ledResIds[89] = R.drawable.l_white_on_7;
      ledResIds[90] = R.drawable.l_red_off_9;
      ledResIds[91] = R.drawable.l_red_on_9;
      ledResIds[92] = R.drawable.l_blue_on_9;
      ledResIds[93] = R.drawable.l_green_on_9;
      ledResIds[94] = R.drawable.l_aqua_on_9;
      ledResIds[95] = R.drawable.l_uv_on_9;
      ledResIds[96] = R.drawable.l_yellow_on_9;
      ledResIds[97] = R.drawable.l_amber_on_9;
      ledResIds[98] = R.drawable.l_pink_on_9;
      ledResIds[99] = R.drawable.l_white_on_9;
      ledResIds[100] = R.drawable.l_red_off_11;
      ledResIds[101] = R.drawable.l_red_on_11;
      ledResIds[102] = R.drawable.l_blue_on_11;
      ledResIds[103] = R.drawable.l_green_on_11;
      ledResIds[104] = R.drawable.l_aqua_on_11;
      ledResIds[105] = R.drawable.l_uv_on_11;
      ledResIds[106] = R.drawable.l_yellow_on_11;
      ledResIds[107] = R.drawable.l_amber_on_11;
      ledResIds[108] = R.drawable.l_pink_on_11;
      ledResIds[109] = R.drawable.l_white_on_11;
      ledResIds[110] = R.drawable.l_red_off_15;
      ledResIds[111] = R.drawable.l_red_on_15;
      ledResIds[112] = R.drawable.l_blue_on_15;
      ledResIds[113] = R.drawable.l_green_on_15;
      ledResIds[114] = R.drawable.l_aqua_on_15;
      ledResIds[115] = R.drawable.l_uv_on_15;
      ledResIds[116] = R.drawable.l_yellow_on_15;
      ledResIds[117] = R.drawable.l_amber_on_15;
      ledResIds[118] = R.drawable.l_pink_on_15;
      ledResIds[119] = R.drawable.l_white_on_15;
      ledResIds[120] = R.drawable.l_red_off_18;
      ledResIds[121] = R.drawable.l_red_on_18;
      ledResIds[122] = R.drawable.l_blue_on_18;
      ledResIds[123] = R.drawable.l_green_on_18;
      ledResIds[124] = R.drawable.l_aqua_on_18;
      ledResIds[125] = R.drawable.l_uv_on_18;
      ledResIds[126] = R.drawable.l_yellow_on_18;
      ledResIds[127] = R.drawable.l_amber_on_18;
      ledResIds[128] = R.drawable.l_pink_on_18;
      ledResIds[129] = R.drawable.l_white_on_18;
      ledResIds[130] = R.drawable.l_red_off_20;
      ledResIds[131] = R.drawable.l_red_on_20;
      ledResIds[132] = R.drawable.l_blue_on_20;
      ledResIds[133] = R.drawable.l_green_on_20;
      ledResIds[134] = R.drawable.l_aqua_on_20;
      ledResIds[135] = R.drawable.l_uv_on_20;
      ledResIds[136] = R.drawable.l_yellow_on_20;
      ledResIds[137] = R.drawable.l_amber_on_20;
      ledResIds[138] = R.drawable.l_pink_on_20;
      ledResIds[139] = R.drawable.l_white_on_20;
      ledResIds[140] = R.drawable.l_red_off_22;
      ledResIds[141] = R.drawable.l_red_on_22;
      ledResIds[142] = R.drawable.l_blue_on_22;
      ledResIds[143] = R.drawable.l_green_on_22;
      ledResIds[144] = R.drawable.l_aqua_on_22;
      ledResIds[145] = R.drawable.l_uv_on_22;
      ledResIds[146] = R.drawable.l_yellow_on_22;
      ledResIds[147] = R.drawable.l_amber_on_22;
      ledResIds[148] = R.drawable.l_pink_on_22;
      ledResIds[149] = R.drawable.l_white_on_22;
      ledResIds[150] = R.drawable.l_red_off_24;
      ledResIds[151] = R.drawable.l_red_on_24;
      ledResIds[152] = R.drawable.l_blue_on_24;
      ledResIds[153] = R.drawable.l_green_on_24;
      ledResIds[154] = R.drawable.l_aqua_on_24;
      ledResIds[155] = R.drawable.l_uv_on_24;
      ledResIds[156] = R.drawable.l_yellow_on_24;
      ledResIds[157] = R.drawable.l_amber_on_24;
      ledResIds[158] = R.drawable.l_pink_on_24;
      ledResIds[159] = R.drawable.l_white_on_24;
      ledResIds[160] = R.drawable.l_red_off_28;
      ledResIds[161] = R.drawable.l_red_on_28;
      ledResIds[162] = R.drawable.l_blue_on_28;
      ledResIds[163] = R.drawable.l_green_on_28;
      ledResIds[164] = R.drawable.l_aqua_on_28;
      ledResIds[165] = R.drawable.l_uv_on_28;
      ledResIds[166] = R.drawable.l_yellow_on_28;
      ledResIds[167] = R.drawable.l_amber_on_28;
      ledResIds[168] = R.drawable.l_pink_on_28;
      ledResIds[169] = R.drawable.l_white_on_28;
      }
		
    // Resources are looked up once and reused for all 244 decodes.
    Resources resources = this.context.getResources();
		
    // BitmapFactory.decodeResource returns null for a resource it cannot decode, so a slot can be
    // null.
    ledBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.ad);
    ledBitmaps[1] = BitmapFactory.decodeResource(resources, R.drawable.ae);
    ledBitmaps[2] = BitmapFactory.decodeResource(resources, R.drawable.af);
    ledBitmaps[3] = BitmapFactory.decodeResource(resources, R.drawable.ag);
    ledBitmaps[4] = BitmapFactory.decodeResource(resources, R.drawable.ai);
    ledBitmaps[5] = BitmapFactory.decodeResource(resources, R.drawable.al);
    ledBitmaps[6] = BitmapFactory.decodeResource(resources, R.drawable.am);
    ledBitmaps[7] = BitmapFactory.decodeResource(resources, R.drawable.an);
    ledBitmaps[8] = BitmapFactory.decodeResource(resources, R.drawable.ao);
    ledBitmaps[9] = BitmapFactory.decodeResource(resources, R.drawable.ar);
    ledBitmaps[10] = BitmapFactory.decodeResource(resources, R.drawable.as);
    ledBitmaps[11] = BitmapFactory.decodeResource(resources, R.drawable.at);
    ledBitmaps[12] = BitmapFactory.decodeResource(resources, R.drawable.au);
    ledBitmaps[13] = BitmapFactory.decodeResource(resources, R.drawable.aw);
    ledBitmaps[14] = BitmapFactory.decodeResource(resources, R.drawable.ax);
    ledBitmaps[15] = BitmapFactory.decodeResource(resources, R.drawable.az);
    ledBitmaps[16] = BitmapFactory.decodeResource(resources, R.drawable.ba);
    ledBitmaps[17] = BitmapFactory.decodeResource(resources, R.drawable.bb);
    ledBitmaps[18] = BitmapFactory.decodeResource(resources, R.drawable.bd);
    ledBitmaps[19] = BitmapFactory.decodeResource(resources, R.drawable.be);
    ledBitmaps[20] = BitmapFactory.decodeResource(resources, R.drawable.bf);
    ledBitmaps[21] = BitmapFactory.decodeResource(resources, R.drawable.bg);
    ledBitmaps[22] = BitmapFactory.decodeResource(resources, R.drawable.bh);
    ledBitmaps[23] = BitmapFactory.decodeResource(resources, R.drawable.bi);
    ledBitmaps[24] = BitmapFactory.decodeResource(resources, R.drawable.bj);
    ledBitmaps[25] = BitmapFactory.decodeResource(resources, R.drawable.bm);
    ledBitmaps[26] = BitmapFactory.decodeResource(resources, R.drawable.bn);
    ledBitmaps[27] = BitmapFactory.decodeResource(resources, R.drawable.bo);
    ledBitmaps[28] = BitmapFactory.decodeResource(resources, R.drawable.br);
    ledBitmaps[29] = BitmapFactory.decodeResource(resources, R.drawable.bs);
    ledBitmaps[30] = BitmapFactory.decodeResource(resources, R.drawable.bt);
    ledBitmaps[31] = BitmapFactory.decodeResource(resources, R.drawable.bv);
    ledBitmaps[32] = BitmapFactory.decodeResource(resources, R.drawable.bw);
    ledBitmaps[33] = BitmapFactory.decodeResource(resources, R.drawable.by);
    ledBitmaps[34] = BitmapFactory.decodeResource(resources, R.drawable.bz);
    ledBitmaps[35] = BitmapFactory.decodeResource(resources, R.drawable.ca);
    ledBitmaps[36] = BitmapFactory.decodeResource(resources, R.drawable.cc);
    ledBitmaps[37] = BitmapFactory.decodeResource(resources, R.drawable.cd);
    ledBitmaps[38] = BitmapFactory.decodeResource(resources, R.drawable.cf);
    ledBitmaps[39] = BitmapFactory.decodeResource(resources, R.drawable.cg);
    ledBitmaps[40] = BitmapFactory.decodeResource(resources, R.drawable.ch);
    ledBitmaps[41] = BitmapFactory.decodeResource(resources, R.drawable.ci);
    ledBitmaps[42] = BitmapFactory.decodeResource(resources, R.drawable.ck);
    ledBitmaps[43] = BitmapFactory.decodeResource(resources, R.drawable.cl);
    ledBitmaps[44] = BitmapFactory.decodeResource(resources, R.drawable.cm);
    ledBitmaps[45] = BitmapFactory.decodeResource(resources, R.drawable.cn);
    ledBitmaps[46] = BitmapFactory.decodeResource(resources, R.drawable.co);
    ledBitmaps[47] = BitmapFactory.decodeResource(resources, R.drawable.cr);
    ledBitmaps[48] = BitmapFactory.decodeResource(resources, R.drawable.cu);
    ledBitmaps[49] = BitmapFactory.decodeResource(resources, R.drawable.cv);
    ledBitmaps[50] = BitmapFactory.decodeResource(resources, R.drawable.cx);
    ledBitmaps[51] = BitmapFactory.decodeResource(resources, R.drawable.cy);
    ledBitmaps[52] = BitmapFactory.decodeResource(resources, R.drawable.cz);
    ledBitmaps[53] = BitmapFactory.decodeResource(resources, R.drawable.de);
    ledBitmaps[54] = BitmapFactory.decodeResource(resources, R.drawable.dj);
    ledBitmaps[55] = BitmapFactory.decodeResource(resources, R.drawable.dk);
    ledBitmaps[56] = BitmapFactory.decodeResource(resources, R.drawable.dm);
    ledBitmaps[57] = BitmapFactory.decodeResource(resources, R.drawable.doerr);
    ledBitmaps[58] = BitmapFactory.decodeResource(resources, R.drawable.dz);
    ledBitmaps[59] = BitmapFactory.decodeResource(resources, R.drawable.ec);
    ledBitmaps[60] = BitmapFactory.decodeResource(resources, R.drawable.ee);
    ledBitmaps[61] = BitmapFactory.decodeResource(resources, R.drawable.eg);
    ledBitmaps[62] = BitmapFactory.decodeResource(resources, R.drawable.eh);
    ledBitmaps[63] = BitmapFactory.decodeResource(resources, R.drawable.er);
    ledBitmaps[64] = BitmapFactory.decodeResource(resources, R.drawable.es);
    ledBitmaps[65] = BitmapFactory.decodeResource(resources, R.drawable.et);
    ledBitmaps[66] = BitmapFactory.decodeResource(resources, R.drawable.fi);
    ledBitmaps[67] = BitmapFactory.decodeResource(resources, R.drawable.fj);
    ledBitmaps[68] = BitmapFactory.decodeResource(resources, R.drawable.fk);
    ledBitmaps[69] = BitmapFactory.decodeResource(resources, R.drawable.fm);
    ledBitmaps[70] = BitmapFactory.decodeResource(resources, R.drawable.fo);
    ledBitmaps[71] = BitmapFactory.decodeResource(resources, R.drawable.fr);
    ledBitmaps[72] = BitmapFactory.decodeResource(resources, R.drawable.ga);
    ledBitmaps[73] = BitmapFactory.decodeResource(resources, R.drawable.gb);
    ledBitmaps[74] = BitmapFactory.decodeResource(resources, R.drawable.gd);
    ledBitmaps[75] = BitmapFactory.decodeResource(resources, R.drawable.ge);
    ledBitmaps[76] = BitmapFactory.decodeResource(resources, R.drawable.gf);
    ledBitmaps[77] = BitmapFactory.decodeResource(resources, R.drawable.gg);
    ledBitmaps[78] = BitmapFactory.decodeResource(resources, R.drawable.gh);
    ledBitmaps[79] = BitmapFactory.decodeResource(resources, R.drawable.gi);
    ledBitmaps[80] = BitmapFactory.decodeResource(resources, R.drawable.gl);
    ledBitmaps[81] = BitmapFactory.decodeResource(resources, R.drawable.gm);
    ledBitmaps[82] = BitmapFactory.decodeResource(resources, R.drawable.gn);
    ledBitmaps[83] = BitmapFactory.decodeResource(resources, R.drawable.gp);
    ledBitmaps[84] = BitmapFactory.decodeResource(resources, R.drawable.gq);
    ledBitmaps[85] = BitmapFactory.decodeResource(resources, R.drawable.gr);
    ledBitmaps[86] = BitmapFactory.decodeResource(resources, R.drawable.gs);
    ledBitmaps[87] = BitmapFactory.decodeResource(resources, R.drawable.gt);
    ledBitmaps[88] = BitmapFactory.decodeResource(resources, R.drawable.gu);
    ledBitmaps[89] = BitmapFactory.decodeResource(resources, R.drawable.gw);
    ledBitmaps[90] = BitmapFactory.decodeResource(resources, R.drawable.gy);
    ledBitmaps[91] = BitmapFactory.decodeResource(resources, R.drawable.hk);
    ledBitmaps[92] = BitmapFactory.decodeResource(resources, R.drawable.hm);
    ledBitmaps[93] = BitmapFactory.decodeResource(resources, R.drawable.hn);
    ledBitmaps[94] = BitmapFactory.decodeResource(resources, R.drawable.hr);
    ledBitmaps[95] = BitmapFactory.decodeResource(resources, R.drawable.ht);
    ledBitmaps[96] = BitmapFactory.decodeResource(resources, R.drawable.hu);
    ledBitmaps[97] = BitmapFactory.decodeResource(resources, R.drawable.id);
    ledBitmaps[98] = BitmapFactory.decodeResource(resources, R.drawable.ie);
    ledBitmaps[99] = BitmapFactory.decodeResource(resources, R.drawable.il);
    ledBitmaps[100] = BitmapFactory.decodeResource(resources, R.drawable.im);
    ledBitmaps[101] = BitmapFactory.decodeResource(resources, R.drawable.in);
    ledBitmaps[102] = BitmapFactory.decodeResource(resources, R.drawable.io);
    ledBitmaps[103] = BitmapFactory.decodeResource(resources, R.drawable.iq);
    ledBitmaps[104] = BitmapFactory.decodeResource(resources, R.drawable.ir);
    ledBitmaps[105] = BitmapFactory.decodeResource(resources, R.drawable.is);
    ledBitmaps[106] = BitmapFactory.decodeResource(resources, R.drawable.it);
    ledBitmaps[107] = BitmapFactory.decodeResource(resources, R.drawable.je);
    ledBitmaps[108] = BitmapFactory.decodeResource(resources, R.drawable.jm);
    ledBitmaps[109] = BitmapFactory.decodeResource(resources, R.drawable.jo);
    ledBitmaps[110] = BitmapFactory.decodeResource(resources, R.drawable.jp);
    ledBitmaps[111] = BitmapFactory.decodeResource(resources, R.drawable.ke);
    ledBitmaps[112] = BitmapFactory.decodeResource(resources, R.drawable.kg);
    ledBitmaps[113] = BitmapFactory.decodeResource(resources, R.drawable.kh);
    ledBitmaps[114] = BitmapFactory.decodeResource(resources, R.drawable.ki);
    ledBitmaps[115] = BitmapFactory.decodeResource(resources, R.drawable.km);
    ledBitmaps[116] = BitmapFactory.decodeResource(resources, R.drawable.kn);
    ledBitmaps[117] = BitmapFactory.decodeResource(resources, R.drawable.kp);
    ledBitmaps[118] = BitmapFactory.decodeResource(resources, R.drawable.kr);
    ledBitmaps[119] = BitmapFactory.decodeResource(resources, R.drawable.kw);
    ledBitmaps[120] = BitmapFactory.decodeResource(resources, R.drawable.ky);
    ledBitmaps[121] = BitmapFactory.decodeResource(resources, R.drawable.kz);
    ledBitmaps[122] = BitmapFactory.decodeResource(resources, R.drawable.la);
    ledBitmaps[123] = BitmapFactory.decodeResource(resources, R.drawable.lb);
    ledBitmaps[124] = BitmapFactory.decodeResource(resources, R.drawable.lc);
    ledBitmaps[125] = BitmapFactory.decodeResource(resources, R.drawable.li);
    ledBitmaps[126] = BitmapFactory.decodeResource(resources, R.drawable.lk);
    ledBitmaps[127] = BitmapFactory.decodeResource(resources, R.drawable.lr);
    ledBitmaps[128] = BitmapFactory.decodeResource(resources, R.drawable.ls);
    ledBitmaps[129] = BitmapFactory.decodeResource(resources, R.drawable.lt);
    ledBitmaps[130] = BitmapFactory.decodeResource(resources, R.drawable.lu);
    ledBitmaps[131] = BitmapFactory.decodeResource(resources, R.drawable.lv);
    ledBitmaps[132] = BitmapFactory.decodeResource(resources, R.drawable.ly);
    ledBitmaps[133] = BitmapFactory.decodeResource(resources, R.drawable.ma);
    ledBitmaps[134] = BitmapFactory.decodeResource(resources, R.drawable.mc);
    ledBitmaps[135] = BitmapFactory.decodeResource(resources, R.drawable.md);
    ledBitmaps[136] = BitmapFactory.decodeResource(resources, R.drawable.me);
    ledBitmaps[137] = BitmapFactory.decodeResource(resources, R.drawable.mf);
    ledBitmaps[138] = BitmapFactory.decodeResource(resources, R.drawable.mg);
    ledBitmaps[139] = BitmapFactory.decodeResource(resources, R.drawable.mh);
    ledBitmaps[140] = BitmapFactory.decodeResource(resources, R.drawable.mk);
    ledBitmaps[141] = BitmapFactory.decodeResource(resources, R.drawable.ml);
    ledBitmaps[142] = BitmapFactory.decodeResource(resources, R.drawable.mm);
    ledBitmaps[143] = BitmapFactory.decodeResource(resources, R.drawable.mn);
    ledBitmaps[144] = BitmapFactory.decodeResource(resources, R.drawable.mo);
    ledBitmaps[145] = BitmapFactory.decodeResource(resources, R.drawable.mp);
    ledBitmaps[146] = BitmapFactory.decodeResource(resources, R.drawable.mq);
    ledBitmaps[147] = BitmapFactory.decodeResource(resources, R.drawable.mr);
    ledBitmaps[148] = BitmapFactory.decodeResource(resources, R.drawable.ms);
    ledBitmaps[149] = BitmapFactory.decodeResource(resources, R.drawable.mt);
    ledBitmaps[150] = BitmapFactory.decodeResource(resources, R.drawable.mu);
    ledBitmaps[151] = BitmapFactory.decodeResource(resources, R.drawable.mv);
    ledBitmaps[152] = BitmapFactory.decodeResource(resources, R.drawable.mw);
    ledBitmaps[153] = BitmapFactory.decodeResource(resources, R.drawable.mx);
    ledBitmaps[154] = BitmapFactory.decodeResource(resources, R.drawable.my);
    ledBitmaps[155] = BitmapFactory.decodeResource(resources, R.drawable.mz);
    ledBitmaps[156] = BitmapFactory.decodeResource(resources, R.drawable.na);
    ledBitmaps[157] = BitmapFactory.decodeResource(resources, R.drawable.nc);
    ledBitmaps[158] = BitmapFactory.decodeResource(resources, R.drawable.ne);
    ledBitmaps[159] = BitmapFactory.decodeResource(resources, R.drawable.nf);
    ledBitmaps[160] = BitmapFactory.decodeResource(resources, R.drawable.ng);
    ledBitmaps[161] = BitmapFactory.decodeResource(resources, R.drawable.ni);
    ledBitmaps[162] = BitmapFactory.decodeResource(resources, R.drawable.nl);
    ledBitmaps[163] = BitmapFactory.decodeResource(resources, R.drawable.no);
    ledBitmaps[164] = BitmapFactory.decodeResource(resources, R.drawable.np);
    ledBitmaps[165] = BitmapFactory.decodeResource(resources, R.drawable.nr);
    ledBitmaps[166] = BitmapFactory.decodeResource(resources, R.drawable.nu);
    ledBitmaps[167] = BitmapFactory.decodeResource(resources, R.drawable.nz);
    ledBitmaps[168] = BitmapFactory.decodeResource(resources, R.drawable.om);
    ledBitmaps[169] = BitmapFactory.decodeResource(resources, R.drawable.pa);
    ledBitmaps[170] = BitmapFactory.decodeResource(resources, R.drawable.pe);
    ledBitmaps[171] = BitmapFactory.decodeResource(resources, R.drawable.pf);
    ledBitmaps[172] = BitmapFactory.decodeResource(resources, R.drawable.pg);
    ledBitmaps[173] = BitmapFactory.decodeResource(resources, R.drawable.ph);
    ledBitmaps[174] = BitmapFactory.decodeResource(resources, R.drawable.pk);
    ledBitmaps[175] = BitmapFactory.decodeResource(resources, R.drawable.pl);
    ledBitmaps[176] = BitmapFactory.decodeResource(resources, R.drawable.pm);
    ledBitmaps[177] = BitmapFactory.decodeResource(resources, R.drawable.pn);
    ledBitmaps[178] = BitmapFactory.decodeResource(resources, R.drawable.pr);
    ledBitmaps[179] = BitmapFactory.decodeResource(resources, R.drawable.ps);
    ledBitmaps[180] = BitmapFactory.decodeResource(resources, R.drawable.pt);
    ledBitmaps[181] = BitmapFactory.decodeResource(resources, R.drawable.pw);
    ledBitmaps[182] = BitmapFactory.decodeResource(resources, R.drawable.py);
    ledBitmaps[183] = BitmapFactory.decodeResource(resources, R.drawable.qa);
    ledBitmaps[184] = BitmapFactory.decodeResource(resources, R.drawable.re);
    ledBitmaps[185] = BitmapFactory.decodeResource(resources, R.drawable.ro);
    ledBitmaps[186] = BitmapFactory.decodeResource(resources, R.drawable.rs);
    ledBitmaps[187] = BitmapFactory.decodeResource(resources, R.drawable.ru);
    ledBitmaps[188] = BitmapFactory.decodeResource(resources, R.drawable.rw);
    ledBitmaps[189] = BitmapFactory.decodeResource(resources, R.drawable.sa);
    ledBitmaps[190] = BitmapFactory.decodeResource(resources, R.drawable.sb);
    ledBitmaps[191] = BitmapFactory.decodeResource(resources, R.drawable.sc);
    ledBitmaps[192] = BitmapFactory.decodeResource(resources, R.drawable.sd);
    ledBitmaps[193] = BitmapFactory.decodeResource(resources, R.drawable.se);
    ledBitmaps[194] = BitmapFactory.decodeResource(resources, R.drawable.sg);
    ledBitmaps[195] = BitmapFactory.decodeResource(resources, R.drawable.sh);
    ledBitmaps[196] = BitmapFactory.decodeResource(resources, R.drawable.si);
    ledBitmaps[197] = BitmapFactory.decodeResource(resources, R.drawable.sj);
    ledBitmaps[198] = BitmapFactory.decodeResource(resources, R.drawable.sk);
    ledBitmaps[199] = BitmapFactory.decodeResource(resources, R.drawable.sl);
    ledBitmaps[200] = BitmapFactory.decodeResource(resources, R.drawable.sm);
    ledBitmaps[201] = BitmapFactory.decodeResource(resources, R.drawable.sn);
    ledBitmaps[202] = BitmapFactory.decodeResource(resources, R.drawable.so);
    ledBitmaps[203] = BitmapFactory.decodeResource(resources, R.drawable.sr);
    ledBitmaps[204] = BitmapFactory.decodeResource(resources, R.drawable.st);
    ledBitmaps[205] = BitmapFactory.decodeResource(resources, R.drawable.sv);
    ledBitmaps[206] = BitmapFactory.decodeResource(resources, R.drawable.sy);
    ledBitmaps[207] = BitmapFactory.decodeResource(resources, R.drawable.sz);
    ledBitmaps[208] = BitmapFactory.decodeResource(resources, R.drawable.tc);
    ledBitmaps[209] = BitmapFactory.decodeResource(resources, R.drawable.td);
    ledBitmaps[210] = BitmapFactory.decodeResource(resources, R.drawable.tf);
    ledBitmaps[211] = BitmapFactory.decodeResource(resources, R.drawable.tg);
    ledBitmaps[212] = BitmapFactory.decodeResource(resources, R.drawable.th);
    ledBitmaps[213] = BitmapFactory.decodeResource(resources, R.drawable.tj);
    ledBitmaps[214] = BitmapFactory.decodeResource(resources, R.drawable.tk);
    ledBitmaps[215] = BitmapFactory.decodeResource(resources, R.drawable.tl);
    ledBitmaps[216] = BitmapFactory.decodeResource(resources, R.drawable.tm);
    ledBitmaps[217] = BitmapFactory.decodeResource(resources, R.drawable.tn);
    ledBitmaps[218] = BitmapFactory.decodeResource(resources, R.drawable.to);
    ledBitmaps[219] = BitmapFactory.decodeResource(resources, R.drawable.tr);
    ledBitmaps[220] = BitmapFactory.decodeResource(resources, R.drawable.tt);
    ledBitmaps[221] = BitmapFactory.decodeResource(resources, R.drawable.tv);
    ledBitmaps[222] = BitmapFactory.decodeResource(resources, R.drawable.tw);
    ledBitmaps[223] = BitmapFactory.decodeResource(resources, R.drawable.tz);
    ledBitmaps[224] = BitmapFactory.decodeResource(resources, R.drawable.ua);
    ledBitmaps[225] = BitmapFactory.decodeResource(resources, R.drawable.ug);
    ledBitmaps[226] = BitmapFactory.decodeResource(resources, R.drawable.um);
    ledBitmaps[227] = BitmapFactory.decodeResource(resources, R.drawable.us);
    ledBitmaps[228] = BitmapFactory.decodeResource(resources, R.drawable.uy);
    ledBitmaps[229] = BitmapFactory.decodeResource(resources, R.drawable.uz);
    ledBitmaps[230] = BitmapFactory.decodeResource(resources, R.drawable.va);
    ledBitmaps[231] = BitmapFactory.decodeResource(resources, R.drawable.vc);
    ledBitmaps[232] = BitmapFactory.decodeResource(resources, R.drawable.ve);
    ledBitmaps[233] = BitmapFactory.decodeResource(resources, R.drawable.vg);
    ledBitmaps[234] = BitmapFactory.decodeResource(resources, R.drawable.vi);
    ledBitmaps[235] = BitmapFactory.decodeResource(resources, R.drawable.vn);
    ledBitmaps[236] = BitmapFactory.decodeResource(resources, R.drawable.vu);
    ledBitmaps[237] = BitmapFactory.decodeResource(resources, R.drawable.wf);
    ledBitmaps[238] = BitmapFactory.decodeResource(resources, R.drawable.ws);
    ledBitmaps[239] = BitmapFactory.decodeResource(resources, R.drawable.ye);
    ledBitmaps[240] = BitmapFactory.decodeResource(resources, R.drawable.yt);
    ledBitmaps[241] = BitmapFactory.decodeResource(resources, R.drawable.za);
    ledBitmaps[242] = BitmapFactory.decodeResource(resources, R.drawable.zm);
    ledBitmaps[243] = BitmapFactory.decodeResource(resources, R.drawable.zw);
	
    // Created last, after all bitmaps are decoded.
    fontTable = new FontTable();
	
  }

  /**
   * id picks table A, B or C. It returns 1 only when v is strictly above the stored count and that
   * count, the table's value and the stamp are all set (not 0, 0 and -1). For example, a stored
   * 120 with value 1 and stamp 5 gives 1 for v 150 and -1 for v 120. An unknown id gives -1. A uid
   * outside the vectors makes elementAt throw ArrayIndexOutOfBoundsException.
   */
  public static int beatsStoredScore(int id, int uid, int v) {
    int r = -1;
    switch (id) {
      case 1:
        if (v > scoresA.elementAt(uid)
            && scoresA.elementAt(uid) != 0
            && limitsA.elementAt(uid) != 0
            && stampsA.elementAt(uid) != -1) {
          r = 1;
        }
        break;
      case 2:
        if (v > scoresB.elementAt(uid)
            && scoresB.elementAt(uid) != 0
            && limitsB.elementAt(uid) != 0
            && stampsB.elementAt(uid) != -1) {
          r = 1;
        }
        break;
      case 3:
        if (v > scoresC.elementAt(uid)
            && scoresC.elementAt(uid) != 0
            && limitsC.elementAt(uid) != 0
            && stampsC.elementAt(uid) != -1) {
          r = 1;
        }
        break;
    }
    return r;
  }

  /**
   * An unknown id returns -1, the same value as an unset stamp, so a caller cannot tell the two
   * apart.
   */
  public static long getStamp(int id, int uid) {
    long r = -1;
    switch (id) {
      case 1:
        r = stampsA.elementAt(uid);
        break;
      case 2:
        r = stampsB.elementAt(uid);
        break;
      case 3:
        r = stampsC.elementAt(uid);
        break;
    }
    return r;
  }

  public static String getUserName(int uid) {
    return userNames.elementAt(uid);
  }

  /**
   * Always writes the default profile's slot. An id other than 1 to 3 changes nothing.
   */
  public static void setStamp(int id, long v) {
    switch (id) {
      case 1:
        stampsA.setElementAt(v, NineAndNine.defaultProfile);
        break;
      case 2:
        stampsB.setElementAt(v, NineAndNine.defaultProfile);
        break;
      case 3:
        stampsC.setElementAt(v, NineAndNine.defaultProfile);
        break;
    }
  }

  /**
   * Tabs are removed before storing so the name stays a single token in getVars.
   */
  public static void setUserName(String userName, int uid) {
    userName = userName.replaceAll(NEW_LINE, "");
    userNames.setElementAt(userName, uid);
  }

  /**
   * Builds the identity 0 to 8 and then shuffles it, so the result is always a permutation with
   * each index exactly once.
   */
  static void resetCellOrder() {
    for (int i = 0; i < 9; ++i) {
      cellSlots[i] = i;
    }
    shuffleArray(cellSlots);
  }


  /**
   * A uid of -1 stands for NineAndNine.defaultProfile. This reads the value vectors, not the
   * counts. An unknown id returns 0.
   */
  public static int getValue(int id, int uid) {
    int r = 0;

    if (uid == -1) {
      uid = NineAndNine.defaultProfile;
    }
    switch (id) {
      case 1:
        r = limitsA.elementAt(uid);
        break;
      case 2:
        r = limitsB.elementAt(uid);
        break;
      case 3:
        r = limitsC.elementAt(uid);
        break;
    }

    return r;
  }

  /**
   * Holds the class lock, the same one as the other static synchronized accessors. Unlike
   * startNewGame, it leaves gameMode unchanged.
   */
  public static synchronized void resetGameState() {
    flagnine = 6;
    selectedCell = 0;
    state = 2;
  }

  /**
   * Does nothing when only one profile exists, so the vectors never become empty. It removes the
   * index from all ten vectors and then fixes the default. For example, with profiles 0 to 3 and
   * default 3, removing 1 makes the default 2, while removing 3 itself makes the default 0.
   */
  public static void removeUser(int uid) {
    if (NineAndNine.profileCount > 1) {
      userNames.removeElementAt(uid);

      scoresA.removeElementAt(uid);
      scoresB.removeElementAt(uid);
      scoresC.removeElementAt(uid);

      limitsA.removeElementAt(uid);
      limitsB.removeElementAt(uid);
      limitsC.removeElementAt(uid);

      stampsA.removeElementAt(uid);
      stampsB.removeElementAt(uid);
      stampsC.removeElementAt(uid);

      if (NineAndNine.defaultProfile == uid) {
        NineAndNine.defaultProfile = 0;
      } else if (NineAndNine.defaultProfile > uid) {
        NineAndNine.defaultProfile--;
      }

      NineAndNine.profileCount--;
    }

    return;
  }

  /**
   * Fisher–Yates shuffle. For each i from the last index down, it swaps ar[i] with a random slot
   * in 0 to i, so every permutation is equally likely. The final step at i 0 swaps the slot with
   * itself. A new Random is created on each call.
   */
  static void shuffleArray(int[] ar) {
    Random rnd = new Random();
    for (int i = ar.length - 1; i >= 0; i--) {
      int index = rnd.nextInt(i + 1);
      int a = ar[index];
      ar[index] = ar[i];
      ar[i] = a;
    }
  }

  /**
   * Reads the count vectors for any profile. An unknown id gives 0.
   */
  public static int getCount(int id, int uid) {
    int r = 0;
    switch (id) {
      case 1:
        r = scoresA.elementAt(uid);
        break;
      case 2:
        r = scoresB.elementAt(uid);
        break;
      case 3:
        r = scoresC.elementAt(uid);
        break;
    }
    return r;
  }

  /**
   * Same as getStamp, for the default profile.
   */
  public static long getStampCurrent(int id) {
    long r = -1;
    switch (id) {
      case 1:
        r = stampsA.elementAt(NineAndNine.defaultProfile);
        break;
      case 2:
        r = stampsB.elementAt(NineAndNine.defaultProfile);
        break;
      case 3:
        r = stampsC.elementAt(NineAndNine.defaultProfile);
        break;
    }
    return r;
  }

  /**
   * Same transition as resetGameState, and also switches gameMode to 1.
   */
  public static synchronized void startNewGame() {
    flagnine = 6;
    gameMode = 1;
    selectedCell = 0;
    state = 2;
  }

  /**
   * Reads the count vectors for the default profile only.
   */
  public static int getCountCurrent(int id) {
    int r = 0;
    switch (id) {
      case 1:
        r = scoresA.elementAt(NineAndNine.defaultProfile);
        break;
      case 2:
        r = scoresB.elementAt(NineAndNine.defaultProfile);
        break;
      case 3:
        r = scoresC.elementAt(NineAndNine.defaultProfile);
        break;
    }
    return r;
  }

  /**
   * Writes the default profile's value. An unknown id is ignored.
   */
  public static void setValue(int id, int v) {
    switch (id) {
      case 1:
        limitsA.setElementAt(v, NineAndNine.defaultProfile);
        break;
      case 2:
        limitsB.setElementAt(v, NineAndNine.defaultProfile);
        break;
      case 3:
        limitsC.setElementAt(v, NineAndNine.defaultProfile);
        break;
    }
  }

  // firma HMAC-SHA1 dei valori pubblici; null in caso di errore
  private static String computeSignature(String baseString) {
    // The key and the data are taken as UTF-8 bytes, and HMAC-SHA1 gives a 20-byte digest that is
    // then Base64-encoded. Every exception is swallowed, so a null result means signing failed,
    // and loadState's sig.equals(null) check then fails and resets.
    String result = null;
    try {
      javax.crypto.spec.SecretKeySpec key =
          new javax.crypto.spec.SecretKeySpec(hmacKey.getBytes("UTF-8"),
              "HmacSHA1");
      javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
      mac.init(key);
      byte[] rawHmac = mac.doFinal(baseString.getBytes("UTF-8"));
      result = new String(Base64.encode(rawHmac, false), "UTF-8");
    
    } catch (InvalidKeyException e) {
    } catch (NoSuchAlgorithmException e) {
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * Holds the class lock, while loadState and setVarsDefaults lock the view instance, so the two
   * groups do not exclude each other.
   */
  public static synchronized int getFlagnine() {
    return flagnine;
  }

  /**
   * Maps stored 3, 4 and 5 to 0, 1 and 2. Any other stored value reads as 1.
   */
  public static synchronized int getMultiplayerSpeed() {
    int s = 1;
    if (multiplayerSpeed == 3) {
      s = 0;
    } else if (multiplayerSpeed == 4) {
      s = 1;
    } else if (multiplayerSpeed == 5) {
      s = 2;
    }
    return s;
  }

  public static synchronized String getPubSig() {
    return pubSig;
  }

  public static int getPunteggioAttNine() {
    return punteggioAttNine;
  }

  /**
   * Maps stored 0, 1 and 3 to 0, 1 and 2. Any other stored value reads as 1.
   */
  public static synchronized int getSetType() {
    int s = 1;
    if (setType == 0) {
      s = 0;
    } else if (setType == 1) {
      s = 1;
    } else if (setType == 3) {
      s = 2;
    }
    return s;
  }

  /**
   * Name of the current default profile.
   */
  public static String getUserNine() {
    return userNames.elementAt(NineAndNine.defaultProfile);
  }

  // serializza lo stato separato da tabulazioni; pubVals viene firmato in pubSig
  public static synchronized String getVars() {
    // Always writes the longer layout: 68 fixed fields, then 10 per profile, the 3840 grid cells,
    // 40 trailing fields and a closing "+", which is 3969 tokens with two profiles. The order must
    // match loadState token for token. The signed values are concatenated with no separator, and
    // pubSig is replaced as a side effect, so getPubSig pairs with the latest call.
    StringBuilder vars = new StringBuilder();
    StringBuilder pubVals = new StringBuilder();

    vars.append(state).append(NEW_LINE);
    vars.append(tapPending).append(NEW_LINE);
    vars.append(tapBlocked).append(NEW_LINE);
    vars.append(selectedCell).append(NEW_LINE);
    // Per cell index, only mark and state go into the signed string.
    for (int i = 0; i < 9; i++) {
      vars.append(cellTypes[i]).append(NEW_LINE);
      vars.append(cellCounts[i]).append(NEW_LINE);
      vars.append(cellScores[i]).append(NEW_LINE);
      vars.append(cellMarks[i]).append(NEW_LINE);
      pubVals.append(cellMarks[i]);
      vars.append(cellStates[i]).append(NEW_LINE);
      pubVals.append(cellStates[i]);
    }
    vars.append(startPlayer).append(NEW_LINE);
    pubVals.append(startPlayer);
    vars.append(difficulty).append(NEW_LINE);
    pubVals.append(difficulty);
    vars.append(turnCount).append(NEW_LINE);
    pubVals.append(turnCount);
    vars.append(maxCount).append(NEW_LINE);
    pubVals.append(maxCount);
    vars.append(multiplier).append(NEW_LINE);
    pubVals.append(multiplier);
    vars.append(scoreTilesTaken).append(NEW_LINE);
    pubVals.append(scoreTilesTaken);
    vars.append(scoreA).append(NEW_LINE);
    vars.append(scoreB).append(NEW_LINE);
    vars.append(waitCount).append(NEW_LINE);
    vars.append(bestScore).append(NEW_LINE);
    vars.append(lastIndex).append(NEW_LINE);
    vars.append(reactionPoints).append(NEW_LINE);
    vars.append(popupCountdown).append(NEW_LINE);
    vars.append(flagnine).append(NEW_LINE);
    vars.append(gameScore).append(NEW_LINE);
    pubVals.append(gameScore);
    vars.append(punteggioAttNine).append(NEW_LINE);
    pubVals.append(punteggioAttNine);
    // Loops over profileCount, which must not exceed the vector sizes or elementAt throws.
    for (int i = 0; i < NineAndNine.profileCount; i++) {
      vars.append(userNames.elementAt(i)).append(NEW_LINE);
      vars.append(scoresA.elementAt(i)).append(NEW_LINE);
      pubVals.append(scoresA.elementAt(i));
      vars.append(scoresB.elementAt(i)).append(NEW_LINE);
      pubVals.append(scoresB.elementAt(i));
      vars.append(scoresC.elementAt(i)).append(NEW_LINE);
      pubVals.append(scoresC.elementAt(i));
      vars.append(limitsA.elementAt(i)).append(NEW_LINE);
      vars.append(limitsB.elementAt(i)).append(NEW_LINE);
      vars.append(limitsC.elementAt(i)).append(NEW_LINE);
      vars.append(stampsA.elementAt(i)).append(NEW_LINE);
      vars.append(stampsB.elementAt(i)).append(NEW_LINE);
      vars.append(stampsC.elementAt(i)).append(NEW_LINE);
    }
    
    vars.append(timeBarLevel).append(NEW_LINE);
    pubVals.append(timeBarLevel);
    vars.append(bonusCount).append(NEW_LINE);
    pubVals.append(bonusCount);
    vars.append(timeBarTicks).append(NEW_LINE);
	
    // Row-major order, matching the index rule of cellGrid.
    for (int j = 0, c = 0; j < 48; j++, c += 80) {
      for (int i = 0; i < 80; i++) {
        vars.append(cellGrid[i + c]).append(NEW_LINE);
      }
    }
	
    
    for (int i = 0; i < 10; i++) {
      vars.append(fieldCounts[i]).append(NEW_LINE);
    }
	
    for (int i = 0; i < 20; i++) {
      vars.append(pointStats[i]).append(NEW_LINE);
    }
	
    vars.append(xCounts[0]).append(NEW_LINE);
    vars.append(xCounts[1]).append(NEW_LINE);
    vars.append(yCounts[0]).append(NEW_LINE);
    vars.append(yCounts[1]).append(NEW_LINE);
    vars.append(currentSet).append(NEW_LINE);
    vars.append(setType).append(NEW_LINE);
    vars.append(serveTimeUsed).append(NEW_LINE);
    vars.append(pointResult).append(NEW_LINE);
    vars.append(gameMode).append(NEW_LINE);
    vars.append(activePlayer).append(NEW_LINE);


    // The "+" has no tab after it. split drops only trailing empty strings, so this keeps any
    // empty final field, such as an empty name, from being lost, and loadState checks this marker.
    vars.append("+");
    // Must come after every append to pubVals, because the signature covers the whole string.
    pubSig = computeSignature(pubVals.toString());
    return vars.toString();
  }

  public static synchronized void setFlagnine(int flag) {
    flagnine = flag;
  }

  /**
   * Values outside 0 to 2 leave the stored speed unchanged.
   */
  public static synchronized void setMultiplayerSpeed(int s) {
    if (s == 0) {
      multiplayerSpeed = 3;
    } else if (s == 1) {
      multiplayerSpeed = 4;
    } else if (s == 2) {
      multiplayerSpeed = 5;
    }
  }

  /**
   * Values outside 0 to 2 leave setType unchanged.
   */
  public static synchronized void setSetType(int s) {
    if (s == 0) {
      setType = 0;
    } else if (s == 1) {
      setType = 1;
    } else if (s == 2) {
      setType = 3;
    }
  }

  /**
   * Strips tabs as setUserName does, but always writes the default profile.
   */
  public static void setUserNine(String userName) {
    userName = userName.replaceAll(NEW_LINE, "");
    userNames.setElementAt(userName, NineAndNine.defaultProfile);
  }

  public static synchronized void setWaitCount(int v) {
    waitCount = v;
  }


  /**
   * Creates the loop thread without starting it. It must run before any surface, focus or touch
   * callback, since they all dereference gameThread.
   */
  public void attachHandler(final Handler ui) {
    this.uiHandler = ui;

    // The thread is created here but not started. startGameLoop starts it when focus is gained.
    gameThread = new GameLoopThread(this, surfaceHolder, uiHandler);
    // MAX_PRIORITY asks the scheduler to favour the loop thread over normal threads.
    gameThread.setPriority(Thread.MAX_PRIORITY);
  }

  /**
   * Rebuilds all state from a getVars string. Empty input or a wrong token count resets
   * everything, including profiles. Tokens are read in getVars order, and the signed values are
   * rebuilt from the raw tokens, so they are checked as they were stored. A non-numeric token
   * makes Integer.valueOf throw NumberFormatException, which this method does not catch.
   * Afterwards the start-screen flag may force another reset.
   */
  public synchronized void loadState(final String vars, String sig) {
    if (vars == "" || sig == "") {
      // Mode 1 also rebuilds the profile vectors as one empty default profile.
      setVarsDefaults(1);
    } else {

      // A name containing no tab keeps the token positions fixed. An empty name yields an empty
      // token, which split keeps because the string ends with "+".
      String[] s = vars.split(NEW_LINE);

      // Expected token count. 68 fixed fields, 10 per profile, 3840 grid cells and the closing "+"
      // give 3909 + 10 × profileCount. The longer layout adds 40 more: 10 fieldCounts, 20
      // pointStats, 4 x/y counts and 6 scalars. With two profiles that is 3929 or 3969 tokens.
      // NineAndNine.profileCount must already equal the number of profiles stored in the string,
      // or the save is rejected and reset.
      if (s.length != 3909 + (10 * NineAndNine.profileCount)
          && s.length != 3909 + (10 * NineAndNine.profileCount) + 40) {
        // A length mismatch resets to defaults with mode 1, which discards every stored profile.
        setVarsDefaults(1);
      } else {
        int i = 0;
        // Rebuilt in the same order getVars used, so an unchanged save yields the same string and
        // the same signature.
        StringBuilder pubVals = new StringBuilder();

        state = Integer.valueOf(s[i++]);
        tapPending = Integer.valueOf(s[i++]);
        tapBlocked = Integer.valueOf(s[i++]);
        selectedCell = Integer.valueOf(s[i++]);
        for (int j = 0; j < 9; j++) {
          cellTypes[j] = Integer.valueOf(s[i++]);

          cellCounts[j] = Integer.valueOf(s[i++]);

          cellScores[j] = Integer.valueOf(s[i++]);

          cellMarks[j] = Integer.valueOf(s[i++]);
          pubVals.append(s[i - 1]);

          cellStates[j] = Integer.valueOf(s[i++]);
          pubVals.append(s[i - 1]);
        }
		
        startPlayer = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
		
        difficulty = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        turnCount = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        // Timing values are never saved, so they restart from zero on load.
        startNanos = 0;
        pauseTicks = 0;
        elapsedMs = 0;
		
        maxCount = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        multiplier = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        scoreTilesTaken = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        scoreA = Integer.valueOf(s[i++]);
        scoreB = Integer.valueOf(s[i++]);
        waitCount = Integer.valueOf(s[i++]);
        bestScore = Integer.valueOf(s[i++]);
        lastIndex = Integer.valueOf(s[i++]);
        reactionPoints = Integer.valueOf(s[i++]);
        popupCountdown = Integer.valueOf(s[i++]);
        flagnine = Integer.valueOf(s[i++]);
        gameScore = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        punteggioAttNine = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        // The vectors are emptied and refilled with exactly profileCount entries. profileCount
        // itself is not changed here.
        userNames.clear();
        scoresA.clear();
        scoresB.clear();
        scoresC.clear();
        limitsA.clear();
        limitsB.clear();
        limitsC.clear();
        stampsA.clear();
        stampsB.clear();
        stampsC.clear();
		
        for (int j = 0; j < NineAndNine.profileCount; j++) {
          userNames.add(s[i++]);
          scoresA.add(Integer.valueOf(s[i++]));
          pubVals.append(s[i - 1]);
          scoresB.add(Integer.valueOf(s[i++]));
          pubVals.append(s[i - 1]);
          scoresC.add(Integer.valueOf(s[i++]));
          pubVals.append(s[i - 1]);
          limitsA.add(Integer.valueOf(s[i++]));
          limitsB.add(Integer.valueOf(s[i++]));
          limitsC.add(Integer.valueOf(s[i++]));
          stampsA.add(Long.valueOf(s[i++]));
          stampsB.add(Long.valueOf(s[i++]));
          stampsC.add(Long.valueOf(s[i++]));
        }
		
        timeBarLevel = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        bonusCount = Integer.valueOf(s[i++]);
        pubVals.append(s[i - 1]);
        timeBarTicks = Integer.valueOf(s[i++]);
		
        // Here i advances in the inner loop header, unlike the other reads, which use s[i++].
        for (int j = 0, c = 0; j < 48; j++, c += 80) {
          for (int k = 0; k < 80; k++, i++) {
            cellGrid[k + c] = Integer.valueOf(s[i]);
            // The mask is never saved, so it restarts at zero for every loaded cell.
            cellGridMask[k + c] = 0;
          }
        }
	    
        // A save in the shorter layout leaves fieldCounts, pointStats and the other trailing
        // fields at their current values.
        if (s.length == 3909 + (10 * NineAndNine.profileCount) + 40) {
	
          for (int j = 0; j < 10; j++) {
            fieldCounts[j] = Integer.valueOf(s[i++]);
          }
		
          for (int j = 0; j < 20; j++) {
            pointStats[j] = Integer.valueOf(s[i++]);
          }
	
          xCounts[0] = Integer.valueOf(s[i++]);
          xCounts[1] = Integer.valueOf(s[i++]);
          yCounts[0] = Integer.valueOf(s[i++]);
          yCounts[1] = Integer.valueOf(s[i++]);
          currentSet = Integer.valueOf(s[i++]);
          setType = Integer.valueOf(s[i++]);
          serveTimeUsed = Integer.valueOf(s[i++]);
          pointResult = Integer.valueOf(s[i++]);
          gameMode = Integer.valueOf(s[i++]);
          activePlayer = Integer.valueOf(s[i++]);
        }

        // Set before validation. If validation then fails, setVarsDefaults with mode 1 sets it to
        // true again.
        varsLoaded = true;
        // After the last field, i points at the final token, which must be the "+" marker. The
        // signature over the rebuilt values must then equal sig. If either check fails, everything
        // is reset, including profiles.
        if (!s[i].equals("+") || !sig.equals(computeSignature(pubVals.toString()))) {
          setVarsDefaults(1);
        }
      }
    }

    // A restored save whose flagnine is not 1000 clears keepStartScreen.
    if (NineAndNine.keepStartScreen) {
		
      if (flagnine != 1000) {
        NineAndNine.keepStartScreen = false;
      }
    }

    // Mode 0 resets the game fields, grid and waitCount but keeps the loaded profiles.
    if (NineAndNine.keepStartScreen && flagnine == 1000) {
      setVarsDefaults(0);
    }
	
  }

  /**
   * Starts the thread only when its running flag is false. Thread.start throws
   * IllegalThreadStateException on a thread already started. In that case a terminated thread is
   * replaced by a new one, which is started, resumed and sent message 100. A thread that is not
   * terminated is left as it is.
   */
  public void startGameLoop() {
    // After a start, running stays true, so later calls do nothing until another piece of code
    // clears the flag.
    if (!gameThread.running) {
      gameThread.running = true;
      try {
        gameThread.start();
      } catch (Exception e) {
        try {
          if (gameThread.getState() == Thread.State.TERMINATED) {
            gameThread =
                new GameLoopThread(this, surfaceHolder, uiHandler);
            if (gameThread != null) {
              gameThread.running = true;
              gameThread.start();
              gameThread.resumeLoop();
              gameThread.postMessage(100);
            }
          }
        } catch (Exception x) {
        }
      }
    }
  }

  /**
   * Returns whatever thread is current, which may be a replacement created in startGameLoop.
   */
  public GameLoopThread getThread() {
    return gameThread;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  // gestione dei tocchi sullo schermo di gioco
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Locks the holder object returned by the loop thread, so these field updates are serialized
    // with any other code that locks the same object. gameThread must already exist, as set by
    // attachHandler.
    synchronized (gameThread.getHolder()) {
      // A tap is handled only when the surface is ready, the activity is running and not paused,
      // and one of three cases holds. The first is a flagnine of 0 or less, or 100, 300, 400 or
      // 1000, with waitCount 0, state 1 or less and no blocked tap. The second is the start
      // screen, and the third is flagnine -100.
      if (surfaceReady == 1 && NineAndNine.running && !NineAndNine.paused
          && ( ( flagnine <= 0 || flagnine == 100 || flagnine == 300 || flagnine == 400 || flagnine == 1000 ) && waitCount == 0 && state <= 1 && tapBlocked == 0
              || NineAndNine.keepStartScreen || flagnine == -100)) {
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // Only ACTION_DOWN is handled. Move and up events fall through, but still return true.
        switch (action) {
          case MotionEvent.ACTION_DOWN:
            if (NineAndNine.keepStartScreen) {
              // On the start screen, a tap only sets waitCount to 2.
              waitCount = 2;
            } else if (flagnine == 1000) {

              // Play band, y from 52 below 240 with the initial values. It leads to flagnine 7
              // when multiple profiles are enabled and 6 otherwise.
              if (touchX >= gridLeft && touchX < gridRight && touchY >= buttonRowA + gridMargin +
                          gridMargin + gridMargin + gridMargin && touchY < gridBottom) {
                if (NineAndNine.multiProfilesEnabled) {
                  flagnine = 7;
                } else {
                  flagnine = 6;
                }
                selectedCell = 0;
                state = 2;
              } else if (touchX >= gridLeft && touchX < gridRight && touchY >= screenTop && touchY < buttonRowB - gridMargin - gridMargin - gridMargin - gridMargin) {
                flagnine = 10;
                selectedCell = 0;
                state = 2;

              } else if (touchX >= gridLeft && touchX < gridRight && touchY >= buttonRowB - gridMargin - gridMargin && touchY < buttonRowA + gridMargin + gridMargin) {
                SoundManager.playSoundVolume(7, 1.0F);
                flagnine = 17;
                selectedCell = 0;
                state = 2;
              }
            } else if (flagnine == -100) {

              // Shortens the wait only once: a waitCount of 200 becomes 49, and taps at 50 or
              // below do nothing.
              if (waitCount > 50) {
                SoundManager.playSoundVolume(4, 1.0F);
                waitCount = 49;
              }
				
            } else {
					
              // flagnine 300 and 400 accept a tap anywhere in the grid. 300 moves to 100, and 400
              // moves to 300 unless pointResult is -1.
              if (touchX >= gridLeft && touchX < gridRight && touchY >= screenTop && touchY < gridBottom && (flagnine == 300 ||flagnine == 400)) {
					
                // Every accepted tap in state 300 or 400 plays sound 9, including a tap that
                // leaves 400 unchanged.
                SoundManager.playSoundVolume(9, 1.0F);

                if (flagnine == 300) {
                  flagnine = 100;
                  selectedCell = 0;
                  state = 2;
                } else if (flagnine == 400) {
                  // With pointResult at -1 the state stays at 400, so taps cannot advance it.
                  if (pointResult == -1) {
                    flagnine = 400;
						
                  } else {
                    flagnine = 300;
                  }
                  selectedCell = 0;
                  state = 2;
                }
              }	else if (activePlayer == 0) {
					
                // With activePlayer 0, the grid is split into a 3 by 3 layout: the top row is 7,
                // 8, 9, the middle row 4, 5, 6 and the bottom row 1, 2, 3, each from left to
                // right. The upper test runs first, so with the initial values a y of 30 satisfies
                // both y <= 36 and y >= 28 and is treated as the upper row.
                if (touchX >= gridLeft
                    && touchX < gridRight
                    && touchY >= gridTop
                    && touchY < gridBottom) {

                  if (touchY <= upperRowEdge) {
                    if (touchX <= leftColumnEdge) {
                      // left upper
                      selectedCell = 7;
                    } else if (touchX >= rightColumnEdge) {
                      // right upper
                      selectedCell = 9;
                    } else {
                      // middle upper
                      selectedCell = 8;
                    }
                  } else if (touchY >= lowerRowEdge) {
                    if (touchX <= leftColumnEdge) {
                      // left lower
                      selectedCell = 1;
                    } else if (touchX >= rightColumnEdge) {
                      // right lower
                      selectedCell = 3;
                    } else {
                      // middle lower
                      selectedCell = 2;
                    }
                  } else if (touchX <= leftColumnEdge) {
                    // left
                    selectedCell = 4;
                  } else if (touchX >= rightColumnEdge) {
                    selectedCell = 6;
                  } else {
                    // middle
                    selectedCell = 5;
                  }

                  // In gameMode 2 the cell is only stored in lastCell and no move is flagged.
                  // Otherwise both tap flags are raised, and tapBlocked 1 blocks further touches
                  // until it is cleared.
                  if (gameMode == 2 && flagnine != 100) {
                    lastCell = selectedCell;
                  } else {
                    tapBlocked = 1;
                    tapPending = 1;
                  }
				
                  // A tap in state 100 switches to state 0 and clears selectedCell, so the tapped
                  // cell is discarded. The tap flags have still been raised, because the gameMode
                  // 2 test excludes flagnine 100.
                  if (flagnine == 100) {
                    SoundManager.playSoundVolume(7, 1.0F);
                    flagnine = 0;
                    selectedCell = 0;
                    elapsedMs = 0;
                  } else {
                    // Measured from startNanos. For example, 750,000,000 ns after startNanos gives
                    // 750.
                    elapsedMs = (int) ((System.nanoTime() - startNanos) / 1000000);
                  }
                }
				
              } else if (touchX >= gridLeft && touchX < gridRight && touchY >= panelTop && touchY < panelBottom) {
					
                // panelMid bounds the upper row and panelLower the lower row. Values between them
                // fall to the middle row.
                if (touchY <= panelMid) {
					
                  if (touchX <= leftColumnEdge) {
                    // left
                    selectedCell = 3;
                  } else if (touchX >= rightColumnEdge) {
                    // right
                    selectedCell = 1;
                  } else {
                    // middle
                    selectedCell = 2;
                  }
                } else if (touchY >= panelLower) {
                  if (touchX <= leftColumnEdge) {
                    // left
                    selectedCell = 9;
                  } else if (touchX >= rightColumnEdge) {
                    // right
                    selectedCell = 7;
                  } else {
                    // middle
                    selectedCell = 8;
                  }
                } else if (touchX <= leftColumnEdge) {
                  // left
                  selectedCell = 6;
                } else if (touchX >= rightColumnEdge) {
                  // right
                  selectedCell = 4;
                } else {
                  // middle
                  selectedCell = 5;
                }
				
                // Unlike the grid branch, the tap flags are raised here in every gameMode.
                tapBlocked = 1;
                tapPending = 1;


                if (flagnine == 100) {
                  SoundManager.playSoundVolume(7, 1.0F);
                  flagnine = 0;
                  selectedCell = 0;
                  elapsedMs = 0;
                } else {
                  elapsedMs = (int) ((System.nanoTime() - startNanos) / 1000000);
                }
			
              }
				
            }
				
            break;
				
        }
      }
      // The event is reported as consumed even when it was ignored, so later events of the same
      // gesture still reach this view.
      return true;
    }
  }

  /**
   * Losing focus pauses the loop. Gaining focus resumes it and calls startGameLoop, which also
   * starts the thread the first time.
   */
  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    if (!hasWindowFocus) {
      gameThread.pause();
    } else {
      gameThread.resumeLoop();
      startGameLoop();
    }
  }

  /**
   * Mode 1 is a full reset: it also rebuilds one empty default profile, sets profileCount to 1,
   * sets the default to 0 and turns multiple profiles off. Mode 0 keeps profiles. Mode 2 also
   * keeps waitCount and the grid and leaves varsLoaded alone. In every mode flagnine ends at 1000.
   * gameMode, setType and activePlayer are never changed here.
   */
  public synchronized void setVarsDefaults(int mode) {
    state = 0;
    tapPending = 0;
    tapBlocked = 0;
    selectedCell = 0;
	
    for (int i = 0; i < 9; i++) {
      cellTypes[i] = 0;
      cellCounts[i] = 0;
      cellScores[i] = 0;
      cellMarks[i] = 0;
      cellStates[i] = 0;
    }
	
    if (gameMode != 0) {
      // Math.random() * 2 lies in [0, 2), so the floor is 0 or 1 and the starting player is 1 or
      // 2.
      startPlayer = (int) Math.floor((Math.random() * 2)) + 1;
      if (gameMode == 2) {
        startPlayer = 2;
      }
	
      for (int i = 0; i < 10; i++) {
        fieldCounts[i] = 0;
      }

      
      for (int i = 0; i < 20; i++) {
        pointStats[i] = 0;
      }

      
      if (setType == 0) {
        // setType 0 seeds the first two field counts at 6. Other set types start all ten at 0.
        fieldCounts[0] = 6;
        fieldCounts[1] = 6;
      }

      
      xCounts[0] = 0;
      xCounts[1] = 0;
      yCounts[0] = 0;
      yCounts[1] = 0;
      currentSet = 1;
      serveTimeUsed = 0;
      pointResult = 0;

      // Copies the stored speed (3, 4 or 5), not the 0 to 2 value that getMultiplayerSpeed
      // returns.
      maxCount = multiplayerSpeed;
      tiebreakPoints[0] = 0;
      tiebreakPoints[1] = 0;

    } else {
      startPlayer = 2;
      // In gameMode 0 maxCount comes from NineAndNine.difficulty rather than multiplayerSpeed.
      maxCount = NineAndNine.difficulty;
    }

    difficulty = NineAndNine.typeOne;
    turnCount = 1;
    startNanos = 0;
    pauseTicks = 0;
    elapsedMs = 0;
    multiplier = 1;
    scoreTilesTaken = 0;
    scoreA = 0;
    scoreB = 0;
    // Mode 2 keeps the current waitCount.
    if (mode != 2) {
      waitCount = 300;
    }
    bestScore = 0;
    lastIndex = -1;
    reactionPoints = 0;
    popupCountdown = -1;
    counterCommand = 0;
    flagnine = 1000;
    gameScore = 0;
    if (mode == 1) {
      punteggioAttNine = 0;
      userNames.clear();
      scoresA.clear();
      scoresB.clear();
      scoresC.clear();
      limitsA.clear();
      limitsB.clear();
      limitsC.clear();
      stampsA.clear();
      stampsB.clear();
      stampsC.clear();
      // With profileCount at 1, the loop below adds exactly one profile with the same values
      // addUser uses.
      NineAndNine.profileCount = 1;
      NineAndNine.defaultProfile = 0;
      NineAndNine.multiProfilesEnabled = false;
      for (int i = 0; i < NineAndNine.profileCount; i++) {
        userNames.add("");
        scoresA.add(0);
        scoresB.add(0);
        scoresC.add(0);
        limitsA.add(1);
        limitsB.add(1);
        limitsC.add(1);
        stampsA.add((long) -1);
        stampsB.add((long) -1);
        stampsC.add((long) -1);
      }
    }

    timeBarLevel = 0;
    bonusCount = 0;
    timeBarTicks = 0;
    // In mode 2 the grid, its mask and varsLoaded are left unchanged.
    if (mode != 2) {
      for (int j = 0, c = 0; j < 48; j++, c += 80) {
        for (int k = 0; k < 80; k++) {
          cellGrid[k + c] = 0;
          cellGridMask[k + c] = 0;
        }
      }
	
      varsLoaded = true;
    }
  }

  /**
   * Passes the new size to the thread first and only then marks the surface ready, so touches
   * start being accepted after the first size change.
   */
  @Override
  public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
    // tell the thread the new size
    gameThread.setSurfaceSize(width, height);
    surfaceWidth = width;
    surfaceHeight = height;
    surfaceReady = 1;
  }

  /**
   * Readiness is set in surfaceChanged, which Android always calls at least once after creation,
   * so nothing is needed here.
   */
  @Override
  public void surfaceCreated(SurfaceHolder surfaceholder) {

  }

  /**
   * Puts the thread into its state 2 and marks the surface not ready, so onTouchEvent ignores taps
   * until surfaceChanged runs again.
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    gameThread.setState(2);
    surfaceReady = 0;
  }

}
