package unnamed;

import java.util.Vector;

public final class MapView
{

	public MapView()
	{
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
			if (cells[i] != null)
			{
				cells[i].dispose();
				cells[i] = null;
			}
		}
		cells = null;

		// Tile[]
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i].dispose();
			sprites[i] = null;
		}
		sprites = null;

		// Camera3
		if (camera != null)
		{
			camera.dispose();
			camera = null;
		}

		// Rider
		for (int i = 0; i < 5; i++)
		{
			if (units[i] != null)
			{
				units[i].dispose();
				units[i] = null;
			}
		}
		units = null;
		focusUnit = null;

		if (audio != null) audio.dispose();
		audio = null;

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
			return cells[(y * mapWidth + x)];
		}
		return null;
	}


	public final void syncPosition(long t)
	{
		viewX = focusUnit.tile.x;
		viewY = focusUnit.tile.y;
	}


	public final void updateVisibleTiles()
	{
		focusUnit.follow(GameState.primaryPanel);

		GameState.hud.collect(audio);

		GameState.hud.tick(30L * GameState.lastTick);

		if (GameState.primaryPanel.y < -2048)
		{
			for (short dx = -2; dx <= 2; dx = (short)(dx + 1))
			{
				for (short dy = -3; dy <= 2; dy = (short)(dy + 1))
				{
					applyOffset(viewX + dx, viewY + dy, dx * 4096, dy * 4096);
				}
			}
		}
		else if (GameState.primaryPanel.y < 2048)
		{
			if (GameState.primaryPanel.x < -2048)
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

		if (focusUnit.isIdle())
		{
			GameState.hud.flush();
			focusUnit.update();
			return;
		}

		int i = 0;
		while (i < 5)
		{
			cellDone[i] = false;

			if (units[i] == null) cellDone[i] = true;
			else if (units[i].moving)
			{
				if ((units[i].tile.x - focusUnit.tile.x != 0) || (units[i].tile.y - focusUnit.tile.y != 0))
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
			if (!cellDone[i]) units[i].update();
			i++;
		}

		GameState.hud.flush();
	}

	private void applyOffset(int cellX, int cellY, int dx, int dy)
	{
		if ((cellX >= 0) && (cellX < mapWidth) && (cellY >= 0) && (cellY < mapHeight))
		{
			if (cells[(cellY * mapWidth + cellX)] != null)
			{
				int index = cellY * mapWidth + cellX;

				if ((viewX < mapWidth) && (viewY < mapHeight))
				{
					int focusHeight = cells[(viewY * mapWidth + viewX)].layers[0].triangleCount;

					// skip cells far above the focus cell unless the unit stands on them
					if ((cells[index].layers[0].triangleCount > focusHeight + 4096) && ((cellX != focusUnit.tile.cellX) || (cellY != focusUnit.tile.cellY)) && (skipHidden))
					{
						return;
					}

					queueCell(cellX, cellY);
				}

				for (int k = 0; k < cells[index].sprites.length; k++)
				{
					cells[index].sprites[k].translate(dx, 0, dy);

					GameState.hud.collect(cells[index].sprites[k]);

					cells[index].sprites[k].translate(-dx, 0, -dy);
					cells[index].sprites[k].tick(30L * GameState.lastTick);

					if ((cells[index].heights[k] >= 18000) && (cells[index].heights[k] <= 19000))
					{
						cells[index].sprites[k].tick((int)(30L * GameState.lastTick) >> 2);
					}

				}
			}
		}
	}

	public final void addId(int id)
	{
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
		for (int k = 0; k < cell.ids.length; k++)
		{
			if ((cell.ids[k] != 0) && (!cell.sprites[k].isFinished()))
			{
				Integer id = new Integer(cell.ids[k]);
				
				if ((queuedIds.indexOf(id) == -1) && (activeIds.indexOf(id) != -1))
				{
					queuedIds.addElement(id);
					cell.sprites[k].setState((byte)1);
				}
			}
		}
	}

	private void resetCells()
	{
		for (int x = 0; x < mapWidth; x++)
		{
			for (int y = 0; y < mapHeight; y++)
			{
				HitBox cell ;
				if ( (cell = getCell(x, y)) == null)
				{
					continue;
				}
				for (int k = 0; k < cell.ids.length; k++)
				{
					if (cell.ids[k] != 0)
					{
						cell.sprites[k].setState((byte)1);
						cell.sprites[k].reset();
						cell.sprites[k].tick(0L);
					}

					if ((cell.heights[k] >= 18000) && (cell.heights[k] < 19000))
					{
						cell.sprites[k].dirty = true;
					}
				}
			}
		}
	}

	public final void reset()
	{
		if (activeIds != null) activeIds.removeAllElements();
		if (queuedIds != null) queuedIds.removeAllElements();

		resetCells();
	}




	// Drag
	public DragState dragState;

	// short
	public short mapWidth;
	public short mapHeight;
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
	public Camera3 camera;

	// Rider[]
	public Rider[] units;


	// Rider
	public Rider focusUnit;

	// Model
	public ModelNode audio;

	// boolean
	public boolean skipHidden;

	public Vector activeIds;
	public Vector queuedIds;

	private boolean[] cellDone = new boolean[5];
}
