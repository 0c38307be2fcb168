/*
 * Keeps a list of items with one focused index, and moves focus, forwards input and drives updates
 * over them. When an overlay is set, most calls go to the overlay instead. enter must run before
 * focusNext, focusPrevious, fire or focusedItem, because selectedIndex starts at -1 and those
 * methods index the array directly.
 */
package unnamed;

public class ScreenManager
{
    /**
     * -1 means the list has not been entered yet; enter then picks the first active item.
     */
    public int selectedIndex = -1;
    public Actor3[] screens;
    public Actor2 overlay;
    /**
     * When set, every enter repeats the first-entry setup.
     */
    public boolean forceReset = false;

    public final void focusNext()
    {
        if (overlay == null)
        {
            if (screens == null)
            {
                return;
            }

            // The item being left gets show() and the newly focused one gets hide(). The search
            // takes up to length + 1 steps, so it can come back to the starting item. If no item
            // is active, it stops one past the start; for example, three items starting from 0 end
            // on 1, with no hide() call.
            screens[selectedIndex].show();
            for (int i = 0; i < screens.length + 1; i++)
            {
                selectedIndex++;
                if (selectedIndex >= screens.length)
                {
                    selectedIndex = 0;
                }
                if (screens[selectedIndex].isActive())
                {
                    screens[selectedIndex].hide();
                    return;
                }
            }
            return;
        }
        overlay.draw();
    }

    public final void focusPrevious()
    {
        if (overlay == null)
        {
            if (screens == null)
            {
                return;
            }

            // Same search backwards, wrapping from 0 to the last index.
            screens[selectedIndex].show();
            for (int i = 0; i < screens.length + 1; i++)
            {
                selectedIndex--;
                if (selectedIndex < 0)
                {
                    selectedIndex = screens.length - 1;
                }
                if (screens[selectedIndex].isActive())
                {
                    screens[selectedIndex].hide();
                    return;
                }
            }
            return;
        }
        // With an overlay, moving back calls selectPrevious while moving forward calls draw.
        overlay.selectPrevious();
    }
    
    public final void fire()
    {
        if (screens == null)
        {
            return;
        }
        // Ignores the overlay and ticks the focused item.
        screens[selectedIndex].tick();
    }

    public void draw()
    {
        if (overlay == null)
        {
            if (screens== null)
            {
                return;
            }
            for (int i = 0; i < screens.length; i++)
            {
                // Items are stacked 20 pixels apart, so item 3 sits at y 60.
                screens[i].setY(i * 20);
                screens[i].update();
            }
            return;
        }
        overlay.step();
    }

    public void enter()
    {
        if (forceReset)
        {
            selectedIndex = -1;
        }

        if (overlay == null)
        {
            // On first entry every item is painted and shown, then the first active one is focused
            // and hidden; if none is active, the focus stays on 0.
            if (selectedIndex == -1)
            {
                selectedIndex = 0;
                if (screens == null)
                {
                    return;
                }
                for (int i = 0; i < screens.length; i++)
                {
                    screens[i].paint();
                    screens[i].show();
                }
                for (int i = 0; i < screens.length; i++)
                {
                    if (screens[i].isActive())
                    {
                        screens[i].hide();
                        selectedIndex = i;
                        return;
                    }
                }
                return;
            }
            // Later entries only repaint the items and keep the focus.
            for (int i = 0; screens != null && i < screens.length; i++)
            {
                screens[i].paint();
            }
            return;
        }
        overlay.reset();
    }
    
    public boolean isReady(long deltaTime)
    {
        if (overlay == null)
        {
            boolean flag = true;
            // True only when every item is collidable; with no items the result is true.
            for (int i = 0; screens != null && i < screens.length; i++)
            {
                flag &= screens[i].isCollidable();
            }
            return flag;
        }
        return overlay.isVisible();
    }

    public boolean isExiting(long deltaTime)
    {
        if (overlay == null)
        {
            boolean flag = true;
            // Like isReady, but checks isVisible on the items and isCollidable on the overlay.
            for (int i = 0; screens != null && i < screens.length; i++)
            {
                flag &= screens[i].isVisible();
            }
            return flag;
        }
        return overlay.isCollidable();
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void onTick()
    {
    }

    public final boolean hasOverlay()
    {
        if (overlay != null)
        {
            return true;
        }
        return false;
    }

    public final Actor3 focusedItem()
    {
        if (screens== null)
        {
            return null;
        }
        return screens[selectedIndex];
    }

    /**
     * Grows the array by one per call and keeps earlier items at their indexes.
     */
    public final void addScreen(Actor3 screen)
    {
        if (screens == null)
        {
            screens = new Actor3[1];
            screens[0] = screen;
            return;
        }

        Actor3[] newScreens = new Actor3[screens.length + 1];
        System.arraycopy(screens, 0, newScreens, 0, screens.length);
        newScreens[screens.length] = screen;
        screens = newScreens;
    }
}
