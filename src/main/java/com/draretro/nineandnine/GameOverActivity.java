/*
 * Runs the screen shown when a game ends and picks one of three layouts from the "highscores"
 * extra read in onCreate: a two-player statistics table when difficulty is 0, a score or record
 * form for a finished single-player game, or a highscore list when highscoreMode is set. onStart
 * calls buildView, which inflates a fresh layout, wires the buttons to listener classes and calls
 * setContentView, then runs either fillStatsTable or loadHighscores. Highscore loading checks
 * static JSON caches in NineAndNineView: a missing cache starts HighScoresFetchTask, while a
 * filled one shows a wait dialog and starts ScoreLoader. Tasks report back through onTaskResult.
 * signRecord builds an HMAC-SHA1 tag over a record's fields.
 */
package com.draretro.nineandnine;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class GameOverActivity extends com.google.android.apps.analytics.a.l {

	/**
	 * Overwritten in onCreate with the device API level parsed from the Build.VERSION.SDK string.
	 */
	private static int sdkVersion = 3;
	// Base address of the highscore server, read by HighScoresFetchTask and ScoreSubmitTask.
	static String serverUrl = "http://highscores.example/";
	ScoreEntry scoreRecord;
	ScoreEntry pendingRecord;

	Vector<Integer> highscoreEntries;

	TextView titleView;
	private TextView subtitleView;
	private TextView resultView;
	private ScrollView scrollView;
	TextView rec1aView;
	TextView rec1bView;
	TextView rec2View;
	TextView rec3View;
	EditText nameInput;

	private LinearLayout resultContainer;
	TableLayout highscoreTable;
	LinearLayout rec1aContainer;
	LinearLayout rec1bContainer;
	LinearLayout rec2Container;
	LinearLayout rec3Container;
	View adLayout;
	LinearLayout adContainer;

	Button confirmButton;
	Button cancelButton;
	Button shareButton;
	Button continueButton;
	Button countryButton;
	Button rateButton;
	TableLayout statsTable;

	JSONArray highscoreJson;

	int ownRowFlag = 0;
	int takenCount = 0;

	int rowRank = 0;
	int ownRowCount = 0;
	int lastRowScore = 0;

	int maxRows = 100;
	/**
	 * Set by buildView to 1 when the name form is shown for a record and to 0 otherwise. It picks
	 * yes/no rather than highscores/play labels, and it keeps the rate button hidden when it is 1.
	 */
	int isNewRecord = 0;
	/**
	 * Cleared to 0 by onTaskResult whenever a task finishes without asking for a reload.
	 */
	int requestBusy = 0;

	private ProgressDialog progressDialog;
	/**
	 * Guard flag for showWaitDialog. It is 1 while a dialog from that method is up and is reset to
	 * 0 by onTaskResult, so repeated calls do not stack dialogs.
	 */
	private int dialogShown = 0;
	/**
	 * Passed as the first argument to HighScoresFetchTask by loadHighscores.
	 */
	private int targetScore = 100;

	/**
	 * Holds a positive "highscores" extra from onCreate. When it is nonzero, the screen shows the
	 * highscore list and onStart loads it.
	 */
	int highscoreMode = 0;
	/**
	 * 0 selects the two-player statistics screen. Values 1 to 3 choose the subtitle, the
	 * NineAndNineView cache read in loadHighscores and the value passed to the fetch task.
	 * onCreate sets it to 2 before reading extras, so the initializer 1 is never what the other
	 * methods see.
	 */
	int difficulty = 1;
	/**
	 * Read by buildView: 1 gives the country button the highscores1 label, and any other value
	 * gives it the highscores2 label filled with countryName.
	 */
	int matchType = 0;

	/**
	 * Replaced in onCreate by the locale's country code, or by its language code, or by "US".
	 */
	String countryCode = "en";
	String countryName = "";
	/**
	 * Key material for hmacSha1, set in onCreate and turned into bytes as UTF-8.
	 */
	private String hmacKey;

	private HighScoresFetchTask fetchTask;
	private ScoreLoader refreshTask;
	private ScoreSubmitTask submitTask;
	/**
	 * Integer formatter for the default locale, used for every score on the single-player form.
	 * For example, 12345 prints as 12,345 in a US locale.
	 */
	NumberFormat numberFormat;
	com.google.android.gms.ads.e adView;
	private ImageButton customButton;

	/**
	 * Reads the locale and the "highscores" extra into the fields the other methods branch on. It
	 * builds no views; onStart does that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		hmacKey = "HMAC_KEY_PLACEHOLDER";

		numberFormat = NumberFormat.getIntegerInstance();

		// An empty country code falls back first to the language code, then to "US". An empty
		// display name falls back to "United States", and that name labels the country button in
		// buildView.
		countryCode = Locale.getDefault().getCountry();
		countryName = Locale.getDefault().getDisplayCountry();
		if (countryName.equals(""))
			countryName = "United States";
		if (countryCode.equals(""))
			countryCode = Locale.getDefault().getLanguage();
		if (countryCode.equals(""))
			countryCode = "US";

		// Default used when no extras arrive. Bundle.getInt returns 0 for a missing key, so a
		// bundle without "highscores" still lands in the == 0 branch and sets difficulty to 0.
		difficulty = 2;

		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The sign of the extra picks the mode. For example, 2 sets highscoreMode to 2. A
				// value of -3 sets difficulty to 3 and leaves highscoreMode at 0. A value of 0
				// selects the statistics screen.
				if (extras.getInt("highscores") > 0) {
					highscoreMode = extras.getInt("highscores");
				} else if (extras.getInt("highscores") < 0) {
					difficulty = -extras.getInt("highscores");
				} else if (extras.getInt("highscores") == 0) {
					difficulty = 0;
				}
			}
		} catch (Exception ex) {
		}

		// In list mode the same number also becomes the difficulty, so an extra of 2 gives
		// difficulty 2, and loadHighscores then reads secondJsonArray.
		if (highscoreMode != 0) {
			difficulty = highscoreMode;
		}

	}

	/**
	 * The null checks in this and the pause and resume hooks let them run when no ad view has been
	 * assigned. Each hook forwards to adView before the superclass call.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.c();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.b();
		}

		super.onPause();
	}

	/**
	 * Brightness is reapplied from NineAndNine.brightness on every resume, after the superclass
	 * call.
	 */
	@Override
	protected void onResume() {
		if (adView != null) {
			adView.a();
		}

		super.onResume();
		ConfNine.applyBrightness(this, NineAndNine.brightness);
	}

	/**
	 * Runs on every start, so buildView inflates a new layout each time and the statistics rows or
	 * the highscore request are rebuilt from scratch. Any exception from these steps is swallowed.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		try {

			// buildView must run first, because fillStatsTable adds rows to the statsTable view
			// that buildView looks up.
			if (difficulty == 0) {
				buildView();
				fillStatsTable();

			} else {
				buildView();
				if (highscoreMode != 0) {

					loadHighscores();
				}
			}
		} catch (Exception ex) {
		}

	}

	// Maps an ISO country code to its list index; unknown codes fall back to 227.
	public static int countryIndex(String cod) {

		// toUpperCase lets lowercase codes match. A null code, or one that is not a Country
		// constant, throws inside the try and returns 227.
		Country country;

		try {
			country = Country.valueOf(cod.toUpperCase());
		} catch (Exception ex) {
			return 227;
		}

		// Indexes run from 0 to 243 in alphabetical order of the codes. US has index 227, so
		// unmatched input resolves to the same index as US. For example, "de" gives 53.
		switch (country) {

		case AD:
			return 0;
		case AE:
			return 1;
		case AF:
			return 2;
		case AG:
			return 3;
		case AI:
			return 4;
		case AL:
			return 5;
		case AM:
			return 6;
		case AN:
			return 7;
		case AO:
			return 8;
		case AR:
			return 9;
		case AS:
			return 10;
		case AT:
			return 11;
		case AU:
			return 12;
		case AW:
			return 13;
		case AX:
			return 14;
		case AZ:
			return 15;
		case BA:
			return 16;
		case BB:
			return 17;
		case BD:
			return 18;
		case BE:
			return 19;
		case BF:
			return 20;
		case BG:
			return 21;
		case BH:
			return 22;
		case BI:
			return 23;
		case BJ:
			return 24;
		case BM:
			return 25;
		case BN:
			return 26;
		case BO:
			return 27;
		case BR:
			return 28;
		case BS:
			return 29;
		case BT:
			return 30;
		case BV:
			return 31;
		case BW:
			return 32;
		case BY:
			return 33;
		case BZ:
			return 34;
		case CA:
			return 35;
		case CC:
			return 36;
		case CD:
			return 37;
		case CF:
			return 38;
		case CG:
			return 39;
		case CH:
			return 40;
		case CI:
			return 41;
		case CK:
			return 42;
		case CL:
			return 43;
		case CM:
			return 44;
		case CN:
			return 45;
		case CO:
			return 46;
		case CR:
			return 47;
		case CU:
			return 48;
		case CV:
			return 49;
		case CX:
			return 50;
		case CY:
			return 51;
		case CZ:
			return 52;
		case DE:
			return 53;
		case DJ:
			return 54;
		case DK:
			return 55;
		case DM:
			return 56;
		case DO:
			return 57;
		case DZ:
			return 58;
		case EC:
			return 59;
		case EE:
			return 60;
		case EG:
			return 61;
		case EH:
			return 62;
		case ER:
			return 63;
		case ES:
			return 64;
		case ET:
			return 65;
		case FI:
			return 66;
		case FJ:
			return 67;
		case FK:
			return 68;
		case FM:
			return 69;
		case FO:
			return 70;
		case FR:
			return 71;
		case GA:
			return 72;
		case GB:
			return 73;
		case GD:
			return 74;
		case GE:
			return 75;
		case GF:
			return 76;
		case GG:
			return 77;
		case GH:
			return 78;
		case GI:
			return 79;
		case GL:
			return 80;
		case GM:
			return 81;
		case GN:
			return 82;
		case GP:
			return 83;
		case GQ:
			return 84;
		case GR:
			return 85;
		case GS:
			return 86;
		case GT:
			return 87;
		case GU:
			return 88;
		case GW:
			return 89;
		case GY:
			return 90;
		case HK:
			return 91;
		case HM:
			return 92;
		case HN:
			return 93;
		case HR:
			return 94;
		case HT:
			return 95;
		case HU:
			return 96;
		case ID:
			return 97;
		case IE:
			return 98;
		case IL:
			return 99;
		case IM:
			return 100;
		case IN:
			return 101;
		case IO:
			return 102;
		case IQ:
			return 103;
		case IR:
			return 104;
		case IS:
			return 105;
		case IT:
			return 106;
		case JE:
			return 107;
		case JM:
			return 108;
		case JO:
			return 109;
		case JP:
			return 110;
		case KE:
			return 111;
		case KG:
			return 112;
		case KH:
			return 113;
		case KI:
			return 114;
		case KM:
			return 115;
		case KN:
			return 116;
		case KP:
			return 117;
		case KR:
			return 118;
		case KW:
			return 119;
		case KY:
			return 120;
		case KZ:
			return 121;
		case LA:
			return 122;
		case LB:
			return 123;
		case LC:
			return 124;
		case LI:
			return 125;
		case LK:
			return 126;
		case LR:
			return 127;
		case LS:
			return 128;
		case LT:
			return 129;
		case LU:
			return 130;
		case LV:
			return 131;
		case LY:
			return 132;
		case MA:
			return 133;
		case MC:
			return 134;
		case MD:
			return 135;
		case ME:
			return 136;
		case MF:
			return 137;
		case MG:
			return 138;
		case MH:
			return 139;
		case MK:
			return 140;
		case ML:
			return 141;
		case MM:
			return 142;
		case MN:
			return 143;
		case MO:
			return 144;
		case MP:
			return 145;
		case MQ:
			return 146;
		case MR:
			return 147;
		case MS:
			return 148;
		case MT:
			return 149;
		case MU:
			return 150;
		case MV:
			return 151;
		case MW:
			return 152;
		case MX:
			return 153;
		case MY:
			return 154;
		case MZ:
			return 155;
		case NA:
			return 156;
		case NC:
			return 157;
		case NE:
			return 158;
		case NF:
			return 159;
		case NG:
			return 160;
		case NI:
			return 161;
		case NL:
			return 162;
		case NO:
			return 163;
		case NP:
			return 164;
		case NR:
			return 165;
		case NU:
			return 166;
		case NZ:
			return 167;
		case OM:
			return 168;
		case PA:
			return 169;
		case PE:
			return 170;
		case PF:
			return 171;
		case PG:
			return 172;
		case PH:
			return 173;
		case PK:
			return 174;
		case PL:
			return 175;
		case PM:
			return 176;
		case PN:
			return 177;
		case PR:
			return 178;
		case PS:
			return 179;
		case PT:
			return 180;
		case PW:
			return 181;
		case PY:
			return 182;
		case QA:
			return 183;
		case RE:
			return 184;
		case RO:
			return 185;
		case RS:
			return 186;
		case RU:
			return 187;
		case RW:
			return 188;
		case SA:
			return 189;
		case SB:
			return 190;
		case SC:
			return 191;
		case SD:
			return 192;
		case SE:
			return 193;
		case SG:
			return 194;
		case SH:
			return 195;
		case SI:
			return 196;
		case SJ:
			return 197;
		case SK:
			return 198;
		case SL:
			return 199;
		case SM:
			return 200;
		case SN:
			return 201;
		case SO:
			return 202;
		case SR:
			return 203;
		case ST:
			return 204;
		case SV:
			return 205;
		case SY:
			return 206;
		case SZ:
			return 207;
		case TC:
			return 208;
		case TD:
			return 209;
		case TF:
			return 210;
		case TG:
			return 211;
		case TH:
			return 212;
		case TJ:
			return 213;
		case TK:
			return 214;
		case TL:
			return 215;
		case TM:
			return 216;
		case TN:
			return 217;
		case TO:
			return 218;
		case TR:
			return 219;
		case TT:
			return 220;
		case TV:
			return 221;
		case TW:
			return 222;
		case TZ:
			return 223;
		case UA:
			return 224;
		case UG:
			return 225;
		case UM:
			return 226;
		case US:
			return 227;
		case UY:
			return 228;
		case UZ:
			return 229;
		case VA:
			return 230;
		case VC:
			return 231;
		case VE:
			return 232;
		case VG:
			return 233;
		case VI:
			return 234;
		case VN:
			return 235;
		case VU:
			return 236;
		case WF:
			return 237;
		case WS:
			return 238;
		case YE:
			return 239;
		case YT:
			return 240;
		case ZA:
			return 241;
		case ZM:
			return 242;
		case ZW:
			return 243;

		// Reached by any Country constant that has no case above.
		default:
			return 227;

		}

	}

	/**
	 * Creates a new ScoreSubmitTask bound to this activity for each call and passes the record as
	 * its only argument.
	 */
	void submitScore(ScoreEntry rec) {
		submitTask = new ScoreSubmitTask(this);
		submitTask.execute(rec);
	}

	/**
	 * Concatenates name, score, tag, country code, key and date with no separators, and signs the
	 * result. The leading "" forces string concatenation. For example, name Ann and score 120
	 * start the message with Ann120. Returns null when hmacSha1 fails.
	 */
	String signRecord(ScoreEntry rec) {
		return hmacSha1("" + rec.getName() + rec.getScore() + rec.getTag() + rec.getCountryCode() + rec.getKey()
				+ rec.getDate());
	}

	// HMAC-SHA1 in a URL-safe Base64 variant; returns null on failure.
	private String hmacSha1(String value) {

		// Stays null unless every step succeeds, because all three catch blocks swallow their
		// exception.
		String digest = null;
		String tmpDig;
		try {
			// The key spec and the Mac instance are rebuilt on every call, so no signing state
			// carries over between records.
			SecretKeySpec key = new SecretKeySpec((hmacKey).getBytes("UTF-8"),
					"HmacSHA1");

			Mac mac = Mac.getInstance("HmacSHA1");

			mac.init(key);

			// HmacSHA1 yields a 20-byte digest, which the package's Base64 class turns into text
			// on the next step.
			byte[] bytes = mac.doFinal(value.getBytes("UTF-8"));

			// Base64-encode the digest
			tmpDig = new String(Base64.encode(bytes, false), "UTF-8");
			// After these three replacements the text contains no '+', '/' or '=' characters.
			digest = tmpDig.replace('+', '-').replace('/', '_').replace('=', '*');
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeyException e) {
		} catch (Exception e) {
		}

		return digest;
	}

	/**
	 * Picks the cache by difficulty: 1 reads firstJsonArray, 2 reads secondJsonArray, and any
	 * other value reads thirdJsonArray. A null cache starts HighScoresFetchTask with targetScore
	 * and difficulty. A filled cache shows the wait dialog and re-ranks through refreshRanking.
	 * onTaskResult calls this method again on -1, so if a fetch has filled the cache by then, the
	 * second pass takes the refresh branch.
	 */
	final void loadHighscores() {
		boolean inCache = false;

		if (difficulty == 1) {
			if (NineAndNineView.firstJsonArray == null) {
				inCache = false;
			} else {
				inCache = true;
			}
		} else if (difficulty == 2) {
			if (NineAndNineView.secondJsonArray == null) {
				inCache = false;
			} else {
				inCache = true;
			}
		} else {
			if (NineAndNineView.thirdJsonArray == null) {
				inCache = false;
			} else {
				inCache = true;
			}
		}

		if (!inCache) {

			fetchTask = new HighScoresFetchTask(this);
			fetchTask.execute(targetScore, difficulty);

		} else {
			// The dialog is shown before the task starts, so onTaskResult has one to dismiss.
			showWaitDialog();
			refreshRanking();

		}
	}

	/**
	 * Creates a fresh ScoreLoader bound to this activity for every call.
	 */
	final void refreshRanking() {
		refreshTask = new ScoreLoader(this);
		refreshTask.execute();
	}

	/**
	 * Builds a header row plus ten two-column statistics rows from the static
	 * NineAndNineView.pointStats array. Each cell reads "count/total", and " (p%)" is appended
	 * only when the total is positive, which avoids dividing by zero. Percentages use integer
	 * division and so round down.
	 */
	private void fillStatsTable() {

		String[] labels = new String[10];
		String[] colValuesA = new String[10];
		String[] colValuesB = new String[10];

		LayoutInflater inflater = getLayoutInflater();

		// Row 0 shows [2] out of [2]+[4]. For example, [2]=3 and [4]=1 render "3/4 (75%)"; with
		// both at 0 the cell is just "0/0".
		colValuesA[0] = "" + NineAndNineView.pointStats[2] + "/"
				+ (NineAndNineView.pointStats[2] + NineAndNineView.pointStats[4]);
		if ((NineAndNineView.pointStats[2] + NineAndNineView.pointStats[4]) > 0) {
			colValuesA[0] += " ("
					+ ((NineAndNineView.pointStats[2] * 100) / (NineAndNineView.pointStats[2] + NineAndNineView.pointStats[4]))
					+ "%)";
		}

		// Rows 1, 2, 7 and 8 are plain counts with no ratio.
		colValuesA[1] = "" + NineAndNineView.pointStats[0];
		colValuesA[2] = "" + NineAndNineView.pointStats[1];

		// Rows 3 to 5 pair a success slot with its attempts slot: [3] of [2], [5] of [4], and [7]
		// of [6]. For example, 2 of 3 renders "2/3 (66%)".
		colValuesA[3] = "" + NineAndNineView.pointStats[3] + "/" + NineAndNineView.pointStats[2];
		if (NineAndNineView.pointStats[2] > 0) {
			colValuesA[3] += " ("
					+ ((NineAndNineView.pointStats[3] * 100) / NineAndNineView.pointStats[2]) + "%)";
		}

		colValuesA[4] = "" + NineAndNineView.pointStats[5] + "/" + NineAndNineView.pointStats[4];
		if (NineAndNineView.pointStats[4] > 0) {
			colValuesA[4] += " ("
					+ ((NineAndNineView.pointStats[5] * 100) / NineAndNineView.pointStats[4]) + "%)";
		}

		colValuesA[5] = "" + NineAndNineView.pointStats[7] + "/" + NineAndNineView.pointStats[6];
		if (NineAndNineView.pointStats[6] > 0) {
			colValuesA[5] += " ("
					+ ((NineAndNineView.pointStats[7] * 100) / NineAndNineView.pointStats[6]) + "%)";
		}

		// Player 1's row 6 is built from Player 2's slots: ([12]-[13]) + ([14]-[15]) out of
		// [12]+[14]. For example, [12]=5, [13]=2, [14]=4 and [15]=1 give 3 + 3, rendered as "6/9
		// (66%)".
		colValuesA[6] = ""
				+ (NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13] + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15]))
				+ "/" + (NineAndNineView.pointStats[12] + NineAndNineView.pointStats[14]);
		if ((NineAndNineView.pointStats[12] + NineAndNineView.pointStats[14]) > 0) {
			colValuesA[6] += " ("
					+ (((NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13]) + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15])) * 100)
					/ (NineAndNineView.pointStats[12] + NineAndNineView.pointStats[14]) + "%)";
		}

		colValuesA[7] = "" + NineAndNineView.pointStats[8];
		colValuesA[8] = "" + NineAndNineView.pointStats[9];

		// Player 1's row 9 numerator is the row-6 expression plus [3]+[5].
		colValuesA[9] = ""
				+ (NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13] + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15]) + (NineAndNineView.pointStats[3] + NineAndNineView.pointStats[5]))
				+ "/"
				+ ((NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5])
						+ NineAndNineView.pointStats[13] + NineAndNineView.pointStats[15]
						+ (NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13]) + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15])) + (NineAndNineView.pointStats[3] + NineAndNineView.pointStats[5]));
		// Written out, both row-9 denominators reduce to pointStats[2] + [4] + [12] + [14]. The
		// two row-9 numerators add up to that same sum, so the players' percentages total 100
		// before truncation. For example, 2 and 1 out of 3 show as 66% and 33%.
		if ((NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5])
				+ NineAndNineView.pointStats[13] + NineAndNineView.pointStats[15]
				+ (NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13]) + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15]))
				+ (NineAndNineView.pointStats[3] + NineAndNineView.pointStats[5]) > 0) {
			colValuesA[9] += " ("
					+

					((NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13] + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15]) + (NineAndNineView.pointStats[3] + NineAndNineView.pointStats[5])) * 100)
					/ ((NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5])
							+ NineAndNineView.pointStats[13] + NineAndNineView.pointStats[15]
							+ (NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13]) + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15])) + (NineAndNineView.pointStats[3] + NineAndNineView.pointStats[5])) + "%)";
		}

		// Player 2's column reads slots 10 to 19 where Player 1's reads 0 to 9.
		colValuesB[0] = "" + NineAndNineView.pointStats[12] + "/"
				+ (NineAndNineView.pointStats[12] + NineAndNineView.pointStats[14]);
		if ((NineAndNineView.pointStats[12] + NineAndNineView.pointStats[14]) > 0) {
			colValuesB[0] += " ("
					+ ((NineAndNineView.pointStats[12] * 100) / (NineAndNineView.pointStats[12] + NineAndNineView.pointStats[14])) + "%)";
		}

		colValuesB[1] = "" + NineAndNineView.pointStats[10];
		colValuesB[2] = "" + NineAndNineView.pointStats[11];

		colValuesB[3] = "" + NineAndNineView.pointStats[13] + "/" + NineAndNineView.pointStats[12];
		if (NineAndNineView.pointStats[12] > 0) {
			colValuesB[3] += " ("
					+ ((NineAndNineView.pointStats[13] * 100) / NineAndNineView.pointStats[12]) + "%)";
		}

		colValuesB[4] = "" + NineAndNineView.pointStats[15] + "/" + NineAndNineView.pointStats[14];
		if (NineAndNineView.pointStats[14] > 0) {
			colValuesB[4] += " ("
					+ ((NineAndNineView.pointStats[15] * 100) / NineAndNineView.pointStats[14]) + "%)";
		}

		colValuesB[5] = "" + NineAndNineView.pointStats[17] + "/" + NineAndNineView.pointStats[16];
		if (NineAndNineView.pointStats[16] > 0) {
			colValuesB[5] += " ("
					+ ((NineAndNineView.pointStats[17] * 100) / NineAndNineView.pointStats[16]) + "%)";
		}

		// Player 2's row 6 mirrors Player 1's and reads slots 2 to 5: ([2]-[3]) + ([4]-[5]) out of
		// [2]+[4].
		colValuesB[6] = ""
				+ (NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5]))
				+ "/" + (NineAndNineView.pointStats[2] + NineAndNineView.pointStats[4]);
		if ((NineAndNineView.pointStats[2] + NineAndNineView.pointStats[4]) > 0) {
			colValuesB[6] += " ("

					+ ((NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5])) * 100)
					/ (NineAndNineView.pointStats[2] + NineAndNineView.pointStats[4]) + "%)";
		}

		colValuesB[7] = "" + NineAndNineView.pointStats[18];
		colValuesB[8] = "" + NineAndNineView.pointStats[19];

		// Player 2's row 9 adds [13]+[15] to that row-6 numerator and uses the same denominator as
		// Player 1's row 9.
		colValuesB[9] = ""
				+ (NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5]) + (NineAndNineView.pointStats[13] + NineAndNineView.pointStats[15]))
				+ "/"
				+ ((NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5])
						+ NineAndNineView.pointStats[13] + NineAndNineView.pointStats[15]
						+ (NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13]) + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15])) + (NineAndNineView.pointStats[3] + NineAndNineView.pointStats[5]));
		if ((NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5])
				+ NineAndNineView.pointStats[13] + NineAndNineView.pointStats[15]
				+ (NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13]) + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15]))
				+ (NineAndNineView.pointStats[3] + NineAndNineView.pointStats[5]) > 0) {
			colValuesB[9] += " ("
					+

					((NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5]) + (NineAndNineView.pointStats[13] + NineAndNineView.pointStats[15])) * 100)
					/

					((NineAndNineView.pointStats[2] - NineAndNineView.pointStats[3] + (NineAndNineView.pointStats[4] - NineAndNineView.pointStats[5]) + (NineAndNineView.pointStats[13] + NineAndNineView.pointStats[15]))
							+ (NineAndNineView.pointStats[12] - NineAndNineView.pointStats[13]) + (NineAndNineView.pointStats[14] - NineAndNineView.pointStats[15]) + (NineAndNineView.pointStats[3] + NineAndNineView.pointStats[5])) + "%)";
		}

		// The labels come from string resources multiplayer_win1 to multiplayer_win10 and match
		// the value arrays by index.
		labels[0] = getString(R.string.multiplayer_win1);
		labels[1] = getString(R.string.multiplayer_win2);
		labels[2] = getString(R.string.multiplayer_win3);
		labels[3] = getString(R.string.multiplayer_win4);
		labels[4] = getString(R.string.multiplayer_win5);
		labels[5] = getString(R.string.multiplayer_win6);
		labels[6] = getString(R.string.multiplayer_win7);
		labels[7] = getString(R.string.multiplayer_win8);
		labels[8] = getString(R.string.multiplayer_win9);
		labels[9] = getString(R.string.multiplayer_win10);

		// Header row: an empty label cell and both player names, each colored rgb(240, 176, 0).
		// Player 2's color is set after the row is added, and it still applies because the view
		// object is the same.
		TableRow row = (TableRow) inflater.inflate(R.layout.go_statrow, statsTable, false);
		((TextView) row.findViewById(R.id.statTxt)).setText("");
		((TextView) row.findViewById(R.id.statPl1)).setText("Player 1");
		((TextView) row.findViewById(R.id.statPl1)).setTextColor(Color.rgb(240, 176, 0));
		((TextView) row.findViewById(R.id.statPl2)).setText("Player 2");
		statsTable.addView(row);
		((TextView) row.findViewById(R.id.statPl2)).setTextColor(Color.rgb(240, 176, 0));

		// Each row is inflated with attachToRoot false and then added explicitly, so a call adds
		// exactly one header plus ten rows to statsTable.
		for (int ii = 0; ii < 10; ii++) {
			row = (TableRow) inflater.inflate(R.layout.go_statrow, statsTable, false);
			((TextView) row.findViewById(R.id.statTxt)).setText(labels[ii]);
			((TextView) row.findViewById(R.id.statPl1)).setText(colValuesA[ii]);
			((TextView) row.findViewById(R.id.statPl2)).setText(colValuesB[ii]);
			statsTable.addView(row);
		}

		// Requests a redraw of the whole inflated layout once the rows are in place.
		adLayout.invalidate();
	}

	/**
	 * Inflates go_admob_banner_layout, looks up every view through adLayout, sets texts,
	 * visibility and click listeners for the current mode, and calls setContentView only at the
	 * end. The second half splits on highscoreMode 0 with a nonzero difficulty, which shows the
	 * score or record form. Every other case, including difficulty 0, shows the list-style screen
	 * with share, continue and statistics.
	 */
	public void buildView() {

		String player2Pad;
		String player1Pad;

		adLayout = LayoutInflater.from(this).inflate(R.layout.go_admob_banner_layout, null);
		// banner setup
		try {

			// The first matching flag picks the label string passed to the call, so an SDK level
			// of 4 or less takes precedence over any store flag. The try keeps an exception here
			// from stopping the build.
			if (NineAndNine.sdkVersion <= 4) {
				com.google.android.apps.analytics.a.a.a().a("Nine",
						"B-House", "", 0);
			} else if (NineAndNine.amazonInstalled == true) {
				com.google.android.apps.analytics.a.a.a().a("Nine",
						"B-AMZ", "", 0);
			} else if (NineAndNine.slideMeInstalled == true) {
				com.google.android.apps.analytics.a.a.a().a("Nine",
						"B-SAM", "", 0);
			} else if (NineAndNine.marketInstalled) {
				com.google.android.apps.analytics.a.a.a().a("Nine",
						"B-Market", "", 0);
			} else {
				com.google.android.apps.analytics.a.a.a().a("Nine",
						"B-Other", "", 0);
			}

		} catch (Exception ex) {
		}

		adContainer = (LinearLayout) adLayout.findViewById(R.id.adviewLayout);

		customButton = (ImageButton) adLayout.findViewById(R.id.customBtn);
		customButton.setVisibility(View.GONE);

		customButton.setVisibility(View.VISIBLE);

		// Banner priority is start-app first, then rate after 7 plays while rateCount is
		// non-negative, then share.
		if (NineAndNine.spotCount >= 0) {
			customButton.setImageResource(R.drawable.banner_startap);
			customButton.setOnClickListener(new GameOverSpotListener(this));
		} else if (NineAndNine.playCount >= 7 && NineAndNine.rateCount >= 0) {
			customButton.setImageResource(R.drawable.banner320x50rate);
			customButton.setOnClickListener(new GameOverRateHListener(this));
		} else {
			customButton.setImageResource(R.drawable.banner320x50share);
			customButton.setOnClickListener(new GameOverShareHListener(this));
		}

		titleView = (TextView) adLayout.findViewById(R.id.textTitle1);
		subtitleView = (TextView) adLayout.findViewById(R.id.textTitle2);
		resultView = (TextView) adLayout.findViewById(R.id.textMresult);
		rec1aView = (TextView) adLayout.findViewById(R.id.textRec1a);
		scrollView = (ScrollView) adLayout.findViewById(R.id.ScrollView02);
		rec1bView = (TextView) adLayout.findViewById(R.id.textRec1b);
		rec2View = (TextView) adLayout.findViewById(R.id.textRec2);
		rec3View = (TextView) adLayout.findViewById(R.id.textRec3);
		nameInput = (EditText) adLayout.findViewById(R.id.game_username);
		resultContainer = (LinearLayout) adLayout.findViewById(R.id.textMresultCont);
		highscoreTable = (TableLayout) adLayout.findViewById(R.id.textHSCont);
		rec1aContainer = (LinearLayout) adLayout.findViewById(R.id.textRec1aCont);
		rec1bContainer = (LinearLayout) adLayout.findViewById(R.id.textRec1bCont);
		rec2Container = (LinearLayout) adLayout.findViewById(R.id.textRec2Cont);
		rec3Container = (LinearLayout) adLayout.findViewById(R.id.textRec3Cont);
		confirmButton = (Button) adLayout.findViewById(R.id.btnConfirmAd);
		cancelButton = (Button) adLayout.findViewById(R.id.btnCancelAd);
		shareButton = (Button) adLayout.findViewById(R.id.btnShareAd);
		continueButton = (Button) adLayout.findViewById(R.id.btnContinueAd);
		countryButton = (Button) adLayout.findViewById(R.id.btnCountryAd);
		rateButton = (Button) adLayout.findViewById(R.id.btnRateAd);

		// With a difficulty set, only column 2 stretches and shrinks. The statistics screen lets
		// column 0 shrink and columns 1 and 2 stretch, giving the two player columns the spare
		// width.
		statsTable = (TableLayout) adLayout.findViewById(R.id.tableLayout);
		if (difficulty != 0) {
			statsTable.setColumnStretchable(2, true);
			statsTable.setColumnShrinkable(2, true);
		} else {
			statsTable.setColumnShrinkable(0, true);
			statsTable.setColumnStretchable(1, true);
			statsTable.setColumnStretchable(2, true);
		}
		// Optional parts start hidden, and each branch below reveals only what its mode needs.
		statsTable.setVisibility(View.GONE);

		highscoreTable.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
		resultContainer.setVisibility(View.GONE);
		rateButton.setVisibility(View.GONE);

		// Difficulty 0 gets no subtitle here; it takes one from setType below.
		if (difficulty == 1) {
			subtitleView
					.setText(getString(R.string.menu_diff_10));
		} else if (difficulty == 2) {
			subtitleView
					.setText(getString(R.string.menu_diff_20));
		} else if (difficulty == 3) {
			subtitleView
					.setText(getString(R.string.menu_diff_30));
		}

		if (difficulty == 0) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Nine", "Result",
						"" + NineAndNine.marketName, 0);
			} catch (Exception ex) {
			}

			resultView.setVisibility(View.VISIBLE);
			resultContainer.setVisibility(View.VISIBLE);
			resultView.setTypeface(Typeface.MONOSPACE);
			// setType 0 prints tiebreakPoints, and 1 prints the first two fieldCounts. 3 prints
			// set scores, with even indexes for Player 1 and odd indexes for Player 2. Any other
			// setType leaves both the subtitle and the result text unset.
			if (NineAndNineView.setType == 0) {
				subtitleView.setText("Tie-Break Match");
				player2Pad = "";
				player1Pad = "";
				// Pads the one-digit count with one &nbsp; when the other count has two digits, so
				// they line up in the monospace font set above. For example, 10 against 7 renders
				// "10" and "&nbsp;7".
				if ((NineAndNineView.tiebreakPoints[0] >= 10)
						&& (NineAndNineView.tiebreakPoints[1] < 10))
					player2Pad = "&nbsp;";
				if ((NineAndNineView.tiebreakPoints[1] >= 10)
						&& (NineAndNineView.tiebreakPoints[0] < 10))
					player1Pad = "&nbsp;";
				resultView
						.setText(Html
								.fromHtml("Player 1&nbsp;&nbsp;&nbsp;<b><font color='#FFFFFF'>"
										+ player1Pad
										+ NineAndNineView.tiebreakPoints[0]
										+ "</font></b><br>\n"
										+ "Player 2&nbsp;&nbsp;&nbsp;<b><font color='#FFFFFF'>"
										+ player2Pad
										+ NineAndNineView.tiebreakPoints[1]
										+ "</font></b>"));
			} else if (NineAndNineView.setType == 1) {
				subtitleView.setText("1 Set Match");
				resultView
						.setText(Html
								.fromHtml("Player 1&nbsp;&nbsp;&nbsp;<b><font color='#FFFFFF'>"
										+ NineAndNineView.fieldCounts[0]
										+ "</font></b><br>\n"
										+ "Player 2&nbsp;&nbsp;&nbsp;<b><font color='#FFFFFF'>"
										+ NineAndNineView.fieldCounts[1]
										+ "</font></b>"));
			} else if (NineAndNineView.setType == 3) {
				subtitleView.setText("3 Sets Match");
				// The third set is printed only when either of its counts is nonzero. For example,
				// fieldCounts 6,3,4,6,0,0 render "6 4" for Player 1 and "3 6" for Player 2.
				if ((NineAndNineView.fieldCounts[4] == 0)
						&& (NineAndNineView.fieldCounts[5] == 0))
					resultView
							.setText(Html
									.fromHtml("Player 1&nbsp;&nbsp;&nbsp;<b><font color='#FFFFFF'>"
											+ NineAndNineView.fieldCounts[0]
											+ " "
											+ NineAndNineView.fieldCounts[2]
											+ "</font></b><br>\n"
											+ "Player 2&nbsp;&nbsp;&nbsp;<b><font color='#FFFFFF'>"
											+ NineAndNineView.fieldCounts[1]
											+ " "
											+ NineAndNineView.fieldCounts[3]
											+ "</font></b>"));
				else
					resultView
							.setText(Html
									.fromHtml("Player 1&nbsp;&nbsp;&nbsp;<b><font color='#FFFFFF'>"
											+ NineAndNineView.fieldCounts[0]
											+ " "
											+ NineAndNineView.fieldCounts[2]
											+ " "
											+ NineAndNineView.fieldCounts[4]
											+ "</font></b><br>\n"
											+ "Player 2&nbsp;&nbsp;&nbsp;<b><font color='#FFFFFF'>"
											+ NineAndNineView.fieldCounts[1]
											+ " "
											+ NineAndNineView.fieldCounts[3]
											+ " "
											+ NineAndNineView.fieldCounts[5]
											+ "</font></b>"));
			}
		}

		// Single-player game over: the form shows the score and, for a record, a name box.
		if ((highscoreMode == 0) && (difficulty != 0)) {
			rec1aView.setText(getString(R.string.nine_record) + "  "
					+ numberFormat.format(NineAndNineView.getCountCurrent(difficulty)));
			rec1bView.setText(getString(R.string.nine_publish));
			rec2View.setText(getString(R.string.nine_your_name) + "   ");
			// The name box keeps only what NineNameFilter lets through, capped at 20 characters,
			// and it starts with the stored user name from getUserNine.
			NineNameFilter filter;
			filter = new NineNameFilter(this);
			nameInput.setFilters(new InputFilter[] { filter,
					new InputFilter.LengthFilter(20) });

			nameInput.setText(NineAndNineView.getUserNine(),
					TextView.BufferType.EDITABLE);
			rec3View.setText(getString(R.string.nine_your_record) + "  "
					+ numberFormat.format(NineAndNineView.getCountCurrent(difficulty)));
			shareButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			countryButton.setVisibility(View.GONE);
			// Reset before the test below, so a rebuilt view never keeps a previous record state.
			isNewRecord = 0;
			// A non-negative getPunteggioAttNine together with a nonzero getValue(difficulty, -1)
			// counts as an ordinary score: the title shows it and the name form is hidden.
			// Otherwise the form stays visible, rec1a is hidden and isNewRecord becomes 1.
			if ((NineAndNineView.getPunteggioAttNine() >= 0)
					&& (NineAndNineView.getValue(difficulty, -1) != 0)) {
					titleView.setText(getString(R.string.nine_score) + "  "
							+ numberFormat.format(NineAndNineView.getPunteggioAttNine()));
				try {
					com.google.android.apps.analytics.a.a.a().a("Nine",
							"Score", "" + NineAndNine.marketName, 0);
				} catch (Exception ex) {
				}
				rec1bView.setVisibility(View.GONE);
				rec2View.setVisibility(View.GONE);
				rec3View.setVisibility(View.GONE);
				nameInput.setVisibility(View.GONE);
				rec1bContainer.setVisibility(View.GONE);
				rec2Container.setVisibility(View.GONE);
				rec3Container.setVisibility(View.GONE);

			} else {
				// A negative getPunteggioAttNine marks a new record. The record sound plays, and
				// the title shows getCountCurrent(difficulty) instead of the negative value.
				if (NineAndNineView.getPunteggioAttNine() < 0) {
					SoundManager.playSound(R.raw.newhighscorefix);
					titleView.setText(getString(R.string.nine_new_record) + "  "
							+ numberFormat.format(NineAndNineView.getCountCurrent(difficulty)));
					try {
						com.google.android.apps.analytics.a.a.a().a("Nine",
								"Record", "" + NineAndNine.marketName, 0);
					} catch (Exception ex) {
					}

				}

				else {
					// A non-negative score reaches this branch only when getValue(difficulty, -1)
					// returned 0, and the name form still shows.
					titleView.setText(getString(R.string.nine_score) + "  "
							+ numberFormat.format(NineAndNineView.getPunteggioAttNine()));
					try {
						com.google.android.apps.analytics.a.a.a().a("Nine",
								"Score", "" + NineAndNine.marketName, 0);
					} catch (Exception ex) {
					}

				}
				rec1aView.setVisibility(View.GONE);
				rec1aContainer.setVisibility(View.GONE);
				// Focus is enabled and next-down focus points at the confirm button, so moving
				// down from the name box lands there. The try keeps an exception here from
				// stopping the build.
				nameInput.setFocusable(true);
				nameInput.setFocusableInTouchMode(true);
				try {
					nameInput.setNextFocusDownId(R.id.btnConfirmAd);
				} catch (Exception ex) {
				}
				isNewRecord = 1;
			}

			// Record mode turns the two buttons into yes and no; otherwise they read highscores
			// and play. The listeners are the same in both cases.
			if (isNewRecord == 1) {
				confirmButton.setText(android.R.string.yes);
			} else {
				confirmButton.setText(R.string.nine_highscores);
			}

			confirmButton.setOnClickListener(new GameOverSubmitListener(this));

			if (isNewRecord == 1) {
				cancelButton.setText(android.R.string.no);
			} else {
				cancelButton.setText(R.string.nine_play);
			}
			cancelButton.setOnClickListener(new GameOverExitListener(this));

			// Shown only for an ordinary score after at least 7 plays. It offers rate while
			// rateCount is non-negative, else the facebookInstalled path while facebookCount is
			// non-negative, else share.
			if ((isNewRecord != 1) && (NineAndNine.playCount >= 7)) {
				rateButton.setVisibility(View.VISIBLE);

				if (NineAndNine.rateCount >= 0) {
					rateButton.setText(R.string.menu_exit_rate);
					rateButton.setOnClickListener(new GameOverRateGoListener(
							this));
				} else if (NineAndNine.facebookInstalled && (NineAndNine.facebookCount >= 0)) {
					rateButton.setText(R.string.menu_exit_fb);
					rateButton.setOnClickListener(new GameOverFacebookGoListener(
							this));
				} else {
					rateButton.setText(R.string.menu_exit_share);
					rateButton.setOnClickListener(new GameOverShareGoListener(
							this));
				}
			}
		} else {

			if (difficulty != 0) {
				titleView
						.setText(R.string.nine_highscores);
			} else {
				// The winner is the last decimal digit of pointResult: 21 gives 1 and Player 1,
				// while 12, or any last digit other than 1, gives Player 2.
				if ((NineAndNineView.pointResult % 10) == 1)

					titleView
							.setText(getString(R.string.multiplayer_win, "Player 1"));
				else
					titleView
							.setText(getString(R.string.multiplayer_win, "Player 2"));
				countryButton.setVisibility(View.GONE);
			}

			shareButton.setVisibility(View.VISIBLE);

			// With a difficulty, the button shares. On the statistics screen, once playCount2
			// reaches 4, it offers rate, then the facebookInstalled path, and otherwise share.
			if (difficulty != 0) {
				shareButton.setText(R.string.nine_share);
				shareButton.setOnClickListener(new GameOverShareListener(this));

			} else if (NineAndNine.playCount2 >= 4 && NineAndNine.rateCount >= 0) {
				shareButton.setText(R.string.menu_exit_rate);
				shareButton.setOnClickListener(new GameOverRateListener(this));
			} else if (NineAndNine.playCount2 >= 4 && NineAndNine.facebookInstalled
					&& NineAndNine.facebookCount >= 0) {
				shareButton.setText(R.string.menu_exit_fb);
				shareButton
						.setOnClickListener(new GameOverFacebookListener(this));
			} else {
				shareButton.setText(R.string.menu_exit_share);
				shareButton
						.setOnClickListener(new GameOverShare2Listener(this));
			}
			continueButton.setVisibility(View.VISIBLE);
			continueButton
					.setText(R.string.nine_continue);
			continueButton.setOnClickListener(new GameOverCloseListener(this));

			// Only the highscore list gets the country button; the statistics screen hid it above.
			if (difficulty != 0) {
				countryButton.setVisibility(View.VISIBLE);
				if (matchType == 1) {
					countryButton.setText(R.string.nine_highscores1);
				} else {
					countryButton.setText(getString(R.string.nine_highscores2,
							countryName));
				}
				countryButton.setOnClickListener(new GameOverCountryListener(
						this));
			}

			// The form views are hidden because this screen only lists results.
			rec1aView.setVisibility(View.GONE);
			rec1bView.setVisibility(View.GONE);

			rec2View.setVisibility(View.GONE);
			rec3View.setVisibility(View.GONE);

			nameInput.setVisibility(View.GONE);

			confirmButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			rateButton.setVisibility(View.GONE);

			rec1aContainer.setVisibility(View.GONE);
			rec1bContainer.setVisibility(View.GONE);
			rec2Container.setVisibility(View.GONE);
			rec3Container.setVisibility(View.GONE);

			// The statistics table shows on both list-style screens, while the highscore table
			// needs a difficulty.
			statsTable.setVisibility(View.VISIBLE);

			if (difficulty != 0)
				highscoreTable.setVisibility(View.VISIBLE);

		}

		// Called last, after every view in adLayout is configured.
		setContentView(adLayout);

	}

	/**
	 * A result of 1 reports a failure: the dialog is dismissed, a CONNECTION ERROR toast shows and
	 * both flags are cleared. A result of -1 reruns loadHighscores without touching the dialog or
	 * the flags. Any other value dismisses the dialog and clears both flags. dismiss sits in a try
	 * because progressDialog is still null if showWaitDialog never ran, and that exception is
	 * swallowed.
	 */
	public void onTaskResult(int result) {
		if (result == 1) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
			dialogShown = 0;
			try {
				com.google.android.apps.analytics.a.a.a().a("Nine",
						"ConErr", "" + NineAndNine.marketName, 0);
			} catch (Exception ex) {
			}
			Toast.makeText(getApplicationContext(),
					"CONNECTION ERROR", Toast.LENGTH_LONG).show();

			requestBusy = 0;

		} else if (result == -1) {

			loadHighscores();

		} else {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
			dialogShown = 0;
			requestBusy = 0;
		}
	}

	/**
	 * Stores NineAndNineView's state and signature in NineAndNine statics, then in the default
	 * SharedPreferences under statusnine and signine. In cryptMode 1 the state is encrypted with
	 * NineAndNine.cipher. If encryption or the signature call throws, both values become empty
	 * strings and are saved that way.
	 */
	public void saveStatus() {
		if (NineAndNine.cryptMode == 1) {
			try {
				NineAndNine.statusNine = NineAndNine.cipher.encrypt(NineAndNineView.getVars());
				NineAndNine.signature = NineAndNineView.getPubSig();
			} catch (Exception ex) {
				NineAndNine.statusNine = "";
				NineAndNine.signature = "";
			}

		} else {
			NineAndNine.statusNine = NineAndNineView.getVars();
			NineAndNine.signature = NineAndNineView.getPubSig();
		}
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Each key uses its own editor and a synchronous commit.
		mPrefs.edit().putString("statusnine", NineAndNine.statusNine).commit();
		mPrefs.edit().putString("signine", NineAndNine.signature).commit();

	}

	/**
	 * Creates a new ProgressDialog only when dialogShown is 0, so a second call before
	 * onTaskResult keeps the existing dialog.
	 */
	public void showWaitDialog() {

		if (dialogShown == 0) {
			progressDialog = new ProgressDialog(GameOverActivity.this);
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
			dialogShown = 1;
		}
	}

}
