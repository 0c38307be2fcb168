/*
 * Keeps an ordered list of screens and forwards drawing, input and timing calls to the selected
 * one. The forwarding methods other than isFinished do nothing while no screen has been added.
 */
package unnamed;

public final class Navigator {
    private ScreenManager[] tracks;
    private int index=0;

    /**
     * Grows the array by one on each call, copying the old entries across.
     */
    public final void add(ScreenManager track) {
        if (tracks==null) {
            tracks=new ScreenManager[1];
            tracks[0]=track;
            return;
        }
        ScreenManager[] temp=new ScreenManager[tracks.length+1];
        System.arraycopy(tracks,0,temp,0,tracks.length);
        temp[tracks.length]=track;
        tracks=temp;
    }

    /**
     * Indexes at or beyond the count are ignored; the chosen screen receives enter().
     */
    public final void select(int index) {
        if (tracks!=null&&index<tracks.length) {
            this.index=index;
            tracks[this.index].enter();
        }
    }

    /**
     * Returns -1 while the list is empty.
     */
    public final int getIndex() {
        if (tracks==null) return -1;
        return index;
    }

    public final void seek(long time) {
        if (tracks!=null) tracks[index].isReady(time);
    }

    public final void draw() {
        if (tracks!=null) tracks[index].draw();
    }

    public final void fire() {
        if (tracks!=null) tracks[index].fire();
    }

    public final void focusNext() {
        if (tracks!=null) tracks[index].focusNext();
    }

    public final void focusPrevious() {
        if (tracks!=null) tracks[index].focusPrevious();
    }

    public final void reset() {
        if (tracks!=null) tracks[index].onTick();
    }

    public final void selectIndex(int index) {
        select(index);
    }
    public final boolean isFinished() {
        return tracks[index].isExiting(0);
    }
}
