/*
 * Simulates one rider on a track as a per-frame state machine with riding, airborne, rail, fallen
 * and finished states, plus trick animations copied onto up to three scene nodes, trick scoring,
 * the star meter and boost. update(int) counts down timers, hands the frame to updateRide,
 * updateRun, updatePhysics, updateSpin or updateBodyTimer by state, then places and ticks the
 * nodes and updates steering, points and stars. Off the rail, most paths run applyEvent and
 * updateHeights and then let the Actor body move through the track. On a rail, updatePhysics sets
 * the body position itself along the path segment chosen by findHit and computeSegment. Collision
 * codes left in body.hitU and body.hitV are turned by applyEvent into pickups, checkpoints,
 * respawns, falls and the finish. create must build the rider before update or reset, releaseNodes
 * ends its use, and the static leftSide and the GameState scratch vectors are shared by all
 * riders.
 */
package unnamed;

import java.util.Vector;

import unnamed.SceneLoader.HitBox;
import unnamed.SceneLoader.Tile;

/** Rider entity for track game. Model, physics, boost. */
public final class Rider {
  /**
   * Frames counted toward the rail sway flip: swayFlip toggles each time this reaches 180.
   * Steering on the rail adds 3 more per frame, so active correction flips the drift direction
   * sooner.
   */
  private int tickCounter;
  private boolean swayFlip;
  public int action;
  public int boost;
  /**
   * Banked score in tenths, since getScore divides by 10. It grows only on a scored landing and at
   * the finish event.
   */
  private int scoreAccum;
  /**
   * Points of the current chain, added on each airborne trick frame and each rail frame. They are
   * multiplied into scoreAccum on a scored landing or at the finish, and thrown away when the
   * rider falls off a rail.
   */
  private int trickPoints;
  /**
   * Moves in the current chain: one per started trick, per rail grab and per wrap of a loopable
   * trick. It multiplies trickPoints when they are banked and is cleared on landing.
   */
  private int repeatCount = 0;
  /**
   * 1 normally and 2 after a type-3 pickup. Each state handler puts it back to 1 once timer has
   * run down to 0 or below.
   */
  private byte multiplier = 1;
  /**
   * Counts down by frameDelta each update and never goes below -1. The multiplier pickup sets it
   * to 20000.
   */
  public int timer = -1;
  public byte rankType = 0;
  public byte bestRank = 0;
  /**
   * Star meter from 0 to 1000. stars is points / 250 capped at 4, and starting a boost spends 250.
   */
  public int points;
  public int stars;
  public boolean finished;
  /**
   * Rail lean, changed by sway drift and steering. Leaving the range -4096..4096 makes the rider
   * fall off the rail.
   */
  public int balance;
  public boolean isNpc;
  public ChaseCamera ai;
  public SceneNode mainNode;
  public SceneNode shadowNode;
  public SceneNode effectNode;
  public SceneNode overlayNode;
  private int lastRandom = -1;
  public int index;
  /**
   * Ground push thresholds with hysteresis: the push starts once speed drops below farDist and
   * continues until speed reaches nearDist. updatePhysics also uses nearDist / 4 as the rail speed
   * gain.
   */
  public short nearDist;
  public short farDist;
  public byte riderKind;
  public MapView track;
  public Actor body;
  // state: 0=riding, 1=airborne, 2=on rail, 3=fallen, 4=finished
  public byte state;
  public short resetX;
  public int resetY;
  public short resetZ;
  public int resetAngle;
  public short resetTileX;
  public short resetTileZ;
  // 4096 = fully held at the grab anchor, fades out while on the rail.
  public int slipFactor;
  /**
   * Frames of boost left. boostRate is the push in units of 1/1024, applied as boostRate >> 10 and
   * reduced by 1024 on each frame it is used.
   */
  public int boostTimer;
  public int boostRate;
  /**
   * Hysteresis flag for the ground push: true while the rider is being pushed back up to nearDist.
   */
  public boolean wasNear;
  public int frameDelta;
  public int recoverTimer;
  public long ticks;
  public long totalFrames;
  /**
   * Highest stepCount seen during the current air time. Landing compares it with the landing
   * height to pick the landing animation.
   */
  public int peakHeight;
  public boolean transitioning;
  /**
   * Turn step on the ground. It runs from 20 to 40 while one direction is held, and updateRide
   * adds 4 more.
   */
  public int turnRate2 = 20;
  /**
   * Lean amount, moved in steps of 1024 up to ±9216. It selects a single lean frame in update and
   * is zeroed whenever the state is not 0.
   */
  public int steer = 0;
  public boolean landed;
  public boolean jumping;
  public int pendingAction;
  public int lockTimer;
  public int lastInput;
  public int nextInput;
  public int gainRate;
  /**
   * Also feeds body.lift through updateHeights and falls by 2 per call. While above 15 it blocks
   * tryGrab.
   */
  public int stunTimer;
  /**
   * Frames until the next rail speed gain. It is reset to 20 each time bonus grows.
   */
  public int spawnCooldown;
  /**
   * Body position at the moment of the rail grab. updatePhysics blends from here onto the rail
   * while slipFactor fades.
   */
  public int anchorX;
  public int anchorZ;
  public int angleOffset;
  /**
   * Rail speed, starting from the ground speed at the grab. Each rail frame advances at least 15,
   * and bonus is capped at 100.
   */
  public int bonus;
  /**
   * Rail found by findHit, as an index into track.sprites, with its current segment.
   * segmentProgress runs from 0 to segmentLength along that segment.
   */
  public int hitIndex;
  public int hitSegment;
  public int segmentLength;
  public int segmentProgress;
  public byte otherIndex;
  public Vector pickups;
  public short pickupNotice;
  public boolean bonusPickup;
  /**
   * Frames left during which a repeat of the same hitU/hitV pair is ignored by applyEvent.
   */
  public int eventCooldown;
  public int lastEventType;
  public int lastEventArg;
  public boolean blink;
  public int animId;
  /**
   * Counts down every update and wraps from below -5000 back to -1. Rail grabs and landings wait
   * until it is negative, so setting it to 10 holds them off for about 10 frames.
   */
  public int spinTimer = 0;
  public boolean animFlag = false;
  public boolean hasFlip = false;
  /**
   * View cell where the last type-80 pickup was taken, so a single cell pays out only once in a
   * row.
   */
  private short[] tileKey = {-1, -1};
  /**
   * Shared by all riders: written by the last canAttack call that passed its range and cone tests,
   * and then read by findRival.
   */
  private static boolean leftSide = false;

  /**
   * Starting stunTimer for a ground jump. updateHeights turns it into lift of 26, 24, 22 and so
   * on, one value per frame.
   */
  private static int stunFrames() {
    return 26;
  }

  /**
   * Rail speed gain per 20 frames. For example, the player's nearDist of 90 gives 22.
   */
  private static int scaleDown(int distance) {
    return distance >> 2;
  }

  private static int steerPush() {
    return 240;
  }

  private static int swayPush() {
    return 110;
  }

  /**
   * Builds a rider for one of four characters, where any index above 2 uses the fourth model. It
   * also builds its body at the track's drag-state start and picks the shadow model. NPCs get
   * smaller push thresholds (60/50 against 90/70) and a body with snapHeading set.
   */
  public static Rider create(int characterIndex, MapView track,
      boolean isNpc) {
    Rider rider = new Rider();
    rider.isNpc = isNpc;
    switch (characterIndex) {
      case 0:
        rider.riderKind = 10;
        rider.mainNode = GameState.getCharacterModel(0);
        break;
      case 1:
        rider.riderKind = 3;
        rider.mainNode = GameState.getCharacterModel(1);
        break;
      case 2:
        rider.riderKind = 5;
        rider.mainNode = GameState.getCharacterModel(2);
        break;
      default:
        rider.riderKind = 4;
        rider.mainNode = GameState.getCharacterModel(3);
        break;
    }
    rider.tickCounter = 0;
    rider.ticks = 0;
    rider.totalFrames = 0;
    rider.pickups = new Vector();
    rider.pickups.removeAllElements();
    rider.mainNode.setFrame(0);
    rider.mainNode.setSpeed((byte) 10);
    rider.blink = true;
    rider.ai = new ChaseCamera();
    rider.index = characterIndex;
    rider.track = track;
    rider.recoverTimer = 0;

    rider.body = new Actor(
        track.dragState.offsetX,
        track.dragState.offsetY,
        track.dragState.tileSize,
        track.dragState.startX,
        track.dragState.startY,
        track.dragState.rows);
    rider.body.snapHeading = isNpc;

    if (isNpc) {
      rider.nearDist = (short) (30 << 1);
      rider.farDist = (short) (25 << 1);
    } else {
      rider.nearDist = (short) (45 << 1);
      rider.farDist = (short) (35 << 1);
    }

    // Model -357 is registered only once. Both shadow models are then loaded from it on every
    // create call.
    if (ModelRegistry.get(-357) == null) {
      ModelRegistry.register(-357, "/data/3d/JSR/misc/sbh_fx");
    }
    GameState.loadModel(701,
        "/data/3d/JSR/misc/sbh_dude_shadow1_",
        -357, 1);
    GameState.loadModel(702,
        "/data/3d/JSR/misc/sbh_chick_shadow1_",
        -357, 1);
    // Character 0 uses shadow model 701 and every other character uses 702. The node may be null,
    // and each later shadow access checks for that.
    if (characterIndex != 0) {
      rider.shadowNode = GameState.getModel(702);
    } else {
      rider.shadowNode = GameState.getModel(701);
    }
    if (rider.shadowNode != null) {
      rider.shadowNode.setFrame(0);
      rider.shadowNode.setSpeed((byte) 10);
    }

    return rider;
  }

  /**
   * trickPoints / 10. For example, 127 pending points show as 12.
   */
  public final int getTrickScore() {
    return trickPoints / 10;
  }

  public final int getScore() {
    return scoreAccum / 10;
  }

  /**
   * Current chain length times the pickup multiplier. For example, 3 moves under a doubled
   * multiplier give 6.
   */
  public final int comboMultiplier() {
    return repeatCount * multiplier;
  }

  /**
   * Records the move as the current action and sets the per-frame points gain used while jumping.
   * Repeating the same action halves the gain (5 becomes 2, 3 becomes 1) and sets animFlag, which
   * also halves the per-frame trick points in updateRun.
   */
  private void setAction(int action) {
    boolean same = this.action == action;
    animFlag = this.action == action;
    switch (action) {
      case 55:
      case 145:
      case 413:
      case 428:
        gainRate = 5 >> (same ? 1 : 0);
        break;
      case 70:
        gainRate = 0;
        break;
      case 180:
      case 90:
        gainRate = 3 >> (same ? 1 : 0);
        if (boost >= 60) {
          this.trickPoints += 12;
        } else {
          this.trickPoints += 5;
        }
        break;
      case 193:
      case 160:
      case 443:
      case 463:
        gainRate = 5 >> (same ? 1 : 0);
        break;
      default:
        break;
    }

    // Rail actions never count as a repeat, so every rail grab keeps full trick points.
    if (action == 90 ||
        action == 180) {
      animFlag = false;
    }
    hasFlip = animFlag;
    this.action = action;
  }

  /**
   * Tells whether the current trick animation has passed maxDuration percent of its frame span,
   * used to judge landings and trick chaining. When the rider is not jumping the answer is isNpc.
   * After a landing, and for rail animations, the answer is false.
   */
  private boolean checkProgress(int maxDuration) {
    if (!jumping) return isNpc;
    if (landed) return false;
    int start = this.animId;
    int frame = this.mainNode.getFrame();
    int end = 0;
    switch (this.animId) {
      case 55:
        end = 69;
        break;
      case 70:
        end = 89;
        break;
      case 90:
      case 100:
      case 180:
      case 190:
        return false;
      case 145:
        end = 159;
        break;
      case 160:
        end = 179;
        break;
      case 193:
        end = 222;
        break;
      case 413:
        end = 427;
        break;
      case 428:
        end = 442;
        break;
      case 443:
        end = 462;
        break;
      case 463:
        end = 492;
        break;
      default:
        break;
    }
    // Both values are 12-bit fixed point fractions.
    int target = (maxDuration << 12) / 100;
    // Example: trick 55 spans 55..69. At frame 66, progress = (11 << 12) / 14 = 3218, and the
    // target for 70 is 2867, so the result is true.
    int progress = ((frame - start) << 12) / (end - start);
    boolean isClose = false;
    isClose = progress > target;
    return isClose;
  }

  /**
   * Starts trick type 1 to 4 from the air. It does nothing for type 0 or after a rail-end exit,
   * and NPCs cannot start types 1 and 2. Each type has a plain animation and a boosted one: the
   * player gets the boosted one once boost reaches 60, except that type 4 picks the boosted range
   * only for a boosted player and the plain range otherwise.
   */
  private void startMove(int type) {
    if (type == 0) return;
    if (finished) return;
    if (type == 1 || type == 2) {
      if (isNpc) {
        return;
      }
    }
    pendingAction = type;
    lockTimer = 200;
    jumping = true;
    landed = false;
    transitioning = false;
    // Each case restarts all three nodes at frame 0 and sets the trick's frame range on them
    // before setAction records the move. For example, type 3 plays 193..222, or 463..492 when
    // boosted.
    switch (pendingAction) {
      case 1: {
        if (this.boost < 60 || isNpc) {
          animId = 145;
          this.mainNode.setFrame(0);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(0, 1);
          this.mainNode.setRange(145, 159);
          if (shadowNode != null) {
            shadowNode.setRange(0, 1);
            shadowNode.setRange(145, 159);
          }
          if (overlayNode != null) {
            overlayNode.setRange(0, 1);
            overlayNode.setRange(145, 159);
          }
          setAction(145);
        } else {
          animId = 428;
          this.mainNode.setFrame(0);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(0, 1);
          this.mainNode.setRange(428, 442);
          if (shadowNode != null) {
            shadowNode.setRange(0, 1);
            shadowNode.setRange(428, 442);
          }
          if (overlayNode != null) {
            overlayNode.setRange(0, 1);
            overlayNode.setRange(428, 442);
          }
          setAction(428);
        }
        break;
      }

      case 2: {
        if (this.boost < 60 || isNpc) {
          animId = 55;
          this.mainNode.setFrame(0);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(0, 1);
          if (shadowNode != null) {
            shadowNode.setRange(0, 1);
          }
          if (overlayNode != null) {
            overlayNode.setRange(0, 1);
          }
          this.mainNode.setRange(55, 69);
          if (shadowNode != null) {
            shadowNode.setRange(55, 69);
          }
          if (overlayNode != null) {
            overlayNode.setRange(55, 69);
          }
          setAction(55);
        } else {
          animId = 413;
          this.mainNode.setFrame(0);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(0, 1);
          if (shadowNode != null) {
            shadowNode.setRange(0, 1);
          }
          if (overlayNode != null) {
            overlayNode.setRange(0, 1);
          }
          this.mainNode.setFrame(0);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(413, 427);
          if (shadowNode != null) {
            shadowNode.setRange(413, 427);
          }
          if (overlayNode != null) {
            overlayNode.setRange(413, 427);
          }
          setAction(413);
        }
        break;
      }

      case 3: {
        if (this.boost < 60 || isNpc) {
          animId = 193;
          this.mainNode.setFrame(0);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(0, 1);
          this.mainNode.setRange(193, 222);
          if (shadowNode != null) {
            shadowNode.setRange(0, 1);
            shadowNode.setRange(193, 222);
          }
          if (overlayNode != null) {
            overlayNode.setRange(0, 1);
            overlayNode.setRange(193, 222);
          }
          setAction(193);
        } else {
          animId = 463;
          this.mainNode.setFrame(0);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(0, 1);
          this.mainNode.setRange(463, 492);
          if (shadowNode != null) {
            shadowNode.setRange(0, 1);
            shadowNode.setRange(463, 492);
          }
          if (overlayNode != null) {
            overlayNode.setRange(0, 1);
            overlayNode.setRange(463, 492);
          }
          setAction(463);
        }
        break;
      }

      case 4: {
        if (this.boost >= 60 && !isNpc) {
          animId = 443;
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          this.mainNode.setFrame(0);
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(0, 1);
          this.mainNode.setRange(443, 462);
          if (shadowNode != null) {
            shadowNode.setRange(0, 1);
            shadowNode.setRange(443, 462);
          }
          if (overlayNode != null) {
            overlayNode.setRange(0, 1);
            overlayNode.setRange(443, 462);
          }
          setAction(443);
        } else {
          animId = 160;
          this.mainNode.setFrame(0);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
          }
          this.mainNode.setRange(0, 1);
          this.mainNode.setRange(160, 179);
          if (shadowNode != null) {
            shadowNode.setRange(0, 1);
            shadowNode.setRange(160, 179);
          }
          if (overlayNode != null) {
            overlayNode.setRange(0, 1);
            overlayNode.setRange(160, 179);
          }
          setAction(160);
        }
        break;
      }

      // Unknown types undo the jumping flag set above, so no loop mode is set and no move is
      // counted.
      default:
        this.jumping = false;
        lockTimer = 0;
        break;
    }
    // A started trick plays once (loop mode 1), and its end is detected later through isPlaying
    // and getFrame. Each started trick lengthens the chain.
    if (jumping) {
      this.mainNode.setLoopMode((byte) 1);
      if (shadowNode != null) {
        shadowNode.setLoopMode((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setLoopMode((byte) 1);
      }
      repeatCount++;
    }
  }

  /**
   * After this the rider must not be updated, drawn or reset, since those methods dereference the
   * fields cleared here.
   */
  public final void releaseNodes() {
    ai.reset();
    ai = null;
    mainNode = null;
    track = null;
    shadowNode = null;
    overlayNode = null;
    body = null;
    effectNode = null;
  }

  /**
   * Returns the rider to the track's start for a new run: it clears scores, boost, timers and
   * pickups, and places the model and body at the drag-state start. The start also becomes the
   * respawn checkpoint used by event 13.
   */
  public final void reset() {
    balance = 0;
    pickups.removeAllElements();
    ticks = 0;
    totalFrames = 0;
    action = 0;
    stunTimer = 0;
    points = 0;
    stars = 0;
    boost = 0;
    scoreAccum = 0;
    trickPoints = 0;
    repeatCount = 0;
    multiplier = 1;
    timer = -1;
    boostTimer = 0;
    boostRate = 0;
    wasNear = false;
    animFlag = false;
    jumping = false;
    tileKey[0] = -1;
    tileKey[1] = -1;
    state = 0;
    bestRank = 0;

    mainNode.setPosition(track.dragState.offsetX, track.dragState.offsetY, track.dragState.tileSize);

    mainNode.setRotation(track.dragState.columns, track.dragState.rows, track.dragState.levels);

    animId = 30;
    mainNode.setRange(30, 39);
    mainNode.setLoopMode((byte) 2);
    if (shadowNode != null) {
      shadowNode.setRange(30, 39);
      shadowNode.setLoopMode((byte) 2);
    }
    if (overlayNode != null) {
      overlayNode.setRange(30, 39);
      overlayNode.setLoopMode((byte) 2);
    }

    resetX = (short) track.dragState.offsetX;
    resetY = track.dragState.offsetY;
    resetZ = (short) track.dragState.tileSize;
    resetAngle = 1024 + track.dragState.rows;
    resetTileX = track.dragState.startX;
    resetTileZ = track.dragState.startY;

    body.reset(
        track.dragState.offsetX,
        track.dragState.offsetY,
        track.dragState.tileSize,
        track.dragState.startX,
        track.dragState.startY,
        track.dragState.rows);
  }

  /**
   * Only reads: passes v to mainNode.getDirection, the call canAttack uses for the facing. Nothing
   * is moved.
   */
  public final void moveTo(Vector3D v) {
    mainNode.getDirection(v);
  }

  public final boolean hasBoost() {
    if (this.boostTimer > 0) {
      return true;
    }
    return false;
  }

  public final boolean hasFinished() {
    if (this.state == 4) {
      return true;
    }
    return false;
  }

  public final boolean isOnRail() {
    if (this.state == 2) {
      return true;
    }
    return false;
  }

  /**
   * Ends a rail ride. A normal exit makes the rider airborne, pays a boost of 10 and marks the
   * move as landed. A fall (fell true) only drops balance and the chain, since the caller has
   * already set the fall state and animation.
   */
  private void leaveRail(boolean fell) {
    if (!fell) {
      gainRate = 0;
      state = 1;
      // Example: moving dx = 40, dz = 0 gives len = 40, pushX = 0 and pushZ = -25. With balance
      // below -1400 the rider is moved 25 units to one side, and above 1400 to the other side.
      if (!finished && (balance > 1400 || balance < -1400)) {
        // Push sideways off the rail, towards the side the rider leaned to.
        int dx = body.posX - body.prevX;
        int dz = body.posZ - body.prevZ;
        int len = Math.abs(dx) + Math.abs(dz);
        int pushX = dz * 25 / len;
        int pushZ = -dx * 25 / len;
        if (balance < 0) {
          body.posX += pushX;
          body.posZ += pushZ;
        } else {
          body.posX -= pushX;
          body.posZ -= pushZ;
        }
      }
      balance = 0;
      lockTimer = 0;
      // The two rail poses switch to their short exit ranges 100..102 and 190..192, which
      // updateRun treats as accepting new tricks.
      switch (animId) {
        case 90:
          animId = 100;
          mainNode.setRange(100, 102);
          if (shadowNode != null) {
            shadowNode.setRange(100, 102);
          }
          if (overlayNode != null) {
            overlayNode.setRange(100, 102);
          }
          break;
        case 180:
          animId = 190;
          mainNode.setRange(190, 192);
          if (shadowNode != null) {
            shadowNode.setRange(190, 192);
          }
          if (overlayNode != null) {
            overlayNode.setRange(190, 192);
          }
          break;
        default:
          break;
      }
      mainNode.setLoopMode((byte) 1);
      if (shadowNode != null) {
        shadowNode.setLoopMode((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setLoopMode((byte) 1);
      }
      // Air time is measured from the height at the moment the rider leaves the rail.
      peakHeight = body.stepCount;
      points += 0;
      // The sound plays only when this gain takes boost from below 60 up to 60.
      if ((boost + 10) >= 60 && boost < 60) {
        GameState.gameView.playSfx(6);
      }
      if (GameRules.boostEnabled()) {
        boost = Math.min(boost + 10, 60);
      }
      landed = true;
    } else {
      balance = 0;
      trickPoints = 0;
      repeatCount = 0;
    }
    // Both exits move the body once in this frame, so the rider does not stay on the rail's last
    // point.
    updateHeights();
    body.move(track);
  }

  /**
   * One rail frame. It advances along the current path segment, sets position and heading
   * directly, checks track triggers and then applies balance. The rail is left at the path's end,
   * by the jump input or by a fall.
   */
  private void updatePhysics(int input) {
    boostTimer--;
    if (boostTimer < 0) {
      boostTimer = 0;
      boostRate = 0;
    }
    totalFrames += 1L;
    Tile path = track.sprites[hitIndex];
    // tryGrab sets 4096, so four rail frames (3072, 2048, 1024, 0) finish the blend from the grab
    // anchor onto the rail.
    slipFactor -= 1024;
    if (slipFactor < 0) {
      slipFactor = 0;
    }
    body.offsetX = 0;
    body.offsetZ = 0;
    // Body coordinates are kept local to a 4096-wide tile, about ±2048. Crossing an edge moves to
    // the next tile, and offsetX/offsetZ carry the shift so positions from the old tile can be
    // restated in the new one.
    if (body.posX > 2048) {
      body.tileX++;
      body.offsetX = -4096;
    }
    if (body.posX < -2048) {
      body.tileX--;
      body.offsetX = 4096;
    }
    if (body.posZ > 2048) {
      body.tileZ++;
      body.offsetZ = -4096;
    }
    if (body.posZ < -2048) {
      body.tileZ--;
      body.offsetZ = 4096;
    }
    // prev is the position at the start of this frame, restated in the current tile. currentSpeed
    // and the trigger raycasts depend on it.
    body.prevX = body.posX + body.offsetX;
    body.prevY = body.posY;
    body.prevZ = body.posZ + body.offsetZ;
    // Fraction along the segment, for example progress 30 of length 120 gives t = 0.25 and rest =
    // 0.75.
    double t = (double) segmentProgress / segmentLength;
    double rest = (double) (segmentLength - segmentProgress) / segmentLength;
    // Path values are absolute x, y, z triples. Subtracting tile * 4096 + 2048 makes them
    // tile-local like the body position.
    short ax = (short) (path.values[hitSegment * 3 + 0] - body.tileX * 4096 - 2048);
    int ay = path.values[hitSegment * 3 + 1];
    short az = (short) (path.values[hitSegment * 3 + 2] - body.tileZ * 4096 - 2048);
    short bx = (short) (path.values[hitSegment * 3 + 3] - body.tileX * 4096 - 2048);
    int by = path.values[hitSegment * 3 + 4];
    short bz = (short) (path.values[hitSegment * 3 + 5] - body.tileZ * 4096 - 2048);
    Vector3D dir = GameState.tmpVecA;
    dir.x = bx - ax;
    dir.y = 0;
    dir.z = bz - az;
    Vector3D forward = GameState.tmpVecB;
    forward.x = 0;
    forward.y = 0;
    forward.z = 4096;
    // acos only gives 0 to half a turn, so the sign of dir.x picks the side.
    boolean negative = dir.x < 0;
    dir.normalizeInPlace();
    int angle = MathUtil.acos(dir.dot(forward));
    if (negative) {
      angle = -angle;
    }
    // Blend from the grab anchor onto the rail as slipFactor fades.
    body.posX = (int) (bx * t + ax * rest) * (4096 - slipFactor) + (anchorX + body.offsetX) * slipFactor >> 12;
    body.posY = (by * segmentProgress + ay * (segmentLength - segmentProgress)) / segmentLength;
    body.posZ = (int) (bz * t + az * rest) * (4096 - slipFactor) + (anchorZ + body.offsetZ) * slipFactor >> 12;
    body.savedX = body.posX;
    body.savedY = body.posY;
    body.savedZ = body.posZ;
    body.savedAngle = body.heading;
    // Moves the grab heading by one full turn of 4096 so that it lies within half a turn of the
    // rail heading, and the blend does not swing the long way round.
    if (angleOffset + 2048 < angle) {
      angleOffset += 4096;
    }
    body.heading = angle * (4096 - slipFactor) + angleOffset * slipFactor >> 12;
    body.smoothHeading = body.heading;
    // Rail frames earn trick points every frame: 12 when boosted, 5 otherwise.
    if (boost >= 60) {
      trickPoints += 12;
    } else {
      trickPoints += 5;
    }
    int speed;
    // Rail speed is never below 15 per frame. A boost adds boostRate >> 10 on top, for example 50,
    // then 49 and so on.
    if ((speed = bonus) < 15) {
      speed = 15;
    }
    if (boostTimer > 0) {
      segmentProgress += boostRate >> 10;
      boostRate -= 1024;
    }
    segmentProgress += speed;
    // Every 20 rail frames bonus grows by nearDist / 4, up to 100.
    if (spawnCooldown <= 0) {
      spawnCooldown = 20;
      bonus += scaleDown(nearDist);
    }
    if (bonus > 100) {
      bonus = 100;
    }
    spawnCooldown--;
    body.hitU = 0;
    body.hitV = 0;
    // Checks every trigger in the current tile cell. The frame's movement from prev to pos is
    // moved into each trigger's transform and raycast against its mesh, and the first hit supplies
    // the event code and argument.
    HitBox cell = track.getCell(body.tileX, body.tileZ);
    for (int i = 0; i < cell.keyCount; i++) {
      GameState.tmpVecA.x = body.posX;
      GameState.tmpVecA.y = body.posY;
      GameState.tmpVecA.z = body.posZ;
      GameState.tmpVecB.x = body.prevX;
      GameState.tmpVecB.y = body.prevY;
      GameState.tmpVecB.z = body.prevZ;
      Actor.applyTo(GameState.tmpVecA, cell.keyframes[i].transform);
      Actor.applyTo(GameState.tmpVecB, cell.keyframes[i].transform);
      TriangleMesh2 shape = track.effects[cell.keyframes[i].trackIndex];
      if (Collision.raycastHit(GameState.tmpVecB.x, GameState.tmpVecB.y, GameState.tmpVecB.z,
          GameState.tmpVecA.x, GameState.tmpVecA.y, GameState.tmpVecA.z, shape)) {
        body.hitU = cell.keyframes[i].time;
        body.hitV = cell.keyframes[i].value;
        break;
      }
    }
    // Events run before the segment advance. The finish event sets state 4 and ends the rail frame
    // here.
    applyEvent();
    if (state == 4) {
      return;
    }
    // Carries surplus progress into following segments, re-measuring each one as the 3D distance
    // between its endpoints.
    while (segmentProgress >= segmentLength) {
      segmentProgress -= segmentLength;
      hitSegment++;
      // No segment is left: the rail ends with a lift of 20 and an exit that marks finished, which
      // blocks new tricks until the next landing.
      if (hitSegment >= path.count - 1) {
        stunTimer = 20;
        finished = true;
        leaveRail(false);
        return;
      }
      int dx = path.values[hitSegment * 3 + 0] - path.values[hitSegment * 3 + 3];
      int dy = path.values[hitSegment * 3 + 1] - path.values[hitSegment * 3 + 4];
      int dz = path.values[hitSegment * 3 + 2] - path.values[hitSegment * 3 + 5];
      segmentLength = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    // The player's balance drifts by 110 each frame in a direction that flips every 180 counted
    // frames. From 0, an uncorrected drift leaves the ±4096 range after 38 frames.
    tickCounter++;
    if (tickCounter >= 180) {
      swayFlip = !swayFlip;
      tickCounter = 0;
    }
    if (!isNpc) {
      if (swayFlip) {
        balance += swayPush();
      } else {
        balance -= swayPush();
      }
    }
    // Steering moves balance by 240 against the drift direction it names. Input 1 lowers balance
    // and input 2 raises it.
    if (input == 1) {
      balance -= steerPush();
      tickCounter += 3;
    } else if (input == 2) {
      balance += steerPush();
      tickCounter += 3;
    }
    // Still balanced. Input 5 jumps off with 30 frames of lift, and grabs are held off for 10
    // frames through spinTimer.
    if (balance >= -4096 && balance <= 4096) {
      if (input == 5) {
        spinTimer = 10;
        stunTimer = 30;
        leaveRail(false);
        return;
      }
      return;
    }
    // Lost balance: fall off the rail.
    state = 3;
    boost = Math.max(0, boost - 5);
    animId = 120;
    mainNode.setRange(120, 144);
    mainNode.setLoopMode((byte) 1);
    if (shadowNode != null) {
      shadowNode.setRange(120, 144);
      shadowNode.setLoopMode((byte) 1);
    }
    if (overlayNode != null) {
      overlayNode.setRange(120, 144);
      overlayNode.setLoopMode((byte) 1);
    }
    if (!isNpc) {
      GameState.gameView.playSfx(0);
    }
    leaveRail(true);
  }

  /**
   * Returns the squared distance from point p to segment a-b, and as side effects sets
   * segmentLength to the length of a-b and segmentProgress to the distance along a-b of p's
   * projection. findHit relies on those side effects when it accepts a segment.
   */
  private int computeSegment(int ax, int ay, int az, int bx,
                             int by, int bz, int px, int py, int pz) {
    segmentProgress = 0;
    int abdx = bx - ax;
    int abdy = by - ay;
    int abdz = bz - az;
    int apdx = px - ax;
    int apdy = py - ay;
    int apdz = pz - az;
    int bpx = px - bx;
    int bpy = py - by;
    int bpz = pz - bz;
    int dot = (abdx * apdx) + (abdy * apdy) + (abdz * apdz);
    int lenSq = (abdx * abdx) + (abdy * abdy) + (abdz * abdz);
    if (lenSq == 0) lenSq = 1;
    segmentLength = (int) Math.sqrt(lenSq);
    int apLenSq = (apdx * apdx) + (apdy * apdy) + (apdz * apdz);
    // Squared distance from the point to the infinite line through a and b.
    int lineDistSq = apLenSq - (int) ((((long) dot >> 6) *
        ((long) dot >> 6) << 12) / lenSq);
    // This equals |dot| / |ab|, the projection length along the segment, because apLenSq -
    // lineDistSq is about dot² / lenSq.
    segmentProgress = (int) Math.sqrt(Math.abs(apLenSq - lineDistSq));
    // A projection before a or beyond b measures to the nearer endpoint instead of to the line.
    if (dot <= 0) {
      return apLenSq;
    }
    if (dot >= lenSq) {
      int bpLenSq = (bpx * bpx) + (bpy * bpy) + (bpz * bpz);
      return bpLenSq;
    }
    return lineDistSq;
  }

  /**
   * Searches the rails listed in the current tile's cell for the first segment within 200 units
   * (squared 40000) of the body. On success hitIndex and hitSegment name it, and segmentLength and
   * segmentProgress hold computeSegment's values for that segment.
   */
  private boolean findHit() {
    hitIndex = -1;
    hitSegment = -1;
    segmentProgress = 0;
    HitBox cell = track.getCell(body.tileX, body.tileZ);
    if (cell == null || cell.refCount <= 0) return false;
    for (int i = 0; i < cell.refCount; i++) {
      Tile path = track.sprites[cell.nodeIds[i]];
      int nv = path.count - 1;
      // Segments are tried only while j < count - 4.
      for (int j = 0; j < nv - 3; j++) {
        int ax = path.values[j * 3] - body.tileX * 4096 - 2048;
        int ay = path.values[j * 3 + 1];
        int az = path.values[j * 3 + 2] -
            body.tileZ * 4096 - 2048;
        int bx = path.values[(j + 1) * 3] - body.tileX *
            4096 - 2048;
        int by = path.values[(j + 1) * 3 + 1];
        int bz = path.values[(j + 1) * 3 + 2] -
            body.tileZ * 4096 - 2048;
        // Skips segments whose endpoints both lie beyond the tile edge on x, or both on z.
        if (Math.abs(ax) > 2048 && Math.abs(bx) > 2049) continue;
        if (Math.abs(az) > 2048 && Math.abs(bz) > 2049) continue;
        int distSq = computeSegment(ax, ay, az, bx, by, bz,
            body.posX, body.posY, body.posZ);
        if (distSq < 40000) {
          hitIndex = cell.nodeIds[i];
          hitSegment = j;

          return true;
        }
      }
    }
    return false;
  }

  /**
   * Starts a rail ride when a rail segment is near. The grab keeps the current speed as bonus and
   * stores the anchor and heading that updatePhysics blends away from.
   */
  private void tryGrab() {
    // Blocks grabs just after a jump or rail exit, until updateHeights has brought stunTimer down
    // to 15.
    if (stunTimer > 15) return;
    boolean found = findHit();
    if (found) {
      bonus = currentSpeed();
      slipFactor = 4096;
      anchorX = body.posX;
      anchorZ = body.posZ;
      // Heading reduced to one turn and then moved into -2047..2048.
      angleOffset = body.heading & 0xFFF;
      if (Math.abs(angleOffset) > 2048) {
        angleOffset -= 4096;
      }
      repeatCount++;
      state = 2;
    }
  }

  /**
   * One airborne frame: it runs trick animations, loops and chains, rail grabs from the air, trick
   * points and the landing check.
   */
  private void updateRun(int act) {
    // A boost timer at exactly 1 is held there in the air, and the ground or rail handler ends it
    // later.
    if (boostTimer != 1) {
      boostTimer--;
      if (boostTimer < 0) {
        boostTimer = 0;
        boostRate = 0;
      }
    }
    // A trick that has played out falls back to the 45 range, which accepts a new trick below.
    if (!mainNode.isPlaying()) {
      switch (animId) {
        case 40:
        case 55:
        case 70:
        case 145:
        case 160:
        case 193:
        case 413:
        case 428:
        case 443:
        case 463:
          animId = 45;
          this.mainNode.setRange(45, 54);
          this.mainNode.setLoopMode((byte) 1);
          if (shadowNode != null) {
            shadowNode.setRange(45, 54);
            shadowNode.setLoopMode((byte) 1);
          }
          if (overlayNode != null) {
            overlayNode.setRange(45, 54);
            overlayNode.setLoopMode((byte) 1);
          }
          break;
        default:
          break;
      }
    }

    boolean isAir = false;
    boolean canLoop = false;
    int animStart = 0;
    int loopStart = 0;
    int reverseEnd = 0;
    // For tricks, animStart..loopStart is the part that repeats while the input is held, and
    // reverseEnd is the last frame played when the input changes.
    switch (this.animId) {
      case 40:
      case 45:
      case 100:
      case 190:
        startMove(act);
        break;
      case 55:
        isAir = true;
        animStart = 62;
        loopStart = 62;
        reverseEnd = 69;
        canLoop = false;
        break;
      case 70:
        isAir = true;
        animStart = 75;
        loopStart = 81;
        reverseEnd = 89;
        break;
      case 145:
        isAir = true;
        animStart = 152;
        loopStart = 152;
        reverseEnd = 159;
        canLoop = false;
        break;
      case 160:
        isAir = true;
        animStart = 163;
        loopStart = 173;
        reverseEnd = 179;
        canLoop = true;
        break;
      case 193:
        isAir = true;
        animStart = 196;
        loopStart = 214;
        reverseEnd = 222;
        canLoop = true;
        break;
      case 413:
        isAir = true;
        animStart = 420;
        loopStart = 420;
        reverseEnd = 427;
        canLoop = false;
        break;
      case 428:
        isAir = true;
        animStart = 437;
        loopStart = 437;
        reverseEnd = 442;
        canLoop = false;
        break;
      case 443:
        isAir = true;
        animStart = 446;
        loopStart = 458;
        reverseEnd = 462;
        canLoop = true;
        break;
      case 463:
        isAir = true;
        animStart = 468;
        loopStart = 488;
        reverseEnd = 492;
        canLoop = true;
        break;
      default:
        break;
    }
    if (isAir) {
      // Holding the same input: when the frame reaches loopStart the held part is replayed in a
      // loop, and tricks with canLoop lengthen the chain on each wrap.
      if (act == lastInput && !transitioning) {
        if (this.mainNode.getFrame() >= loopStart) {
          mainNode.setFrame(0);
          mainNode.setRange(animStart, loopStart);
          mainNode.setLoopMode((byte) 2);
          if (shadowNode != null) {
            shadowNode.setFrame(0);
            shadowNode.setRange(animStart, loopStart);
            shadowNode.setLoopMode((byte) 2);
          }
          if (overlayNode != null) {
            overlayNode.setFrame(0);
            overlayNode.setRange(animStart, loopStart);
            overlayNode.setLoopMode((byte) 2);
          }
          if (canLoop) {
            repeatCount++;
          }
        }
      } else if (act != lastInput && !transitioning) {
        // A changed input plays out the trick from its current frame to reverseEnd and marks the
        // transition.
        int frame = this.mainNode.getFrame();
        mainNode.setFrame(0);
        mainNode.setRange(frame, reverseEnd);
        this.mainNode.setLoopMode((byte) 1);
        if (shadowNode != null) {
          shadowNode.setFrame(0);
          shadowNode.setRange(frame, reverseEnd);
          shadowNode.setLoopMode((byte) 1);
        }
        if (overlayNode != null) {
          overlayNode.setFrame(0);
          overlayNode.setRange(frame, reverseEnd);
          overlayNode.setLoopMode((byte) 1);
        }
        transitioning = true;
      } else if (transitioning && checkProgress(70)) {
        startMove(act);
      }
    }

    lockTimer -= 8;
    if (lockTimer < 0) lockTimer = 0;

    // Rail grabs are allowed except during the short rail exit animations. A grab switches to a
    // rail pose and runs a rail frame at once.
    if (this.animId != 100 && this.animId != 190) {
      if (spinTimer < 0) {
        tryGrab();
      }
      if (this.state == 2) {
        if (this.boost < 60 || isNpc) {
          setAction(90);
          animId = 90;
          this.mainNode.setRange(90, 99);
          if (shadowNode != null) {
            shadowNode.setRange(90, 99);
          }
          if (overlayNode != null) {
            overlayNode.setRange(90, 99);
          }
          // The first rail frame runs here, so the blend from the anchor starts in the frame of
          // the grab.
          updatePhysics(0);
        } else {
          setAction(180);
          animId = 180;
          this.mainNode.setRange(180, 189);
          if (shadowNode != null) {
            shadowNode.setRange(180, 189);
          }
          if (overlayNode != null) {
            overlayNode.setRange(180, 189);
          }
          updatePhysics(0);
        }

        this.mainNode.setLoopMode((byte) 2);
        if (shadowNode != null) {
          shadowNode.setLoopMode((byte) 2);
        }
        if (overlayNode != null) {
          overlayNode.setLoopMode((byte) 2);
        }
        jumping = true;
        landed = false;
      }
    }

    switch (this.animId) {
      case 90:
      case 180:
        break;

      case 100:
      case 190:
        if (!mainNode.isPlaying()) {
          animId = 45;
          this.mainNode.setRange(45, 54);
          this.mainNode.setLoopMode((byte) 2);
          if (shadowNode != null) {
            shadowNode.setRange(45, 54);
            shadowNode.setLoopMode((byte) 2);
          }
          if (overlayNode != null) {
            overlayNode.setRange(45, 54);
            overlayNode.setLoopMode((byte) 2);
          }
        }
        break;

      default:
        // Past 80 percent of a trick, and not on a rail, the trick counts as landed: boost grows
        // by 10 and jumping ends.
        if (checkProgress(80) && this.state != 2) {
          if ((boost + 10) >= 60 && boost < 60) {
            GameState.gameView.playSfx(6);
          }
          if (GameRules.boostEnabled()) {
            boost = Math.min(boost + 10, 60);
          }
          landed = true;
          jumping = false;
        }
        // When a trick stops on its last frame, the looping 45 range takes over.
        if (!mainNode.isPlaying() && jumping) {
          boolean atEnd = false;
          switch (this.animId) {
            case 55:
              atEnd = mainNode.getFrame() == 69;
              break;
            case 70:
              atEnd = mainNode.getFrame() == 89;
              break;
            case 145:
              atEnd = mainNode.getFrame() == 159;
              break;
            case 160:
              atEnd = mainNode.getFrame() == 179;
              break;
            case 193:
              atEnd = mainNode.getFrame() == 222;
              break;
            case 413:
              atEnd = mainNode.getFrame() == 427;
              break;
            case 428:
              atEnd = mainNode.getFrame() == 442;
              break;
            case 443:
              atEnd = mainNode.getFrame() == 462;
              break;
            case 463:
              atEnd = mainNode.getFrame() == 492;
              break;
            default:
              break;
          }
          if (atEnd) {
            animId = 45;
            mainNode.setRange(45, 54);
            mainNode.setLoopMode((byte) 2);
            if (shadowNode != null) {
              shadowNode.setRange(45, 54);
              shadowNode.setLoopMode((byte) 2);
            }
            if (overlayNode != null) {
              overlayNode.setRange(45, 54);
              overlayNode.setLoopMode((byte) 2);
            }
          }
        }
        break;
    }

    // Per-frame trick points while jumping, halved when the same action was repeated. For example,
    // trick 70 earns 40, or 20 after a repeat.
    if (jumping) {
      int half = animFlag ? 1 : 0;
      switch (this.animId) {
        case 55:
        case 145:
          trickPoints += 12 >> half;
          break;
        case 70:
          trickPoints += 40 >> half;
          break;
        case 160:
        case 193:
          trickPoints += 12 >> half;
          break;
        case 413:
        case 428:
          trickPoints += 30 >> half;
          break;
        case 443:
        case 463:
          trickPoints += 30 >> half;
          break;
        default:
          break;
      }
    }

    // Only a free airborne rider moves here. A rail grab above switches the state, so these steps
    // are skipped.
    if (this.state == 1) {
      applyEvent();
      updateHeights();
      body.move(this.track);
      if (this.state == 4) return;

      if (peakHeight < body.stepCount) peakHeight = body.stepCount;
      // Touchdown happens at stepCount 64 or below, once spinTimer is negative.
      if (body.stepCount <= 64 && spinTimer < 0) {
        balance = 0;
        finished = false;
        boolean scored = false;
        state = 0;
        switch (this.animId) {
          case 45:
            // From the 45 pose the player lands clean (223) after a drop of at most 400 from the
            // peak. For example, a peak of 300 landing at 64 is a drop of 236, which is clean. A
            // bigger drop, or any NPC, gets the 103 landing.
            if (peakHeight - body.stepCount <= 400 &&
                !isNpc) {
              animId = 223;
              this.mainNode.setRange(223, 232);
              if (shadowNode != null) {
                shadowNode.setRange(223, 232);
              }
              if (overlayNode != null) {
                overlayNode.setRange(223, 232);
              }
            } else {
              animId = 103;
              this.mainNode.setRange(103, 112);
              if (shadowNode != null) {
                shadowNode.setRange(103, 112);
              }
              if (overlayNode != null) {
                overlayNode.setRange(103, 112);
              }
            }
            this.mainNode.setLoopMode((byte) 1);
            if (shadowNode != null) {
              shadowNode.setLoopMode((byte) 1);
            }
            if (overlayNode != null) {
              overlayNode.setLoopMode((byte) 1);
            }
            scored = trickPoints > 0;
            break;
          default:
            // Mid-trick landings: a trick under 70 percent done crashes, except for the rail exit
            // animations, and otherwise plays the 103 landing with no score. Finished tricks score
            // and land clean.
            landed = checkProgress(70);
            if (jumping && !landed || isNpc) {
              if (!landed && this.animId != 100 &&
                  this.animId != 190) {
                boost = Math.max(0, this.boost - 5);
                crash();
                break;
              }
              animId = 103;
              this.mainNode.setRange(103, 112);
              this.mainNode.setLoopMode((byte) 1);
              if (shadowNode != null) {
                shadowNode.setRange(103, 112);
                shadowNode.setLoopMode((byte) 1);
              }
              if (overlayNode != null) {
                overlayNode.setRange(103, 112);
                overlayNode.setLoopMode((byte) 1);
              }
              break;
            }
            scored = trickPoints > 0;
            animId = 223;
            this.mainNode.setRange(223, 232);
            this.mainNode.setLoopMode((byte) 1);
            if (shadowNode != null) {
              shadowNode.setRange(223, 232);
              shadowNode.setLoopMode((byte) 1);
            }
            if (overlayNode != null) {
              overlayNode.setRange(223, 232);
              overlayNode.setLoopMode((byte) 1);
            }
            break;
        }
        // Banks the chain. For example, 120 points, a chain of 3 and multiplier 2 add 720, which
        // getScore shows as 72. The first chain of 5 or more sets bestRank 2 and the first of 3 or
        // more sets 1. Neither is overwritten until reset.
        if (scored) {
          scoreAccum += trickPoints * repeatCount * multiplier;
          points += 0;
          if (repeatCount >= 5) {
            if (bestRank == 0) {
              bestRank = 2;
            }
          }
          if (repeatCount >= 3) {
            if (bestRank == 0) {
              bestRank = 1;
            }
          }
          if ((boost + 10) >= 60 && boost < 60) {
            GameState.gameView.playSfx(6);
          }
        }
        trickPoints = 0;
        repeatCount = 0;
        gainRate = 0;
        stunTimer = 0;
        // The 103 landing plays sound 2 and other landings play sound 1, for the player only.
        setLoop(this.animId == 103);
        jumping = false;
        lockTimer = 0;
      }
    }
  }

  /**
   * One fallen frame. The state returns to 0 once the fall animation stops. The stumble (113) and
   * the fall (120) keep moving the body, and the fall slows with negative push while it touches
   * something.
   */
  private void updateSpin() {
    jumping = false;
    if (timer <= 0) {
      multiplier = 1;
    }
    if (!mainNode.isPlaying()) {
      state = 0;
    }
    switch (this.animId) {
      case 113:
        if (currentSpeed() > 5) {
          this.body.radius = -5;
        }
        applyEvent();
        updateHeights();
        this.body.move(this.track);
        if (this.state == 4) return;
        break;
      case 120:
        // Without body contact the fall moves the body without updating lift.
        if (!this.body.hasCollision) {
          applyEvent();
          this.body.move(this.track);
          if (this.state == 4) return;
          break;
        }
        // Zeroing the tile offsets here and in the default case matters because update and the
        // other handlers never clear them.
        this.body.offsetX = this.body.offsetZ = 0;
        if (currentSpeed() > 30) {
          this.body.radius = -20;
        }
        updateHeights();
        this.body.move(this.track);
        return;

      default:
        this.body.offsetX = this.body.offsetZ = 0;
        break;
    }
  }

  /**
   * The finished state only keeps the multiplier timer running out.
   */
  private void updateBodyTimer() {
    if (timer <= 0) {
      multiplier = 1;
    }
  }

  /**
   * Hands the AI its rider, the other riders and the scene objects. It needs ai, so it must not be
   * called after releaseNodes.
   */
  public final void attachAi(Rider rider, World2 behaviors, Rider player,
                           Camera3 waypoints) {
    ai.attach(rider, behaviors,
            player, waypoints);
  }

  /**
   * Distance moved this frame, taken from prev and pos in the same tile frame, rounded down.
   */
  private int currentSpeed() {
    int dx = body.posX - body.prevX;
    int dy = body.posY - body.prevY;
    int dz = body.posZ - body.prevZ;
    int dist = (int) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
    return dist;
  }

  /**
   * Maps body y from track.progressBounds into 4096..0, clamped, where the lowest y gives 4096.
   * For example, min 0, max 8192 and posY 2048 give 3072.
   */
  public final int getProgress() {
    int min = track.progressBounds.min();
    int progress = (int) (4096.0 + -4096.0 / (track.progressBounds.max() - min) * (body.posY - min));
    if (progress > 4096) {
      return 4096;
    }
    if (progress < 0) {
      return 0;
    }
    return progress;
  }

  /**
   * 1 plus the number of other riders whose ground height (posY - stepCount) is lower than this
   * rider's. Ties do not count. For example, own 500 against 300, 700 and an empty slot gives 2.
   */
  public final short rankPosition() {
    short placement = 1;
    for (int i = 0; i < 5; i++) {
      if (track.units[i] == null) continue;
      if (track.units[i].index == index) continue;
      if (track.units[i].body.posY - track.units[i].body.stepCount < body.posY
          - body.stepCount)
        placement++;
    }
    return placement;
  }

  /**
   * Picks the first other rider in units 0..4 that canAttack accepts, that is not mid-fall (120)
   * and that lies on the requested side. otherIndex is -1 if none qualifies.
   */
  private boolean findRival(boolean left) {
    otherIndex = -1;
    for (int i = 0; i < 5; i++) {
      if (i == this.index) continue;
      if (track.units[i] == null) continue;
      if (canAttack(track.units[i]) && leftSide == left
          && track.units[i].animId != 120) {
        otherIndex = (byte) i;
        return true;
      }
    }
    return false;
  }

  /**
   * Knocks this rider into the fall. It has no effect while boosting, while recovering, or when
   * the rider is already in the 120 fall.
   */
  private void crash() {
    if (hasBoost()) {
      return;
    }
    boostTimer = 0;
    boostRate = 0;
    if (recoverTimer > 0) {
      return;
    }
    if (state == 3 && animId == 120) {
      return;
    }
    state = 3;
    boost = Math.max(0, boost - 5);
    animId = 120;
    mainNode.setRange(120, 144);
    mainNode.setLoopMode((byte) 1);
    if (shadowNode != null) {
      shadowNode.setRange(120, 144);
      shadowNode.setLoopMode((byte) 1);
    }
    if (overlayNode != null) {
      overlayNode.setRange(120, 144);
      overlayNode.setLoopMode((byte) 1);
    }
    if (!isNpc) {
      GameState.gameView.playSfx(0);
    }
  }

  /**
   * True when the other rider is within 1024 on every axis, within 200 units and inside the facing
   * cone. As a side effect it sets the static leftSide to the side the other rider is on.
   */
  private boolean canAttack(Rider other) {
    Vector3D toOther = GameState.tmpVecA;
    Vector3D facing = GameState.tmpVecB;
    mainNode.getDirection(facing);
    // The tile difference is added at 4096 per tile, so both positions are measured in this
    // rider's tile frame.
    int tileDx = other.body.tileX - body.tileX << 12;
    int tileDz = other.body.tileZ - body.tileZ << 12;
    toOther.x = other.body.posX + tileDx - body.posX;
    toOther.y = other.body.posY - body.posY;
    toOther.z = other.body.posZ + tileDz - body.posZ;
    if (Math.abs(toOther.x) <= 1024 && Math.abs(toOther.y) <= 1024 && Math.abs(toOther.z) <= 1024) {
      int distSq = toOther.x * toOther.x + toOther.y * toOther.y + toOther.z * toOther.z;
      toOther.normalizeInPlace();
      facing.normalizeInPlace();
      int dot = toOther.dot(facing);
      // With unit vectors at 4096, the player's limit of 2896 is about cos 45 degrees. The NPC
      // limit of 1400 gives a much wider cone.
      int limit = 2896;
      if (isNpc) {
        limit = 1400;
      }
      if (dot > limit && distSq < 40000) {
        // Decide which side of the facing direction the other rider is on.
        int cx = (facing.y * toOther.z >> 12) - (facing.z * toOther.y >> 12);
        int cy = Math.abs((facing.z * toOther.x >> 12) - (facing.x * toOther.z >> 12));
        int cz = (facing.x * toOther.y >> 12) - (facing.y * toOther.x >> 12);
        int sx = (facing.y * cz >> 12) - (facing.z * cy >> 12);
        int sy = (facing.z * cx >> 12) - (facing.x * cz >> 12);
        int sz = (facing.x * cy >> 12) - (facing.y * cx >> 12);
        leftSide = (toOther.x * sx >> 12) + (toOther.y * sy >> 12) + (toOther.z * sz >> 12) < 0;
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Tries a hit on a rider to the left. Without boost the attacker itself falls, and with boost
   * the rival crashes. It returns true whenever a rival was found, which cancels that frame's left
   * turn in updateRide.
   */
  private boolean attackLeft() {
    if (recoverTimer > 0) {
      return false;
    }
    if (findRival(true)) {
      if (!hasBoost()) {
        state = 3;
        boost = Math.max(0, boost - 5);
        animId = 120;
        mainNode.setRange(120, 144);
        mainNode.setLoopMode((byte) 1);
        if (shadowNode != null) {
          shadowNode.setRange(120, 144);
          shadowNode.setLoopMode((byte) 1);
        }
        if (overlayNode != null) {
          overlayNode.setRange(120, 144);
          overlayNode.setLoopMode((byte) 1);
        }
        if (!isNpc) {
          GameState.gameView.playSfx(0);
        }
      } else if (otherIndex >= 0 && otherIndex < 5 && track.units[otherIndex] != null) {
        track.units[otherIndex].crash();
      }
      return true;
    }
    return false;
  }

  /**
   * The right-side twin of attackLeft, searching with findRival(false).
   */
  private boolean attackRight() {
    if (recoverTimer > 0) {
      return false;
    }
    if (findRival(false)) {
      if (!hasBoost()) {
        state = 3;
        boost = Math.max(0, boost - 5);
        animId = 120;
        mainNode.setRange(120, 144);
        mainNode.setLoopMode((byte) 1);
        if (shadowNode != null) {
          shadowNode.setRange(120, 144);
          shadowNode.setLoopMode((byte) 1);
        }
        if (overlayNode != null) {
          overlayNode.setRange(120, 144);
          overlayNode.setLoopMode((byte) 1);
        }
        if (!isNpc) {
          GameState.gameView.playSfx(0);
        }
      } else if (otherIndex >= 0 && otherIndex < 5 && track.units[otherIndex] != null) {
        track.units[otherIndex].crash();
      }
      return true;
    }
    return false;
  }

  /**
   * Passes the current stunTimer to the body as lift, then lowers it by 2 with a floor of 0. Each
   * call therefore gives one step of a falling lift curve.
   */
  private void updateHeights() {
    body.lift = stunTimer;
    stunTimer -= 2;
    if (stunTimer <= 0) {
      stunTimer = 0;
    }
  }

  /**
   * One riding frame. It covers attacks and turning, rail grabs, the jump and boost inputs, the
   * ground push and animation sequence, and the event and move step. Taking off into the air ends
   * it.
   */
  private void updateRide(int input) {
    if (timer <= 0) {
      multiplier = 1;
    }
    boostTimer--;
    if (boostTimer < 0) {
      boostTimer = 0;
      boostRate = 0;
    }
    // While boosting, both sides are checked for hits every frame, whether steering or not.
    if (boostTimer > 0) {
      attackLeft();
      attackRight();
    }
    // A turn is applied only when no attack happened on that side. For example, a held turn starts
    // at 24 per frame and grows to 44.
    if (input == 1 && !attackLeft()) {
      body.heading += turnRate2 + 4;
    }
    if (input == 2 && !attackRight()) {
      body.heading -= turnRate2 + 4;
    }
    if (spinTimer < 0) {
      tryGrab();
    }
    // A grab puts the rider on the rail in this frame, with the boosted pose for a boosted player.
    if (state == 2) {
      if (boost >= 60 && !isNpc) {
        animId = 180;
        mainNode.setRange(180, 189);
        if (shadowNode != null) {
          shadowNode.setRange(180, 189);
        }
        if (overlayNode != null) {
          overlayNode.setRange(180, 189);
        }
        setAction(180);
        updatePhysics(0);
      } else {
        animId = 90;
        mainNode.setRange(90, 99);
        if (shadowNode != null) {
          shadowNode.setRange(90, 99);
        }
        if (overlayNode != null) {
          overlayNode.setRange(90, 99);
        }
        setAction(90);
        updatePhysics(0);
      }
      mainNode.setLoopMode((byte) 2);
      if (shadowNode != null) {
        shadowNode.setLoopMode((byte) 2);
      }
      if (overlayNode != null) {
        overlayNode.setLoopMode((byte) 2);
      }
      jumping = true;
      landed = false;
      return;
    }
    // Input 5 on the ground starts a jump: the 40 windup and 26 frames of lift.
    if (input == 5 && body.stepCount < 64) {
      stunTimer = stunFrames();
      animId = 40;
      mainNode.setRange(40, 44);
      mainNode.setLoopMode((byte) 1);
      if (shadowNode != null) {
        shadowNode.setRange(40, 44);
        shadowNode.setLoopMode((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setRange(40, 44);
        overlayNode.setLoopMode((byte) 1);
      }
    } else if (input == 3 && body.stepCount < 64 && stars > 0 && !hasBoost()) {
      // Spending a star buys 40 frames of boost. Added as 50, 49, and so on to 11, that is 1220 of
      // extra push over those frames.
      points -= 250;
      boostTimer += 40;
      boostRate += 51200;
      if (animId != 10) {
        animId = 10;
        mainNode.setRange(10, 19);
        mainNode.setLoopMode((byte) 1);
        if (shadowNode != null) {
          shadowNode.setRange(10, 19);
          shadowNode.setLoopMode((byte) 1);
        }
        if (overlayNode != null) {
          overlayNode.setRange(10, 19);
          overlayNode.setLoopMode((byte) 1);
        }
      }
    }
    // Ground push and animation, skipped while stepCount is 64 or more.
    ground: {
      if (body.stepCount < 64) {
        int speed = currentSpeed();
        if (isNpc) {
          // Riders far from the player get a larger catch-up window.
          int dy;
          int clamped;
          // dy is how far the NPC's y exceeds the player's, clamped to ±4000, and both distances
          // and the push scale with dy / 4000. For example, dy 2000 gives extra 15 and lift 2, so
          // the limits are 75 and 65. dy -4000 gives 30 and 20 with lift -5.
          if ((dy = -(GameState.playerY - body.posY)) < 0) {
            clamped = Math.max(-4000, dy);
          } else {
            clamped = Math.min(4000, dy);
          }
          double ratio = 4000.0 / clamped;
          int extra = (int) (30.0 / ratio);
          int lift = (int) (5.0 / ratio);
          nearDist = (short) (60 + extra);
          farDist = (short) (50 + extra);
          // Hysteresis: once below farDist the push of 5 continues until speed reaches nearDist.
          // NPCs not being pushed get the scaled lift instead.
          if (wasNear) {
            if (speed < nearDist) {
              body.radius = 5;
            } else {
              wasNear = false;
            }
          } else {
            body.radius = lift;
            if (speed < farDist) {
              wasNear = true;
            }
          }
        } else if (wasNear) {
          if (speed < nearDist) {
            body.radius = 5;
          } else {
            wasNear = false;
          }
        } else if (speed < farDist) {
          wasNear = true;
        }
        // The boost push is added to this frame's radius and then decays by 1024.
        if (boostTimer > 0) {
          body.radius += boostRate >> 10;
          boostRate -= 1024;
        }
        // Ground animation sequence: the boost start (10), then 20, then the idle 1. The jump
        // windup (40) waits to finish. Landings (103, 223) return to idle when done.
        switch (animId) {
          case 10:
            if (!mainNode.isPlaying()) {
              animId = 20;
              mainNode.setRange(20, 29);
              mainNode.setLoopMode((byte) 1);
              if (shadowNode != null) {
                shadowNode.setRange(20, 29);
                shadowNode.setLoopMode((byte) 1);
              }
              if (overlayNode != null) {
                overlayNode.setRange(20, 29);
                overlayNode.setLoopMode((byte) 1);
              }
            }
            break ground;
          case 20:
            if (!mainNode.isPlaying()) {
              animId = 1;
              mainNode.setRange(1, 9);
              mainNode.setLoopMode((byte) 2);
              if (shadowNode != null) {
                shadowNode.setRange(1, 9);
                shadowNode.setLoopMode((byte) 2);
              }
              if (overlayNode != null) {
                overlayNode.setRange(1, 9);
                overlayNode.setLoopMode((byte) 2);
              }
            }
            break ground;
          case 40:
            if (mainNode.isPlaying()) {
              break ground;
            }
            break;
          case 103:
          case 223:
            if (!mainNode.isPlaying()) {
              animId = 1;
              mainNode.setRange(1, 9);
              mainNode.setLoopMode((byte) 2);
              if (shadowNode != null) {
                shadowNode.setRange(1, 9);
                shadowNode.setLoopMode((byte) 2);
              }
              if (overlayNode != null) {
                overlayNode.setRange(1, 9);
                overlayNode.setLoopMode((byte) 2);
              }
            }
            break ground;
          default:
            break;
        }
        // Any other pose falls back to the 30 range once. When a range stops, the rider goes back
        // to idle.
        if (animId != 30 && animId != 1 && animId != 10 && animId != 20) {
          animId = 30;
          mainNode.setRange(30, 39);
          mainNode.setLoopMode((byte) 1);
          if (shadowNode != null) {
            shadowNode.setRange(30, 39);
            shadowNode.setLoopMode((byte) 1);
          }
          if (overlayNode != null) {
            overlayNode.setRange(30, 39);
            overlayNode.setLoopMode((byte) 1);
          }
        }
        if (!mainNode.isPlaying()) {
          if (isNpc && Math.abs(GameState.playerY - body.posY) < 1000) {
            int pick;
            // Idle variety for NPCs within 1000 of the player: a pick equal to the last one is
            // moved up by one, but never above 2. Picks 0 and 1 play the two extra idles, and
            // anything else plays the plain idle 1..9.
            if ((pick = GameState.random.nextInt(5)) == lastRandom) {
              pick++;
              pick = Math.min(pick, 2);
            }
            lastRandom = pick;
            switch (pick) {
              case 0:
                mainNode.setRange(493, 512);
                if (shadowNode != null) {
                  shadowNode.setRange(493, 512);
                }
                if (overlayNode != null) {
                  overlayNode.setRange(493, 512);
                }
                break;
              case 1:
                mainNode.setRange(513, 532);
                if (shadowNode != null) {
                  shadowNode.setRange(513, 532);
                }
                if (overlayNode != null) {
                  overlayNode.setRange(513, 532);
                }
                break;
              default:
                mainNode.setRange(1, 9);
                if (shadowNode != null) {
                  shadowNode.setRange(1, 9);
                }
                if (overlayNode != null) {
                  overlayNode.setRange(1, 9);
                }
                break;
            }
          } else {
            mainNode.setRange(1, 9);
            if (shadowNode != null) {
              shadowNode.setRange(1, 9);
            }
            if (overlayNode != null) {
              overlayNode.setRange(1, 9);
            }
          }
          animId = 1;
          mainNode.setLoopMode((byte) 2);
          if (shadowNode != null) {
            shadowNode.setLoopMode((byte) 2);
          }
          if (overlayNode != null) {
            overlayNode.setLoopMode((byte) 2);
          }
        }
      }
    }
    // Events are applied before the move, so a respawn or finish set here takes effect in this
    // frame.
    applyEvent();
    updateHeights();
    body.move(track);
    if (state == 4) {
      return;
    }
    // Above 64 the rider becomes airborne, and the air time is measured from this height.
    if (body.stepCount > 64) {
      lockTimer = 0;
      state = 1;
      peakHeight = body.stepCount;
    }
  }

  /**
   * Runs one frame for the given input code, with 1/2 steering, 3 boost and 5 jump. It dispatches
   * by state and then moves the nodes, ticks them and updates points, stars, turn rate and lean.
   */
  public final void update(int input) {
    ticks += 1L;
    this.body.lift = 0;
    this.body.radius = 0;
    // Timer expiry is checked by the handlers as timer <= 0, and the floor of -1 keeps it from
    // running down without limit.
    timer -= frameDelta;
    if (timer < -1) {
      timer = -1;
    }
    switch (state) {
      case 1:
        updateRun(input);
        break;
      case 2:
        updatePhysics(input);
        break;
      case 3:
        updateSpin();
        break;
      case 4:
        updateBodyTimer();
        break;
      default:
        updateRide(input);
        break;
    }
    if (state != 0) {
      steer = 0;
    }
    // Pitch follows the drop per frame, times 4, only while riding and only for drops up to 100.
    int tilt = this.body.prevY - this.body.posY;
    if (state != 0 || tilt > 100) {
      tilt = 0;
    }
    mainNode.setRotation(tilt << 2, this.body.heading, 0);
    // Shadow and overlay sit at ground height, posY - stepCount, and take the body's rotation.
    if (shadowNode != null) {
      shadowNode.setRotation(tilt << 2, this.body.heading, 0);
      shadowNode.setPosition(this.body.posX, this.body.posY - this.body.stepCount, this.body.posZ);
      shadowNode.tick(10L * GameState.lastTick);
    }
    if (overlayNode != null) {
      overlayNode.setRotation(tilt << 2, this.body.heading, 0);
      overlayNode.setPosition(this.body.posX, this.body.posY - this.body.stepCount, this.body.posZ);
      overlayNode.tick(10L * GameState.lastTick);
    }
    // Example: steer -3072 shows frame 396, and +9216 shows 412. A held lean overrides the state's
    // animation range.
    if (steer != 0) {
      // Single lean frame: 393.. for left, 403.. for right.
      int frame = steer < 0 ? 393 + (-steer >> 10) : 403 + (steer >> 10);
      mainNode.setRange(frame, frame);
      mainNode.setLoopMode((byte) 1);
      if (shadowNode != null) {
        shadowNode.setRange(frame, frame);
        shadowNode.setLoopMode((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setRange(frame, frame);
        overlayNode.setLoopMode((byte) 1);
      }
    }
    // The model is drawn 50 below posY. The player's y is published in GameState.playerY for NPC
    // push scaling and idle variety.
    mainNode.setPosition(this.body.posX, this.body.posY - 50, this.body.posZ);
    if (!isNpc) {
      GameState.playerY = this.body.posY;
    }
    mainNode.tick(10L * GameState.lastTick);
    if (shadowNode != null) {
      shadowNode.tick(10L * GameState.lastTick);
    }
    if (overlayNode != null) {
      overlayNode.tick(10L * GameState.lastTick);
    }
    // While jumping, points grow by the current action's gainRate, up to 1000.
    if (jumping) {
      points += gainRate;
      if (points >= 1000) {
        points = 1000;
      }
    }
    // For example, 760 points give 3 stars.
    stars = points / 250;
    if (stars >= 4) {
      stars = 4;
    }
    // Tells the body whether it is moving without boost.
    this.body.normalSpeed = boostTimer <= 0;
    recoverTimer--;
    if (recoverTimer <= 0) {
      recoverTimer = 0;
    }
    // With no steering input, or on the first frame of a new direction, the turn rate goes back to
    // 20 and the lean relaxes by 1024 toward 0.
    if (input != 1 && input != 2) {
      turnRate2 = 20;
      if (steer > 0) {
        steer = Math.max(0, steer - 1024);
      }
      if (steer < 0) {
        steer = Math.min(0, steer + 1024);
      }
    } else if (this.lastInput == input) {
      // Holding the same direction ramps the turn rate by 2 up to 40 and deepens the lean by 1024
      // per frame. A lean in the other direction is dropped to 0 first.
      if (turnRate2 < 40) {
        turnRate2 += 2;
      }
      if (input == 1 && steer > -9216) {
        if (steer > 0) {
          steer = 0;
        }
        steer -= 1024;
      } else if (input == 2 && steer < 9216) {
        if (steer < 0) {
          steer = 0;
        }
        steer += 1024;
      }
    } else {
      turnRate2 = 20;
      if (steer > 0) {
        steer = Math.max(0, steer - 1024);
      }
      if (steer < 0) {
        steer = Math.min(0, steer + 1024);
      }
    }
    this.lastInput = input;
    spinTimer--;
    if (spinTimer < -5000) {
      spinTimer = -1;
    }
  }

  /**
   * Acts on the trigger code in body.hitU with argument body.hitV. This covers pickups, AI cues,
   * checkpoints, respawns, falls and the finish. Nothing happens once the rider has finished.
   */
  private void applyEvent() {
    if (state == 4) {
      return;
    }
    // A trigger that stays the same is ignored for 5 calls and acted on again on the 6th, because
    // eventCooldown counts 5 down to 0.
    if (eventCooldown > 0 && body.hitU == lastEventType && body.hitV == lastEventArg) {
      eventCooldown--;
      return;
    }
    eventCooldown = 5;
    lastEventType = body.hitU;
    lastEventArg = body.hitV;
    // Code 1 passes its argument to track.addId.
    if (body.hitU == 1) {
      track.addId(body.hitV);
    }
    // Code 80 is a pickup for the player. It is taken once per view cell, and the first node in
    // that cell with a sprite id from 18000 to 18999 is disabled.
    if (body.hitU == 80 && !isNpc) {
      if (tileKey[0] == track.viewX && tileKey[1] == track.viewY) {
        return;
      }
      tileKey[0] = track.viewX;
      tileKey[1] = track.viewY;
      HitBox cell = track.getCell(track.viewX, track.viewY);
      for (int i = 0; i < cell.nodes.length; i++) {
        if (cell.spriteIds[i] >= 18000 && cell.spriteIds[i] < 19000) {
          cell.nodes[i].enabled = false;
          break;
        }
      }
      boolean collected = false;
      // Argument 1 gives a star (250 points), 2 gives 12 boost, and 3 starts the doubled
      // multiplier for a timer of 20000. Boost and multiplier need GameRules.boostEnabled.
      switch (body.hitV) {
        case 1:
          points += 250;
          if (points >= 1000) {
            points = 1000;
          }
          stars = points / 250;
          if (stars >= 4) {
            stars = 4;
          }
          rankType = 1;
          collected = true;
          break;
        case 2:
          if (!GameRules.boostEnabled()) {
            break;
          }
          if (boost + 12 >= 60 && boost < 60) {
            GameState.gameView.playSfx(6);
          }
          boost = Math.min(boost + 12, 60);
          rankType = 2;
          collected = true;
          break;
        case 3:
          if (!GameRules.boostEnabled()) {
            break;
          }
          multiplier = 2;
          repeatCount = 1;
          timer = 20000;
          rankType = 3;
          collected = true;
          break;
        default:
          break;
      }
      if (effectNode != null && collected) {
        effectNode.setRange(0, 23);
        effectNode.setLoopMode((byte) 1);
      }
      if (collected) {
        GameState.gameView.playSfx(4);
      }
    }
    // Code 3 finishes the run. It banks the chain without the multiplier, drops the body to ground
    // height, and for NPCs starts the 233..312 animation.
    if (body.hitU == 3) {
      scoreAccum += trickPoints * repeatCount;
      trickPoints = 0;
      repeatCount = 0;
      state = 4;
      body.posY -= body.stepCount;
      if (isNpc) {
        mainNode.setFrame(0);
        mainNode.setRange(0, 1);
        mainNode.setRange(233, 312);
        mainNode.setLoopMode((byte) 1);
      }
      return;
    }
    if (body.hitU == 90) {
      rankType = 4;
    }
    // Code 10 forces the player into the jump windup with 35 frames of lift.
    if (body.hitU == 10 && !isNpc) {
      animId = 40;
      mainNode.setRange(40, 44);
      mainNode.setLoopMode((byte) 1);
      if (shadowNode != null) {
        shadowNode.setRange(40, 44);
        shadowNode.setLoopMode((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setRange(40, 44);
        overlayNode.setLoopMode((byte) 1);
      }
      this.peakHeight = body.stepCount;
      stunTimer = 35;
    }
    // NPC-only cues: 50 and 51 request animations, 53 sets the AI's pending flag, and 54 snaps the
    // heading to the argument.
    if (isNpc) {
      switch (body.hitU) {
        case 50:
          ai.requestedAnim = 90;
          break;
        case 51:
          switch (body.hitV) {
            case 0:
              ai.requestedAnim = 55;
              break;
            case 1:
              ai.requestedAnim = 160;
              break;
            default:
              break;
          }
          break;
        case 53:
          ai.pending = true;
          break;
        case 54:
          body.heading = body.hitV;
          body.smoothHeading = body.heading;
          break;
        default:
          break;
      }
    }
    // Code 666 starts a full fall like crash, but ignores boost and recovery.
    if (body.hitU == 666) {
      state = 3;
      boost = Math.max(0, boost - 5);
      animId = 120;
      mainNode.setRange(120, 144);
      mainNode.setLoopMode((byte) 1);
      if (shadowNode != null) {
        shadowNode.setRange(120, 144);
        shadowNode.setLoopMode((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setRange(120, 144);
        overlayNode.setLoopMode((byte) 1);
      }
      if (!isNpc) {
        GameState.gameView.playSfx(0);
      }
    }
    // Code 667 starts the stumble (113), which updateSpin handles as a fall state.
    if (body.hitU == 667) {
      boost = Math.max(0, boost - 5);
      animId = 113;
      mainNode.setRange(113, 119);
      mainNode.setLoopMode((byte) 1);
      if (shadowNode != null) {
        shadowNode.setRange(113, 119);
        shadowNode.setLoopMode((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setRange(113, 119);
        overlayNode.setLoopMode((byte) 1);
      }
      state = 3;
    }
    // Code 5 records a pickup id only once. Vector.indexOf uses equals, so Integer ids match by
    // value.
    if (body.hitU == 5) {
      Integer pickupId = new Integer(body.hitV);
      if (pickups.indexOf(pickupId) == -1) {
        pickups.addElement(pickupId);
        pickupNotice = 1;
      }
      bonusPickup = false;
    }
    if (body.hitU == 6) {
      bonusPickup = true;
      pickupNotice = 1;
    }
    // Code 11 stores a checkpoint from the saved body position, with the heading taken from the
    // argument.
    if (body.hitU == 11) {
      resetX = (short) body.savedX;
      resetY = body.savedY;
      resetZ = (short) body.savedZ;
      this.resetAngle = body.hitV;
      resetTileX = body.tileX;
      resetTileZ = body.tileZ;
    }
    // Code 13, off the rail, returns the rider to the last checkpoint with 50 frames of recovery,
    // which make it blink and block attacks and crashes.
    if (body.hitU == 13 && state != 2) {
      boost = Math.max(0, boost - 5);
      recoverTimer = 50;
      body.posX = body.prevX = resetX;
      body.posY = body.prevY = resetY;
      body.posZ = body.prevZ = resetZ;
      body.heading = this.resetAngle;
      body.smoothHeading = body.heading;
      body.tileX = resetTileX;
      body.tileZ = resetTileZ;
      if (!isNpc) {
        GameState.screen.clear();
        GameState.screen.open(0, null);
      }
    }
    // Code 14 adds 50 to this frame's push.
    if (body.hitU == 14) {
      body.radius += 50;
    }
    if (body.hitU == 4 && !isNpc) {
      GameState.screen.messageId = (short) body.hitV;
    }
  }

  public final void draw() {
    // Blinks while recovering.
    if ((recoverTimer & 7) < 4) {
      // For example, recoverTimer 50 gives 50 & 7 = 2, so the rider is drawn. Values with low bits
      // 4 to 7 are skipped, and at 0 the rider is always drawn.
      GameState.hud.collect(mainNode);
      if (shadowNode != null) {
        GameState.hud.collect(shadowNode);
      }
      if (overlayNode != null) {
        GameState.hud.collect(overlayNode);
      }
    }
  }

  // One frame of the map pass: ride with the stored input code, let the AI steer, draw.
  public final void update() {
    update(nextInput);
    if (isNpc) {
      ai.update();
    }
    draw();
  }

  // Control code from the AI: 0 none, 1/2 steer, 3 jump (input 5).
  public final void setState(int code) {
    nextInput = code == 3 ? 5 : code;
  }

  /**
   * True while fallen or finished.
   */
  public final boolean isDisabled() {
    return state == 3 || state == 4;
  }

  /**
   * Heading units wrap at 4096 per turn, as the rail code assumes.
   */
  public final void turn(int delta) {
    body.heading += delta;
  }

  public final int getPickupCount() {
    return this.pickups.size();
  }

  /**
   * Player-only landing feedback: one sound for the 103 landing and another for the others, and
   * blink is toggled.
   */
  private void setLoop(boolean v) {
    if (this.isNpc) return;
    if (v) {
      GameState.gameView.playSfx(2);
    } else {
      GameState.gameView.playSfx(1);
    }
    blink = !blink;
  }
}
