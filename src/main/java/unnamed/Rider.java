package unnamed;

import java.util.Vector;

/** Rider entity for track game. Model, physics, boost. */
public final class Rider {
  private int tickCounter;
  private boolean swayFlip;
  public int action;
  public int boost;
  private int scoreAccum;
  private int trickPoints;
  private int repeatCount = 0;
  private byte multiplier = 1;
  public int timer = -1;
  public byte rankType = 0;
  public byte bestRank = 0;
  public int points;
  public int stars;
  public boolean finished;
  public int balance;
  public boolean isNpc;
  public RiderAi ai;
  public SceneNode mainNode;
  public SceneNode shadowNode;
  public SceneNode effectNode;
  public SceneNode overlayNode;
  private int lastRandom = -1;
  public int index;
  public short nearDist;
  public short farDist;
  public byte riderKind;
  public Track track;
  public RiderBody body;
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
  public int boostTimer;
  public int boostRate;
  public boolean wasNear;
  public int frameDelta;
  public int recoverTimer;
  public long ticks;
  public long totalFrames;
  public int peakHeight;
  public boolean transitioning;
  public int turnRate2 = 20;
  public int steer = 0;
  public boolean landed;
  public boolean jumping;
  public int pendingAction;
  public int lockTimer;
  public int lastInput;
  public int gainRate;
  public int stunTimer;
  public int spawnCooldown;
  public int anchorX;
  public int anchorZ;
  public int angleOffset;
  public int bonus;
  public int hitIndex;
  public int hitSegment;
  public int segmentLength;
  public int segmentProgress;
  public byte otherIndex;
  public Vector pickups;
  public short pickupNotice;
  public boolean bonusPickup;
  public int eventCooldown;
  public int lastEventType;
  public int lastEventArg;
  public boolean blink;
  public int animId;
  public int spinTimer = 0;
  public boolean animFlag = false;
  public boolean hasFlip = false;
  private short[] tileKey = {-1, -1};
  private static boolean leftSide = false;

  private static int stunFrames() {
    return 26;
  }

  private static int scaleDown(int distance) {
    return distance >> 2;
  }

  private static int steerPush() {
    return 240;
  }

  private static int swayPush() {
    return 110;
  }

  public static Rider create(int characterIndex, Track track,
      boolean isNpc) {
    Rider rider = new Rider();
    rider.isNpc = isNpc;
    switch (characterIndex) {
      case 0:
        rider.riderKind = 10;
        rider.mainNode = GameContext.getCharacterModel(0);
        break;
      case 1:
        rider.riderKind = 3;
        rider.mainNode = GameContext.getCharacterModel(1);
        break;
      case 2:
        rider.riderKind = 5;
        rider.mainNode = GameContext.getCharacterModel(2);
        break;
      default:
        rider.riderKind = 4;
        rider.mainNode = GameContext.getCharacterModel(3);
        break;
    }
    rider.tickCounter = 0;
    rider.ticks = 0;
    rider.totalFrames = 0;
    rider.pickups = new Vector();
    rider.pickups.removeAllElements();
    rider.mainNode.resetSequence();
    rider.mainNode.setRate((byte) 10);
    rider.blink = true;
    rider.ai = new RiderAi();
    rider.index = characterIndex;
    rider.track = track;
    rider.recoverTimer = 0;

    rider.body = new RiderBody(
        track.start.startX,
        track.start.startY,
        track.start.startZ,
        track.start.startTileX,
        track.start.startTileZ,
        track.start.startAngle);
    rider.body.snapHeading = isNpc;

    if (isNpc) {
      rider.nearDist = (short) (30 << 1);
      rider.farDist = (short) (25 << 1);
    } else {
      rider.nearDist = (short) (45 << 1);
      rider.farDist = (short) (35 << 1);
    }

    rider.mainNode.setPriority((short) 5);
    if (DataCache.get(-357) == null) {
      DataCache.load(-357, "/data/3d/JSR/misc/sbh_fx");
    }
    GameContext.loadModel(701,
        "/data/3d/JSR/misc/sbh_dude_shadow1_",
        -357, 1);
    GameContext.loadModel(702,
        "/data/3d/JSR/misc/sbh_chick_shadow1_",
        -357, 1);
    if (isNpc) {
      rider.shadowNode = GameContext.getModel(702);
    } else {
      rider.shadowNode = GameContext.getModel(701);
    }
    if (rider.shadowNode != null) {
      rider.shadowNode.resetSequence();
      rider.shadowNode.setRate((byte) 10);
      rider.shadowNode.setPriority((short) 5);
    }

    return rider;
  }

  public final int getTrickScore() {
    return trickPoints / 10;
  }

  public final int getScore() {
    return scoreAccum / 10;
  }

  public final int comboMultiplier() {
    return repeatCount * multiplier;
  }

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

    if (action == 90 ||
        action == 180) {
      animFlag = false;
    }
    hasFlip = animFlag;
    this.action = action;
  }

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
    int progress = ((frame - start) << 12) / (end - start);
    boolean isClose = false;
    isClose = progress > target;
    return isClose;
  }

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
    switch (pendingAction) {
      case 1: {
        if (this.boost < 60 || isNpc) {
          animId = 145;
          this.mainNode.resetSequence();
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(0, 1);
          this.mainNode.setSequence(145, 159);
          if (shadowNode != null) {
            shadowNode.setSequence(0, 1);
            shadowNode.setSequence(145, 159);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(0, 1);
            overlayNode.setSequence(145, 159);
          }
          setAction(145);
        } else {
          animId = 428;
          this.mainNode.resetSequence();
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(0, 1);
          this.mainNode.setSequence(428, 442);
          if (shadowNode != null) {
            shadowNode.setSequence(0, 1);
            shadowNode.setSequence(428, 442);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(0, 1);
            overlayNode.setSequence(428, 442);
          }
          setAction(428);
        }
        break;
      }

      case 2: {
        if (this.boost < 60 || isNpc) {
          animId = 55;
          this.mainNode.resetSequence();
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(0, 1);
          if (shadowNode != null) {
            shadowNode.setSequence(0, 1);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(0, 1);
          }
          this.mainNode.setSequence(55, 69);
          if (shadowNode != null) {
            shadowNode.setSequence(55, 69);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(55, 69);
          }
          setAction(55);
        } else {
          animId = 413;
          this.mainNode.resetSequence();
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(0, 1);
          if (shadowNode != null) {
            shadowNode.setSequence(0, 1);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(0, 1);
          }
          this.mainNode.resetSequence();
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(413, 427);
          if (shadowNode != null) {
            shadowNode.setSequence(413, 427);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(413, 427);
          }
          setAction(413);
        }
        break;
      }

      case 3: {
        if (this.boost < 60 || isNpc) {
          animId = 193;
          this.mainNode.resetSequence();
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(0, 1);
          this.mainNode.setSequence(193, 222);
          if (shadowNode != null) {
            shadowNode.setSequence(0, 1);
            shadowNode.setSequence(193, 222);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(0, 1);
            overlayNode.setSequence(193, 222);
          }
          setAction(193);
        } else {
          animId = 463;
          this.mainNode.resetSequence();
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(0, 1);
          this.mainNode.setSequence(463, 492);
          if (shadowNode != null) {
            shadowNode.setSequence(0, 1);
            shadowNode.setSequence(463, 492);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(0, 1);
            overlayNode.setSequence(463, 492);
          }
          setAction(463);
        }
        break;
      }

      case 4: {
        if (this.boost >= 60 && !isNpc) {
          animId = 443;
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          this.mainNode.resetSequence();
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(0, 1);
          this.mainNode.setSequence(443, 462);
          if (shadowNode != null) {
            shadowNode.setSequence(0, 1);
            shadowNode.setSequence(443, 462);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(0, 1);
            overlayNode.setSequence(443, 462);
          }
          setAction(443);
        } else {
          animId = 160;
          this.mainNode.resetSequence();
          if (shadowNode != null) {
            shadowNode.resetSequence();
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
          }
          this.mainNode.setSequence(0, 1);
          this.mainNode.setSequence(160, 179);
          if (shadowNode != null) {
            shadowNode.setSequence(0, 1);
            shadowNode.setSequence(160, 179);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(0, 1);
            overlayNode.setSequence(160, 179);
          }
          setAction(160);
        }
        break;
      }

      default:
        this.jumping = false;
        lockTimer = 0;
        break;
    }
    if (jumping) {
      this.mainNode.setSpeed((byte) 1);
      if (shadowNode != null) {
        shadowNode.setSpeed((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setSpeed((byte) 1);
      }
      repeatCount++;
    }
  }

  public final void releaseNodes() {
    ai.dismiss();
    ai = null;
    mainNode = null;
    track = null;
    shadowNode = null;
    overlayNode = null;
    body = null;
    effectNode = null;
  }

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

    mainNode.setPosition(track.start.startX, track.start.startY, track.start.startZ);

    mainNode.setRotation(track.start.startRotX, track.start.startAngle, track.start.startRotZ);

    animId = 30;
    mainNode.setSequence(30, 39);
    mainNode.setSpeed((byte) 2);
    if (shadowNode != null) {
      shadowNode.setSequence(30, 39);
      shadowNode.setSpeed((byte) 2);
    }
    if (overlayNode != null) {
      overlayNode.setSequence(30, 39);
      overlayNode.setSpeed((byte) 2);
    }

    resetX = (short) track.start.startX;
    resetY = track.start.startY;
    resetZ = (short) track.start.startZ;
    resetAngle = track.start.startAngle;
    resetTileX = track.start.startTileX;
    resetTileZ = track.start.startTileZ;

    body.reset(
        track.start.startX,
        track.start.startY,
        track.start.startZ,
        track.start.startTileX,
        track.start.startTileZ,
        track.start.startAngle);
  }

  public final void moveTo(Vector3 v) {
    mainNode.moveTo(v);
  }

  public final boolean hasBoost() {
    if (this.boostTimer > 0) {
      return true;
    }
    return false;
  }

  public final boolean isCrashed() {
    if (this.state == 4) {
      return true;
    }
    return false;
  }

  public final boolean isRecovering() {
    if (this.state == 2) {
      return true;
    }
    return false;
  }

  private void leaveRail(boolean fell) {
    if (!fell) {
      gainRate = 0;
      state = 1;
      if (!finished && (balance > 1400 || balance < -1400)) {
        // Push sideways off the rail, towards the side the rider leaned to.
        int dx = body.posX - body.prevX;
        int dz = body.posZ - body.prevZ;
        int len = Math.abs(dx) + Math.abs(dz);
        int pushX = dz * 25 / len;
        int pushZ = dx * 25 / len;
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
      switch (animId) {
        case 90:
          animId = 100;
          mainNode.setSequence(100, 102);
          if (shadowNode != null) {
            shadowNode.setSequence(100, 102);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(100, 102);
          }
          break;
        case 180:
          animId = 190;
          mainNode.setSequence(190, 192);
          if (shadowNode != null) {
            shadowNode.setSequence(190, 192);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(190, 192);
          }
          break;
        default:
          break;
      }
      mainNode.setSpeed((byte) 1);
      if (shadowNode != null) {
        shadowNode.setSpeed((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setSpeed((byte) 1);
      }
      peakHeight = body.stepCount;
      points += 0;
      if ((boost + 10) >= 60 && boost < 60) {
        GameContext.hud.cue(6);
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
    updateHeights();
    body.move(track);
  }

  private void updatePhysics(int input) {
    boostTimer--;
    if (boostTimer < 0) {
      boostTimer = 0;
      boostRate = 0;
    }
    totalFrames += 1L;
    TrackPath path = track.paths[hitIndex];
    slipFactor -= 4096;
    if (slipFactor < 0) {
      slipFactor = 0;
    }
    body.offsetX = 0;
    body.offsetZ = 0;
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
    body.prevX = body.posX + body.offsetX;
    body.prevY = body.posY;
    body.prevZ = body.posZ + body.offsetZ;
    double t = (double) segmentProgress / segmentLength;
    double rest = (double) (segmentLength - segmentProgress) / segmentLength;
    short ax = (short) (path.vertices[hitSegment * 3 + 0] - body.tileX * 4096 - 2048);
    int ay = path.vertices[hitSegment * 3 + 1];
    short az = (short) (path.vertices[hitSegment * 3 + 2] - body.tileZ * 4096 - 2048);
    short bx = (short) (path.vertices[hitSegment * 3 + 3] - body.tileX * 4096 - 2048);
    int by = path.vertices[hitSegment * 3 + 4];
    short bz = (short) (path.vertices[hitSegment * 3 + 5] - body.tileZ * 4096 - 2048);
    Vector3 dir = GameContext.tmpVecA;
    dir.x = bx - ax;
    dir.y = 0;
    dir.z = bz - az;
    Vector3 forward = GameContext.tmpVecB;
    forward.x = 0;
    forward.y = 0;
    forward.z = 4096;
    boolean negative = dir.x < 0;
    dir.normalize();
    int angle = FixedMath.acos(dir.dot(forward));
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
    body.savedHeading = body.heading;
    if (angleOffset + 2048 < angle) {
      angleOffset += 4096;
    }
    body.heading = angle * (4096 - slipFactor) + angleOffset * slipFactor >> 12;
    body.displayHeading = body.heading;
    if (boost >= 60) {
      trickPoints += 12;
    } else {
      trickPoints += 5;
    }
    int speed;
    if ((speed = bonus) < 15) {
      speed = 15;
    }
    if (boostTimer > 0) {
      segmentProgress += boostRate >> 10;
      boostRate -= 1024;
    }
    segmentProgress += speed;
    if (spawnCooldown <= 0) {
      spawnCooldown = 20;
      bonus += scaleDown(nearDist);
    }
    if (bonus > 100) {
      bonus = 100;
    }
    spawnCooldown--;
    body.eventType = 0;
    body.eventArg = 0;
    Tile cell = track.tileAt(body.tileX, body.tileZ);
    for (int i = 0; i < cell.triggerCount; i++) {
      GameContext.tmpVecA.x = body.posX;
      GameContext.tmpVecA.y = body.posY;
      GameContext.tmpVecA.z = body.posZ;
      GameContext.tmpVecB.x = body.prevX;
      GameContext.tmpVecB.y = body.prevY;
      GameContext.tmpVecB.z = body.prevZ;
      RiderBody.transform(GameContext.tmpVecA, cell.triggers[i].transform);
      RiderBody.transform(GameContext.tmpVecB, cell.triggers[i].transform);
      TriggerShape shape = track.shapes[cell.triggers[i].shapeIndex];
      if (Collision.segmentHits(GameContext.tmpVecB.x, GameContext.tmpVecB.y, GameContext.tmpVecB.z,
          GameContext.tmpVecA.x, GameContext.tmpVecA.y, GameContext.tmpVecA.z, shape)) {
        body.eventType = cell.triggers[i].type;
        body.eventArg = cell.triggers[i].arg;
        break;
      }
    }
    applyEvent();
    if (state == 4) {
      return;
    }
    while (segmentProgress >= segmentLength) {
      segmentProgress -= segmentLength;
      hitSegment++;
      if (hitSegment >= path.vertexCount - 1) {
        stunTimer = 20;
        finished = true;
        leaveRail(false);
        return;
      }
      int dx = path.vertices[hitSegment * 3 + 0] - path.vertices[hitSegment * 3 + 3];
      int dy = path.vertices[hitSegment * 3 + 1] - path.vertices[hitSegment * 3 + 4];
      int dz = path.vertices[hitSegment * 3 + 2] - path.vertices[hitSegment * 3 + 5];
      segmentLength = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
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
    if (input == 1) {
      balance -= steerPush();
      tickCounter += 3;
    } else if (input == 2) {
      balance += steerPush();
      tickCounter += 3;
    }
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
    mainNode.setSequence(120, 144);
    mainNode.setSpeed((byte) 1);
    if (shadowNode != null) {
      shadowNode.setSequence(120, 144);
      shadowNode.setSpeed((byte) 1);
    }
    if (overlayNode != null) {
      overlayNode.setSequence(120, 144);
      overlayNode.setSpeed((byte) 1);
    }
    if (!isNpc) {
      GameContext.hud.cue(0);
    }
    leaveRail(true);
  }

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
    segmentProgress = (int) Math.sqrt(Math.abs(apLenSq - lineDistSq));
    if (dot <= 0) {
      return apLenSq;
    }
    if (dot >= lenSq) {
      int bpLenSq = (bpx * bpx) + (bpy * bpy) + (bpz * bpz);
      return bpLenSq;
    }
    return lineDistSq;
  }

  private boolean findHit() {
    hitIndex = -1;
    hitSegment = -1;
    segmentProgress = 0;
    Tile cell = track.tileAt(body.tileX, body.tileZ);
    if (cell == null || cell.count <= 0) return false;
    for (int i = 0; i < cell.count; i++) {
      TrackPath path = track.paths[cell.indices[i]];
      int nv = path.vertexCount - 1;
      for (int j = 0; j < nv - 3; j++) {
        int ax = path.vertices[j * 3] - body.tileX * 4096 - 2048;
        int ay = path.vertices[j * 3 + 1];
        int az = path.vertices[j * 3 + 2] -
            body.tileZ * 4096 - 2048;
        int bx = path.vertices[(j + 1) * 3] - body.tileX *
            4096 - 2048;
        int by = path.vertices[(j + 1) * 3 + 1];
        int bz = path.vertices[(j + 1) * 3 + 2] -
            body.tileZ * 4096 - 2048;
        if (Math.abs(ax) > 2048 && Math.abs(bx) > 2049) continue;
        if (Math.abs(az) > 2048 && Math.abs(bz) > 2049) continue;
        int distSq = computeSegment(ax, ay, az, bx, by, bz,
            body.posX, body.posY, body.posZ);
        if (distSq < 40000) {
          hitIndex = cell.indices[i];
          hitSegment = j;

          return true;
        }
      }
    }
    return false;
  }

  private void tryGrab() {
    if (stunTimer > 15) return;
    boolean found = findHit();
    if (found) {
      bonus = currentSpeed();
      slipFactor = 4096;
      anchorX = body.posX;
      anchorZ = body.posZ;
      angleOffset = body.heading & 0xFFF;
      if (Math.abs(angleOffset) > 2048) {
        angleOffset -= 4096;
      }
      repeatCount++;
      state = 2;
    }
  }

  private void updateRun(int act) {
    if (boostTimer != 1) {
      boostTimer--;
      if (boostTimer < 0) {
        boostTimer = 0;
        boostRate = 0;
      }
    }
    if (!mainNode.isSequenceDone()) {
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
          this.mainNode.setSequence(45, 54);
          this.mainNode.setSpeed((byte) 1);
          if (shadowNode != null) {
            shadowNode.setSequence(45, 54);
            shadowNode.setSpeed((byte) 1);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(45, 54);
            overlayNode.setSpeed((byte) 1);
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
      if (act == lastInput && !transitioning) {
        if (this.mainNode.getFrame() >= loopStart) {
          mainNode.resetSequence();
          mainNode.setSequence(animStart, loopStart);
          mainNode.setSpeed((byte) 2);
          if (shadowNode != null) {
            shadowNode.resetSequence();
            shadowNode.setSequence(animStart, loopStart);
            shadowNode.setSpeed((byte) 2);
          }
          if (overlayNode != null) {
            overlayNode.resetSequence();
            overlayNode.setSequence(animStart, loopStart);
            overlayNode.setSpeed((byte) 2);
          }
          if (canLoop) {
            repeatCount++;
          }
        }
      } else if (act != lastInput && !transitioning) {
        mainNode.resetSequence();
        mainNode.setSequence(this.mainNode.getFrame(), reverseEnd);
        this.mainNode.setSpeed((byte) 1);
        if (shadowNode != null) {
          shadowNode.resetSequence();
          shadowNode.setSequence(this.mainNode.getFrame(), reverseEnd);
          shadowNode.setSpeed((byte) 1);
        }
        if (overlayNode != null) {
          overlayNode.resetSequence();
          overlayNode.setSequence(this.mainNode.getFrame(), reverseEnd);
          overlayNode.setSpeed((byte) 1);
        }
        transitioning = true;
      } else if (transitioning && checkProgress(70)) {
        startMove(act);
      }
    }

    lockTimer -= 8;
    if (lockTimer < 0) lockTimer = 0;

    if (this.animId != 100 && this.animId != 190) {
      if (spinTimer < 0) {
        tryGrab();
      }
      if (this.state == 2) {
        if (this.boost < 60 || isNpc) {
          setAction(90);
          animId = 90;
          this.mainNode.setSequence(90, 99);
          if (shadowNode != null) {
            shadowNode.setSequence(90, 99);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(90, 99);
          }
          updatePhysics(0);
        } else {
          setAction(180);
          animId = 180;
          this.mainNode.setSequence(180, 189);
          if (shadowNode != null) {
            shadowNode.setSequence(180, 189);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(180, 189);
          }
          updatePhysics(0);
        }

        this.mainNode.setSpeed((byte) 2);
        if (shadowNode != null) {
          shadowNode.setSpeed((byte) 2);
        }
        if (overlayNode != null) {
          overlayNode.setSpeed((byte) 2);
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
        if (!mainNode.isSequenceDone()) {
          animId = 45;
          this.mainNode.setSequence(45, 54);
          this.mainNode.setSpeed((byte) 2);
          if (shadowNode != null) {
            shadowNode.setSequence(45, 54);
            shadowNode.setSpeed((byte) 2);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(45, 54);
            overlayNode.setSpeed((byte) 2);
          }
        }
        break;

      default:
        if (checkProgress(80) && this.state != 2) {
          if ((boost + 10) >= 60 && boost < 60) {
            GameContext.hud.cue(6);
          }
          if (GameRules.boostEnabled()) {
            boost = Math.min(boost + 10, 60);
          }
          landed = true;
          jumping = false;
        }
        if (!mainNode.isSequenceDone() && jumping) {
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
            mainNode.setSequence(45, 54);
            mainNode.setSpeed((byte) 2);
            if (shadowNode != null) {
              shadowNode.setSequence(45, 54);
              shadowNode.setSpeed((byte) 2);
            }
            if (overlayNode != null) {
              overlayNode.setSequence(45, 54);
              overlayNode.setSpeed((byte) 2);
            }
          }
        }
        break;
    }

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

    if (this.state == 1) {
      applyEvent();
      updateHeights();
      body.move(this.track);
      if (this.state == 4) return;

      if (peakHeight < body.stepCount) peakHeight = body.stepCount;
      if (body.stepCount <= 64 && spinTimer < 0) {
        balance = 0;
        finished = false;
        boolean scored = false;
        state = 0;
        switch (this.animId) {
          case 45:
            if (peakHeight - body.stepCount <= 400 &&
                !isNpc) {
              animId = 223;
              this.mainNode.setSequence(223, 232);
              if (shadowNode != null) {
                shadowNode.setSequence(223, 232);
              }
              if (overlayNode != null) {
                overlayNode.setSequence(223, 232);
              }
            } else {
              animId = 103;
              this.mainNode.setSequence(103, 112);
              if (shadowNode != null) {
                shadowNode.setSequence(103, 112);
              }
              if (overlayNode != null) {
                overlayNode.setSequence(103, 112);
              }
            }
            this.mainNode.setSpeed((byte) 1);
            if (shadowNode != null) {
              shadowNode.setSpeed((byte) 1);
            }
            if (overlayNode != null) {
              overlayNode.setSpeed((byte) 1);
            }
            scored = trickPoints > 0;
            break;
          default:
            landed = checkProgress(70);
            if (jumping && !landed || isNpc) {
              if (!landed && this.animId != 100 &&
                  this.animId != 190) {
                boost = Math.max(0, this.boost - 5);
                startStun();
                break;
              }
              animId = 103;
              this.mainNode.setSequence(103, 112);
              this.mainNode.setSpeed((byte) 1);
              if (shadowNode != null) {
                shadowNode.setSequence(103, 112);
                shadowNode.setSpeed((byte) 1);
              }
              if (overlayNode != null) {
                overlayNode.setSequence(103, 112);
                overlayNode.setSpeed((byte) 1);
              }
              break;
            }
            scored = trickPoints > 0;
            animId = 223;
            this.mainNode.setSequence(223, 232);
            this.mainNode.setSpeed((byte) 1);
            if (shadowNode != null) {
              shadowNode.setSequence(223, 232);
              shadowNode.setSpeed((byte) 1);
            }
            if (overlayNode != null) {
              overlayNode.setSequence(223, 232);
              overlayNode.setSpeed((byte) 1);
            }
            break;
        }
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
            GameContext.hud.cue(6);
          }
        }
        trickPoints = 0;
        repeatCount = 0;
        gainRate = 0;
        stunTimer = 0;
        setLoop(this.animId == 103);
        jumping = false;
        lockTimer = 0;
      }
    }
  }

  private void updateSpin() {
    jumping = false;
    if (timer <= 0) {
      multiplier = 1;
    }
    if (!mainNode.isSequenceDone()) {
      state = 0;
    }
    switch (this.animId) {
      case 113:
        if (currentSpeed() > 5) {
          this.body.lift = -5;
        }
        applyEvent();
        updateHeights();
        this.body.move(this.track);
        if (this.state == 4) return;
        break;
      case 120:
        if (!this.body.hasCollision) {
          applyEvent();
          this.body.move(this.track);
          if (this.state == 4) return;
          break;
        }
        this.body.offsetX = this.body.offsetZ = 0;
        if (currentSpeed() > 30) {
          this.body.lift = -20;
        }
        updateHeights();
        this.body.move(this.track);
        return;

      default:
        this.body.offsetX = this.body.offsetZ = 0;
        break;
    }
  }

  private void updateBodyTimer() {
    if (timer <= 0) {
      multiplier = 1;
    }
  }

  public final void attachCamera(Rider rider, World2 world, Rider player,
                           Camera2 camera) {
    ai.attach(rider, world,
            player, camera);
  }

  private int currentSpeed() {
    int dx = body.posX - body.prevX;
    int dy = body.posY - body.prevY;
    int dz = body.posZ - body.prevZ;
    int dist = (int) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
    return dist;
  }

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

  public final short rankPosition() {
    short placement = 1;
    for (int i = 0; i < 5; i++) {
      if (track.riders[i] == null) continue;
      if (track.riders[i].index == index) continue;
      if (track.riders[i].body.posY - track.riders[i].body.stepCount < body.posY
          - body.stepCount)
        placement++;
    }
    return placement;
  }

  private boolean findRival(boolean left) {
    otherIndex = -1;
    for (int i = 0; i < 5; i++) {
      if (i == this.index) continue;
      if (track.riders[i] == null) continue;
      if (canAttack(track.riders[i]) && leftSide == left
          && track.riders[i].animId != 120) {
        otherIndex = (byte) i;
        return true;
      }
    }
    return false;
  }

  private void startStun() {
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
    mainNode.setSequence(120, 144);
    mainNode.setSpeed((byte) 1);
    if (shadowNode != null) {
      shadowNode.setSequence(120, 144);
      shadowNode.setSpeed((byte) 1);
    }
    if (overlayNode != null) {
      overlayNode.setSequence(120, 144);
      overlayNode.setSpeed((byte) 1);
    }
    if (!isNpc) {
      GameContext.hud.cue(0);
    }
  }

  private boolean canAttack(Rider other) {
    Vector3 toOther = GameContext.tmpVecA;
    Vector3 facing = GameContext.tmpVecB;
    mainNode.moveTo(facing);
    int tileDx = other.body.tileX - body.tileX << 12;
    int tileDz = other.body.tileZ - body.tileZ << 12;
    toOther.x = other.body.posX + tileDx - body.posX;
    toOther.y = other.body.posY - body.posY;
    toOther.z = other.body.posZ + tileDz - body.posZ;
    if (Math.abs(toOther.x) <= 1024 && Math.abs(toOther.y) <= 1024 && Math.abs(toOther.z) <= 1024) {
      int distSq = toOther.x * toOther.x + toOther.y * toOther.y + toOther.z * toOther.z;
      toOther.normalize();
      facing.normalize();
      int dot = toOther.dot(facing);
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

  private boolean attackLeft() {
    if (recoverTimer > 0) {
      return false;
    }
    if (findRival(true)) {
      if (!hasBoost()) {
        state = 3;
        boost = Math.max(0, boost - 5);
        animId = 120;
        mainNode.setSequence(120, 144);
        mainNode.setSpeed((byte) 1);
        if (shadowNode != null) {
          shadowNode.setSequence(120, 144);
          shadowNode.setSpeed((byte) 1);
        }
        if (overlayNode != null) {
          overlayNode.setSequence(120, 144);
          overlayNode.setSpeed((byte) 1);
        }
        if (!isNpc) {
          GameContext.hud.cue(0);
        }
      } else if (otherIndex >= 0 && otherIndex < 5 && track.riders[otherIndex] != null) {
        track.riders[otherIndex].startStun();
      }
      return true;
    }
    return false;
  }

  private boolean attackRight() {
    if (recoverTimer > 0) {
      return false;
    }
    if (findRival(false)) {
      if (!hasBoost()) {
        state = 3;
        boost = Math.max(0, boost - 5);
        animId = 120;
        mainNode.setSequence(120, 144);
        mainNode.setSpeed((byte) 1);
        if (shadowNode != null) {
          shadowNode.setSequence(120, 144);
          shadowNode.setSpeed((byte) 1);
        }
        if (overlayNode != null) {
          overlayNode.setSequence(120, 144);
          overlayNode.setSpeed((byte) 1);
        }
        if (!isNpc) {
          GameContext.hud.cue(0);
        }
      } else if (otherIndex >= 0 && otherIndex < 5 && track.riders[otherIndex] != null) {
        track.riders[otherIndex].startStun();
      }
      return true;
    }
    return false;
  }

  private void updateHeights() {
    body.bounce = stunTimer;
    stunTimer -= 2;
    if (stunTimer <= 0) {
      stunTimer = 0;
    }
  }

  private void updateRide(int input) {
    if (timer <= 0) {
      multiplier = 1;
    }
    boostTimer--;
    if (boostTimer < 0) {
      boostTimer = 0;
      boostRate = 0;
    }
    if (boostTimer > 0) {
      attackLeft();
      attackRight();
    }
    if (input == 1 && !attackLeft()) {
      body.heading += turnRate2 + 4;
    }
    if (input == 2 && !attackRight()) {
      body.heading -= turnRate2 + 4;
    }
    if (spinTimer < 0) {
      tryGrab();
    }
    if (state == 2) {
      if (boost >= 60 && !isNpc) {
        animId = 180;
        mainNode.setSequence(180, 189);
        if (shadowNode != null) {
          shadowNode.setSequence(180, 189);
        }
        if (overlayNode != null) {
          overlayNode.setSequence(180, 189);
        }
        setAction(180);
        updatePhysics(0);
      } else {
        animId = 90;
        mainNode.setSequence(90, 99);
        if (shadowNode != null) {
          shadowNode.setSequence(90, 99);
        }
        if (overlayNode != null) {
          overlayNode.setSequence(90, 99);
        }
        setAction(90);
        updatePhysics(0);
      }
      mainNode.setSpeed((byte) 2);
      if (shadowNode != null) {
        shadowNode.setSpeed((byte) 2);
      }
      if (overlayNode != null) {
        overlayNode.setSpeed((byte) 2);
      }
      jumping = true;
      landed = false;
      return;
    }
    if (input == 5 && body.stepCount < 64) {
      stunTimer = stunFrames();
      animId = 40;
      mainNode.setSequence(40, 44);
      mainNode.setSpeed((byte) 1);
      if (shadowNode != null) {
        shadowNode.setSequence(40, 44);
        shadowNode.setSpeed((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setSequence(40, 44);
        overlayNode.setSpeed((byte) 1);
      }
    } else if (input == 3 && body.stepCount < 64 && stars > 0 && !hasBoost()) {
      points -= 250;
      boostTimer += 40;
      boostRate += 51200;
      if (animId != 10) {
        animId = 10;
        mainNode.setSequence(10, 19);
        mainNode.setSpeed((byte) 1);
        if (shadowNode != null) {
          shadowNode.setSequence(10, 19);
          shadowNode.setSpeed((byte) 1);
        }
        if (overlayNode != null) {
          overlayNode.setSequence(10, 19);
          overlayNode.setSpeed((byte) 1);
        }
      }
    }
    ground: {
      if (body.stepCount < 64) {
        int speed = currentSpeed();
        if (isNpc) {
          // Riders far from the player get a larger catch-up window.
          int dy;
          int clamped;
          if ((dy = -(GameContext.playerY - body.posY)) < 0) {
            clamped = Math.max(-4000, dy);
          } else {
            clamped = Math.min(4000, dy);
          }
          double ratio = 4000.0 / clamped;
          int extra = (int) (30.0 / ratio);
          int lift = (int) (5.0 / ratio);
          nearDist = (short) (60 + extra);
          farDist = (short) (50 + extra);
          if (wasNear) {
            if (speed < nearDist) {
              body.lift = 5;
            } else {
              wasNear = false;
            }
          } else {
            body.lift = lift;
            if (speed < farDist) {
              wasNear = true;
            }
          }
        } else if (wasNear) {
          if (speed < nearDist) {
            body.lift = 5;
          } else {
            wasNear = false;
          }
        } else if (speed < farDist) {
          wasNear = true;
        }
        if (boostTimer > 0) {
          body.lift += boostRate >> 10;
          boostRate -= 1024;
        }
        switch (animId) {
          case 10:
            if (!mainNode.isSequenceDone()) {
              animId = 20;
              mainNode.setSequence(20, 29);
              mainNode.setSpeed((byte) 1);
              if (shadowNode != null) {
                shadowNode.setSequence(20, 29);
                shadowNode.setSpeed((byte) 1);
              }
              if (overlayNode != null) {
                overlayNode.setSequence(20, 29);
                overlayNode.setSpeed((byte) 1);
              }
            }
            break ground;
          case 20:
            if (!mainNode.isSequenceDone()) {
              animId = 1;
              mainNode.setSequence(1, 9);
              mainNode.setSpeed((byte) 2);
              if (shadowNode != null) {
                shadowNode.setSequence(1, 9);
                shadowNode.setSpeed((byte) 2);
              }
              if (overlayNode != null) {
                overlayNode.setSequence(1, 9);
                overlayNode.setSpeed((byte) 2);
              }
            }
            break ground;
          case 40:
            if (mainNode.isSequenceDone()) {
              break ground;
            }
            break;
          case 103:
          case 223:
            if (!mainNode.isSequenceDone()) {
              animId = 1;
              mainNode.setSequence(1, 9);
              mainNode.setSpeed((byte) 2);
              if (shadowNode != null) {
                shadowNode.setSequence(1, 9);
                shadowNode.setSpeed((byte) 2);
              }
              if (overlayNode != null) {
                overlayNode.setSequence(1, 9);
                overlayNode.setSpeed((byte) 2);
              }
            }
            break ground;
          default:
            break;
        }
        if (animId != 30 && animId != 1 && animId != 10 && animId != 20) {
          animId = 30;
          mainNode.setSequence(30, 39);
          mainNode.setSpeed((byte) 1);
          if (shadowNode != null) {
            shadowNode.setSequence(30, 39);
            shadowNode.setSpeed((byte) 1);
          }
          if (overlayNode != null) {
            overlayNode.setSequence(30, 39);
            overlayNode.setSpeed((byte) 1);
          }
        }
        if (!mainNode.isSequenceDone()) {
          if (isNpc && Math.abs(GameContext.playerY - body.posY) < 1000) {
            int pick;
            if ((pick = GameContext.random.nextInt(5)) == lastRandom) {
              pick++;
              pick = Math.min(pick, 2);
            }
            switch (pick) {
              case 0:
                mainNode.setSequence(493, 512);
                if (shadowNode != null) {
                  shadowNode.setSequence(493, 512);
                }
                if (overlayNode != null) {
                  overlayNode.setSequence(493, 512);
                }
                break;
              case 1:
                mainNode.setSequence(513, 532);
                if (shadowNode != null) {
                  shadowNode.setSequence(513, 532);
                }
                if (overlayNode != null) {
                  overlayNode.setSequence(513, 532);
                }
                break;
              default:
                mainNode.setSequence(1, 9);
                if (shadowNode != null) {
                  shadowNode.setSequence(1, 9);
                }
                if (overlayNode != null) {
                  overlayNode.setSequence(1, 9);
                }
                break;
            }
          } else {
            mainNode.setSequence(1, 9);
            if (shadowNode != null) {
              shadowNode.setSequence(1, 9);
            }
            if (overlayNode != null) {
              overlayNode.setSequence(1, 9);
            }
          }
          animId = 1;
          mainNode.setSpeed((byte) 2);
          if (shadowNode != null) {
            shadowNode.setSpeed((byte) 2);
          }
          if (overlayNode != null) {
            overlayNode.setSpeed((byte) 2);
          }
        }
      }
    }
    applyEvent();
    updateHeights();
    body.move(track);
    if (state == 4) {
      return;
    }
    if (body.stepCount > 64) {
      lockTimer = 0;
      state = 1;
      peakHeight = body.stepCount;
    }
  }

  public final void update(int input) {
    ticks += 1L;
    this.body.bounce = 0;
    this.body.lift = 0;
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
    int tilt = this.body.prevY - this.body.posY;
    if (state != 0 || tilt > 100) {
      tilt = 0;
    }
    mainNode.setRotation(tilt << 2, this.body.heading, 0);
    if (shadowNode != null) {
      shadowNode.setRotation(tilt << 2, this.body.heading, 0);
      shadowNode.setPosition(this.body.posX, this.body.posY - this.body.stepCount, this.body.posZ);
      shadowNode.update(10L * GameContext.frameTime);
    }
    if (overlayNode != null) {
      overlayNode.setRotation(tilt << 2, this.body.heading, 0);
      overlayNode.setPosition(this.body.posX, this.body.posY - this.body.stepCount, this.body.posZ);
      overlayNode.update(10L * GameContext.frameTime);
    }
    if (steer != 0) {
      // Single lean frame: 393.. for left, 403.. for right.
      int frame = steer < 0 ? 393 + (-steer >> 10) : 403 + (steer >> 10);
      mainNode.setSequence(frame, frame);
      mainNode.setSpeed((byte) 1);
      if (shadowNode != null) {
        shadowNode.setSequence(frame, frame);
        shadowNode.setSpeed((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setSequence(frame, frame);
        overlayNode.setSpeed((byte) 1);
      }
    }
    mainNode.setPosition(this.body.posX, this.body.posY - 50, this.body.posZ);
    if (!isNpc) {
      GameContext.playerY = this.body.posY;
    }
    mainNode.update(10L * GameContext.frameTime);
    if (shadowNode != null) {
      shadowNode.update(10L * GameContext.frameTime);
    }
    if (overlayNode != null) {
      overlayNode.update(10L * GameContext.frameTime);
    }
    if (jumping) {
      points += gainRate;
      if (points >= 1000) {
        points = 1000;
      }
    }
    stars = points / 250;
    if (stars >= 4) {
      stars = 4;
    }
    this.body.collidable = boostTimer <= 0;
    recoverTimer--;
    if (recoverTimer <= 0) {
      recoverTimer = 0;
    }
    if (input != 1 && input != 2) {
      turnRate2 = 20;
      if (steer > 0) {
        steer = Math.max(0, steer - 1024);
      }
      if (steer < 0) {
        steer = Math.min(0, steer + 1024);
      }
    } else if (this.lastInput == input) {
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

  private void applyEvent() {
    if (state == 4) {
      return;
    }
    if (eventCooldown > 0 && body.eventType == lastEventType && body.eventArg == lastEventArg) {
      eventCooldown--;
      return;
    }
    eventCooldown = 5;
    lastEventType = body.eventType;
    if (body.eventType == 1) {
      track.activate(body.eventArg);
    }
    if (body.eventType == 80 && !isNpc) {
      if (tileKey[0] == track.currentTileX && tileKey[1] == track.currentTileZ) {
        return;
      }
      tileKey[0] = track.currentTileX;
      tileKey[1] = track.currentTileZ;
      Tile cell = track.tileAt(track.currentTileX, track.currentTileZ);
      for (int i = 0; i < cell.props.length; i++) {
        if (cell.propIds[i] >= 18000 && cell.propIds[i] < 19000) {
          cell.props[i].visible = false;
          break;
        }
      }
      boolean collected = false;
      switch (body.eventArg) {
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
            GameContext.hud.cue(6);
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
        effectNode.setSequence(0, 23);
        effectNode.setSpeed((byte) 1);
      }
      if (collected) {
        GameContext.hud.cue(4);
      }
    }
    if (body.eventType == 3) {
      scoreAccum += trickPoints * repeatCount;
      trickPoints = 0;
      repeatCount = 0;
      state = 4;
      body.posY -= body.stepCount;
      if (isNpc) {
        mainNode.resetSequence();
        mainNode.setSequence(0, 1);
        mainNode.setSequence(233, 312);
        mainNode.setSpeed((byte) 1);
      }
      return;
    }
    if (body.eventType == 90) {
      rankType = 4;
    }
    if (body.eventType == 10 && !isNpc) {
      animId = 40;
      mainNode.setSequence(40, 44);
      mainNode.setSpeed((byte) 1);
      if (shadowNode != null) {
        shadowNode.setSequence(40, 44);
        shadowNode.setSpeed((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setSequence(40, 44);
        overlayNode.setSpeed((byte) 1);
      }
      this.peakHeight = body.stepCount;
      stunTimer = 35;
    }
    if (isNpc) {
      switch (body.eventType) {
        case 50:
          ai.forcedAction = 90;
          break;
        case 51:
          switch (body.eventArg) {
            case 0:
              ai.forcedAction = 55;
              break;
            case 1:
              ai.forcedAction = 160;
              break;
            default:
              break;
          }
          break;
        case 53:
          ai.jumpRequested = true;
          break;
        case 54:
          body.heading = body.eventArg;
          body.displayHeading = body.heading;
          break;
        default:
          break;
      }
    }
    if (body.eventType == 666) {
      state = 3;
      boost = Math.max(0, boost - 5);
      animId = 120;
      mainNode.setSequence(120, 144);
      mainNode.setSpeed((byte) 1);
      if (shadowNode != null) {
        shadowNode.setSequence(120, 144);
        shadowNode.setSpeed((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setSequence(120, 144);
        overlayNode.setSpeed((byte) 1);
      }
      if (!isNpc) {
        GameContext.hud.cue(0);
      }
    }
    if (body.eventType == 667) {
      boost = Math.max(0, boost - 5);
      animId = 113;
      mainNode.setSequence(113, 119);
      mainNode.setSpeed((byte) 1);
      if (shadowNode != null) {
        shadowNode.setSequence(113, 119);
        shadowNode.setSpeed((byte) 1);
      }
      if (overlayNode != null) {
        overlayNode.setSequence(113, 119);
        overlayNode.setSpeed((byte) 1);
      }
      state = 3;
    }
    if (body.eventType == 5) {
      Integer pickupId = new Integer(body.eventArg);
      if (pickups.indexOf(pickupId) == -1) {
        pickups.addElement(pickupId);
        pickupNotice = 1;
      }
      bonusPickup = false;
    }
    if (body.eventType == 6) {
      bonusPickup = true;
      pickupNotice = 1;
    }
    if (body.eventType == 11) {
      resetX = body.checkpointX;
      resetY = body.checkpointY;
      resetZ = body.checkpointZ;
      this.resetAngle = body.eventArg;
      resetTileX = body.tileX;
      resetTileZ = body.tileZ;
    }
    if (body.eventType == 13 && state != 2) {
      boost = Math.max(0, boost - 5);
      recoverTimer = 50;
      body.posX = body.prevX = resetX;
      body.posY = body.prevY = resetY;
      body.posZ = body.prevZ = resetZ;
      body.heading = this.resetAngle;
      body.displayHeading = body.heading;
      body.tileX = resetTileX;
      body.tileZ = resetTileZ;
      GameContext.screen.clear();
      GameContext.screen.open(0, null);
    }
    if (body.eventType == 14) {
      body.lift += 50;
    }
    if (body.eventType == 4) {
      GameContext.screen.messageId = (short) body.eventArg;
    }
  }

  public final void draw() {
    // Blinks while recovering.
    if ((recoverTimer & 7) < 4) {
      GameContext.renderer.draw(mainNode);
      if (shadowNode != null) {
        GameContext.renderer.draw(shadowNode);
      }
      if (overlayNode != null) {
        GameContext.renderer.draw(overlayNode);
      }
    }
  }

  public final int getPickupCount() {
    return this.pickups.size();
  }

  private void setLoop(boolean v) {
    if (this.isNpc) return;
    if (v) {
      GameContext.hud.cue(2);
    } else {
      GameContext.hud.cue(1);
    }
    blink = !blink;
  }
}
