/*
 * Plays looping MIDI background music through one Player and short WAV effects through one
 * preloaded Player per effect, with this object listening to all of them. playSfx starts an effect
 * at once or queues it in pendingIndex by priority. update() must be called regularly so that a
 * queued effect starts between 250 and 500 ms after the last stop that playerUpdate recorded.
 * playerUpdate also fades the music in, tracks device loss and detects music that ended before its
 * duration. It then sets GameState.musicNeedsRestart so the caller can restart the music.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameView implements PlayerListener {

	public Player player;						                			// ссылка на плеер для музыки

	private boolean deviceLost = false;			                			// true если аудио-устройство стало недоступно при существующем плеере музыки
	private boolean ended;						                			// true если музыка прервалась раньше своей продолжительности
	private boolean unknownDuration;				            			// true если продолжительность данного потока неизвестна

	private long startTime;						                			// время начала воспроизведения трека
	private long duration;						                			// продолжительность одного воспроизведения
	private Player players[];			    	                			// массив плееров для fx
	private boolean playing[];				                				// массив флагов воспроизведения
	private int currentIndex=0;                		                        // данный fx-файл
	private int pendingIndex=-1;                                            // следующий fx-файл
	private byte midiIndex;	                  				                // данный midi-файл

	private VolumeControl volumeControl;								  	// управление громкостью/muting-ом музыки
	private int volume=20;                                                  // текущий уровень громкости
	private int currentVolume;                                              // уровень громкости при непрерывном его возрастании
	private long lastTime=0,lastStop=0;                                     // время последнего вызова update(), время последней остановки fx

	/**
	 * Builds one wav player per GameState.sfxPaths entry, loaded from the path plus the .sfw88
	 * suffix and set to play once. Its level is volume*percents[i]/100, e.g. 20*50/100 = 10. Any
	 * failure while loading is swallowed and may leave that slot null.
	 */
	public GameView() {
        players = new Player[GameState.sfxPaths.length];
		playing = new boolean[players.length];
		for (int i = 0; i < players.length; i++) {
			try {
				InputStream is = getClass().getResourceAsStream(GameState.sfxPaths[i]+".sfw88");
                players[i] = Manager.createPlayer(is, "audio/x-wav");
				players[i].addPlayerListener(this);
				players[i].setLoopCount(1);
				players[i].prefetch();
				players[i].realize();
                VolumeControl volume=(VolumeControl)players[i].getControl("VolumeControl");
                volume.setLevel(this.volume*GameState.percents[i]/100);
			} catch (Exception e) {
			}
		}
		deviceLost = false;
	}

	/**
	 * Only a player in the STARTED state counts; null, a stopped or closed player, or any
	 * exception gives false.
	 */
	public final boolean isMidiPlaying() {
        try {
            if (player != null && player.getState()==Player.STARTED) return true;
            else return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts track index from GameState.menuMusicPaths with the given loop count, skipping when
     * sound is off or that same track is already playing. The previous player is closed first. On
     * failure the new player is closed and musicNeedsRestart is set for a later retry; on success
     * it is cleared.
     */
    private void startMidi(int index,int loops) {
        if (index>=GameState.menuMusicPaths.length) return;
        if (volume==0||GameState.volume==0||!GameState.musicEnabled||isMidiPlaying()&&index==midiIndex) return;
        // Recorded before stopMidi so that resume() can reload this track after an early end.
        GameState.currentLevel=midiIndex=(byte)index;
        stopMidi();
        // Restarts the fade-in that playerUpdate performs, 2 levels per listener event.
        currentVolume=0;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(GameState.menuMusicPaths[index]), "audio/midi");
			player.addPlayerListener(this);
            // startTime and ended feed the early-end check in playerUpdate.
            startTime = System.currentTimeMillis(); ended = false;
			player.setLoopCount(loops);
			player.prefetch();
			player.realize();
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			if (volumeControl != null) {
                volumeControl.setLevel(GameState.volume);
				try {  	
					volumeControl.setMute(false);
				} catch (Exception e) {}
			} 
			player.start();
			// The duration is in microseconds; when it is TIME_UNKNOWN, playerUpdate refreshes it
			// on DURATION_UPDATED.
			duration = player.getDuration();
			if (duration != Player.TIME_UNKNOWN) {
				unknownDuration = false;  // song duration was set. everything is ok
			} else {
				unknownDuration = true;
			}
           	GameState.musicNeedsRestart=false;
		} catch (Exception e) {
		    GameState.musicNeedsRestart=true;
			if (player != null) {
				if (player.getState() != Player.CLOSED) {
					player.deallocate();
					player.close();
					player = null;
			    }
		    }
        }
    }

    public final void playMidi(int index) {
        // A loop count of -1 makes the player repeat indefinitely.
        startMidi(index,-1);
    }

    public final void playSfx(int index) {
        if (index>=GameState.sfxPaths.length) return;
        if (volume==0||GameState.volume==0||!GameState.sfxEnabled) return;
		if (GameState.sfxEnabled && players != null) {
            // Goes on only if the current effect is idle or the new effect's GameState.itemValues
            // entry is at least as high as the current one's; e.g. a request with value 3 against
            // a playing 5 is dropped.
            if (currentIndex<0||!playing[currentIndex]||GameState.itemValues[index]>=GameState.itemValues[currentIndex]) {
                try {
                    if (playing[currentIndex]) {
                        // pendingIndex is set before stop() because playerUpdate records lastStop
                        // for a STOPPED event only while something is pending; update() then
                        // starts the queued effect.
                        pendingIndex=index;
                        players[currentIndex].stop();
                        players[currentIndex].setMediaTime(0);
                    } else if (lastTime>=lastStop+250) {
                        currentIndex=index;
                        players[currentIndex].setMediaTime(0);
                        players[currentIndex].start();
                        VolumeControl volume;
                        if ((volume=(VolumeControl)players[currentIndex].getControl("VolumeControl"))!=null) volume.setLevel(this.volume*GameState.percents[currentIndex]/100);
                        playing[index] = true;
                    } else pendingIndex=index;
                } catch (Exception e) {
                    // On failure the current slot's player is closed and rebuilt from its
                    // resource, prefetched but not started, so the next request has a player to
                    // use.
                    try {
                        if (players[currentIndex].getState() != Player.CLOSED) players[currentIndex].deallocate();
                        players[currentIndex].close();
                        playing[currentIndex] = false;
                    } catch (Exception e1) {}
                    try {
                        InputStream in = getClass().getResourceAsStream(GameState.sfxPaths[currentIndex]+".sfw88");
                        players[currentIndex] = Manager.createPlayer(in, "audio/x-wav");
                        players[currentIndex].addPlayerListener(this);
                        players[currentIndex].setLoopCount(1);
                        players[currentIndex].prefetch();
                        players[currentIndex].setMediaTime(0);                        
                    } catch (Exception e1) {}
                }
            }
        }
    }

	/**
	 * Music takes newLevel directly, while each effect takes newLevel*percents[i]/100.
	 */
	public final void setVolume(int newLevel) {
        this.volume=newLevel;
        try {
            if (player!=null&&volumeControl != null) volumeControl.setLevel(newLevel);
        } catch (Exception e) {}
        if (players!=null) {
            try {
			    VolumeControl volume;
			    for (int i=0;i<players.length;i++) {
	    		    if ((volume=(VolumeControl)players[i].getControl("VolumeControl"))!=null) volume.setLevel(this.volume*GameState.percents[i]/100);
	    	    }
                players[currentIndex].setMediaTime(0);
            } catch (Exception e){}
        }
	}

	/**
	 * Mutes and stops the current effect, then stops the music without closing it so that resume()
	 * can start it again.
	 */
	public final void pause() {
        try {
            if (players!=null&&playing[currentIndex]) {
                VolumeControl volume;
                if ((volume=(VolumeControl)players[currentIndex].getControl("VolumeControl"))!=null) volume.setMute(true);
                stopSfx();
            }
        } catch (Exception e) {}
		try {
            if (player != null && player.getState() != Player.CLOSED) player.stop();
		} catch (Exception e) { }
	}

	/**
	 * Unmutes the current effect, then continues the music. If playerUpdate marked it as ended
	 * early, the track is reloaded through playMidi; otherwise the existing player is restarted.
	 * Failure closes the player and sets musicNeedsRestart.
	 */
	public final void resume() {
        try {
            if (GameState.sfxEnabled) {
                try {
                    VolumeControl volume;
                    if (players!=null&&(volume=(VolumeControl)players[currentIndex].getControl("VolumeControl"))!=null) volume.setMute(false);
                } catch (Exception e) { }
            }
            if (GameState.musicEnabled) {
				if (GameState.currentLevel!=-1&&player!=null) {
					if (ended) {
					    playMidi(GameState.currentLevel);
                    } else {
                        if (player.getState() != Player.CLOSED) player.start();
				    }
			    }
            }
            GameState.musicNeedsRestart=false;
		} catch (Exception e) {
            GameState.musicNeedsRestart=true;
			if (player != null) {
				if (player.getState() != Player.CLOSED) {
					player.deallocate();
					player.close();
					player = null;
                }
		    }
        }
	}

	public final void stopAll() {
		stopMidi();
        stopSfx();
	}

	/**
	 * Closes the player but keeps the reference, so isMidiPlaying reports false until a new track
	 * starts.
	 */
	public final void stopMidi() {
		if (player == null) return;
		try {
			if (player.getState() != Player.CLOSED) {
				player.stop();
				player.deallocate();
				player.close();
			}
		} catch (Exception e) { }
	}

    /**
     * Stops and rewinds only the current effect; pendingIndex is left unchanged.
     */
    private void stopSfx() {
        if (players==null) return;
		try {
            if (players[currentIndex]!=null&&playing[currentIndex]) {
                players[currentIndex].stop();
                playing[currentIndex]=false;
                players[currentIndex].setMediaTime(0);
            }
		} catch (Exception e) {}
    }

	/**
	 * Closes every player and drops all references; afterwards playSfx skips its work because
	 * players is null.
	 */
	public final void release() {
        volumeControl=null;
		if (player != null) {
		    if (player.getState() != Player.CLOSED) {
                player.deallocate();
                player.close();
            }
            player=null;
		}
        if (players != null) {
            for (int i=0;i<players.length;i++) {
                if (players[i]!=null) {
                    if (players[i].getState()!= Player.CLOSED) {
                        players[i].deallocate();
                        players[i].close();
                    }
                    players[i]=null;
                }
            }
            players=null;
        }
	}

    /**
     * Called each frame to start the queued effect in the window after the last stop. Example: a
     * stop at 1000 ms and an update at 1300 ms give a gap of 300, which is past 250 and within
     * 500, so the effect starts; at 1600 ms the 600 ms gap drops the request.
     */
    public final void update() {
		lastTime=System.currentTimeMillis();
        if (pendingIndex<0||pendingIndex>GameState.sfxPaths.length) {
            pendingIndex=-1;
            return;
        }
        // Nothing starts until playerUpdate has recorded a stop. If the current effect is still
        // flagged as playing, the queue is cleared and the flag is refreshed from the player's
        // real state.
        if (lastStop==0||pendingIndex<0||lastTime<=lastStop+250||playing[currentIndex]) {
            if (playing[currentIndex]) {
                lastStop=0;
                pendingIndex=-1;
                playing[currentIndex]=players[currentIndex].getState()==Player.STARTED;
            }                 
            return;
        }
        if (lastTime-lastStop>500) {
            pendingIndex=-1;
            return;
        }
        currentIndex=pendingIndex;
        pendingIndex=-1;

		try {
            players[currentIndex].setMediaTime(0);                        
		} catch (Exception e) { }

		// A failed start rebuilds the player as playSfx does; the level and the playing flag below
		// are still set.
		try {
            players[currentIndex].start();
		} catch (Exception e) {
            try {
                if (players[currentIndex].getState() != Player.CLOSED) players[currentIndex].deallocate();
                players[currentIndex].close();
                playing[currentIndex] = false;
            } catch (Exception e1) {}
            try {
                InputStream in = getClass().getResourceAsStream(GameState.sfxPaths[currentIndex]+".sfw88");
                players[currentIndex] = Manager.createPlayer(in, "audio/x-wav");
                players[currentIndex].addPlayerListener(this);
                players[currentIndex].setLoopCount(1);
                players[currentIndex].prefetch();
                players[currentIndex].setMediaTime(0);
            } catch (Exception e1) {}
		}

		VolumeControl volume;
		if ((volume=(VolumeControl)players[currentIndex].getControl("VolumeControl")) != null) volume.setLevel(this.volume*GameState.percents[currentIndex]/100);
	    playing[currentIndex] = true;
    }

	/**
	 * Receives events from the music player and from every effect player.
	 */
	public final void playerUpdate(Player	player, String event, Object eventData) {
		// Fade-in: any event raises the music level by 2 up to volume, so going from 0 to 20 takes
		// 10 events.
		if (currentVolume<volume) {
			currentVolume+=2;
			if (currentVolume>volume) currentVolume=volume;
			if (volumeControl!=null) volumeControl.setLevel(currentVolume);
		}
		// Loss is noted only while music exists; when the device returns, a restart is requested
		// unless GameState.scoreBoard.available is set.
		if (event.compareTo(PlayerListener.DEVICE_UNAVAILABLE)==0&&this.player!=null) deviceLost=true;
		if (event.compareTo(PlayerListener.DEVICE_AVAILABLE)==0&&deviceLost) {
            deviceLost=false;
            if (!GameState.scoreBoard.available) GameState.musicNeedsRestart=true;
        }
		if (player==this.player&&unknownDuration&&event.compareTo(PlayerListener.DURATION_UPDATED)==0) duration=this.player.getDuration();
        // Elapsed seconds are compared with the duration in microseconds divided by 1,000,000. A
        // 90,000,000 µs track that ends after 30 s gives 30 < 90, so it is closed, ended is set
        // and a restart is requested. A normal end resets startTime for the next loop.
        if (!ended&&player==this.player&&event.compareTo(PlayerListener.END_OF_MEDIA)==0) {
			if ((System.currentTimeMillis()-startTime)/1000<duration/1000000) {
                GameState.musicNeedsRestart=true;    // воспроизведение закончилось раньше продолжительности трека
                ended=true;
                try {
                    Manager.playTone(69, 1, 100);
                    this.player.deallocate();
                    this.player.close();                    
                    Thread.sleep(100);
			    } catch (Exception e) {}
            }
            else startTime=System.currentTimeMillis();                // отсчёт следующего повтора
		}                                              
        // Finds which effect sent the event. If it reached its end, or was stopped while another
        // effect waits, it is marked idle and lastStop is stamped for update().
        if (players!=null) {
            boolean objectFound=false;
            int index=0;
            for (int i=0;i<playing.length;i++) {
                if (players[i]==player) {
                    index=i; objectFound=true;
                }
            }
            if (objectFound&&event.compareTo(PlayerListener.END_OF_MEDIA)==0) {
                playing[index]=false;
                lastStop=System.currentTimeMillis();
                return;
            }
            if (objectFound&&event.compareTo(PlayerListener.STOPPED)==0&&pendingIndex>=0) {
                playing[index]=false;
                lastStop=System.currentTimeMillis();
                return;
            }
        }
	}
}
