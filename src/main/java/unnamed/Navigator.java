package unnamed;

public final class Navigator {
    private Track[] tracks;
    private int index=0;

    public final void add(Track track) {
        if (tracks==null) {
            tracks=new Track[1];
            tracks[0]=track;
            return;
        }
        Track[] temp=new Track[tracks.length+1];
        System.arraycopy(tracks,0,temp,0,tracks.length);
        temp[tracks.length]=track;
        tracks=temp;
    }

    public final void select(int index) {
        if (tracks!=null&&index<tracks.length) {
            this.index=index;
            tracks[this.index].activate();
        }
    }

    public final int getIndex() {
        if (tracks==null) return -1;
        return index;
    }

    public final void seek(long time) {
        if (tracks!=null) tracks[index].seek(time);
    }

    public final void play() {
        if (tracks!=null) tracks[index].play();
    }

    public final void pause() {
        if (tracks!=null) tracks[index].pause();
    }

    public final void stop() {
        if (tracks!=null) tracks[index].stop();
    }

    public final void close() {
        if (tracks!=null) tracks[index].close();
    }

    public final void reset() {
        if (tracks!=null) tracks[index].reset();
    }

    public final void selectIndex(int index) {
        select(index);
    }
    public final boolean isFinished() {
        return tracks[index].isFinished();
    }
}
