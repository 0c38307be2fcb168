/*
 * Simulates one actor moving over a grid of 4096-unit tiles. Velocity is the difference between
 * the current and the previous position. Each call to move eases smoothHeading toward heading and
 * integrates with a constant downward pull. It then steers and clamps the horizontal step and
 * wraps the position into a neighbouring tile. Last, it resolves collisions through checkCollision
 * against the tile's HitBox and undoes blocked climbs or long falls. The static scratch vector and
 * GameState's temporary vectors are shared by every Actor, so collision calls must not overlap.
 */
package unnamed;

import unnamed.SceneLoader.HitBox;

public final class Actor
{
    /**
     * prev* hold the last step's position; pos minus prev is the velocity carried into the next
     * move.
     */
    public int prevX;
    public int prevY;
    public int prevZ;
    public int posX;
    public int posY;
    public int posZ;
    /**
     * Tile indices the position is relative to; lastTile* hold the tile in effect before the most
     * recent cell switch.
     */
    public short tileX;
	public short tileZ;
	public short lastTileX;
	public short lastTileZ;
	/**
	 * Shift applied to pos during the last move's cell switch: plus or minus 4096 on a switch, 0
	 * otherwise.
	 */
	public short offsetX;
	public short offsetZ;
	/**
	 * Angle on a 4096-unit circle; move wraps it into 0..4095 and eases smoothHeading toward it.
	 */
	public int heading;
	public int smoothHeading;
	/**
	 * Added to the horizontal step length when moving along the heading and subtracted when moving
	 * against it, but only while stepCount is below 64.
	 */
	public int radius;
	/**
	 * Added to posY on every move, after integration.
	 */
	public int lift;
	public boolean hasCollision;
	public boolean wasBlocked;
	/**
	 * Gates steering (below 64 only) and also sets the climb height: a colliding upward move above
	 * both this and 64 is cancelled.
	 */
	public int stepCount;
	public int reserved;
	/**
	 * Filled by checkCollision from the first keyframe whose ray segment hits; each check resets
	 * hitU and hitV to 0 but leaves the other three holding old values.
	 */
	public int hitU;
	public int hitV;
	public short hitRotation;
	public int hitHeight;
	public short hitSlope;
	public boolean normalSpeed;
	/**
	 * Restore point taken on every tile change; it stays 0 until the first change, because no
	 * constructor sets it.
	 */
	public int savedX;
	public int savedY;
	public int savedZ;
	public int savedAngle;
	/**
	 * When true, smoothHeading jumps straight to heading instead of easing.
	 */
	public boolean snapHeading = false;
	
	/**
	 * Shared buffer for box tests in tryCollisionAt and checkCollision.
	 */
	public static Vector3D scratch = new Vector3D();

    public Actor(int x, int y, int z, short pRow, short pCol, int headingDegrees)
    {
    	prevX = x;
        posX = x;
        prevY = y;
        posY = y;
        prevZ = z;
        posZ = z;
        tileX = pRow;
        tileZ = pCol;
        lastTileX = pRow;
    	lastTileZ = pCol;
        offsetZ = 0;
        offsetX = 0;
        // The given angle is stored offset by 1024, a quarter of the 4096-unit circle.
        heading = 1024 + headingDegrees;
        smoothHeading = heading;
        lift = 0;
        radius = 0;
        hasCollision = false;
        stepCount = 0;
        hitU = 0;
        hitV = 0;
        normalSpeed = true;
        wasBlocked = false;
    }

    /**
     * Same initialization as the constructor; the saved restore point and snapHeading keep their
     * values.
     */
    public final void reset(int x, int y, int z, short pRow, short pCol, int headingDegrees)
    {
    	prevX = x;
		posX = x;
        prevY = y;
        posY = y;
        prevZ = z;
        posZ = z;
        tileX = pRow;
        tileZ = pCol;
        lastTileX = pRow;
        lastTileZ = pCol;
        offsetZ = 0;
        offsetX = 0;
        heading = 1024 + headingDegrees;
        smoothHeading = heading;
        lift = 0;
        radius = 0;
		hasCollision = false;
        stepCount = 0;
        hitU = 0;
        hitV = 0;
        normalSpeed = true;
        wasBlocked = false;
    }

	public final void move(MapView map)
	{
		//wrap heading into the range 0..4095
		heading &= 0xfff;
		if ( heading < 0)
			heading += 4096;
		
		
		//handle heading
		if ( snapHeading)
			smoothHeading = heading;
		else{
			// Shifting the target by a full turn makes the easing take the shorter arc: heading
			// 100 with smoothHeading 4000 gives step 4196, so smoothHeading becomes 4000 +
			// 196*6/100 = 4011.
			int step = heading;
            if (heading - smoothHeading > 2048)
                step -= 4096;
            if (heading - smoothHeading < -2048)
                step += 4096;
            smoothHeading += (step - smoothHeading) * 6 / 100;
            smoothHeading &= 0xfff;
            if ( smoothHeading < 0)
            	smoothHeading += 4096;
		}

		// The older position is kept before prev is overwritten, so the last velocity (pos minus
		// old prev) can be added again.
		int pX = prevX;
		int pY = prevY;
		int pZ = prevZ;
		
        prevX = posX;
        prevY = posY;
        prevZ = posZ;
        // Next position is pos plus last velocity; Y also loses 12 per step as a constant downward
        // pull.
        posX += posX - pX + 0;
        posY += posY - pY - 12;
        posZ += posZ - pZ + 0;
		
    	if (stepCount < 64)
        {
    		//redirect the horizontal step along the smoothed heading, lengthened or shortened by radius
    		double stepX = (double)(posX - prevX);
    		double stepZ = (double)(posZ - prevZ);
    		// Multiplying by 2π/4096 turns the 4096-unit angle into radians.
    		double sin = Math.sin(smoothHeading * 0.0015339808F);
    		double cos = Math.cos(smoothHeading * 0.0015339808F);
    		double stepLength = Math.sqrt(stepX * stepX + stepZ * stepZ);

    		// The sign of the velocity projected on the heading picks forward or backward; the
    		// step keeps its length, changed by radius, but takes the heading's direction,
    		// dropping sideways drift.
    		if (stepX * sin + stepZ * cos < 0.0D)
    		{
    			stepLength -= radius;
    		    posX = prevX - (int)(stepLength * sin);
    		    posZ = prevZ - (int)(stepLength * cos);
    		}
    		else
    		{
    			stepLength += radius;
    		    posX = prevX + (int)(stepLength * sin);
    		    posZ = prevZ + (int)(stepLength * cos);
    		}
        }
    	
		posY += lift;

		//limit for the squared horizontal step, larger when not at normal speed
		int velocity = 12100;
		if ( ! normalSpeed )
			velocity = 36100;
		
		//squared horizontal step length
		double dx = (double) (posX - prevX);
		double dz = (double) (posZ - prevZ);
		int distSq = (int)(dx * dx + dz * dz);
		
		// Shortens the step to the limit and keeps its direction: dx 300 and dz 0 give distSq
		// 90000, scale sqrt(12100/90000) ≈ 0.367, and dx 110.
		if ( velocity < distSq )
		{
			double scale = Math.sqrt((double) velocity / distSq);
			double diff = dx * scale;
			posX = (int) (prevX + diff);
			diff = dz * scale;
			posZ = (int) (prevZ + diff);
		}

		//handle map cell switching
		offsetX = 0;
		offsetZ = 0;
		
		// Passing half a tile moves into the neighbour; pos and prev shift by the same 4096, so
		// velocity is kept. One move can cross in both X and Z.
		if (posX > (4096 >> 1))
        {
            lastTileX = tileX;
			lastTileZ = tileZ;
			tileX++;
            posX -= 4096;
			prevX -= 4096;
			offsetX = -4096;
        }
		
		if (posX < -(4096 >> 1))
        {
            lastTileX = tileX;
			lastTileZ = tileZ;
			tileX--;
            posX += 4096;
			prevX += 4096;
			offsetX = 4096;
        }
		
		if (posZ > (4096 >> 1))
        {
			lastTileZ = tileZ;
			lastTileX = tileX;
			tileZ++;
            posZ -= 4096;
            prevZ -= 4096;
			offsetZ = -4096;
        }
		
		if (posZ < -(4096 >> 1))
        {
			lastTileZ = tileZ;
			lastTileX = tileX;
			tileZ--;
            posZ += 4096;
			prevZ += 4096;
			offsetZ = 4096;
        }
		
		// After any switch, the new position becomes the restore point and heading easing ends at
		// once.
		if ( offsetZ != 0 || offsetX != 0 )
		{
            savedX = posX;
            savedY = posY;
            savedZ = posZ;
            savedAngle = heading;
            smoothHeading = heading;
		}

        //check and handle collision occurred
		hasCollision = false;
        // Collision runs only when the map returns a cell for this tile; otherwise hasCollision
        // stays false.
        HitBox map2 = map.getCell( tileX,  tileZ);
        if (map2 != null)
        	hasCollision = checkCollision(map, map2, this);

		//undo upward moves above the step limit after a collision
		boolean wasBlocked = false;
		int maxStep = stepCount;
		// A colliding upward move above 64 and above stepCount is cancelled: the vertical gain is
		// dropped, and horizontal velocity is zeroed by setting prev to pos.
		if (((posY - prevY) > 64) && ((posY - prevY) > maxStep) && hasCollision)
		{
			wasBlocked = true;
			posY = prevY;
			prevX = posX;
			prevZ = posZ;
			
			// When blocked on two moves in a row, collide again from the reset height; if that
			// still pushes up past the limit, rise 2 units with no vertical velocity.
			if (this.wasBlocked)
            {
				wasBlocked = false;
                if (map2 != null)
                	hasCollision = checkCollision(map, map2, this);
                if (((posY - prevY) > 64) && ((posY - prevY) > maxStep) && hasCollision)
                {
                	wasBlocked = true;
                	posY += 2;
                	prevY = posY;
                }
            }
		}
		
        this.wasBlocked = wasBlocked;

		//actor fell too far below the saved position, move actor back to it
		if (posY < (savedY - 30000))
        {
			prevX = savedX;
			prevY = savedY;
			prevZ = savedZ;
            posX = savedX;
            posY = savedY;
            posZ = savedZ;
            heading = savedAngle;
            smoothHeading = heading;
        }
	}
	
	/**
	 * Tests one world position against cell (pRow, pCol)'s box meshes. The first face that reports
	 * 1 writes its corrected position into pos and returns true. Otherwise pos is untouched and
	 * false is returned; a null map also returns false.
	 */
	public static boolean tryCollisionAt(Vector3D pos, MapView map, int pRow, int pCol)
	{
		if(map == null)
			return false;
		
		//check collision on map hitbox
		HitBox map2 = map.getCell(pRow, pCol);
		for(int i = 0; i < map2.jointCount; i++)
		{
			//move a copy of the position into the face's space
			scratch.x = pos.x;
			scratch.y = pos.y;
			scratch.z = pos.z;
			applyTo(scratch, map2.joints[i].transform);
			
			TriangleMesh hb = map.layers[map2.joints[i].boneId];
			if( 1 == Collision.resolveBoxCollision(scratch, null, hb))
			{
				revertFrom(scratch, map2.joints[i].transform);
				pos.x = scratch.x;
				pos.y = scratch.y;
				pos.z = scratch.z;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Ray-tests the prev-to-pos segment in each keyframe's space, then box-tests pos in each
	 * joint's space. Only a box hit returns true and moves the actor; a ray hit alone only records
	 * the hit fields.
	 */
	private boolean checkCollision(MapView map, HitBox mapHitbox, Actor actor)
	{
		this.hitU = 0;
		this.hitV = 0;
		
		//check ray collisions of map and actor
		for (int i = 0; i < mapHitbox.keyCount; i++)
        {
            GameState.tmpVecA.x = actor.posX;
            GameState.tmpVecA.y = actor.posY;
            GameState.tmpVecA.z = actor.posZ;
            GameState.tmpVecB.x = actor.prevX;
            GameState.tmpVecB.y = actor.prevY;
            GameState.tmpVecB.z = actor.prevZ;
            
            // Transform both collisionprimitives with map's collision box transformation
            applyTo(GameState.tmpVecA, mapHitbox.keyframes[i].transform);
            applyTo(GameState.tmpVecB, mapHitbox.keyframes[i].transform);
            
			// The keyframe's trackIndex selects its mesh in map.effects.
			TriangleMesh2 mesh2 = map.effects[mapHitbox.keyframes[i].trackIndex];
			if(Collision.raycastHit(GameState.tmpVecB.x, GameState.tmpVecB.y, GameState.tmpVecB.z, GameState.tmpVecA.x, GameState.tmpVecA.y, GameState.tmpVecA.z, mesh2))
			{
				// record the hit segment's parameters
				actor.hitU = mapHitbox.keyframes[i].time;
				actor.hitV = mapHitbox.keyframes[i].value;
				actor.hitRotation = (short)mapHitbox.keyframes[i].transform.tx;
				actor.hitHeight = mapHitbox.keyframes[i].transform.ty;
				actor.hitSlope = (short)mapHitbox.keyframes[i].transform.tz;
                break;
			}
        }

		//check box collisions of map and actor
        for (int i = 0; i < mapHitbox.jointCount; i++)
        {
			//move a copy of the position into the face's space
			scratch.x = actor.posX;
			scratch.y = actor.posY;
			scratch.z = actor.posZ;
			applyTo(scratch, mapHitbox.joints[i].transform);
			
			TriangleMesh mesh = map.layers[mapHitbox.joints[i].boneId];
			if(1 == Collision.resolveBoxCollision(scratch, actor, mesh))
			{
				// The corrected position is taken back to world space before it replaces the
				// actor's position.
				revertFrom(scratch, mapHitbox.joints[i].transform);
				actor.posX = scratch.x;
				actor.posY = scratch.y;
				actor.posZ = scratch.z;
				return true;
			}
        }

        return false;
	}

	/**
	 * toLocal and toWorld form a pair, so revertFrom undoes applyTo.
	 */
	public static void applyTo(Vector3D vec, Transform2 transform)
	{
        transform.toLocal(vec);
	}
	
	private static void revertFrom(Vector3D vec, Transform2 transform)
	{
        transform.toWorld(vec);
	}

	public final String toString()
	{
		return "actTileX: " + tileX + "actTileZ: " + tileZ + "cx: " + posX + "  cy: " + posY + "   cz: " + posZ;
	}
}
