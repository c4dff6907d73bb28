/*
 * Runs a three-reel fruit machine screen: it loads artwork for the reel sets registered with
 * addReel, advances every animation and the spin state machine from onTick, paints from drawScreen
 * and turns key actions into bets, holds, nudges and menu commands. The spin moves through
 * spinState 0 idle, 1 waiting for the spin sound, 2 wind-up, 3 spinning with reels stopping one at
 * a time, 4 showing a win and 5 animating a nudge. gameState is 0 before play, 1 while play-screen
 * art loads and 2 during play. Calls must go addReel for each set, then loadImages, then
 * loadGameImages (or loadSession). The menu's exit path writes credits, bet and reel state to the
 * "session_data" record that loadSession reads back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotMachine extends BaseCanvas {
    /**
     * Owning game object; used here for the display's alpha support and to return to the main
     * menu.
     */
    private Slots game = null;
    
    /**
     * Reel set currently being played, taken from reelVect at currentGame; it supplies symbols,
     * payouts, holds and nudges, and every draw and tick in play mode dereferences it.
     */
    private GameBase reel = null;
    /**
     * Symbol cells in the symbols image are stacked vertically, so symbol n is shown by drawing
     * the strip n * symbolHeight pixels higher inside a one-cell clip.
     */
    private int symbolHeight = 30;
    /**
     * Width of one reel column, also the width of one frame in the horizontally laid-out blur
     * image.
     */
    private int symbolWidth = 40;
    /**
     * One symbol strip per reel set, indexed like reelVect; after loadGameImages only the entry
     * for currentGame is still set.
     */
    private Image[] symbolImages = null;
    private Image blurImage;
    /**
     * Overlay drawn on top of every reel window after its symbols, with the full clip restored
     * first.
     */
    private Image reelFadeImage = null;
    private Image machineTopImage;
    private Image machineBaseImage;
    private Image machineAltBaseImage;
    private Image paytableImage;
    private Image glowLeftImage;
    private Image glowRightImage;
    private Image glowTopImage;
    private Image buttonsOnImage;
    private Image buttonsGlowImage;
    private Image holdNudgeOnImage;
    private Image holdNudgeGlowImage;
    private Image holdImage;
    private Image nudgeCounterImage;
    private Image buttonTextImage;
    private Image[] bannerImages = null;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    /**
     * Bounces between 0 and 6 one step per tick; drawing uses half of it, so the arrows beside the
     * button label move 0 to 3 pixels.
     */
    private int arrowOffset = 0;
    private boolean arrowGrowing = true;

    private BitmapFont font;
    
    /**
     * x, y, width and height of each reel window; all three share y 111 and a 40 x 55 size, and
     * drawReelStrips centres the symbols using only the first entry.
     */
    private static final int[][] reelBounds = {{52, 111, 40, 55}, {100, 111, 40, 55}, {147, 111, 40, 55}};
    /**
     * Top-left of a 9 x 9 window into nudgeCounterImage; the strip is shifted left 9 pixels per
     * remaining nudge so a count of 2 shows the strip's pixels 18 to 26.
     */
    private static final int[] nudgeCounterPos = {189, 219};
    /**
     * Same 9 x 9 window scheme as the nudge counter, driven by the remaining holds.
     */
    private static final int[] holdCounterPos = {189, 197};
    private static final int[] bannerPos = {45, 209};
    private static final int[] cashPos = {47, 64};
    private static final int[] coinsPos = {190, 64};
    private static final int[] standardButtonsPos = {53, 167};
    /**
     * The three standard buttons laid edge to edge from x 53 with widths 24, 30 and 26, so they
     * start at x 53, 77 and 107; index 0 spins, 1 changes the bet and 2 bets three coins and
     * spins.
     */
    private static final int[][] standardButtonsRects = {{standardButtonsPos[0], standardButtonsPos[1], 24, 16}, {standardButtonsPos[0] + 24, standardButtonsPos[1], 30, 16}, {standardButtonsPos[0] + 54, standardButtonsPos[1], 26, 16}};
    /**
     * Window where the label of the focused standard button appears, with the pulsing arrows drawn
     * just outside its left and right edges.
     */
    private static final int[] holdTextRect = {144, 167, 46, 16};
    private static final int[] holdButtonPos = {47, 183};
    /**
     * Six hold/nudge button cells: indexes 0 to 2 are the top row of hold buttons for reels 0 to
     * 2, indexes 3 to 5 the nudge row 30 pixels lower; columns step 47 pixels so neighbouring
     * cells overlap by one pixel.
     */
    private static final int[][] holdButtonRects = {{holdButtonPos[0], holdButtonPos[1], 48, 29}, {holdButtonPos[0] + 47, holdButtonPos[1], 48, 29}, {holdButtonPos[0] + 94, holdButtonPos[1], 46, 29}, {holdButtonPos[0], holdButtonPos[1] + 30, 48, 26}, {holdButtonPos[0] + 47, holdButtonPos[1] + 30, 48, 26}, {holdButtonPos[0] + 94, holdButtonPos[1] + 30, 46, 26}};
    /**
     * Focused standard button, 0 to 2, kept in range by the wrapping in onKeyAction.
     */
    private int standardButtonId = 0;
    /**
     * Focused cell in holdButtonRects, 0 to 5, meaningful while reelSelectMode is true.
     */
    private int holdButtonId = 0;
    /**
     * True when keyboard focus is in the hold/nudge grid instead of the standard button row; the
     * standard glow, label and arrows are hidden while it is set.
     */
    private boolean reelSelectMode = false;
    
    /**
     * 0 idle, 1 bet placed and waiting for the spin sound, 2 wind-up, 3 spinning, 4 win display, 5
     * nudge animation; onTick and drawMachine both switch on it.
     */
    private int spinState = 0;
    /**
     * Set by startSpin when wind-up begins, so the reel stop times in onTick include the wind-up
     * ticks.
     */
    private long spinStartTime = 0L;
    /**
     * Also gates drawReelStrips: reel i shows its result once stopIndex is at least i + 1.
     */
    private int stopIndex = 0; // number of reels that have already stopped
    /**
     * Time state 1 was entered; onTick starts the spin silently if no sound event arrives within
     * 4000 ms.
     */
    private long betStartTime = 0L;
    
    /**
     * Blur frame, 0 to 3, shown by each spinning reel; the 0, 1, 2 start values keep the three
     * reels out of step.
     */
    private int[] clipOffsets = new int[3];
    /**
     * Bounce countdown per reel, set to 6 when that reel stops and decremented each spinning tick.
     */
    private int[] clipFrames = new int[3];
    /**
     * Vertical nudge of the reels during wind-up: it runs 0, -1, -2, then back up to 4, and reels
     * are drawn shifted by twice this value.
     */
    private int windupOffset = 0;
    private boolean windupReversed = false;
    /**
     * Vertical scroll of the nudged reel in state 5; at symbolHeight the strip is back in its
     * resting layout.
     */
    private int clipStart = 0;
    /**
     * Which reel, 0 to 2, the nudge animation moves.
     */
    private int clipIndex = 0;
    /**
     * Per-tick step of clipStart; positive while sliding down, negative while settling back.
     */
    private int clipIncrement = 0;

    /**
     * Credits a new session starts with in reset.
     */
    private int startingCredits = 100;
    private int betValue = 1;
    /**
     * Real balance; bets are taken in startSpin and payouts added when a spin or nudge resolves.
     */
    private int credits = startingCredits;
    /**
     * Value shown on screen; onTick moves it toward credits so changes count up or down instead of
     * jumping.
     */
    private int displayedCredits = credits;
    /**
     * Bet fixed when the spin starts; payouts are read with it so changing betValue mid-spin does
     * not alter the result.
     */
    private int betSet = 1;
    /**
     * Running total of payouts this session; compared against the reel set's highest winnings
     * after each payout.
     */
    private int sessionWinnings = 0;
    /**
     * Auto-play setting captured when the session started or was loaded; isActive reports false
     * once the global setting differs.
     */
    private boolean sessionAutoPlay = false;
    
    /**
     * 0 until play-screen art is loaded or a session is restored, 1 while loadGameImages runs, 2
     * during play; most drawing and ticking is skipped outside 2.
     */
    public int gameState = 0;

    /**
     * Registered reel sets in addReel order; their indexes are what currentGame and the saved
     * session refer to.
     */
    private Vector reelVect;
    private int currentGame = 0;
    private boolean paytableShown = false;
    /**
     * Top y of the paytable image when it is taller than the screen; kept between screenHeight
     * minus the image height and 0.
     */
    private int currentScrollIndex = 0;
    /**
     * Per-tick paytable scroll of +10 or -10 set by UP or DOWN; it is not cleared after a press,
     * so the table keeps moving each tick until clamped at an edge.
     */
    private int scrollDelta = 0;
    /**
     * Time the win display began; state 4 ends 3500 ms later.
     */
    private long winStartTime = 0L;

    /**
     * Bit flags for the three cabinet glow images; values in selectionMap combine them with OR.
     */
    private int GLOW_LEFT = 1;
    private int GLOW_RIGHT = 2;
    private int GLOW_TOP = 4;
    /**
     * Light-show patterns for a win: one row is picked at random per win and stepped one entry per
     * tick, each entry being the set of glow images lit in that frame; rows differ in length.
     */
    private int[][] selectionMap = {
        { GLOW_LEFT, GLOW_LEFT | GLOW_RIGHT, GLOW_RIGHT, 0, GLOW_LEFT, GLOW_LEFT | GLOW_RIGHT, GLOW_RIGHT, 0, GLOW_LEFT, GLOW_LEFT | GLOW_RIGHT, GLOW_RIGHT, 0, GLOW_LEFT, GLOW_LEFT | GLOW_RIGHT, GLOW_RIGHT, 0, GLOW_TOP, 0, GLOW_TOP, 0, GLOW_TOP, 0, GLOW_TOP, 0 },
        { GLOW_LEFT | GLOW_TOP, GLOW_LEFT, GLOW_LEFT | GLOW_TOP, GLOW_LEFT, GLOW_RIGHT | GLOW_TOP, GLOW_RIGHT, GLOW_RIGHT | GLOW_TOP, GLOW_RIGHT, GLOW_TOP | GLOW_LEFT, GLOW_TOP | GLOW_RIGHT, GLOW_TOP | GLOW_LEFT, GLOW_TOP | GLOW_RIGHT },
        { GLOW_LEFT, 0, 0, GLOW_RIGHT, 0, 0, GLOW_TOP, 0, 0, GLOW_LEFT, GLOW_LEFT, 0, 0, GLOW_RIGHT, GLOW_RIGHT, 0, 0, GLOW_TOP, GLOW_TOP, 0, GLOW_LEFT | GLOW_RIGHT | GLOW_TOP, 0, GLOW_LEFT | GLOW_RIGHT | GLOW_TOP, 0, GLOW_LEFT | GLOW_RIGHT | GLOW_TOP, 0, GLOW_LEFT | GLOW_RIGHT | GLOW_TOP, 0 }
    };
    /**
     * Row of selectionMap in use for the current win.
     */
    private int activeSelection = 0;
    /**
     * Entry of the active row being shown; wraps to 0 after the last entry.
     */
    private int selectionFrame = 0;
    /**
     * Flips every playing tick, making lit buttons blink at half the tick rate.
     */
    private boolean highlightOn = false;

    /**
     * TaggedValue entries rebuilt by openMenu; each tag is handed to onMenuAction.
     */
    private Vector menuOptions = new Vector();
    private boolean menuOpen = false;
    private int activeMenu = 0;
    
    /**
     * Values for msgAnimation: the notice box growing in or shrinking away.
     */
    private int MSG_OPEN = 1;
    private int MSG_CLOSE = 2;
    private int msgAnimation = 0;
    private int msgWidth = 0;
    private int msgHeight = 0;
    /**
     * Number of animation frames, 5 for both open and close; onTick advances msgFrame up to it.
     */
    private int msgFrameCount = 0;
    private int msgFrame = 0;
    /**
     * Set in showMessage to the number of thin-font lines that fit inside the notice box less 20
     * pixels.
     */
    private int popupLineCount = 10;
    /**
     * Notice text wrapped by showMessage, drawn one centred line per thin-font line height.
     */
    private String[] msgLines = null;
    /**
     * Wrapped description text per reel set, built in loadImages and dropped in loadGameImages.
     */
    private String[][] reelDescription = null;
    /**
     * True from showMessage until the close animation finishes; while true all keys go to closing
     * the notice.
     */
    private boolean msgVisible = false;
    
    /**
     * Registers this canvas as the sound manager's listener so onSoundEvent can start spins when
     * the spin sound is ready.
     */
    public SlotMachine(Slots game) {
        GameSupport.soundManager.listener = this;
        this.game = game;
        this.reelVect = new Vector();
        this.currentGame = 0;
        // Staggered blur frames so the three spinning reels do not show the same frame together.
        this.clipOffsets[0] = 0;
        this.clipOffsets[1] = 1;
        this.clipOffsets[2] = 2;
    }

    /**
     * Order matters: the index a reel set gets here is the one stored as currentGame and in the
     * saved session, and all sets must be added before loadImages sizes its arrays.
     */
    public final void addReel(final GameBase gameBase) {
        this.reelVect.addElement(gameBase);
    }

    /**
     * Loads the cabinet art and, for every reel set, a banner, a symbol strip and a wrapped
     * description; the null check on machineTopImage makes repeat calls do nothing until
     * releaseImages clears it.
     */
    public final void loadImages() {
        if (this.machineTopImage == null) {
            this.machineTopImage = GameSupport.loadImage("/machine_top.png");
            this.machineAltBaseImage = GameSupport.loadImage("/machine_alt_base.png");
            this.nudgeCounterImage = GameSupport.loadImage("/nudge_counter.png");
            this.bannerImages = new Image[this.reelVect.size()];
            this.symbolImages = new Image[this.reelVect.size()];
            this.reelDescription = new String[this.reelVect.size()][1];
            for (int i = 0; i < this.reelVect.size(); ++i) {
                final GameBase gameBase = (GameBase)this.reelVect.elementAt(i);
                this.bannerImages[i] = GameSupport.loadImage(gameBase.getImagePath() + "/banner.png");
                this.symbolImages[i] = GameSupport.loadImage(gameBase.getImagePath() + "/symbols.png");
                if (gameBase.getHighestWinnings() > 0) {
                    // Reel sets that have recorded winnings get the amount and title filled into
                    // the template; the text is wrapped 40 pixels narrower than the screen.
                    this.reelDescription[i] = GameSupport.fontThin.wrapText(Labels.fillPlaceholders("Your Highest Winnings $$0\n\n$1", Integer.toString(gameBase.getHighestWinnings()), gameBase.getTitle()), BaseCanvas.screenWidth - 40);
                }
                else {
                    this.reelDescription[i] = GameSupport.fontThin.wrapText(gameBase.getTitle(), BaseCanvas.screenWidth - 40);
                }
            }
            // Displays with fewer than 64 alpha levels get the 8-bit fade overlay instead of the
            // smooth one.
            if (this.game.display.numAlphaLevels() >= 64) {
                this.reelFadeImage = GameSupport.loadImage("/reelfade.png");
            }
            else {
                this.reelFadeImage = GameSupport.loadImage("/reelfade_8bit.png");
            }
            this.font = new BitmapFont("/fonts/komik_thin_red");
        }
    }

    /**
     * Picks the active reel set and, the first time, frees the other sets' banners and symbol
     * strips and runs the collector before loading the play-screen art, so menu-time images are
     * gone first; needs loadImages to have run because it indexes bannerImages.
     */
    public final void loadGameImages() {
        this.reel = (GameBase)this.reelVect.elementAt(this.currentGame);
        if (this.buttonsOnImage == null) {
            this.gameState = 1;
            this.reelDescription = null;
            for (int i = 0; i < this.reelVect.size(); ++i) {
                if (i != this.currentGame) {
                    this.bannerImages[i] = null;
                    this.symbolImages[i] = null;
                }
            }
            // Run between dropping the unused images and loading the new ones so both sets are not
            // in memory at once.
            System.gc();
            this.arrowLeftImage = GameSupport.loadImage("/arrow_left.png");
            this.arrowRightImage = GameSupport.loadImage("/arrow_right.png");
            this.buttonTextImage = GameSupport.loadImage("/button_text.png");
            this.glowLeftImage = GameSupport.loadImage("/machine_glow_left.png");
            this.glowRightImage = GameSupport.loadImage("/machine_glow_right.png");
            this.glowTopImage = GameSupport.loadImage("/machine_glow_top.png");
            this.buttonsOnImage = GameSupport.loadImage("/standard_buttons_on.png");
            this.buttonsGlowImage = GameSupport.loadImage("/standard_buttons_glow.png");
            this.holdNudgeOnImage = GameSupport.loadImage("/hold_nudge_on.png");
            this.holdNudgeGlowImage = GameSupport.loadImage("/hold_nudge_glow.png");
            // Blur and paytable art come from the active reel set's folder, so they belong to
            // currentGame as chosen at this call.
            this.blurImage = GameSupport.loadImage(this.reel.getImagePath() + "/blur.png");
            this.holdImage = GameSupport.loadImage("/hold.png");
            this.paytableImage = GameSupport.loadImage(this.reel.getImagePath() + "/paytable.png");
        }
        // Set even when the images were already loaded, so a second call just switches to play
        // mode.
        this.gameState = 2;
    }

    /**
     * Drops image references and the bitmap font and runs the collector; afterwards loadImages and
     * loadGameImages will reload because their guard fields are null again.
     */
    public final void releaseImages() {
        this.machineAltBaseImage = null;
        this.machineBaseImage = null;
        this.machineTopImage = null;
        this.holdImage = null;
        this.nudgeCounterImage = null;
        this.glowTopImage = null;
        this.glowRightImage = null;
        this.glowLeftImage = null;
        this.holdNudgeGlowImage = null;
        this.holdNudgeOnImage = null;
        this.buttonsGlowImage = null;
        this.buttonsOnImage = null;
        this.buttonTextImage = null;
        this.arrowRightImage = null;
        this.arrowLeftImage = null;
        this.blurImage = null;
        // The per-set arrays are only walked once a reel set has been chosen; any exception is
        // printed and the remaining releases still run.
        try {
            if (this.reel != null) {
                for (int i = 0; i < this.reelVect.size(); ++i) {
                    if (this.bannerImages != null) {
                        this.bannerImages[i] = null;
                    }
                    if (this.symbolImages != null) {
                        this.symbolImages[i] = null;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.reelFadeImage = null;
        if (this.font != null) {
            this.font.release();
            this.font = null;
        }
        System.gc();
    }

    /**
     * Starts a fresh session: default bet of 1, starting credits on both the balance and the
     * counter, idle spin state, first reel set, and each reel set re-initialised and paused
     * according to the global auto-play setting, which is also recorded for isActive. gameState is
     * left as it is.
     */
    public final void reset() {
        this.betValue = 1;
        this.betSet = 1;
        this.credits = this.startingCredits;
        this.displayedCredits = this.startingCredits;
        this.currentScrollIndex = 0;
        this.paytableShown = false;
        this.currentGame = 0;
        this.spinState = 0;
        this.spinStartTime = 0L;
        this.stopIndex = 0;
        this.betStartTime = 0L;
        this.windupOffset = 0;
        this.windupReversed = false;
        this.standardButtonId = 0;
        this.holdButtonId = 0;
        this.reelSelectMode = false;
        this.sessionWinnings = 0;
        for (int i = 0; i < this.reelVect.size(); ++i) {
            ((GameBase)this.reelVect.elementAt(i)).setPaused(GameSupport.autoPlayEnabled);
            ((GameBase)this.reelVect.elementAt(i)).init();
        }
        this.sessionAutoPlay = GameSupport.autoPlayEnabled;
        this.menuOpen = false;
    }

    /**
     * True only while a session exists and auto-play has not been toggled since it started.
     */
    public final boolean isActive() {
        return GameSupport.autoPlayEnabled == this.sessionAutoPlay && this.gameState != 0;
    }

    /**
     * Per-frame update: the arrow bounce, the notice animation and paytable scrolling run in every
     * game state, then everything else only in play mode, including the counter catch-up and the
     * spin state machine.
     */
    public final void onTick() {
        if (this.arrowGrowing) {
            ++this.arrowOffset;
            if (this.arrowOffset == 6) {
                this.arrowGrowing = false;
            }
        }
        else {
            --this.arrowOffset;
            if (this.arrowOffset == 0) {
                this.arrowGrowing = true;
            }
        }
        // Counts notice frames up to msgFrameCount; when a close animation reaches the end the
        // notice is hidden.
        if (this.msgFrame < this.msgFrameCount) {
            ++this.msgFrame;
            if (this.msgFrame == this.msgFrameCount && this.msgAnimation == this.MSG_CLOSE) {
                this.msgVisible = false;
            }
        }
        if (this.paytableShown) {
            if (this.scrollDelta < 0) {
                // Clamps scrolling so the bottom of the paytable stops at the screen bottom: with
                // a 400-pixel table on a 320-pixel screen the lowest index is -80, so from -75 a
                // step of -10 lands on -80 instead of -85.
                if (this.currentScrollIndex + this.paytableImage.getHeight() + this.scrollDelta < BaseCanvas.screenHeight) {
                    this.currentScrollIndex = BaseCanvas.screenHeight - this.paytableImage.getHeight();
                }
                else {
                    this.currentScrollIndex += this.scrollDelta;
                }
            }
            else if (this.scrollDelta > 0) {
                // Upward scroll stops with the table's top at the screen top.
                if (this.currentScrollIndex + this.scrollDelta > 0) {
                    this.currentScrollIndex = 0;
                }
                else {
                    this.currentScrollIndex += this.scrollDelta;
                }
            }
        }
        if (this.gameState != 2) {
            return;
        }
        this.highlightOn = !this.highlightOn;
        // Counter catch-up steps 100 while the gap exceeds 100, then 10 while it exceeds 10, then
        // 1; a gap of 250 closes in 16 ticks (100, 100, four 10s, ten 1s).
        if (this.displayedCredits < this.credits) {
            final int difference = this.credits - this.displayedCredits;
            if (difference > 100) {
                this.displayedCredits += 100;
            }
            else if (difference > 10) {
                this.displayedCredits += 10;
            }
            else {
                ++this.displayedCredits;
            }
        }
        else if (this.displayedCredits > this.credits) {
            final int difference = this.displayedCredits - this.credits;
            if (difference > 100) {
                this.displayedCredits -= 100;
            }
            else if (difference > 10) {
                this.displayedCredits -= 10;
            }
            else {
                --this.displayedCredits;
            }
        }
        // Wind-up: two ticks pulling the reels back to -2, six ticks swinging them forward to 4,
        // then spinning begins.
        if (this.spinState == 2) {
            if (!this.windupReversed) {
                --this.windupOffset;
                if (this.windupOffset == -2) {
                    this.windupReversed = true;
                    return;
                }
            }
            else {
                ++this.windupOffset;
                if (this.windupOffset == 4) {
                    this.spinState = 3;
                }
            }
            return;
        }
        // Reels stop at more than 1800, 2300 and 2800 ms after startSpin, each setting its bounce
        // countdown, and the spin resolves after 3300 ms.
        if (this.spinState == 3) {
            final long elapsed = System.currentTimeMillis() - this.spinStartTime;
            if (elapsed > 1800L && this.stopIndex == 0) {
                this.stopIndex = 1;
                this.clipFrames[0] = 6;
            }
            if (elapsed > 2300L && this.stopIndex == 1) {
                this.stopIndex = 2;
                this.clipFrames[1] = 6;
            }
            if (elapsed > 2800L && this.stopIndex == 2) {
                this.stopIndex = 3;
                this.clipFrames[2] = 6;
            }
            if (elapsed > 3300L) {
                // Payout uses betSet, the bet fixed at spin start. A win moves to the light show
                // in state 4; otherwise back to idle. Both paths tell the reel set it stopped, add
                // getPayout to credits and session winnings, and raise the set's highest-winnings
                // value in memory when the session total beats it.
                if (this.reel.getPayout(this.betSet) > 0) {
                    this.selectionFrame = 0;
                    this.activeSelection = GameSupport.randomInt(this.selectionMap.length);
                    this.winStartTime = System.currentTimeMillis();
                    this.spinState = 4;
                    this.reel.onStop();
                    this.credits += this.reel.getPayout(this.betSet);
                    this.sessionWinnings += this.reel.getPayout(this.betSet);
                    if (this.reel.getHighestWinnings() < this.sessionWinnings) {
                        this.reel.setHighestWinnings(this.sessionWinnings);
                    }
                    System.out.println("Finished spin - Winner");
                }
                else {
                    this.spinState = 0;
                    this.reel.onStop();
                    this.credits += this.reel.getPayout(this.betSet);
                    this.sessionWinnings += this.reel.getPayout(this.betSet);
                    if (this.reel.getHighestWinnings() < this.sessionWinnings) {
                        this.reel.setHighestWinnings(this.sessionWinnings);
                    }
                    System.out.println("Finished spin");
                }
            }
            // Runs on every spinning tick, including the one that resolves: blur frames cycle 0,
            // 1, 2, 3, 0 and bounce countdowns drop toward 0.
            for (int i = 0; i < 3; ++i) {
                this.clipOffsets[i] = ((this.clipOffsets[i] == 3) ? 0 : (this.clipOffsets[i] + 1));
                if (this.clipFrames[i] > 0) {
                    --this.clipFrames[i];
                }
            }
        }
        else if (this.spinState == 1) {
            // Fallback when no sound event starts the spin within 4 seconds; the spin then runs
            // without sound.
            if (System.currentTimeMillis() - this.betStartTime > 4000L) {
                this.startSpin(false);
            }
        }
        else if (this.spinState == 4) {
            // After 3.5 s the win display ends; focus leaves the hold/nudge grid, and a focus on
            // the bet button is moved back to spin.
            final long elapsed = System.currentTimeMillis() - this.winStartTime;
            if (elapsed > 3500L) {
                this.reelSelectMode = false;
                if (this.standardButtonId == 1) {
                    this.standardButtonId = 0;
                }
                this.spinState = 0;
            }
            else if (this.selectionFrame == this.selectionMap[this.activeSelection].length - 1) {
                this.selectionFrame = 0;
            }
            else {
                ++this.selectionFrame;
            }
        }
        else if (this.spinState == 5) {
            if (this.clipStart < this.symbolHeight + 6 && this.clipIncrement > 0) {
                this.clipStart += this.clipIncrement;
                this.clipIncrement /= 2;
                if (this.clipIncrement > 4) {
                    return;
                }
                this.clipIncrement = 4;
                return;
            }
            else {
                if (this.clipIncrement > 0) {
                    this.clipIncrement = -4;
                }
                else {
                    ++this.clipIncrement;
                    if (this.clipIncrement >= -2) {
                        this.clipIncrement = -2;
                    }
                }
                this.clipStart += this.clipIncrement;
                if (this.clipStart <= this.symbolHeight) {
                    this.clipStart = this.symbolHeight;
                    // A nudge that produces a win plays the win sound and enters the light show
                    // with the same payout bookkeeping as a spin; a non-winning nudge just returns
                    // to idle.
                    if (this.reel.getPayout(this.betSet) > 0) {
                        GameSupport.playSound("win");
                        this.selectionFrame = 0;
                        this.activeSelection = GameSupport.randomInt(this.selectionMap.length);
                        this.winStartTime = System.currentTimeMillis();
                        this.spinState = 4;
                        this.reel.onStop();
                        this.credits += this.reel.getPayout(this.betSet);
                        this.sessionWinnings += this.reel.getPayout(this.betSet);
                        if (this.reel.getHighestWinnings() < this.sessionWinnings) {
                            this.reel.setHighestWinnings(this.sessionWinnings);
                        }
                        System.out.println("Finished spin - Winner");
                    }
                    else {
                        this.spinState = 0;
                    }
                }
            }
        }
    }

    /**
     * Draws nothing outside play mode. Over the machine it adds, in priority order, the notice,
     * the menu with select/cancel soft-key labels, or when idle the OK label for the paytable or
     * the Options label; no soft-key labels appear mid-spin.
     */
    public final void drawScreen(final Graphics graphics, final int width, final int height) {
        if (this.gameState == 2) {
            this.drawMachine(graphics, width, height);
            if (this.msgVisible) {
                this.drawNotice(graphics);
            }
            else if (this.menuOpen) {
                this.drawMenu(graphics);
                GameSupport.drawLeftText(graphics, Labels.selectLabel);
                GameSupport.drawRightText(graphics, Labels.cancelLabel);
            }
            else if (this.spinState == 0) {
                if (this.paytableShown) {
                    GameSupport.drawRightText(graphics, Labels.okLabel);
                }
                else {
                    GameSupport.drawLeftText(graphics, Labels.optionsLabel);
                }
            }
        }
    }

    /**
     * Paints the cabinet, buttons, counters, text and reels according to spinState. In state 3
     * only the reel windows (and paytable) are painted; in state 5 the cash and coin text and
     * reels are painted but not the cabinet or buttons.
     */
    private void drawMachine(final Graphics graphics, final int width, final int height) {
        if (this.spinState == 0 || this.spinState == 1 || this.spinState == 2 || this.spinState == 4) {
            graphics.drawImage(this.machineTopImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Reel sets whose hold/nudge feature is ready and active get the alternate base with
            // the banner 40 pixels lower and the two counters; others get the plain base and the
            // banner at bannerPos.
            if (this.reel.isReady() && this.reel.isActive()) {
                if (this.machineAltBaseImage != null) {
                    graphics.drawImage(this.machineAltBaseImage, 0, this.machineTopImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                if (this.bannerImages[this.currentGame] != null) {
                    graphics.drawImage(this.bannerImages[this.currentGame], SlotMachine.bannerPos[0], SlotMachine.bannerPos[1] + 40, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(SlotMachine.nudgeCounterPos[0], SlotMachine.nudgeCounterPos[1], 9, 9);
                graphics.drawImage(this.nudgeCounterImage, SlotMachine.nudgeCounterPos[0] - this.reel.getNudges() * 9, SlotMachine.nudgeCounterPos[1], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(SlotMachine.holdCounterPos[0], SlotMachine.holdCounterPos[1], 9, 9);
                graphics.drawImage(this.nudgeCounterImage, SlotMachine.holdCounterPos[0] - this.reel.getHolds() * 9, SlotMachine.holdCounterPos[1], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, width, height);
            }
            else {
                if (this.machineBaseImage != null) {
                    graphics.drawImage(this.machineBaseImage, 0, this.machineTopImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                if (this.bannerImages[this.currentGame] != null) {
                    graphics.drawImage(this.bannerImages[this.currentGame], SlotMachine.bannerPos[0], SlotMachine.bannerPos[1], Graphics.TOP | Graphics.LEFT);
                }
            }
            // The current pattern entry is a bit set; each set bit draws its glow image, with the
            // right glow aligned to the right screen edge and the top glow at x 24.
            if (this.spinState == 4) {
                final int glow = this.selectionMap[this.activeSelection][this.selectionFrame];
                if ((glow & this.GLOW_LEFT) == this.GLOW_LEFT) {
                    graphics.drawImage(this.glowLeftImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                if ((glow & this.GLOW_RIGHT) == this.GLOW_RIGHT) {
                    graphics.drawImage(this.glowRightImage, width - this.glowRightImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                }
                if ((glow & this.GLOW_TOP) == this.GLOW_TOP) {
                    graphics.drawImage(this.glowTopImage, 24, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Buttons are painted while idle, while waiting for the sound and in the pull-back half of
        // the wind-up; once the reels swing forward they stop being drawn.
        if (this.spinState == 0 || this.spinState == 1 || (this.spinState == 2 && this.windupOffset <= 0)) {
            if (this.reel.isReady() && this.reel.isActive()) {
                for (int i = 0; i < 3; ++i) {
                    graphics.setClip(SlotMachine.holdButtonRects[i][0], SlotMachine.holdButtonRects[i][1], SlotMachine.holdButtonRects[i][2], SlotMachine.holdButtonRects[i][3]);
                    // A hold button is lit steadily when its reel is held and blinks on every
                    // other tick while holds remain.
                    if ((this.reel.getHolds() > 0 && this.highlightOn) || this.reel.isHeld(i)) {
                        graphics.drawImage(this.holdNudgeOnImage, SlotMachine.holdButtonPos[0], SlotMachine.holdButtonPos[1], Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.setClip(0, 0, width, height);
                // All three nudge buttons blink while nudges remain.
                if (this.reel.getNudges() > 0 && this.highlightOn) {
                    for (int j = 0; j < 3; ++j) {
                        graphics.setClip(SlotMachine.holdButtonRects[j + 3][0], SlotMachine.holdButtonRects[j + 3][1], SlotMachine.holdButtonRects[j + 3][2], SlotMachine.holdButtonRects[j + 3][3]);
                        graphics.drawImage(this.holdNudgeOnImage, SlotMachine.holdButtonPos[0], SlotMachine.holdButtonPos[1], Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.setClip(0, 0, width, height);
                // The glow image is clipped to the focused cell, so only that hold or nudge button
                // glows.
                if (this.reelSelectMode) {
                    graphics.setClip(SlotMachine.holdButtonRects[this.holdButtonId][0], SlotMachine.holdButtonRects[this.holdButtonId][1], SlotMachine.holdButtonRects[this.holdButtonId][2], SlotMachine.holdButtonRects[this.holdButtonId][3]);
                    graphics.drawImage(this.holdNudgeGlowImage, SlotMachine.holdButtonPos[0], SlotMachine.holdButtonPos[1], Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, width, height);
                }
            }
            if (this.highlightOn) {
                graphics.drawImage(this.buttonsOnImage, SlotMachine.standardButtonsPos[0], SlotMachine.standardButtonsPos[1], Graphics.TOP | Graphics.LEFT);
            }
            // With focus on the standard row, the focused button glows and the label window shows
            // row standardButtonId of buttonTextImage by drawing the image 16 pixels higher per
            // id, so id 2 shows the third row.
            if (!this.reelSelectMode) {
                graphics.setClip(SlotMachine.standardButtonsRects[this.standardButtonId][0], SlotMachine.standardButtonsRects[this.standardButtonId][1], SlotMachine.standardButtonsRects[this.standardButtonId][2], SlotMachine.standardButtonsRects[this.standardButtonId][1]);
                graphics.drawImage(this.buttonsGlowImage, SlotMachine.standardButtonsPos[0], SlotMachine.standardButtonsPos[1], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(SlotMachine.holdTextRect[0], SlotMachine.holdTextRect[1], SlotMachine.holdTextRect[2], SlotMachine.holdTextRect[3]);
                graphics.drawImage(this.buttonTextImage, SlotMachine.holdTextRect[0], SlotMachine.holdTextRect[1] - SlotMachine.holdTextRect[3] * this.standardButtonId, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, width, height);
                // Arrows sit 8 and 3 pixels outside the label window and move outward by half of
                // arrowOffset.
                graphics.drawImage(this.arrowLeftImage, SlotMachine.holdTextRect[0] - 8 - (this.arrowOffset >> 1), SlotMachine.holdTextRect[1] + 6, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.arrowRightImage, SlotMachine.holdTextRect[0] + SlotMachine.holdTextRect[2] + 3 + (this.arrowOffset >> 1), SlotMachine.holdTextRect[1] + 6, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.spinState != 3) {
            if (this.spinState == 4) {
                // Because >> binds looser than -, the x is (width - textWidth) / 2, centring the
                // win message.
                final String string = "You Win $" + Integer.toString(this.reel.getPayout(this.betSet));
                this.font.drawText(graphics, string, width - this.font.textWidth(string) >> 1, SlotMachine.cashPos[1]);
            }
            else {
                this.font.drawText(graphics, "Cash $" + this.displayedCredits, SlotMachine.cashPos[0], SlotMachine.cashPos[1]);
                // Coin count is right-aligned to coinsPos x, with the singular form for a one-coin
                // bet.
                if (this.betValue > 1) {
                    this.font.drawText(graphics, this.betValue + " Coins", SlotMachine.coinsPos[0] - this.font.textWidth(this.betValue + " Coins"), SlotMachine.coinsPos[1]);
                }
                else {
                    this.font.drawText(graphics, this.betValue + " Coin", SlotMachine.coinsPos[0] - this.font.textWidth(this.betValue + " Coin"), SlotMachine.coinsPos[1]);
                }
            }
        }
        this.drawReelStrips(graphics, width, height);
        graphics.setClip(0, 0, width, height);
        // HOLD markers are drawn only while idle, centred in each held reel's window.
        if (this.spinState == 0) {
            for (int k = 0; k < 3; ++k) {
                if (this.reel.isHeld(k)) {
                    graphics.drawImage(this.holdImage, SlotMachine.reelBounds[k][0] + (this.symbolWidth - this.holdImage.getWidth() >> 1), SlotMachine.reelBounds[k][1] + (SlotMachine.reelBounds[k][3] >> 1) - (this.holdImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Drawn last so the paytable covers the whole machine.
        if (this.paytableShown) {
            this.drawPaytable(graphics, width, height);
        }
    }

    /**
     * Paints each reel window. n3 is the top of the centre symbol: 111 + 27 - 15 = 123, so the
     * three rows sit at y 93, 123 and 153. Rows poking out of the 111 to 166 window are clipped to
     * the part inside it: the top row keeps 12 pixels and the bottom row 13.
     */
    private void drawReelStrips(final Graphics graphics, final int width, final int height) {
        final int n3 = SlotMachine.reelBounds[0][1] + (SlotMachine.reelBounds[0][3] >> 1) - (this.symbolHeight >> 1);
        for (int i = 0; i < 3; ++i) {
            final int n7 = SlotMachine.reelBounds[i][0];
            final int n8 = SlotMachine.reelBounds[i][1];
            if (this.spinState == 5) {
                // The nudged reel draws four rows starting two rows above centre plus clipStart:
                // at clipStart 0 symbol 0 sits in the top slot, and at clipStart == symbolHeight
                // the strip matches the resting layout. The other reels are drawn still.
                if (i == this.clipIndex) {
                    int n9 = n3 - 2 * this.symbolHeight + this.clipStart;
                    for (int j = 0; j < 4; ++j) {
                        if (n9 < n8) {
                            graphics.setClip(n7, n8, this.symbolWidth, this.symbolHeight - (n8 - n9));
                        }
                        else if (n9 + this.symbolHeight > n8 + SlotMachine.reelBounds[i][3]) {
                            graphics.setClip(n7, n9, this.symbolWidth, n8 + SlotMachine.reelBounds[i][3] - n9);
                        }
                        else {
                            graphics.setClip(n7, n9, this.symbolWidth, this.symbolHeight);
                        }
                        if (this.symbolImages[this.currentGame] != null) {
                            graphics.drawImage(this.symbolImages[this.currentGame], n7, n9 - this.reel.getSymbol(i, -1 + j) * this.symbolHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        n9 += this.symbolHeight;
                    }
                }
                else {
                    int n10 = n3 - this.symbolHeight;
                    for (int k = 0; k < 3; ++k) {
                        if (n10 < n8) {
                            graphics.setClip(n7, n8, this.symbolWidth, this.symbolHeight - (n8 - n10));
                        }
                        else if (n10 + this.symbolHeight > n8 + SlotMachine.reelBounds[i][3]) {
                            graphics.setClip(n7, n10, this.symbolWidth, n8 + SlotMachine.reelBounds[i][3] - n10);
                        }
                        else {
                            graphics.setClip(n7, n10, this.symbolWidth, this.symbolHeight);
                        }
                        if (this.symbolImages[this.currentGame] != null) {
                            graphics.drawImage(this.symbolImages[this.currentGame], n7, n10 - this.reel.getSymbol(i, -1 + k) * this.symbolHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        n10 += this.symbolHeight;
                    }
                }
            }
            else if (this.spinState == 0 || this.spinState == 4 || (this.spinState == 3 && this.stopIndex >= i + 1)) {
                int n11 = 0;
                if (this.clipFrames[i] > 3) {
                    n11 = 2 * (6 - this.clipFrames[i]);
                }
                else {
                    n11 = 2 * this.clipFrames[i];
                }
                int n12 = n3 - this.symbolHeight + n11;
                for (int l = 0; l < 3; ++l) {
                    if (n12 < n8) {
                        graphics.setClip(n7, n8, this.symbolWidth, this.symbolHeight - (n8 - n12));
                    }
                    else if (n12 + this.symbolHeight > n8 + SlotMachine.reelBounds[i][3]) {
                        graphics.setClip(n7, n12, this.symbolWidth, n8 + SlotMachine.reelBounds[i][3] - n12);
                    }
                    else {
                        graphics.setClip(n7, n12, this.symbolWidth, this.symbolHeight);
                    }
                    if (this.symbolImages[this.currentGame] != null) {
                        graphics.drawImage(this.symbolImages[this.currentGame], n7, n12 - this.reel.getSymbol(i, -1 + l) * this.symbolHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    n12 += this.symbolHeight;
                }
            }
            else if (this.spinState == 2 || this.spinState == 1) {
                int n13 = this.windupOffset * 2;
                if (this.reel.isHeld(i)) {
                    n13 = 0;
                }
                int n14 = n3 - this.symbolHeight + n13;
                for (int n15 = 0; n15 < 3; ++n15) {
                    if (n14 < n8) {
                        graphics.setClip(n7, n8, this.symbolWidth, this.symbolHeight - (n8 - n14));
                    }
                    else if (n14 + this.symbolHeight > n8 + SlotMachine.reelBounds[i][3]) {
                        graphics.setClip(n7, n14, this.symbolWidth, n8 + SlotMachine.reelBounds[i][3] - n14);
                    }
                    else {
                        graphics.setClip(n7, n14, this.symbolWidth, this.symbolHeight);
                    }
                    if (this.symbolImages[this.currentGame] != null) {
                        graphics.drawImage(this.symbolImages[this.currentGame], n7, n14 - this.reel.getPreviousSymbol(i, -1 + n15) * this.symbolHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    n14 += this.symbolHeight;
                }
            }
            else if (this.reel.isHeld(i)) {
                int n16 = n3 - this.symbolHeight;
                for (int n17 = 0; n17 < 3; ++n17) {
                    if (n16 < n8) {
                        graphics.setClip(n7, n8, this.symbolWidth, this.symbolHeight - (n8 - n16));
                    }
                    else if (n16 + this.symbolHeight > n8 + SlotMachine.reelBounds[i][3]) {
                        graphics.setClip(n7, n16, this.symbolWidth, n8 + SlotMachine.reelBounds[i][3] - n16);
                    }
                    else {
                        graphics.setClip(n7, n16, this.symbolWidth, this.symbolHeight);
                    }
                    if (this.symbolImages[this.currentGame] != null) {
                        graphics.drawImage(this.symbolImages[this.currentGame], n7, n16 - this.reel.getSymbol(i, -1 + n17) * this.symbolHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    n16 += this.symbolHeight;
                }
            }
            else {
                // Other spinning reels show blur frame clipOffsets[i], picked by shifting the
                // strip left one reel width per frame.
                graphics.setClip(n7, SlotMachine.reelBounds[i][1], SlotMachine.reelBounds[i][2], SlotMachine.reelBounds[i][3]);
                graphics.drawImage(this.blurImage, SlotMachine.reelBounds[i][0] - this.clipOffsets[i] * this.symbolWidth, SlotMachine.reelBounds[i][1], Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, width, height);
            graphics.drawImage(this.reelFadeImage, SlotMachine.reelBounds[i][0], SlotMachine.reelBounds[i][1], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A paytable that fits on screen is centred vertically over a mesh tiled in 48 x 64 steps; a
     * taller one is drawn at the scroll position, with no mesh.
     */
    private void drawPaytable(final Graphics graphics, final int width, final int height) {
        if (this.paytableImage != null) {
            if (this.paytableImage.getHeight() <= height) {
                for (int i = 0; i < width; i += 48) {
                    for (int j = 0; j < height; j += 64) {
                        graphics.drawImage(GameSupport.meshImage, i, j, Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.drawImage(this.paytableImage, 0, height - this.paytableImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            }
            else {
                graphics.drawImage(this.paytableImage, 0, this.currentScrollIndex, Graphics.TOP | Graphics.LEFT);
            }
        }
        GameSupport.drawRightText(graphics, Labels.okLabel);
    }

    /**
     * Dims the screen with the tiled mesh, then draws the menu as a 150-pixel-wide box whose
     * bottom sits one text line plus 4 pixels above the screen bottom. With three options and a
     * 12-pixel line height, rows are 16 pixels and the box is 48 tall at screenHeight - 16 - 48.
     */
    private void drawMenu(final Graphics graphics) {
        for (int i = 0; i < BaseCanvas.screenWidth; i += GameSupport.meshImage.getWidth()) {
            for (int j = 0; j < BaseCanvas.screenHeight; j += GameSupport.meshImage.getHeight()) {
                graphics.drawImage(GameSupport.meshImage, i, j, Graphics.TOP | Graphics.LEFT);
            }
        }
        final int rowHeight = GameSupport.fontNormal.lineHeight + 4;
        final int menuHeight = rowHeight * this.menuOptions.size();
        final int menuY = BaseCanvas.screenHeight - GameSupport.fontNormal.lineHeight - 4 - menuHeight;
        graphics.setColor(0x2E6C1E);
        graphics.fillRect(3, menuY, 150, menuHeight);
        graphics.setColor(0x4EB533);
        graphics.fillRect(3, menuY + this.activeMenu * rowHeight, 150, rowHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(3, menuY, 149, menuHeight);
        for (int k = 0; k < this.menuOptions.size(); ++k) {
            final TaggedValue taggedValue = (TaggedValue)this.menuOptions.elementAt(k);
            if (k == this.activeMenu) {
                // Only the active row uses the normal font; the rest use the disabled font.
                GameSupport.fontNormal.drawText(graphics, taggedValue.text, 8, menuY + rowHeight * k + 2);
            }
            else {
                GameSupport.fontDisabled.drawText(graphics, taggedValue.text, 8, menuY + rowHeight * k + 2);
            }
        }
    }

    /**
     * Draws the notice: while animating, the box grows or shrinks by msgFrame steps of msgWidth /
     * msgFrameCount around a centre raised half a text line; once fully open the box and its
     * centred text lines are shown. Closing hides the notice on its last frame, so the empty final
     * size is never drawn.
     */
    private void drawNotice(final Graphics graphics) {
        for (int i = 0; i < BaseCanvas.screenWidth; i += GameSupport.meshImage.getWidth()) {
            for (int j = 0; j < BaseCanvas.screenHeight; j += GameSupport.meshImage.getHeight()) {
                graphics.drawImage(GameSupport.meshImage, i, j, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.msgFrame < this.msgFrameCount) {
            if (this.msgAnimation == this.MSG_OPEN) {
                final int boxWidth = this.msgFrame * (this.msgWidth / this.msgFrameCount);
                final int boxHeight = this.msgFrame * (this.msgHeight / this.msgFrameCount);
                Painter.drawAlignedBox(graphics, BaseCanvas.screenWidth >> 1, BaseCanvas.screenHeight - GameSupport.fontNormal.lineHeight >> 1, boxWidth, boxHeight, Graphics.HCENTER | Graphics.VCENTER, null);
            }
            else if (this.msgAnimation == this.MSG_CLOSE) {
                final int boxWidth = (this.msgFrameCount - this.msgFrame) * (this.msgWidth / this.msgFrameCount);
                final int boxHeight = (this.msgFrameCount - this.msgFrame) * (this.msgHeight / this.msgFrameCount);
                Painter.drawAlignedBox(graphics, BaseCanvas.screenWidth >> 1, BaseCanvas.screenHeight - GameSupport.fontNormal.lineHeight >> 1, boxWidth, boxHeight, Graphics.HCENTER | Graphics.VCENTER, null);
            }
        }
        else if (this.msgVisible) {
            Painter.drawAlignedBox(graphics, BaseCanvas.screenWidth - this.msgWidth >> 1, BaseCanvas.screenHeight - this.msgHeight - GameSupport.fontNormal.lineHeight >> 1, this.msgWidth, this.msgHeight, Graphics.TOP | Graphics.LEFT, null);
            // Starts the text block so it is vertically centred in the area above the soft-key
            // line.
            int msgY = BaseCanvas.screenHeight - GameSupport.fontNormal.lineHeight - GameSupport.fontThin.lineHeight * this.msgLines.length >> 1;
            if (this.msgLines != null) {
                for (int k = 0; k < this.msgLines.length; ++k) {
                    GameSupport.fontThin.drawText(graphics, this.msgLines[k], BaseCanvas.screenWidth - GameSupport.fontThin.textWidth(this.msgLines[k]) >> 1, msgY);
                    msgY += GameSupport.fontThin.lineHeight;
                }
            }
        }
    }

    /**
     * Routes a key to whichever layer is on top: notice, paytable, menu, then the machine.
     * keyClass 1 opens or selects in the menu and keyClass 2 cancels it; both close a notice or
     * the paytable. Machine navigation and firing work only while idle in play mode.
     */
    public final void onKeyAction(final int action, final int keyClass) {
        if (this.msgVisible) {
            // While a notice is showing every other key is ignored.
            if (keyClass == 2 || keyClass == 1) {
                this.msgAnimation = this.MSG_CLOSE;
                this.msgFrame = 0;
                this.msgFrameCount = 5;
            }
            return;
        }
        if (this.paytableShown) {
            // UP and DOWN set a continuing scroll direction that onTick applies each tick.
            if (action == Canvas.UP) {
                this.scrollDelta = 10;
                return;
            }
            if (action == Canvas.DOWN) {
                this.scrollDelta = -10;
                return;
            }
            if (keyClass == 2 || keyClass == 1) {
                this.paytableShown = false;
            }
            return;
        }
        else if (this.menuOpen) {
            if (keyClass == 2) {
                this.menuOpen = false;
            }
            else if (action == Canvas.UP) {
                if (this.activeMenu == 0) {
                    this.activeMenu = this.menuOptions.size() - 1;
                }
                else {
                    --this.activeMenu;
                }
            }
            else if (action == Canvas.DOWN) {
                if (this.activeMenu == this.menuOptions.size() - 1) {
                    this.activeMenu = 0;
                }
                else {
                    ++this.activeMenu;
                }
            }
            else if (action == Canvas.FIRE || keyClass == 1) {
                this.onMenuAction(((TaggedValue)this.menuOptions.elementAt(this.activeMenu)).code);
            }
            return;
        }
        else {
            if (this.gameState == 2) {
                if (keyClass == 1) {
                    if (this.spinState == 0) {
                        this.openMenu();
                    }
                }
                else if (action == Canvas.LEFT && this.spinState == 0) {
                    if (this.reelSelectMode) {
                        if (this.holdButtonId == 0) {
                            this.holdButtonId = 2;
                        }
                        else if (this.holdButtonId == 3) {
                            this.holdButtonId = 5;
                        }
                        else {
                            --this.holdButtonId;
                        }
                    }
                    else if (this.standardButtonId == 0) {
                        this.standardButtonId = 2;
                    }
                    else {
                        --this.standardButtonId;
                    }
                }
                else if (action == Canvas.RIGHT && this.spinState == 0) {
                    if (this.reelSelectMode) {
                        if (this.holdButtonId == 2) {
                            this.holdButtonId = 0;
                        }
                        else if (this.holdButtonId == 5) {
                            this.holdButtonId = 3;
                        }
                        else {
                            ++this.holdButtonId;
                        }
                    }
                    else if (this.standardButtonId == 2) {
                        this.standardButtonId = 0;
                    }
                    else {
                        ++this.standardButtonId;
                    }
                }
                else if (action == Canvas.FIRE && this.spinState == 0) {
                    // Hold cells 0 to 2 map to selections 3 to 5 (toggle hold) and nudge cells 3
                    // to 5 to selections 6 to 8 (nudge).
                    if (this.reelSelectMode) {
                        switch (this.holdButtonId) {
                            case 0: {
                                this.onSelection(3);
                                break;
                            }
                            case 1: {
                                this.onSelection(4);
                                break;
                            }
                            case 2: {
                                this.onSelection(5);
                                break;
                            }
                            case 3: {
                                this.onSelection(6);
                                break;
                            }
                            case 4: {
                                this.onSelection(7);
                                break;
                            }
                            case 5: {
                                this.onSelection(8);
                                break;
                            }
                        }
                    }
                    else {
                        if (this.standardButtonId == 0) {
                            this.onSelection(0);
                            return;
                        }
                        if (this.standardButtonId == 2) {
                            this.onSelection(2);
                            return;
                        }
                        if (this.standardButtonId == 1) {
                            this.onSelection(1);
                        }
                    }
                }
                else if (action == Canvas.DOWN && this.spinState == 0) {
                    if (this.reelSelectMode) {
                        if (this.holdButtonId < 3) {
                            this.holdButtonId += 3;
                        }
                    }
                    else if (this.reel.isReady() && this.reel.isActive() && (this.reel.getNudges() > 0 || this.reel.getHolds() > 0 || this.reel.isHeld(0) || this.reel.isHeld(1) || this.reel.isHeld(2))) {
                        if (this.standardButtonId == 2) {
                            this.holdButtonId = 1;
                        }
                        else {
                            this.holdButtonId = 0;
                        }
                        this.reelSelectMode = true;
                    }
                }
                else if (action == Canvas.UP && this.spinState == 0) {
                    // From the nudge row UP goes to the hold cell above; otherwise focus returns
                    // to the standard row, on button 2 when holdButtonId is 1 or more and on
                    // button 0 when it is 0.
                    if (this.reelSelectMode && this.holdButtonId >= 3) {
                        this.holdButtonId -= 3;
                    }
                    else {
                        if (this.holdButtonId >= 1) {
                            this.standardButtonId = 2;
                        }
                        else {
                            this.standardButtonId = 0;
                        }
                        this.reelSelectMode = false;
                    }
                }
            }
            return;
        }
    }

    /**
     * Performs a machine action: 0 spins at the current bet, 1 cycles the bet 1, 2, 3, 1 with a
     * matching coin sound, 2 bets three coins and spins, 3 to 5 toggle the hold on reels 0 to 2,
     * and 6 to 8 nudge reels 0 to 2.
     */
    private void onSelection(final int button) {
        switch (button) {
            case 0: {
                // A bet the balance cannot cover shows a notice and leaves the spin state
                // unchanged; credits are taken later, in startSpin.
                if (this.credits < this.betValue) {
                    this.showMessage("Sorry, you don't have enough money to place that bet");
                    return;
                }
                // With sound on, the spin waits in state 1 while the spin or spin_win sound is
                // cached, chosen by getPayout after onStart; onSoundEvent or the 4-second fallback
                // then starts it. Without sound the spin starts at once.
                if (GameSupport.soundEnabled) {
                    this.betStartTime = System.currentTimeMillis();
                    this.stopIndex = 0;
                    this.windupOffset = 0;
                    this.windupReversed = false;
                    this.spinState = 1;
                    this.reel.onStart();
                    GameSupport.cacheSound((this.reel.getPayout(this.betValue) > 0) ? "spin_win" : "spin");
                    return;
                }
                this.stopIndex = 0;
                this.windupOffset = 0;
                this.windupReversed = false;
                this.spinState = 2;
                this.reel.onStart();
                this.startSpin(false);
                return;
            }
            case 1: {
                // Bet cycles 1 to 2 to 3 and then back to 1.
                this.betValue = ((this.betValue == 3) ? 1 : (this.betValue + 1));
                if (this.betValue == 3) {
                    GameSupport.playSound("3coin");
                    return;
                }
                if (this.betValue == 2) {
                    GameSupport.playSound("2coin");
                    return;
                }
                GameSupport.playSound("1coin");
                return;
            }
            case 2: {
                // The bet is set to 3 before the balance check, so a refused max bet still leaves
                // the bet at three coins.
                this.betValue = 3;
                if (this.credits < this.betValue) {
                    this.showMessage("Sorry, you don't have enough money to place that bet");
                    return;
                }
                if (GameSupport.soundEnabled) {
                    this.betStartTime = System.currentTimeMillis();
                    this.stopIndex = 0;
                    this.windupOffset = 0;
                    this.windupReversed = false;
                    this.spinState = 1;
                    this.reel.onStart();
                    GameSupport.cacheSound((this.reel.getPayout(this.betValue) > 0) ? "spin_win" : "spin");
                    return;
                }
                this.stopIndex = 0;
                this.windupOffset = 0;
                this.windupReversed = false;
                this.spinState = 2;
                this.reel.onStart();
                this.startSpin(false);
                return;
            }
            case 3: {
                this.reel.toggleHold(0);
                return;
            }
            case 4: {
                this.reel.toggleHold(1);
                return;
            }
            case 5: {
                this.reel.toggleHold(2);
                return;
            }
            case 6: {
                // The nudge animation starts only when the reel set accepts the nudge; the first
                // step is symbolHeight - symbolHeight / 3, which is 20 for 30-pixel symbols.
                if (this.reel.nudge(0)) {
                    GameSupport.playSound("nudge");
                    this.clipStart = 0;
                    this.clipIndex = 0;
                    this.clipIncrement = this.symbolHeight - this.symbolHeight / 3;
                    this.spinState = 5;
                    return;
                }
                break;
            }
            case 7: {
                if (this.reel.nudge(1)) {
                    GameSupport.playSound("nudge");
                    this.clipStart = 0;
                    this.clipIndex = 1;
                    this.clipIncrement = this.symbolHeight - this.symbolHeight / 3;
                    this.spinState = 5;
                    return;
                }
                break;
            }
            case 8: {
                if (this.reel.nudge(2)) {
                    GameSupport.playSound("nudge");
                    this.clipStart = 0;
                    this.clipIndex = 2;
                    this.clipIncrement = this.symbolHeight - this.symbolHeight / 3;
                    this.spinState = 5;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Listener callback for sound events; it acts only while a bet is waiting in state 1, starting
     * the spin with sound on event 2 or silently on events 7 and 8.
     */
    public final void onSoundEvent(final int event) {
        System.out.println("soundManagerEvent: " + SoundManager.eventNames[event] + " @ " + System.currentTimeMillis());
        if (this.spinState == 1) {
            if (event == 2) {
                this.startSpin(true);
            }
            else if (event == 7 || event == 8) {
                this.startSpin(false);
            }
        }
    }

    /**
     * Starts the wind-up: records the start time for the stop schedule, fixes the bet in betSet
     * and deducts it, so credits 10 with a 3-coin bet become 7 and the counter then counts down
     * over three ticks.
     */
    private void startSpin(final boolean withSound) {
        this.spinState = 2;
        this.spinStartTime = System.currentTimeMillis();
        this.betSet = this.betValue;
        this.credits -= this.betSet;
        if (withSound) {
            // Plays spin_win when the outcome pays, otherwise spin.
            if (this.reel.getPayout(this.betValue) > 0) {
                GameSupport.playSound("spin_win");
            }
            else {
                GameSupport.playSound("spin");
            }
        }
    }

    /**
     * Persists the highest winnings only when a session exists and its total beats the value the
     * reel set holds.
     */
    private void storeHighestWinnings() {
        if (this.gameState != 0 && this.reel != null && this.reel.getHighestWinnings() < this.sessionWinnings) {
            this.reel.setHighestWinnings(this.sessionWinnings);
            this.reel.saveHighestWinnings();
        }
    }

    /**
     * Opens a five-frame notice box 30 pixels narrower than the screen and five thin lines tall;
     * text is wrapped to 60 pixels under screen width, leaving 15 pixels inside each side.
     */
    private void showMessage(final String message) {
        this.msgAnimation = this.MSG_OPEN;
        this.msgFrame = 0;
        this.msgFrameCount = 5;
        this.msgWidth = BaseCanvas.screenWidth - 30;
        this.msgHeight = GameSupport.fontThin.lineHeight * 5;
        this.popupLineCount = (this.msgHeight - 20) / GameSupport.fontThin.lineHeight;
        this.msgLines = GameSupport.fontThin.wrapText(message, BaseCanvas.screenWidth - 60);
        this.msgVisible = true;
    }

    /**
     * Builds the in-game menu from Labels.inGameMenu entries 0, 1 and 3, each tagged with its own
     * index for onMenuAction.
     */
    private void openMenu() {
        this.menuOptions.removeAllElements();
        this.menuOptions.addElement(new TaggedValue(Labels.inGameMenu[0], 0));
        this.menuOptions.addElement(new TaggedValue(Labels.inGameMenu[1], 1));
        this.menuOptions.addElement(new TaggedValue(Labels.inGameMenu[3], 3));
        this.activeMenu = 0;
        this.menuOpen = true;
    }

    /**
     * The menu is closed before acting. Tag 0 spins as the spin button does, tag 1 shows the
     * paytable, and tag 3 saves the highest winnings and the session, then returns to the main
     * menu.
     */
    private void onMenuAction(final int tag) {
        this.menuOpen = false;
        switch (tag) {
            case 0: {
                this.onSelection(0);
                return;
            }
            case 1: {
                this.paytableShown = true;
                return;
            }
            case 3: {
                this.storeHighestWinnings();
                this.saveSession();
                this.game.showMainMenu();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Writes only in play mode: auto-play flag, currentGame, credits, betValue and
     * sessionWinnings, then the reel set's serialized bytes preceded by their length. loadSession
     * reads fields in this same order, so both must change together. Any exception abandons the
     * save without a record being written.
     */
    private void saveSession() {
        if (this.gameState != 2) {
            return;
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(this.sessionAutoPlay);
            dataOutputStream.writeInt(this.currentGame);
            dataOutputStream.writeInt(this.credits);
            dataOutputStream.writeInt(this.betValue);
            dataOutputStream.writeInt(this.sessionWinnings);
            final byte[] serialize = this.reel.serialize();
            dataOutputStream.writeInt(serialize.length);
            dataOutputStream.write(serialize, 0, serialize.length);
            RecordStorage.saveRecord(byteArrayOutputStream.toByteArray(), "session_data");
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Restores a session saved by saveSession; if the record is absent or cannot be loaded nothing
     * changes. Fields are applied as they are read, including the global auto-play setting and the
     * reel set choice, so a read that fails part-way leaves the earlier ones in place. Only a
     * complete read sets play mode with the machine idle.
     */
    public final void loadSession() {
        byte[] data = null;
        try {
            if (!RecordStorage.recordExists("session_data")) {
                return;
            }
            data = RecordStorage.loadRecord("session_data");
        }
        catch (Exception ex) {}
        if (data == null) {
            return;
        }
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            this.sessionAutoPlay = dataInputStream.readBoolean();
            GameSupport.autoPlayEnabled = this.sessionAutoPlay;
            this.currentGame = dataInputStream.readInt();
            this.reel = (GameBase)this.reelVect.elementAt(this.currentGame);
            this.reel.setPaused(GameSupport.autoPlayEnabled);
            this.credits = dataInputStream.readInt();
            // The counter is set straight to the restored balance so it does not count up from the
            // old value.
            this.displayedCredits = this.credits;
            this.betValue = dataInputStream.readInt();
            this.sessionWinnings = dataInputStream.readInt();
            // The reel set's bytes are read into a buffer of the stored length and handed to the
            // reel set to rebuild its state.
            final byte[] reelData = new byte[dataInputStream.readInt()];
            dataInputStream.read(reelData);
            this.reel.deserialize(reelData);
            this.gameState = 2;
            this.spinState = 0;
        }
        catch (Exception ex2) {}
    }

}
