/*
 * Holds a grid of map cells in row-major order plus up to five riders, and each frame hands the
 * cells around the focus rider and the riders to GameState.hud, then updates them.
 * updateVisibleTiles picks a window of cells around (viewX, viewY) using the vector
 * focusUnit.moveTo writes into GameState.tmpVecA, and applyOffset draws each cell's nodes shifted
 * to its place. Ids enter activeIds through addId, and queueCell moves matching cell flags into
 * queuedIds. reset clears both lists and rewinds flagged nodes; dispose releases every resource
 * and nulls the arrays.
 */
package unnamed;

import java.util.Vector;

import unnamed.SceneLoader.DragState;
import unnamed.SceneLoader.HitBox;
import unnamed.SceneLoader.Tile;

public final class MapView
{

	public MapView()
	{
		// Five rider slots; every rider loop and cellDone use the literal 5, so these sizes must
		// stay equal.
		units = new Rider[5];
		activeIds = new Vector();
		activeIds.removeAllElements();

		queuedIds = new Vector();
		queuedIds.removeAllElements();
	}


	public final void dispose()
	{
		// Drag
		dragState = null;

		// TriangleMesh[]
		for (int i = 0; i < layerCount; i++)
		{
			// Only the first layerCount entries are cleared, so that many entries must be non-null
			// or this throws.
			layers[i].clear();
			layers[i] = null;
		}
		layers = null;

		for (int i = 0; i < effectCount; i++)
		{
			effects[i].clear();
			effects[i] = null;
		}
		effects = null;

		// HitBox[]
		for (int i = 0; i < cells.length; i++)
		{
			// Cells may be null for empty map positions, but the sprites loop below has no null
			// check, so every sprite slot must be filled.
			if (cells[i] != null)
			{
				cells[i].clear();
				cells[i] = null;
			}
		}
		cells = null;

		// Tile[]
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i].clear();
			sprites[i] = null;
		}
		sprites = null;

		// Camera3
		if (waypoints != null)
		{
			waypoints.dispose();
			waypoints = null;
		}

		// Rider
		for (int i = 0; i < 5; i++)
		{
			if (units[i] != null)
			{
				units[i].releaseNodes();
				units[i] = null;
			}
		}
		units = null;
		focusUnit = null;

		if (sky != null) sky.dispose();
		sky = null;

		if (activeIds != null) activeIds.removeAllElements();
		activeIds = null;

		if (queuedIds != null) queuedIds.removeAllElements();
		queuedIds = null;

		cellDone = null;
	}


	public final HitBox getCell(int x, int y)
	{
		if ((x >= 0) && (x < mapWidth) && (y >= 0) && (y < mapHeight))
		{
			// Row-major index: on a map 10 wide, (x=3, y=2) is cell 23; off-map coordinates return
			// null instead of throwing.
			return cells[(y * mapWidth + x)];
		}
		return null;
	}


	public final void syncPosition(long t)
	{
		// The rider's tileZ becomes viewY, so the grid's second axis is world Z.
		viewX = focusUnit.body.tileX;
		viewY = focusUnit.body.tileZ;
	}


	public final void updateVisibleTiles()
	{
		focusUnit.moveTo(GameState.tmpVecA);

		GameState.hud.collect(sky);

		GameState.hud.tick(30L * GameState.lastTick);

		// The base window is 5x5 cells, widened by one row or column on one side to 30 cells. If z
		// is below -2048, dy reaches -3; if z is 2048 or more, dy reaches +3. Otherwise x below
		// -2048 gives dx=-3, and anything else gives dx=+3.
		if (GameState.tmpVecA.z < -2048)
		{
			for (short dx = -2; dx <= 2; dx = (short)(dx + 1))
			{
				for (short dy = -3; dy <= 2; dy = (short)(dy + 1))
				{
					applyOffset(viewX + dx, viewY + dy, dx * 4096, dy * 4096);
				}
			}
		}
		else if (GameState.tmpVecA.z < 2048)
		{
			if (GameState.tmpVecA.x < -2048)
			{
				for (short dx = -3; dx <= 2; dx = (short)(dx + 1))
				{
					for (short dy = -2; dy <= 2; dy = (short)(dy + 1))
					{
						applyOffset(viewX + dx, viewY + dy, dx * 4096, dy * 4096);
					}
				}
			}
			else
			{
				for (short dx = -2; dx <= 3; dx = (short)(dx + 1))
				{
					for (short dy = -2; dy <= 2; dy = (short)(dy + 1))
					{
						applyOffset(viewX + dx, viewY + dy, dx * 4096, dy * 4096);
					}
				}
			}
		}
		else
		{
			for (short dx = -2; dx <= 2; dx = (short)(dx + 1))
			{
				for (short dy = -2; dy <= 3; dy = (short)(dy + 1))
				{
					applyOffset(viewX + dx, viewY + dy, dx * 4096, dy * 4096);
				}
			}
		}

		// Once the focus rider has finished, only it is updated and the other riders are not.
		if (focusUnit.hasFinished())
		{
			GameState.hud.flush();
			focusUnit.update();
			return;
		}

		// First pass: NPC riders on a different tile from the focus rider are updated and marked,
		// and empty slots are marked. The rest are updated after a flush.
		int i = 0;
		while (i < 5)
		{
			cellDone[i] = false;

			if (units[i] == null) cellDone[i] = true;
			else if (units[i].isNpc)
			{
				if ((units[i].body.tileX - focusUnit.body.tileX != 0) || (units[i].body.tileZ - focusUnit.body.tileZ != 0))
				{
					units[i].update();
					cellDone[i] = true;
				}
			}
			i++;
		}

		GameState.hud.flush();

		i = 0;
		while (i < 5)
		{
			// Every unmarked slot holds a rider, so no null check is needed.
			if (!cellDone[i]) units[i].update();
			i++;
		}

		GameState.hud.flush();
	}

	private void applyOffset(int cellX, int cellY, int dx, int dy)
	{
		// Offsets that fall off the map, such as viewX-2 at the left edge, are skipped.
		if ((cellX >= 0) && (cellX < mapWidth) && (cellY >= 0) && (cellY < mapHeight))
		{
			if (cells[(cellY * mapWidth + cellX)] != null)
			{
				int index = cellY * mapWidth + cellX;

				// If the view cell is outside the map, the height test and queueing are skipped
				// but the nodes are still collected.
				if ((viewX < mapWidth) && (viewY < mapHeight))
				{
					int focusHeight = cells[(viewY * mapWidth + viewX)].joints[0].parentId;

					// skip cells far above the focus cell unless the unit stands on them
					if ((cells[index].joints[0].parentId > focusHeight + 4096) && ((cellX != focusUnit.body.lastTileX) || (cellY != focusUnit.body.lastTileZ)) && (skipHidden))
					{
						return;
					}

					queueCell(cellX, cellY);
				}

				for (int k = 0; k < cells[index].nodes.length; k++)
				{
					// The node is shifted by the cell offset only while it is collected, then
					// shifted back, so its stored position stays relative to the cell; dx=-2 gives
					// -8192.
					cells[index].nodes[k].translate(dx, 0, dy);

					GameState.hud.collect(cells[index].nodes[k]);

					cells[index].nodes[k].translate(-dx, 0, -dy);
					cells[index].nodes[k].tick(30L * GameState.lastTick);

					// Sprite ids from 18000 to 19000 inclusive get an extra quarter tick, so they
					// advance 1.25 times as fast.
					if ((cells[index].spriteIds[k] >= 18000) && (cells[index].spriteIds[k] <= 19000))
					{
						cells[index].nodes[k].tick((int)(30L * GameState.lastTick) >> 2);
					}

				}
			}
		}
	}

	public final void addId(int id)
	{
		// Vector.indexOf compares with equals, so a new Integer matches a stored equal id and
		// duplicates are ignored.
		if (activeIds.indexOf(new Integer(id)) == -1)
		{
			activeIds.addElement(new Integer(id));
			queueCell(viewX, viewY);
		}
	}

	private void queueCell(int x, int y)
	{
		HitBox cell;
		if ((cell = getCell(x, y)) == null)
		{
			return;
		}
		for (int k = 0; k < cell.flags.length; k++)
		{
			// An id is queued only if it is active, not yet queued and its node is not playing, so
			// each id is queued once until reset.
			if ((cell.flags[k] != 0) && (!cell.nodes[k].isPlaying()))
			{
				Integer id = new Integer(cell.flags[k]);
				
				if ((queuedIds.indexOf(id) == -1) && (activeIds.indexOf(id) != -1))
				{
					queuedIds.addElement(id);
					cell.nodes[k].setLoopMode((byte)1);
				}
			}
		}
	}

	private void resetCells()
	{
		// Each flagged node is rewound to frame 0 and ticked by zero; nodes with sprite ids 18000
		// to 18999 are marked dirty.
		for (int x = 0; x < mapWidth; x++)
		{
			for (int y = 0; y < mapHeight; y++)
			{
				HitBox cell ;
				if ( (cell = getCell(x, y)) == null)
				{
					continue;
				}
				for (int k = 0; k < cell.flags.length; k++)
				{
					if (cell.flags[k] != 0)
					{
						cell.nodes[k].setLoopMode((byte)1);
						cell.nodes[k].setFrame(0);
						cell.nodes[k].tick(0L);
					}

					if ((cell.spriteIds[k] >= 18000) && (cell.spriteIds[k] < 19000))
					{
						cell.nodes[k].dirty = true;
					}
				}
			}
		}
	}

	public final void reset()
	{
		// Emptying both lists lets addId and queueCell queue every id again.
		if (activeIds != null) activeIds.removeAllElements();
		if (queuedIds != null) queuedIds.removeAllElements();

		resetCells();
	}




	// Drag
	public DragState dragState;

	// short
	public short mapWidth;
	public short mapHeight;
	/**
	 * The focus cell, copied from the focus rider by syncPosition.
	 */
	public short viewX;
	public short viewY;

	// TriangleMesh[]
	public short layerCount;
	public TriangleMesh[] layers;

	public short effectCount;
	public TriangleMesh2[] effects;

	// HitBox[]
	public HitBox[] cells;

	// Tile[]
	public int frameCount;
	public Tile[] sprites;

	// Camera
	public Camera3 waypoints;

	// Rider[]
	public Rider[] units;


	// Rider
	public Rider focusUnit;

	// Model
	public SceneNode sky;

	// boolean
	public boolean skipHidden;

	public Vector activeIds;
	public Vector queuedIds;

	/**
	 * One done-flag per rider slot, rewritten on each frame.
	 */
	private boolean[] cellDone = new boolean[5];

	// Course heights for Rider.getProgress: max() at the start, min() at the finish.
	public Bounds progressBounds = new Bounds();

	/**
	 * Holds low and high as given; min and max return them without enforcing any order between
	 * them.
	 */
	public static final class Bounds
	{
		public int low;
		public int high;

		public final int min()
		{
			return low;
		}

		public final int max()
		{
			return high;
		}
	}
}
