package tank2004;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tank2004.engine.Bullet;
import tank2004.engine.Codes;
import tank2004.engine.Explosion;
import tank2004.engine.Level;
import tank2004.engine.Pickup;
import tank2004.engine.SpriteSheet;
import tank2004.engine.Tank;

/**
 * Tank battle canvas.  All game state and logic for a single battle level
 * (enemy spawning, bullet management, collision detection, pickups,
 * UI/HUD rendering) lives here.  The class extends FullCanvas for fullscreen
 * drawing and implements Runnable for the main player loop, with separate
 * java.util.Timer instances driving enemy movement, bullet flight, firing,
 * pickups, the level clock and screen repaints.
 */
public class BattleCanvas extends FullCanvas implements Runnable
{
  /** Width of the playfield in pixels. */
  int mapWidth;

  /** Height of the playfield in pixels. */
  int mapHeight;

  /** Unused. */
  int spareCounter = 0;

  /** Random source for enemy spawn zones, turning and firing. */
  private final Random random = new Random();

  /** Game-state constants used by paint() and key-handling logic. */
  private static final int STATE_GAME  = 0;
  private static final int STATE_PAUSE = 1;
  private static final int STATE_EXIT  = 2;

  /** The current game state: one of STATE_GAME, STATE_PAUSE, or STATE_EXIT. */
  int state = BattleCanvas.STATE_GAME;

  /** The current battle level data: terrain tiles and enemy supply. */
  Level level;

  /** Per-slot flags, set when an enemy is spawned into the slot and cleared when it is destroyed. */
  boolean[] slotTaken;

  /** Per-slot counters, reset to 25 whenever the slot flag is set. */
  int[] slotTimers;

  /** Array of collectible power-up pickups placed on the map. */
  Pickup[] bonuses;

  /** The player's home base; destroying it ends the game. */
  Explosion base;

  /** The player-controlled tank entity. */
  Tank player;

  /** Array of enemy tanks, one per enemy slot. */
  Tank[] enemies;

  /** Pool of bullet objects shared by all tanks. */
  Bullet[] bullets;

  /** Timer that fires EnemyTask at moveInterval to update all enemy AI and movement. */
  Timer moveTimer;

  /** The task that runs enemy movement, collision, and spawning every moveInterval. */
  EnemyTask moveTask;

  /** Timer that fires BulletTask at shotInterval to move all visible projectiles. */
  Timer shotTimer;

  /** The task that runs bullet flight every shotInterval. */
  BulletTask shotTask;

  /** Timer that fires FireTask at fireInterval to handle enemy and player firing. */
  Timer fireTimer;

  /** The task that runs enemy and player firing every fireInterval. */
  FireTask fireTask;

  /** Timer that fires BonusTask at bonusInterval to spawn or tick collectible pickups. */
  Timer bonusTimer;

  /** The task that runs bonus spawn logic every bonusInterval. */
  BonusTask bonusTask;

  /** Timer that fires RepaintTask at repaintInterval to trigger screen repaints. */
  Timer repaintTimer;

  /** The task that calls repaint() every repaintInterval. */
  RepaintTask repaintTask;

  /** The main game thread that drives the run() loop. */
  Thread gameThread;

  /** Timer that fires TickTask at tickInterval; decrements effect timers and the level clock. */
  Timer tickTimer;

  /** The task that runs once-per-second game logic. */
  TickTask tickTask;

  /** The level clock only runs while this is zero. */
  int timerPaused;

  private final int frameIdle = 0;

  private final int frameWalk = 1;

  private final int frameDead = 2;

  /** Interval in milliseconds for enemy AI and movement ticks. */
  int moveInterval = 0x78; // 120 ms

  /** Interval in milliseconds for bullet flight updates (~20 Hz). */
  int shotInterval = 0x32; // 50 ms

  /** Interval in milliseconds between bonus pickup updates (25 seconds). */
  int bonusInterval = 0x61A8; // 25000 ms

  /** Interval in milliseconds for screen repaints (~20 FPS). */
  int repaintInterval = 0x32; // 50 ms

  /** Default sleep delay (ms) of the main loop. */
  int sleepDelay = 0x78; // 120 ms

  /** Alternative main-loop delay (ms); not used. */
  int stepDelay = 0x50; // 80 ms

  /** Current sleep delay of the main loop. */
  int currentDelay;

  /** Interval in milliseconds for enemy and player firing ticks (700ms). */
  int fireInterval = 0x2BC; // 700 ms

  /** Interval in milliseconds for the once-per-second game logic tick (1 second). */
  int tickInterval = 0x3E8; // 1000 ms

  /** Number of slots in the bullets array. */
  int maxBullets = 10;

  /** Number of bonus pickup slots. */
  int bonusCount = 1;

  /** Number of enemy tank slots in the enemies array. */
  int enemyCount = 3;

  /** Seconds remaining in the level timer; game ends when this reaches 0. */
  int timeLeft = 0x64; // 100 seconds

  public static final int MAX_LIVES = 10;

  public static final int START_LIVES = 5;

  /** Countdown (in once-per-second ticks) for the player's invulnerability effects. */
  int effectTimer = 10;

  /** Enemies still to be spawned plus enemies not yet destroyed. */
  int enemiesLeft = 0;

  /** True while the invulnerability pickup is in effect. */
  boolean invulnerable = false;

  /** True while the spawn shield is in effect: the player takes no damage. */
  boolean shieldActive = true;

  /** Blink state for the invulnerability visual: toggles each frame. */
  boolean blinkOn = true;

  boolean playerDead = false;

  boolean levelLoaded = false;

  /** True when endGame() has been called and cleanup is in progress. */
  boolean gameEnded = false;

  /**
   * True until the first enemy spawn.  While set, the whole screen is
   * cleared on each paint and the spawning enemy keeps its preset start.
   */
  boolean firstFrame = true;

  // ---- Explosion positions: where to draw each explosion ----

  /** X pixel position for the primary explosion animation. */
  int explosionX = -500; // off-screen until first event

  /** Y pixel position for the primary explosion animation. */
  int explosionY = -500;

  /** X pixel position for the secondary explosion animation. */
  int explosion2X = -500;

  /** Y pixel position for the secondary explosion animation. */
  int explosion2Y = -500;

  /** X pixel position for the tertiary explosion animation. */
  int explosion3X = -500;

  /** Y pixel position for the tertiary explosion animation. */
  int explosion3Y = -500;

  /** X offset of the map-relative coordinate space on the physical screen (centers map). */
  int offsetX;

  /** Y offset of the map-relative coordinate space on the physical screen (centers map). */
  int offsetY;

  /**
   * Creates a new battle level at the given level index.  Sets up the map
   * coordinate system (128x128 playfield offset on screen), loads the level
   * data, creates all game entities (tanks, bullets, pickups, base), and
   * starts the game timers.
   *
   * @param levelIndex 0-based level number; used to select the map layout
   */
  public BattleCanvas(int levelIndex)
  {
    super();
    System.out.println("GameCanvas stat1 =" + Runtime.getRuntime().freeMemory());
    mapWidth  = 0x80; // 128
    mapHeight = 0x80; // 128
    offsetX = GameMIDlet.instance.offsetX;
    offsetY = GameMIDlet.instance.offsetY;
    // SpriteSheet is a shared singleton, and each new canvas overwrites its offsets.
    SpriteSheet.getInstance().offsetX = offsetX;
    SpriteSheet.getInstance().offsetY = offsetY;
    loadLevel(levelIndex);
    System.out.println("GameCanvas stat2=" + Runtime.getRuntime().freeMemory());
  }

  /**
   * Loads and initialises all level data: terrain tiles, enemy tanks, the
   * player tank, bullet objects, pickups, the home base, and starts all
   * game timers and the main thread.  Called once per level from the constructor.
   *
   * @param levelIndex 0-based level number; selects the Level terrain template
   */
  public void loadLevel(int levelIndex)
  {
    gameEnded = false;

    level = new Level(levelIndex);

    // Initialise per-slot spawn tracking arrays (3 enemy slots)
    slotTaken  = new boolean[3];
    slotTimers = new int[3];
    for (int idx = 0; idx < 3; idx++)
    {
      slotTaken[idx]  = false;
      slotTimers[idx] = 0x19; // 25
    }

    // Set up the bonus pickup array
    bonuses = new Pickup[bonusCount];
    for (int idx = 0; idx < bonusCount; idx++)
    {
      bonuses[idx] = new Pickup(1);
      bonuses[idx].setBounds(0x10, 0x10);
    }

    // Create the home base at the bottom centre of the playfield
    base = new Explosion(5);
    // The base is at (56,112): 56+8 = 64 is the map centre, and 112+16 = 128 is the bottom edge.
    base.setPosition(0x38, 0x70);

    // ---- Main player tank setup ----
    player = new Tank();
    player.setType(Codes.PLAYER);
    player.setMaxHealth(GameMIDlet.instance.health);
    // 0x74 = 116 = 128-12, the largest top-left position that keeps a 12-px tank on the map.
    player.setBounds(0x74, 0x74);
    player.setCooldown(6);
    player.setSpeed(2);
    // (32,116) is on the bottom row, left of the base.
    player.setStart(0x20, 0x74);                             // initial spawn position
    player.setKind(0x28);

    currentDelay = sleepDelay;

    // ---- Enemy tank array setup ----
    enemies = new Tank[enemyCount];
    for (int idx = 0; idx < enemyCount; idx++)
    {
      enemies[idx] = new Tank();
      enemies[idx].setBounds(0x74, 0x74);
      enemies[idx].setCooldown(6);
      enemies[idx].setSpeed(2);
      enemies[idx].dead = false;
      enemies[idx].setKind(0);

      // Assign hull type and health from the level index
      arrangeEnemy(enemies[idx], idx, level.level);

      // Assign a spawn zone by slot (top-left, top-centre, or top-right)
      switch (idx % 3)
      {
        // Starts 0, 64 and 116 match the random spawn positions in EnemyTask.
        case 0:
          enemies[idx].setStart(0, 0); // left
          break;
        case 1:
          enemies[idx].setStart(0x40, 0); // centre
          break;
        case 2:
          enemies[idx].setStart(0x74, 0); // right
          break;
      }

      // Immediately assign screen X positions with increasing spread
      if (idx == 0)
      {
        enemies[idx].x = 10;
      }
      else if (idx == 1)
      {
        enemies[idx].x = 50;
      }
      else
      {
        enemies[idx].x = 90;
      }
    }

    // ---- Bullet pool setup ----
    bullets = new Bullet[maxBullets];
    for (int idx = 0; idx < maxBullets; idx++)
    {
      bullets[idx] = new Bullet(0x18);
      bullets[idx].setStep(2);
    }

    // Launch all background timers and the main game thread
    startTimers();
  }

  /**
   * Configures an enemy tank's hull type and health based on the level index
   * and the enemy's position in the array.  Later levels spawn heavier enemy
   * types (ENEMY_LIGHT, ENEMY_MEDIUM, ENEMY_HEAVY).
   *
   * @param tank     the enemy tank to configure
   * @param index    the enemy's array index (0, 1, or 2)
   * @param position the level index
   */
  public void arrangeEnemy(Tank tank, int index, int position)
  {
    // Worked example: level 4 gives tier 4/3=1 and variant 4%3=1, so enemies 0 and 1 become
    // ENEMY_MEDIUM and enemy 2 ENEMY_LIGHT. Levels 9 and above fall to the default case.
    switch (position / 3) // group levels into tiers of three
    {
      case 0: // easiest tier: all ENEMY_LIGHT with 2 HP
        tank.setType(Codes.ENEMY_LIGHT);
        tank.setMaxHealth(2);
        break;

      case 1: // medium tier: mix of ENEMY_LIGHT and ENEMY_MEDIUM with 2 HP
        switch (position % 3)
        {
          case 0:
            // index % 3 <= 0 selects only index 0.
            if (index % 3 <= 0) // first enemy gets upgraded
            {
              tank.setType(Codes.ENEMY_MEDIUM);
              tank.setMaxHealth(2);
            }
            else
            {
              tank.setType(Codes.ENEMY_LIGHT);
              tank.setMaxHealth(2);
            }
            break;

          case 1:
            if (index % 3 <= 1) // first two enemies get upgraded
            {
              tank.setType(Codes.ENEMY_MEDIUM);
              tank.setMaxHealth(2);
            }
            else
            {
              tank.setType(Codes.ENEMY_LIGHT);
              tank.setMaxHealth(2);
            }
            break;

          case 2:
            tank.setType(Codes.ENEMY_MEDIUM); // all ENEMY_MEDIUM with 2 HP
            tank.setMaxHealth(2);
            break;
        }
        break;

      case 2: // hardest tier: mix of ENEMY_MEDIUM and ENEMY_HEAVY with 4 HP
        switch (position % 3)
        {
          case 0:
            if (index % 3 <= 0) // first enemy gets the hardest type
            {
              tank.setType(Codes.ENEMY_HEAVY);
              tank.setMaxHealth(4);
            }
            else
            {
              tank.setType(Codes.ENEMY_MEDIUM);
              tank.setMaxHealth(2);
            }
            break;

          case 1:
            if (index % 3 <= 1) // first two get the hardest type
            {
              tank.setType(Codes.ENEMY_HEAVY);
              tank.setMaxHealth(4);
            }
            else
            {
              tank.setType(Codes.ENEMY_MEDIUM);
              tank.setMaxHealth(2);
            }
            break;

          case 2:
            tank.setType(Codes.ENEMY_HEAVY); // all ENEMY_HEAVY with 4 HP
            tank.setMaxHealth(4);
            break;
        }
        break;

      default: // beyond known tiers: everything becomes the hardest type
        tank.setType(Codes.ENEMY_HEAVY);
        tank.setMaxHealth(4);
        break;
    }
  }

  /**
   * Creates and schedules all game timers and starts the main game thread.
   * Timers drive: enemy AI movement (moveTask), bullet flight (shotTask),
   * bonus pickups (bonusTask), screen repaints (repaintTask), firing
   * (fireTask), and one-second ticks (tickTask).
   */
  public void startTimers()
  {
    // A nonzero timerPaused stops only the level clock; the freeze and shield countdowns in
    // TickTask keep running.
    timerPaused = 0; // let the level clock run

    // Start the main game loop thread
    gameThread = new Thread(this);
    gameThread.start();

    // Each java.util.Timer owns one background thread, so the six tasks below run concurrently
    // with each other, with run() and with paint(). They all read and write the same fields
    // without locking.
    moveTimer = new Timer();
    moveTask  = new EnemyTask(this);
    // With scheduleAtFixedRate, runs that start late are made up by firing the missed executions
    // back to back. A stalled device therefore gets bursts of enemy steps.
    moveTimer.scheduleAtFixedRate(moveTask, 0L, moveInterval);

    shotTimer = new Timer();
    shotTask  = new BulletTask(this);
    shotTimer.scheduleAtFixedRate(shotTask, 0L, shotInterval);

    bonusTimer = new Timer();
    bonusTask  = new BonusTask(this);
    // The first delay is a full interval, so the first bonus appears 25 s into the level, not at
    // the start.
    bonusTimer.scheduleAtFixedRate(bonusTask, bonusInterval, bonusInterval);

    repaintTimer = new Timer();
    repaintTask  = new RepaintTask(this);
    repaintTimer.scheduleAtFixedRate(repaintTask, 0L, repaintInterval);

    fireTimer = new Timer();
    fireTask  = new FireTask(this);
    fireTimer.scheduleAtFixedRate(fireTask, 0L, fireInterval);

    tickTimer = new Timer();
    tickTask  = new TickTask(this);
    // The clock uses schedule (fixed delay) rather than fixed rate, so a late tick is not made up.
    // On a busy device the level clock runs slow rather than jumping ahead.
    tickTimer.schedule(tickTask, 0L, tickInterval);
  }

  /**
   * Checks whether the given tank is blocked from moving one step in its
   * current direction by the map edge, terrain, the home base, the player or
   * another enemy tank.  An enemy running into the player or the base also
   * damages it.
   *
   * @param tank  the tank to test movement for
   * @param index unused; callers pass -1
   * @return true if the tank is blocked, false if it may move one step
   */
  public boolean canMove(Tank tank, int index)
  {
    // Tanks are 12x12 px, which is three 4-px tiles on each side. A tank at (20,40) covers tile
    // columns 5..7 and rows 10..12.
    int tx = tank.x;
    int ty = tank.y;

    switch (tank.dir)
    {
      case 0: // ---- Moving UP ----
      {
        if (ty <= 0) // already at the top edge of the map
        {
          return true;
        }

        // Between grid lines the tank is mid-step inside tiles that were already tested, so it is
        // never blocked there. Tests run only at multiples of 4.
        if (ty % 4 != 0) // only check when aligned to the 4-pixel step grid
        {
          return false;
        }

        // Convert pixel position to tile coordinates
        int cx = tx / 4;
        // cy-1 is the tile row just above the tank. Because ty > 0 and ty % 4 == 0 here, cy is at
        // least 1; for ty=40 the tested row is 9, columns cx..cx+2.
        int cy = ty / 4;

        // Check the three tiles directly above
        if (level.tiles[cx][cy - 1] != 1 && level.tiles[cx][cy - 1] != 2 && level.tiles[cx + 1][cy - 1] != 1 && level.tiles[cx + 1][cy - 1] != 2 && level.tiles[cx + 2][cy - 1] != 1 && level.tiles[cx + 2][cy - 1] != 2 && level.tiles[cx][cy - 1] != 3 && level.tiles[cx + 1][cy - 1] != 3 && level.tiles[cx + 2][cy - 1] != 3)
        {
          // No walls above; now check if player is in the way
          if (tank != player && player.x + 12 > tx && player.y + 12 > ty && tx + 12 > player.x && ty + 12 > player.y)
          {
            // Touching the player does not count as blocked, so the enemy keeps stepping. While
            // the player is unprotected, every aligned step that overlaps costs a life.
            if (!invulnerable && !shieldActive)
            {
              explosionX = player.x;       // trigger explosion at hit position
              explosionY = player.y;
              player.damage(3);
              GameMIDlet.instance.health--; // decrement lives
              return false;
            }
            return false;
          }

          // Check for other enemy tanks in the way
          for (int k = 0; k < enemyCount; k++)
          {
            if (enemies[k] != null && enemies[k] != tank && enemies[k].y == ty - 12 && enemies[k].x > tx && enemies[k].x < tx + 12)
            {
              return true; // another tank is in the way
            }
          }
          break;
        }
        return true; // wall above
      }

      case 1: // ---- Moving DOWN ----
      {
        // mapHeight-12 = 116, the same limit that is passed to setBounds(0x74, 0x74).
        if (ty >= mapHeight - 12) // already at the bottom edge of the map
        {
          return true;
        }

        if (ty % 4 != 0) // only test when aligned to step grid
        {
          return false;
        }

        // Running into the home base: enemies damage it
        if (tx + 12 >= base.x && ty + 12 >= base.y && base.x + 16 >= tx && base.y + 16 >= ty)
        {
          if (tank != player)
          {
            explosionX = base.x;
            explosionY = base.y;
            base.hit(6);
            // Base frame 4 means demolished. TickTask sets the same value on time-out, and
            // isStageClear reads it.
            if (base.frame == 4) // base fully demolished
            {
              System.out.println("end game 4");
              endGame();
            }
          }
          return true; // the base blocks movement
        }

        // Convert to tile coordinates and check three tiles below
        int cx = tx / 4;
        // cy+3 is the row just below the tank's three rows: ty=40 covers rows 10..12, so row 13 is
        // tested. Since ty < 116 and is aligned, cy+3 is at most 31.
        int cy = ty / 4;
        if (level.tiles[cx][cy + 3] != 1 && level.tiles[cx][cy + 3] != 2 && level.tiles[cx + 1][cy + 3] != 1 && level.tiles[cx + 1][cy + 3] != 2 && level.tiles[cx + 2][cy + 3] != 1 && level.tiles[cx + 2][cy + 3] != 2 && level.tiles[cx][cy + 3] != 3 && level.tiles[cx + 1][cy + 3] != 3 && level.tiles[cx + 2][cy + 3] != 3)
        {
          // Check if the player tank is in the way
          if (tank != player && player.x + 12 > tx && player.y + 12 > ty && tx + 12 > player.x && ty + 12 > player.y)
          {
            if (!invulnerable && !shieldActive)
            {
              explosionX = player.x;
              explosionY = player.y;
              player.damage(3);
              GameMIDlet.instance.health--;
              return false;
            }
            return false;
          }

          // Check for other enemies in the way
          for (int k = 0; k < enemyCount; k++)
          {
            if (enemies[k] != null && enemies[k] != tank && enemies[k].y == ty + 12 && enemies[k].x > tx && enemies[k].x < tx + 12)
            {
              return true;
            }
          }
          break;
        }
        return true; // wall below
      }

      case 2: // ---- Moving RIGHT ----
      {
        if (tx >= mapWidth - 12) // already at the right edge
        {
          return true;
        }

        if (tx % 4 != 0) // only test when aligned to step grid
        {
          return false;
        }

        // Running into the home base: enemies damage it
        if (tx + 12 >= base.x && ty + 12 >= base.y && base.x + 16 >= tx && base.y + 16 >= ty)
        {
          if (tank != player)
          {
            explosionX = base.x;
            explosionY = base.y;
            base.hit(6);
            if (base.frame == 4)
            {
              System.out.println("end game 6");
              endGame();
            }
          }
          return true;
        }

        // Check three tiles to the right
        int cx = tx / 4;
        // cx+3 is the column just right of the tank. Since tx is aligned and below 116, cx+3 is at
        // most 31.
        int cy = ty / 4;
        if (level.tiles[cx + 3][cy] != 1 && level.tiles[cx + 3][cy] != 2 && level.tiles[cx + 3][cy + 1] != 1 && level.tiles[cx + 3][cy + 1] != 2 && level.tiles[cx + 3][cy + 2] != 1 && level.tiles[cx + 3][cy + 2] != 2 && level.tiles[cx + 3][cy] != 3 && level.tiles[cx + 3][cy + 1] != 3 && level.tiles[cx + 3][cy + 2] != 3)
        {
          // Check for player to the right
          if (tank != player && player.x + 12 > tx && player.y + 12 > ty && tx + 12 > player.x && ty + 12 > player.y)
          {
            if (!invulnerable && !shieldActive)
            {
              explosionX = player.x;
              explosionY = player.y;
              player.damage(3);
              GameMIDlet.instance.health--;
              return false;
            }
            return false;
          }

          // Check for other enemy tanks in the way
          for (int k = 0; k < enemyCount; k++)
          {
            if (enemies[k] != null && enemies[k] != tank && enemies[k].x == tx + 12 && enemies[k].y > ty && enemies[k].y < ty + 12)
            {
              return true;
            }
          }
          break;
        }
        return true;
      }

      case 3: // ---- Moving LEFT ----
      {
        if (tx <= 0) // already at the left edge
        {
          return true;
        }

        if (tx % 4 != 0)
        {
          return false;
        }

        // Running into the home base: enemies damage it
        if (tx + 12 >= base.x && ty + 12 >= base.y && base.x + 16 >= tx && base.y + 16 >= ty)
        {
          if (tank != player)
          {
            explosionX = base.x;
            explosionY = base.y;
            base.hit(6);
            if (base.frame == 4)
            {
              System.out.println("end game 7");
              endGame();
            }
          }
          return true;
        }

        // Check three tiles to the left
        int cx = tx / 4;
        // cx-1 is the column just left of the tank. Since tx is aligned and above 0, tx is at
        // least 4 and cx-1 is not negative.
        int cy = ty / 4;
        if (level.tiles[cx - 1][cy] != 1 && level.tiles[cx - 1][cy] != 2 && level.tiles[cx - 1][cy + 1] != 1 && level.tiles[cx - 1][cy + 1] != 2 && level.tiles[cx - 1][cy + 2] != 1 && level.tiles[cx - 1][cy + 2] != 2 && level.tiles[cx - 1][cy] != 3 && level.tiles[cx - 1][cy + 1] != 3 && level.tiles[cx - 1][cy + 2] != 3)
        {
          // Check for player to the left
          if (tank != player && player.x + 12 > tx && player.y + 12 > ty && tx + 12 > player.x && ty + 12 > player.y)
          {
            if (!invulnerable && !shieldActive)
            {
              explosionX = player.x;
              explosionY = player.y;
              player.damage(3);
              GameMIDlet.instance.health--;
              return false;
            }
            return false;
          }

          // Check for other enemy tanks in the way
          for (int k = 0; k < enemyCount; k++)
          {
            if (enemies[k] != null && enemies[k] != tank && enemies[k].x == tx - 12 && enemies[k].x < tx + 12 && enemies[k].y > ty && enemies[k].y < ty + 12)
            {
              return true;
            }
          }
          break;
        }
        return true;
      }
    }

    // Path is clear
    return false;
  }

  /**
   * Tests a moving bullet for collisions with tanks, other bullets, terrain
   * and the home base, and applies the hit effects.  Returns true if the
   * bullet exploded (and should be hidden), or false if it is still in flight.
   *
   * @param bullet the bullet to test for collisions; its coordinates are used directly
   * @return true if the bullet exploded this tick, false if it is still flying
   */
  public boolean checkBullet(Bullet bullet)
  {
    // The active flag tells owners apart: FireTask sets it false for player shots and true for enemy
    // shots. Player bullets are tested against enemies and other bullets, and enemy bullets only
    // against the player.
    if (!bullet.active)
    {
      // Player bullet: check collision against every enemy tank still alive
      for (int idx = 0; idx < enemyCount; idx++)
      {
        // The 4x4 bullet box and the 12x12 tank box overlap with inclusive edges. A bullet at x=20
        // touches an enemy at x=24 because 20+4 >= 24.
        if (enemies[idx] != null && !enemies[idx].dead && bullet.x + 4 >= enemies[idx].x && bullet.y + 4 >= enemies[idx].y && enemies[idx].x + 12 >= bullet.x && enemies[idx].y + 12 >= bullet.y)
        {
          // Hit an enemy — apply damage
          if (bullet.kind == Codes.HEAVY_BULLET)
          {
            if (enemies[idx] != null)
            {
              explosionX = enemies[idx].x;
              explosionY = enemies[idx].y;
              enemies[idx].damage(4);
              enemies[idx].state = 5; // mark this enemy as dead
            }
          }
          else if (enemies[idx] != null)
          {
            explosionX = enemies[idx].x;
            explosionY = enemies[idx].y;
            enemies[idx].state = 5;
            enemies[idx].damage(4);
          }
          bullet.setExploded();
          return true; // hit — bullet explodes on impact
        }
      }

      // Bullet-to-bullet collision check
      for (int idx = 0; idx < maxBullets; idx++)
      {
        if (bullets[idx] != null && bullets[idx] != bullet && bullets[idx].state != 1 && bullets[idx].x + 4 >= bullet.x && bullets[idx].y + 4 >= bullet.y && bullet.x + 4 >= bullets[idx].x && bullet.y + 4 >= bullets[idx].y)
        {
          // Both bullets collide and neutralise each other
          explosionX = bullet.x - 0xA;
          explosionY = bullet.y - 0xA;
          bullet.setExploded();
          bullets[idx].setExploded();
          return true;
        }
      }
    }
    else
    {
      // Enemy bullet: check collision against the player tank
      if (player != null && bullet.x >= player.x && bullet.x <= player.x + 12 && bullet.y >= player.y && bullet.y <= player.y + 12)
      {
        if (bullet.kind == Codes.HEAVY_BULLET) // a heavy round also marks the player as dead
        {
          if (invulnerable || shieldActive)
          {
            bullet.setExploded();
            return true; // invulnerable: the bullet just explodes
          }
          explosionX = player.x;
          explosionY = player.y;
          player.damage(3);
          GameMIDlet.instance.health--;
          player.state = 5;
        }
        else
        {
          if (invulnerable || shieldActive)
          {
            bullet.setExploded();
            return true;
          }
          explosionX = player.x;
          explosionY = player.y;
          player.damage(3);
          GameMIDlet.instance.health--;
        }
        bullet.setExploded();
        return true; // hit the player
      }
    }

    // Check if the bullet is still within the map boundaries
    if (bullet.x >= 0 && bullet.x <= mapWidth - 4 && bullet.y >= 0 && bullet.y <= mapHeight - 4)
    {
      // Tiles are 4x4 px, so pixel/4 gives the tile; for example x=50 is tile column 12.
      if (hitTerrain(bullet, bullet.x / 4, bullet.y / 4))
      {
        // Bullet hit solid terrain
        bullet.setExploded();
        return true;
      }
      else
      {
        // Check if bullet hit the home base
        if (bullet.x > base.x && bullet.x < base.x + 16 && bullet.y > base.y && bullet.y < base.y + 16)
        {
          if (bullet.kind == Codes.HEAVY_BULLET)
          {
            explosionX = base.x;
            explosionY = base.y;
            base.hit(4);
          }
          else
          {
            explosionX = base.x;
            explosionY = base.y;
            base.hit(4);
          }
          bullet.setExploded();
          if (base.frame == 4) // base destroyed = game over
          {
            System.out.println("end game 1");
            if (base != null)
            {
              endGame();
            }
          }
          return true;
        }
        return false; // bullet in open field, still moving
      }
    }
    else
    {
      // Bullet has gone off the edge of the map
      bullet.setExploded();
      return true;
    }
  }

  /**
   * Clears a tile when a bullet hits it.  Only tiles of type 1 are destroyed.
   *
   * @param x the tile column index
   * @param y the tile row index
   */
  private void clearTile(int x, int y)
  {
    // Only type 1 becomes empty tile 0; every other solid tile stays.
    if (level.tiles[x][y] == 1)
    {
      level.tiles[x][y] = 0; // replace wall with empty space
    }
  }

  /**
   * Tests whether a bullet has collided with any solid terrain.  Checks three
   * tiles across the bullet's direction of travel (centre plus the two
   * neighbours) and clears any destructible tile among them.
   *
   * @param bullet the bullet in flight
   * @param x      the tile column the bullet occupies
   * @param y      the tile row the bullet occupies
   * @return true if the bullet hit solid terrain, false if no terrain hit
   */
  public boolean hitTerrain(Bullet bullet, int x, int y)
  {
    switch (bullet.dir)
    {
      case 0:
      case 1:
        // Flying vertically (up or down): check three tiles in the same row
        if (isSolid(x - 1, y) || isSolid(x, y) || isSolid(x + 1, y))
        {
          // All three tiles go to clearTile, which removes only type-1 tiles. A hit on a type-2
          // tile therefore still breaks any type-1 neighbours.
          clearTile(x - 1, y);
          clearTile(x, y);
          clearTile(x + 1, y);
          return true;
        }
        break;

      case 2:
      case 3:
        // Flying horizontally (right or left): check three tiles in the same column
        if (isSolid(x, y - 1) || isSolid(x, y) || isSolid(x, y + 1))
        {
          clearTile(x, y - 1);
          clearTile(x, y);
          clearTile(x, y + 1);
          return true;
        }
        break;
    }
    return false; // no solid tiles in path
  }

  /**
   * Tests whether a specific map tile blocks projectiles.
   * Tile types 0, 3 and 4 let bullets pass; all others are solid.
   *
   * @param x tile column
   * @param y tile row
   * @return true if the tile blocks projectiles, false if passable
   */
  public boolean isSolid(int x, int y)
  {
    // Bullets pass tile types 0, 3 and 4, while canMove stops tanks on types 1, 2 and 3. So type 3
    // stops tanks but not bullets, type 4 stops neither, and type 2 stops both and is never
    // cleared.
    if (level.tiles[x][y] == 0 || level.tiles[x][y] == 4 || level.tiles[x][y] == 3)
    {
      return false;
    }
    return true;
  }

  /**
   * Tests whether the player or an enemy tank has picked up an active bonus
   * and applies its effect.  For the player:
   *   PICKUP_BOMB: Bomb — destroys all enemies on the map.
   *   PICKUP_LIFE: Extra life — increments player lives.
   *   PICKUP_TWIN_SHOT: Twin shot — the player fires two bullets at once.
   *   PICKUP_FREEZE: Freeze — stops all enemies for a while.
   *   PICKUP_INVULNERABLE: Invulnerability for a few seconds.
   * An enemy picking up a bonus turns it against the player.
   */
  public void checkBonuses()
  {
    if (player == null)
    {
      return;
    }

    int px = player.x;
    int py = player.y;

    for (int idx = 0; idx < bonusCount; idx++)
    {
      if (bonuses[idx] == null || !bonuses[idx].active)
      {
        continue;
      }

      // No overlap between player bounding box and bonus bounding box (12px vs 8px)?
      if (px + 12 < bonuses[idx].x || py + 12 < bonuses[idx].y || bonuses[idx].x + 8 < px || bonuses[idx].y + 8 < py)
      {
        // Bonus not touched by the player — check if an enemy stepped on it
        for (int idx2 = 0; idx2 < enemyCount; idx2++)
        {
          if (enemies[idx2] == null)
          {
            continue;
          }

          int ex = enemies[idx2].x;
          int ey = enemies[idx2].y;

          if (ex + 12 >= bonuses[idx].x && ey + 12 >= bonuses[idx].y && bonuses[idx].x + 8 >= ex && bonuses[idx].y + 8 >= ey)
          {
            // Enemy collected a bonus — apply the effect against the player
            switch (bonuses[idx].kind)
            {
              case Codes.PICKUP_BOMB: // bomb: hits the player
                explosionX = player.x;
                explosionY = player.y;
                player.damage(3);
                GameMIDlet.instance.health--;
                bonuses[idx].active = false;
                break;

              case Codes.PICKUP_LIFE: // one more enemy to spawn
                level.enemyLimit++;
                bonuses[idx].active = false;
                break;

              case Codes.PICKUP_TWIN_SHOT: // twin shot for this enemy
                enemies[idx2].twinShot = true;
                bonuses[idx].active = false;
                break;

              case Codes.PICKUP_FREEZE: // freezes the player
                player.active = false;
                bonuses[idx].active = false;
                break;

              case Codes.PICKUP_INVULNERABLE: // no effect for enemies
                bonuses[idx].active = false;
                break;
            }
          }
        }
        continue;
      }

      // Player collected the bonus — apply effect
      player.startHealth = player.kind;

      switch (bonuses[idx].kind)
      {
        case Codes.PICKUP_BOMB: // BOMB: detonate all enemy tanks
          for (int idx2 = 0; idx2 < enemyCount; idx2++)
          {
            if (enemies[idx2] != null)
            {
              // Assign explosion position for each of the 3 enemy slots
              if (idx2 == 0)
              {
                // There is one explosion slot per enemy index 0..2.
                explosionX = enemies[idx2].x;
                explosionY = enemies[idx2].y;
              }
              if (idx2 == 1)
              {
                explosion2X = enemies[idx2].x;
                explosion2Y = enemies[idx2].y;
              }
              if (idx2 == 2)
              {
                explosion3X = enemies[idx2].x;
                explosion3Y = enemies[idx2].y;
              }
              enemies[idx2].damage(4);
            }
          }
          bonuses[idx].active = false;
          break;

        case Codes.PICKUP_LIFE: // EXTRA LIFE
          GameMIDlet.instance.health++;
          bonuses[idx].active = false;
          break;

        case Codes.PICKUP_TWIN_SHOT: // TWIN SHOT
          player.twinShot = true;
          bonuses[idx].active = false;
          break;

        case Codes.PICKUP_FREEZE: // FREEZE: stop all enemies
          for (int idx2 = 0; idx2 < enemyCount; idx2++)
          {
            if (enemies[idx2] != null)
            {
              enemies[idx2].active = false; // freeze each enemy
            }
          }
          bonuses[idx].active = false;
          break;

        case Codes.PICKUP_INVULNERABLE: // INVULNERABILITY
          // effectTimer is shared with the spawn shield; see TickTask.
          effectTimer = 10; // set effect duration ticks
          invulnerable = true;
          bonuses[idx].active = false;
          break;
      }
    }
  }

  /**
   * Marks the enemy slot at the given index as occupied after a spawn.
   *
   * @param index enemy slot index (mapped via index % 3)
   */
  public void markSlotTaken(int index)
  {
    // With three enemies, index % 3 equals the enemy index.
    switch (index % 3)
    {
      case 0:
        slotTaken[0]  = true;
        slotTimers[0] = 0x19; // 25
        break;
      case 1:
        slotTaken[1]  = true;
        slotTimers[1] = 0x19;
        break;
      case 2:
        slotTaken[2]  = true;
        slotTimers[2] = 0x19;
        break;
    }
  }

  /**
   * Checks whether the enemy at the given index may spawn into its slot's
   * spawn zone.  The slot must be free and no other dead enemy may be
   * waiting in the zone; in that case the slot is marked occupied.
   *
   * @param index enemy index (its slot is index % 3)
   * @return true if the enemy may spawn now
   */
  public boolean canSpawn(int index)
  {
    int slot = index % 3;
    switch (slot)
    {
      case 0: // top-left zone
        // The slot stays blocked while slotTaken is set. markSlotTaken sets it after a spawn, and
        // it is cleared when the slot's enemy dies in EnemyTask or through the cheat key.
        if (!slotTaken[slot])
        {
          for (int other = 0; other < enemyCount; other++)
          {
            // The top-left zone is x and y in 0..11.
            if (enemies[index] != enemies[other] && enemies[other] != null && enemies[other].dead && enemies[other].x >= 0 && enemies[other].x < 12 && enemies[other].y >= 0 && enemies[other].y < 12)
            {
              slotTaken[slot]  = true;
              slotTimers[slot] = 0x19;
              return false;
            }
          }
          return true;
        }
        break;

      case 1: // top-centre zone
        if (!slotTaken[slot])
        {
          for (int other = 0; other < enemyCount; other++)
          {
            // With mapWidth 128, the centre zone is x strictly between 52 and 76.
            if (enemies[index] != enemies[other] && enemies[other] != null && enemies[other].dead && enemies[other].x > mapWidth / 2 - 12 && enemies[other].x < mapWidth / 2 + 12 && enemies[other].y >= 0 && enemies[other].y < 12)
            {
              slotTaken[slot]  = true;
              slotTimers[slot] = 0x19;
              return false;
            }
          }
          return true;
        }
        break;

      case 2: // top-right zone
        if (!slotTaken[slot])
        {
          for (int other = 0; other < enemyCount; other++)
          {
            // With mapWidth 128, the right zone is x strictly between 104 and 128.
            if (enemies[index] != enemies[other] && enemies[other] != null && enemies[other].dead && enemies[other].x > mapWidth - 24 && enemies[other].x < mapWidth && enemies[other].y >= 0 && enemies[other].y < 12)
            {
              slotTaken[slot]  = true;
              slotTimers[slot] = 0x19;
              return false;
            }
          }
          return true;
        }
        break;
    }
    // This is reached only when the slot's slotTaken flag is set.
    return false;
  }

  /**
   * Fires a bullet from the given tank toward its current facing direction.
   * Spawns the projectile at the appropriate edge of the tank (based on dir)
   * and assigns its kind from the tank's state and type.
   *
   * @param tank   the tank that is firing
   * @param bullet the idle bullet object to populate with flight data
   */
  public void fireBullet(Tank tank, Bullet bullet)
  {
    int bx = 0;
    int by = 0;

    switch (tank.dir)
    {
      case 0: // facing UP: fire from top edge
        // x+4 centres the 4-px bullet on the 12-px tank, leaving 4 px on either side. A tank
        // facing up at (20,40) fires from (24,40).
        bx = tank.x + 4;
        by = tank.y;
        break;
      case 1: // facing DOWN: fire from bottom edge
        // Down and right shots start at y+12 or x+12, on the tank's far edge.
        bx = tank.x + 4;
        by = tank.y + 12;
        break;
      case 2: // facing RIGHT: fire from right edge
        bx = tank.x + 12;
        by = tank.y + 4;
        break;
      case 3: // facing LEFT: fire from left edge
        bx = tank.x;
        by = tank.y + 4;
        break;
    }

    if (tank.state == 4 || tank.type == Codes.ENEMY_HEAVY) // state 4, or the heaviest enemy type
    {
      bullet.reset(bx, by, Codes.HEAVY_BULLET, tank.dir);
    }
    else
    {
      bullet.reset(bx, by, Codes.BULLET, tank.dir);
    }
  }

  /**
   * Checks whether the current level has been cleared.  A level is clear when
   * the player has lives left, all enemy tanks are dead, the base is not
   * destroyed and the player tank still exists.
   *
   * @return true if the level is cleared and the player can advance, false otherwise
   */
  public boolean isStageClear()
  {
    if (GameMIDlet.instance.health < 1) // no lives left
    {
      return false;
    }

    // Any enemy still alive means the level is not done
    for (int idx = 0; idx < enemyCount; idx++)
    {
      // Alive means not in state 5. Null slots count as cleared.
      if (enemies[idx] != null && enemies[idx].state != 5)
      {
        return false;
      }
    }

    if (base.frame == 4) // home base destroyed
    {
      return false;
    }

    if (player == null) // player entity was destroyed / removed
    {
      return false;
    }

    return true; // all conditions met: level cleared
  }

  /**
   * Tears down the current level and either advances to the next level
   * (if cleared and not the final level) or returns to the menu.
   * Cleans up timers, threads, and all game objects, calls System.gc()
   * to free memory, and sets the GameMIDlet's level/health for next play.
   */
  public void endGame()
  {
    System.out.println("end game A");

    // Stop the player tank from moving or firing during teardown
    if (player != null)
    {
      player.moving = false;
      player.fireReady = false;
    }
    System.out.println("end game a1");

    // Cancel the repeating timers so no new tasks fire during game end
    moveTimer.cancel();
    shotTimer.cancel();
    fireTimer.cancel();
    bonusTimer.cancel();
    repaintTimer.cancel();
    tickTimer.cancel();
    System.gc(); // free any garbage accumulated during play

    try
    {
      // This pauses whichever thread called endGame (the game loop or a timer thread).
      Thread.sleep(1200); // let the game loop finish its current iteration
    }
    catch (Exception ex) {}

    // Cancel and release the tasks and timers
    stopTimers();

    // Dispose of all enemy tank objects
    for (int idx = 0; idx < enemyCount; idx++)
    {
      if (enemies[idx] != null)
      {
        enemies[idx] = null;
      }
    }

    gameEnded = true;

    // Dispose of the level data
    level.tiles = null;
    level.tileBackup = null;
    // isStageClear does not read level, so it can be released first. base and player are read by
    // isStageClear and are released only after it.
    level = null;

    gameThread = null;
    // Enemies are already null, so isStageClear now depends only on lives, base.frame and whether
    // player is set. A level time-out is a loss because TickTask sets base.frame to 4 first.
    System.gc();

    // Advance to the next level or return to menu
    if (isStageClear())
    {
      GameMIDlet.instance.level++; // increment level counter

      // Level indexes run 0..9. Finishing index 9 counts as a win and resets to level 0 with 3
      // lives.
      if (GameMIDlet.instance.level >= 10) // beyond all levels: game complete
      {
        GameMIDlet.instance.state   = GameMIDlet.stateWon;
        GameMIDlet.instance.level   = 0;
        GameMIDlet.instance.health  = 3; // restore initial lives

        GameMIDlet.setScreen(GameMIDlet.stateMenu, 0, 0);
      }
      else
      {
        // Normal transition to the next level scene
        GameMIDlet.setScreen(GameMIDlet.stateLevel, 0, 0);
      }
    }
    else
    {
      // Level lost
      GameMIDlet.instance.state = GameMIDlet.stateLost;
      GameMIDlet.setScreen(GameMIDlet.stateMenu, 0, 0);
      GameMIDlet.instance.health = 3; // reset lives
    }

    // Dispose of the base and all bullets
    if (base != null)
    {
      base = null;
    }

    for (int idx = 0; idx < maxBullets; idx++)
    {
      if (bullets[idx] != null)
      {
        bullets[idx].setExploded();
        bullets[idx] = null;
      }
    }
    System.gc();

    // Dispose of pickups and the player tank
    if (bonuses != null)
    {
      bonuses = null;
    }
    if (player != null)
    {
      player = null;
    }
  }

  /**
   * Cancels the timer tasks and nullifies the timer/task references.
   * Called during endGame() and when the player exits mid-game.
   */
  private void stopTimers()
  {
    // Cancel the scheduled TimerTask objects
    moveTask.cancel();
    shotTask.cancel();
    fireTask.cancel();
    bonusTask.cancel();
    repaintTask.cancel();

    // Nullify timer references so they can be GC'd
    shotTimer  = null;
    moveTimer  = null;
    fireTimer  = null;
    bonusTimer  = null;
    repaintTimer = null;

    // Nullify task references
    moveTask  = null;
    shotTask  = null;
    fireTask  = null;
    bonusTask = null;
    repaintTask = null;
  }

  /**
   * Renders the full game screen: terrain level, all sprites (base, tanks,
   * bullets, pickups), explosion animations, the HUD (lives, enemy count, timer),
   * and pause/exit overlays when not in STATE_GAME.
   *
   * @param graphics the Graphics context for drawing
   */
  public void paint(Graphics graphics)
  {
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

    switch (state)
    {
      case STATE_GAME: // ---- normal gameplay rendering ----
      {
        // Clear the entire screen until the first enemy has spawned
        if (firstFrame)
        {
          // firstFrame stays true until the first enemy respawn in EnemyTask.
          graphics.setColor(0x4E, 0xB0, 0xE4); // sky blue background
          graphics.fillRect(0, 0, GameMIDlet.instance.screenWidth, GameMIDlet.instance.screenHeight);
        }

        graphics.setColor(0, 0, 0);

        // Draw the terrain layer
        level.drawLevel(graphics);

        // Set clipping to the map viewport so sprites don't draw outside it
        graphics.setClip(0 + offsetX, 0 + offsetY, mapWidth, mapHeight);

        // Draw active bonus pickups
        for (int idx = 0; idx < bonusCount; idx++)
        {
          if (bonuses[idx] != null && bonuses[idx].active)
          {
            bonuses[idx].draw(graphics);
          }
        }

        // Draw all enemy tanks
        for (int idx = 0; idx < enemyCount; idx++)
        {
          if (enemies[idx] != null)
          {
            enemies[idx].draw(graphics);
          }
        }

        // Draw the player tank and its invulnerability visual
        if (player != null)
        {
          player.draw(graphics);

          if (invulnerable || shieldActive)
          {
            if (!blinkOn)
            {
              // The flag flips on every paint, about every 50 ms at the repaint rate, so the
              // protection overlay flashes.
              blinkOn = true;  // toggle the blinking visual
            }
            else
            {
              blinkOn = false;
            }
            SpriteSheet.getInstance().drawHelp(graphics, player.x, player.y, blinkOn);
          }
        }

        // Draw primary explosion when an explosion position was set
        if (explosionX != -500 && explosionY != -500)
        {
          // -500 means no explosion pending. Each explosion is drawn on one paint and then reset,
          // so it shows for a single frame.
          graphics.setClip(0 + offsetX, 0 + offsetY, mapWidth, mapHeight);
          SpriteSheet.getInstance().drawSmallBoom(graphics, explosionX + offsetX, explosionY + offsetY);
          explosionX = -500;  // reset to off-screen so it doesn't redraw
          explosionY = -500;
        }

        // Draw secondary explosion
        if (explosion2X != -500 && explosion2Y != -500)
        {
          graphics.setClip(0 + offsetX, 0 + offsetY, mapWidth, mapHeight);
          SpriteSheet.getInstance().drawSmallBoom(graphics, explosion2X + offsetX, explosion2Y + offsetY);
          explosion2X = -500;
          explosion2Y = -500;
        }

        // Draw tertiary explosion
        if (explosion3X != -500 && explosion3Y != -500)
        {
          graphics.setClip(0 + offsetX, 0 + offsetY, mapWidth, mapHeight);
          SpriteSheet.getInstance().drawSmallBoom(graphics, explosion3X + offsetX, explosion3Y + offsetY);
          explosion3X = -500;
          explosion3Y = -500;
        }

        // Draw the home base last of the map objects
        base.draw(graphics);

        // Draw all active bullets in flight
        for (int idx = 0; idx < maxBullets; idx++)
        {
          if (bullets[idx].visible)
          {
            bullets[idx].draw(graphics);
          }
        }

        // ---- Draw the HUD overlay (icons and text) ----
        SpriteSheet.getInstance().drawHud(graphics);
        SpriteSheet.getInstance().drawLife(graphics);

        // Restore the map clip rectangle for the HUD text
        graphics.setClip(0 + offsetX, 0 + offsetY, mapWidth, mapHeight);
        graphics.setColor(255, 255, 255); // white text

        // The count starts from 3, relying on enemyCount being 3. Slots in state 5 are subtracted.
        int remaining = 3; // start counting from max enemy slots

        for (int idx = 0; idx < enemyCount; idx++)
        {
          if (enemies[idx].state == 5) // state 5 = dead, don't count it
          {
            remaining--;
          }
        }

        // Total remaining enemies includes both un-spawned and not-yet-dead
        enemiesLeft = level.enemyLimit + remaining;
        // The value stored here is also the end-of-level test in EnemyTask.
        graphics.drawString("X" + enemiesLeft, 0x6C + offsetX, 5 + offsetY, 0);

        // Each hit decrements lives, so the count can drop below zero. The stored value is clamped
        // to 0 here, in paint.
        if (GameMIDlet.instance.health < 0)
        {
          GameMIDlet.instance.health = 0;
        }
        graphics.drawString("X" + GameMIDlet.instance.health, 0xD + offsetX, 0x73 + offsetY, 0);

        if (timeLeft < 10) // turn red when time is critically low
        {
          graphics.setColor(0xFF, 0, 0);
        }
        graphics.drawString(String.valueOf(timeLeft), 0x3E + offsetX, 2 + offsetY, 0);
        break;
      }

      case STATE_PAUSE: // ---- paused ----
        drawPauseMenu(graphics, 1);
        break;

      case STATE_EXIT: // ---- confirm exit dialog ----
        drawPauseMenu(graphics, 2);
        break;
    }
  }

  /**
   * Renders the overlay box for the pause and exit confirmation screens.
   * Draws a black bordered box in the map viewport with either
   * "Paused, press * to start" or "Exit, are you sure?" text.
   *
   * @param graphics the Graphics context to draw on
   * @param menuType 1 = pause, 2 = exit confirmation
   */
  public void drawPauseMenu(Graphics graphics, int menuType)
  {
    switch (menuType)
    {
      case 1: // PAUSE MENU
        graphics.setClip(0 + offsetX, 0 + offsetY, mapWidth, mapHeight);
        graphics.setColor(0);                                        // black fill
        graphics.fillRect(20 + offsetX, 50 + offsetY, 85, 30);
        graphics.setColor(255, 255, 255);                            // white border
        graphics.drawRect(22 + offsetX, 53 + offsetY, 82, 27);
        graphics.drawString("暂停,*键开始", 30 + offsetX, 60 + offsetY, 0);
        break;

      case 2: // EXIT CONFIRMATION
        graphics.setClip(0 + offsetX, 0 + offsetY, mapWidth, mapHeight);
        graphics.setColor(0);
        graphics.fillRect(20 + offsetX, 50 + offsetY, 85, 30);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(22 + offsetX, 53 + offsetY, 82, 27);
        graphics.drawString("退出,确定吗?", 30 + offsetX, 60 + offsetY, 0); // "Exit? Sure?"
        break;
    }
  }

  /**
   * Main loop: ends the game when the player is gone, respawns the player
   * after a death, moves the player while a direction key is held and snaps
   * it to the 4-pixel grid otherwise, then sleeps for currentDelay.
   */
  public void run()
  {
    while (gameThread != null)
    {
      if (state == STATE_GAME)
      {
        // player is nulled first, so endGame skips the player flags and isStageClear reports a
        // loss.
        if (GameMIDlet.instance.health <= 0 && player != null)
        {
          player = null;
          endGame();
          return;
        }

        if (player == null)
        {
          System.out.println("end game 2");
          endGame();
          return;
        }

        if (player.dead)
        {
          if (GameMIDlet.instance.health > 0)
          {
            // Respawn with a temporary shield
            level.respawnCount--;
            // The respawn shield lasts 5 one-second ticks, while the level start gives 10.
            // effectTimer is shared with the pickup invulnerability.
            shieldActive = true;
            effectTimer = 5;
            player.reset();
            player.dir = 0;
          }
          else
          {
            GameMIDlet.instance.health = 0;
            endGame();
          }
        }
        else if (player.moving)
        {
          // canMove returns true when blocked, so update() runs only on a clear path. For the
          // player, moving is the direction-key-held flag: keyPressed sets it and keyReleased
          // clears it.
          if (!canMove(player, -1))
          {
            player.update();
          }
        }
        else
        {
          // Finish the step to the 4-pixel grid after the key is released
          if (player.x % 4 != 0)
          {
            // At speed 2 the tank can stop 2 px off the 4-px grid. Finishing the step in the
            // facing direction restores alignment, so x=22 facing right becomes 24.
            switch (player.dir)
            {
              case 2:
                player.x = player.x + 2;
                break;
              case 3:
                player.x = player.x - 2;
                break;
            }
          }
          if (player.y % 4 != 0)
          {
            switch (player.dir)
            {
              case 0:
                player.y = player.y - 2;
                break;
              case 1:
                player.y = player.y + 2;
                break;
            }
          }
        }

        if (player != null)
        {
          if (player.state != 0 && player.state != 2 && player.state != 5)
          {
            player.startHealth--;
            if (player.startHealth == 0)
            {
              if (player.state == 3)
              {
                currentDelay = sleepDelay;
              }
              else
              {
                player.state = 0;
              }
            }
          }

          try
          {
            // currentDelay (120 ms) sets the player's step rate, separately from the enemy timer.
            Thread.sleep(currentDelay);
          }
          catch (Exception ex) {}
        }
      }
    }
  }

  /**
   * Always returns false.
   *
   * @param tank the tank to test
   * @return false
   */
  public boolean checkTile(Tank tank)
  {
    int cx = tank.x / 4;
    int cy = tank.y / 4;
    return false;
  }

  /**
   * Always returns false.
   *
   * @param tank the tank to test
   * @return false
   */
  public boolean checkTank(Tank tank)
  {
    return false;
  }

  /**
   * Handles key presses: * toggles pause, # toggles the exit dialog (FIRE
   * then quits), direction keys and 2/4/6/8 steer the player, FIRE and 5 shoot.
   *
   * @param keyCode the pressed key
   */
  public void keyPressed(int keyCode)
  {
    int gameAction = getGameAction(keyCode);
    if (player != null)
    {
      // All keys are ignored once player is null.
      if (keyCode == KEY_STAR)
      {
        if (state == STATE_GAME)
        {
          state = STATE_PAUSE;
          pauseTimers(true);
        }
        else
        {
          state = STATE_GAME;
          pauseTimers(false);
        }
      }
      else if (keyCode == KEY_POUND)
      {
        if (state != STATE_EXIT)
        {
          state = STATE_EXIT;
          pauseTimers(true);
        }
        else
        {
          state = STATE_GAME;
          pauseTimers(false);
        }
      }

      // Exit confirmed
      if (state == STATE_EXIT && gameAction == FIRE)
      {
        // Nulling gameThread makes run() leave its loop at the next check.
        stopTimers();
        gameThread = null;
        GameMIDlet.instance.destroyApp(true);
        GameMIDlet.quit();
        return;
      }

      if (player.state != 5)
      {
        // Cheat key: destroy all enemies
        if (GameMIDlet.instance.levelsUnlocked && keyCode == KEY_NUM7)
        {
          // The bound of 3 and the use of slotTaken[idx] rely on enemyCount being 3.
          for (int idx = 0; idx < 3; idx++)
          {
            if (enemies[idx] != null)
            {
              enemies[idx].state = 5;
              enemies[idx].dead  = true;
              slotTaken[idx] = false;
            }
          }
        }

        // Key 5 is handled before the game-action switch, so it fires whatever game action the
        // device maps to it.
        if (keyCode == KEY_NUM5)
        {
          player.fireReady = true;
          player.cooldown = player.cooldownFrames;
          return;
        }

        // The numeric fallback runs only for keys whose game action is none of the cases below.
        switch (getGameAction(keyCode))
        {
          case UP:
            player.dir = 0;
            player.moving = true;
            return;
          case LEFT:
            player.dir = 3;
            player.moving = true;
            return;
          case RIGHT:
            player.dir = 2;
            player.moving = true;
            return;
          case DOWN:
            player.dir = 1;
            player.moving = true;
            return;
          case FIRE:
            player.fireReady = true;
            player.cooldown = player.cooldownFrames;
            return;
          default:
            switch (keyCode)
            {
              case KEY_NUM2:
                player.dir = 0;
                player.moving = true;
                return;
              case KEY_NUM4:
                player.dir = 3;
                player.moving = true;
                return;
              case KEY_NUM5:
                player.fireReady = true;
                player.cooldown = player.cooldownFrames;
                return;
              case KEY_NUM6:
                player.dir = 2;
                player.moving = true;
                return;
              case KEY_NUM8:
                player.dir = 1;
                player.moving = true;
                return;
            }
            break;
        }
      }
    }
  }

  /**
   * Stops the game timers (all but the repaint timer) when pausing, or
   * recreates and reschedules them when resuming.
   *
   * @param pause true to stop the timers, false to restart them
   */
  private void pauseTimers(boolean pause)
  {
    if (pause)
    {
      // The repaint timer is left running so the pause or exit overlay keeps being drawn. Pressing
      // # while paused pauses a second time, finds these references null, and the exception is
      // swallowed here.
      try
      {
        moveTimer.cancel();
        shotTimer.cancel();
        fireTimer.cancel();
        bonusTimer.cancel();
        tickTimer.cancel();
        moveTimer = null;
        shotTimer = null;
        fireTimer = null;
        bonusTimer = null;
        tickTimer = null;
        moveTask.cancel();
        shotTask.cancel();
        fireTask.cancel();
        bonusTask.cancel();
        tickTask.cancel();
      }
      catch (Exception ex) {}
      System.gc();
    }
    else
    {
      // A cancelled java.util.Timer, and a TimerTask that was already scheduled or cancelled, can
      // never be scheduled again. Resuming therefore builds fresh timers and tasks instead of
      // reusing the old ones.
      moveTimer = new Timer();
      moveTask  = new EnemyTask(this);
      moveTimer.scheduleAtFixedRate(moveTask, 0L, moveInterval);

      shotTimer = new Timer();
      shotTask  = new BulletTask(this);
      shotTimer.scheduleAtFixedRate(shotTask, 0L, shotInterval);

      bonusTimer = new Timer();
      bonusTask  = new BonusTask(this);
      // Resuming restarts the bonus wait from a full 25 s.
      bonusTimer.scheduleAtFixedRate(bonusTask, bonusInterval, bonusInterval);

      tickTimer = new Timer();
      tickTask  = new TickTask(this);
      tickTimer.schedule(tickTask, 0L, tickInterval);

      fireTimer = new Timer();
      fireTask  = new FireTask(this);
      fireTimer.scheduleAtFixedRate(fireTask, 0L, fireInterval);
    }
  }

  /**
   * Stops the player's movement when a direction key is released.
   *
   * @param keyCode the released key
   */
  public void keyReleased(int keyCode)
  {
    if (player == null)
    {
      return;
    }

    // Only keys mapped to a direction game action stop the tank. A numeric key without such a
    // mapping leaves moving set.
    switch (getGameAction(keyCode))
    {
      case UP:
        player.moving = false;
        break;
      case LEFT:
        player.moving = false;
        break;
      case RIGHT:
        player.moving = false;
        break;
      case DOWN:
        player.moving = false;
        break;
    }
  }

  /**
   * Inner TimerTask: runs once per second.  Counts down frozen tanks until
   * they move again, decrements the level clock (ending the game when it runs
   * out), and counts down the player's invulnerability effects.
   */
  static class TickTask extends TimerTask
  {
    private final BattleCanvas canvas;

    TickTask(BattleCanvas canvas)
    {
      this.canvas = canvas;
    }

    public void run()
    {
      // ---- Frozen enemies thaw after a countdown ----
      for (int idx = 0; idx < canvas.enemyCount; idx++)
      {
        // freezeTimer counts frozen seconds. It starts at 10 and is reset to 10 after each thaw, so
        // every freeze lasts 10 ticks.
        if (!canvas.enemies[idx].active) // frozen enemy
        {
          canvas.enemies[idx].freezeTimer--;
          if (canvas.enemies[idx].freezeTimer == 0) // freeze expired
          {
            canvas.enemies[idx].active = true;  // enemy now moves again
            canvas.enemies[idx].freezeTimer = Tank.FREEZE_SECONDS;
          }
        }
      }

      // ---- Frozen player thaws after a countdown ----
      if (!canvas.player.active)
      {
        // An enemy picking up PICKUP_FREEZE freezes the player, who thaws through the same
        // countdown.
        canvas.player.freezeTimer--;
        if (canvas.player.freezeTimer == 0)
        {
          canvas.player.active = true;
          canvas.player.freezeTimer = Tank.FREEZE_SECONDS;
        }
      }

      // ---- Main level timer countdown ----
      if (canvas.timerPaused == 0) // only tick while zero
      {
        canvas.timeLeft--;

        // Starting at 100, the clock reaches 0 after about 100 s. Setting base.frame to 4 makes
        // isStageClear fail, so running out of time ends the level as a loss.
        if (canvas.timeLeft == 0) // time expired — destroy base to end level
        {
          canvas.explosionX = canvas.base.x;
          canvas.explosionY = canvas.base.y;
          canvas.base.frame = 4; // base destroyed
          canvas.endGame();
          return;
        }
      }

      // ---- Invulnerability countdowns ----
      if (canvas.player != null && canvas.player.state != 5)
      {
        // The invulnerability pickup and the spawn shield share effectTimer. While both are on,
        // only the pickup counts down, and the shield then gets a fresh 10 ticks. Neither counts
        // down while the player is in state 5.
        if (canvas.invulnerable)
        {
          canvas.effectTimer--;
          if (canvas.effectTimer == 0) // pickup invulnerability expired
          {
            canvas.invulnerable = false;
            canvas.effectTimer = 10;
          }
        }
        else if (canvas.shieldActive)
        {
          canvas.effectTimer--;
          if (canvas.effectTimer == 0) // shield expired
          {
            canvas.shieldActive = false;
            canvas.effectTimer = 10;
          }
        }
      }
    }
  }

  /**
   * Inner TimerTask: runs at fireInterval (700ms) and handles firing:
   *   1. A random enemy that is alive, not frozen and ready fires; with the
   *      twin-shot pickup it fires a second bullet.
   *   2. A shot requested by the player is fired once no player bullet is
   *      still in flight.
   */
  static class FireTask extends TimerTask
  {
    int index;
    private final BattleCanvas canvas;

    FireTask(BattleCanvas canvas)
    {
      this.canvas = canvas;
    }

    public void run()
    {
      // ---- Enemy firing ----
      index = Math.abs(canvas.random.nextInt()) % 3;

      canvas.enemies[index].restartCooldown();

      if (canvas.enemies[index] != null && canvas.enemies[index].state != 5 && canvas.enemies[index].active && canvas.enemies[index].fireReady)
      {
        if (!canvas.enemies[index].active)
        {
          return;
        }

        canvas.enemies[index].restartCooldown();

        // Find the first idle bullet slot and fire from this enemy
        for (int idx = 0; idx < canvas.maxBullets; idx++)
        {
          // An exploded bullet stays visible until BulletTask hides it, so its slot is not reused
          // early.
          if (!canvas.bullets[idx].visible)
          {
            canvas.fireBullet(canvas.enemies[index], canvas.bullets[idx]);
            // active=true marks an enemy bullet for checkBullet.
            canvas.bullets[idx].active = true;
            break;
          }
        }

        // Twin shot: fire a second bullet 8 pixels behind the first
        if (canvas.enemies[index].twinShot)
        {
          for (int idx = 0; idx < canvas.maxBullets; idx++)
          {
            if (!canvas.bullets[idx].visible)
            {
              canvas.fireBullet(canvas.enemies[index], canvas.bullets[idx]);
              canvas.bullets[idx].active = true;

              switch (canvas.enemies[index].dir)
              {
                // The second bullet starts 8 px behind the first: facing up from (24,40), it
                // starts at (24,48).
                case 0: canvas.bullets[idx].y = canvas.bullets[idx].y + 8; break;
                case 1: canvas.bullets[idx].y = canvas.bullets[idx].y - 8; break;
                case 2: canvas.bullets[idx].x = canvas.bullets[idx].x - 8; break;
                case 3: canvas.bullets[idx].x = canvas.bullets[idx].x + 8; break;
              }
              break;
            }
          }
        }
      }

      // ---- Player firing ----
      // The player's fireReady flag is set by the fire key and cleared once the shot is fired.
      if (canvas.player != null && canvas.player.fireReady)
      {
        if (!canvas.player.active)
        {
          return; // frozen player can't fire
        }

        // Wait until no player bullet is in flight before shooting again
        for (int idx = 0; idx < canvas.maxBullets; idx++)
        {
          // A bullet with active false belongs to the player. While one is in the pool, the
          // player's next shot waits.
          if (canvas.bullets[idx] != null && canvas.bullets[idx].state != 1 && !canvas.bullets[idx].active)
          {
            return; // a player bullet is still flying
          }
        }

        canvas.player.restartCooldown();

        // Find the first idle bullet slot and fire the player's shot
        for (int idx = 0; idx < canvas.maxBullets; idx++)
        {
          if (!canvas.bullets[idx].visible)
          {
            canvas.fireBullet(canvas.player, canvas.bullets[idx]);
            canvas.bullets[idx].active = false; // player bullet
            canvas.player.fireReady = false; // consume the requested shot
            break;
          }
        }

        // Twin shot: fire a second bullet 8 pixels behind the first
        if (canvas.player.twinShot)
        {
          for (int idx = 0; idx < canvas.maxBullets; idx++)
          {
            if (!canvas.bullets[idx].visible)
            {
              canvas.fireBullet(canvas.player, canvas.bullets[idx]);
              canvas.bullets[idx].active = false;
              canvas.player.fireReady = false;

              switch (canvas.player.dir)
              {
                // Each case returns, which ends this run after the second player shot.
                case 0: canvas.bullets[idx].y = canvas.bullets[idx].y + 8; return;
                case 1: canvas.bullets[idx].y = canvas.bullets[idx].y - 8; return;
                case 2: canvas.bullets[idx].x = canvas.bullets[idx].x - 8; return;
                case 3: canvas.bullets[idx].x = canvas.bullets[idx].x + 8; return;
                default: return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Inner TimerTask: runs at moveInterval (120ms) and handles all enemy movement,
   * collision detection, and spawning logic.
   */
  static class EnemyTask extends TimerTask
  {
    int dir;
    private final BattleCanvas canvas;

    EnemyTask(BattleCanvas canvas)
    {
      this.canvas = canvas;
    }

    public void run()
    {
      for (int idx = 0; idx < canvas.enemyCount; idx++)
      {
        if (canvas.enemies[idx] != null)
        {
          // Health 0 still counts as alive; only a negative value destroys the enemy.
          if (canvas.enemies[idx].health < 0) // enemy destroyed
          {
            canvas.enemies[idx].state = 5;
            canvas.enemies[idx].dead  = true;
            // slotTaken is indexed by enemy index here, which equals its slot when there are three
            // enemies.
            canvas.slotTaken[idx] = false;
          }

          if (canvas.enemies[idx].dead) // spawn a new enemy in this slot
          {
            // enemyLimit counts enemies still to spawn. An enemy picking up PICKUP_LIFE raises it by
            // one.
            if (canvas.level.enemyLimit == 0) // no more enemies to spawn
            {
              // nothing to do
            }
            else if (canvas.canSpawn(idx)) // spawn zone is free
            {
              if (!canvas.firstFrame) // the first spawn keeps its preset start
              {
                // Pick a random spawn zone (left, centre, or right top)
                switch (Math.abs(canvas.random.nextInt()) % 3)
                {
                  case 0:
                    canvas.enemies[idx].setStart(0, 0);
                    break;
                  case 1:
                    // mapWidth/2 = 64 and mapWidth-12 = 116, the same starts that loadLevel uses.
                    canvas.enemies[idx].setStart(canvas.mapWidth / 2, 0);
                    break;
                  case 2:
                    canvas.enemies[idx].setStart(canvas.mapWidth - 12, 0);
                    break;
                }
              }
              else
              {
                canvas.firstFrame = false;
              }

              canvas.enemies[idx].reset();
              canvas.level.enemyLimit--; // one fewer enemy to spawn this level
              canvas.markSlotTaken(idx);
            }
          }
          else if (canvas.canMove(canvas.enemies[idx], -1)) // path blocked: turn
          {
            canvas.enemies[idx].restartCooldown();

            canvas.enemies[idx].dir = canvas.enemies[idx].dir + 1;
            if (canvas.enemies[idx].dir > 3)
            {
              // Wrap to a random direction 0-2
              dir = Math.abs(canvas.random.nextInt()) % 3;
              canvas.enemies[idx].dir = dir;
            }
          }
          else // path is clear: move one step
          {
            canvas.enemies[idx].moving = true;
            canvas.enemies[idx].update();
            // checkBonuses tests the player as well, so pickups are also collected on enemy steps.
            canvas.checkBonuses(); // check if tanks can grab pickups
          }
        }

        // enemiesLeft is recomputed only in paint(), so this end test sees a kill only after a
        // repaint. It runs after each enemy, not once per tick.
        if (canvas.isStageClear() && canvas.enemiesLeft <= 0)
        {
          System.out.println("end game 3");
          canvas.endGame();
          return;
        }
      }
    }
  }

  /**
   * Inner TimerTask: runs at shotInterval (50ms) and advances all visible
   * bullets.  Calls checkBullet() for each one to test collisions; exploded
   * bullets are hidden on the next tick.
   */
  static class BulletTask extends TimerTask
  {
    private final BattleCanvas canvas;

    BulletTask(BattleCanvas canvas)
    {
      this.canvas = canvas;
    }

    public void run()
    {
      for (int idx = 0; idx < canvas.maxBullets; idx++)
      {
        if (canvas.bullets[idx] == null || !canvas.bullets[idx].visible)
        {
          continue; // skip idle bullets
        }

        // An exploded bullet stays visible for one extra 50 ms tick before hide(). Until then
        // FireTask does not reuse its slot.
        if (canvas.bullets[idx].isExploded())
        {
          canvas.bullets[idx].hide(); // already detonated last tick
        }
        else
        {
          // The move comes first, so collisions are tested at the new position.
          canvas.bullets[idx].move();

          canvas.checkBullet(canvas.bullets[idx]);
        }
      }
    }
  }

  /**
   * Inner TimerTask: runs at bonusInterval (25 seconds) and ticks active
   * pickups or spawns a new one in an empty slot.
   */
  static class BonusTask extends TimerTask
  {
    private final BattleCanvas canvas;

    BonusTask(BattleCanvas canvas)
    {
      this.canvas = canvas;
    }

    public void run()
    {
      for (int idx = 0; idx < canvas.bonusCount; idx++)
      {
        if (canvas.bonuses[idx] != null)
        {
          // Collecting a bonus sets active false, so the next spawn comes at the following 25 s
          // tick.
          if (canvas.bonuses[idx].active) // already spawned and still on the map
          {
            canvas.bonuses[idx].tick(1);
          }
          else // slot is empty; spawn a new pickup
          {
            canvas.bonuses[idx].spawn();
          }
        }
      }
    }
  }

  /**
   * Inner TimerTask: runs at repaintInterval (50ms) and calls repaint() to
   * trigger a screen redraw at approximately 20 frames per second.
   */
  static class RepaintTask extends TimerTask
  {
    private final BattleCanvas canvas;

    RepaintTask(BattleCanvas canvas)
    {
      this.canvas = canvas;
    }

    public void run()
    {
      // repaint() only queues a redraw; paint() runs later on the UI thread.
      canvas.repaint();
    }
  }
}
