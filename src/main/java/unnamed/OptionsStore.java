/*
 * Turns the settings from GameState and Task, plus each track's records, into bytes and keeps them
 * as record 1 of the "options" record store. save builds the bytes with write, then opens the
 * store, creating it if needed. applySavedSettings opens only an existing store and reads the
 * bytes back with read. write and read must list the same fields in the same order and widths,
 * because the record has no field tags.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the settings and the progress in one record of an RMS record store:
 * language, music, sound effects, volume, the chosen track and, for each of
 * the 18 tracks, its award and best records.
 */
public final class OptionsStore
{
    private static final String STORE_NAME = "options";

    /** Restores the saved record, if there is one; then the game is not on its first run. */
    public static void applySavedSettings()
    {
        RecordStore store = null;
        try
        {
            // Opening with false throws when the store does not exist yet, and the catch below
            // then keeps the defaults.
            store = RecordStore.openRecordStore(STORE_NAME, false);
            if (store.getNumRecords() > 0)
            {
                // read overwrites GameState fields one by one, so needsReset is cleared only after
                // the whole record was read without an exception.
                read(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
                GameState.needsReset = false;
            }
        }
        catch (Exception e)
        {
            // no record yet: the defaults stay
        }
        close(store);
    }

    /** Writes the settings and the progress. */
    public static void save()
    {
        RecordStore store = null;
        try
        {
            // The bytes are built before the store is opened, so a failure while serializing never
            // touches the store.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            write(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // The data always sits at record id 1: an existing record is overwritten in place, and
            // the first record added to a new store gets id 1.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        close(store);
    }

    private static void write(DataOutputStream out) throws Exception
    {
        out.writeByte(GameState.language);
        out.writeBoolean(GameState.musicEnabled);
        out.writeBoolean(GameState.sfxEnabled);
        out.writeByte(GameState.volume);
        // writeByte keeps only the low 8 bits, and readByte gives them back sign-extended, so
        // levels survive only within -128..127.
        out.writeByte(Task.getLevel());
        out.writeBoolean(GameState.dirty);
        for (int i = 0; i < GameState.slotFlags.length; i++)
        {
            out.writeBoolean(GameState.slotFlags[i]);
        }
        // Each track adds 15 bytes (1 + 8 + 1 + 4 + 1). The other four arrays are indexed up to
        // progress.length, so they must be at least that long.
        for (int i = 0; i < GameState.progress.length; i++)
        {
            out.writeByte(GameState.progress[i]);
            out.writeLong(GameState.bestTimes[i]);
            out.writeBoolean(GameState.raceWon[i]);
            out.writeInt(GameState.bestScores[i]);
            out.writeByte(GameState.bestGates[i]);
        }
        out.flush();
    }

    private static void read(DataInputStream in) throws Exception
    {
        GameState.language = in.readByte();
        GameState.musicEnabled = in.readBoolean();
        GameState.sfxEnabled = in.readBoolean();
        GameState.volume = in.readByte();
        Task.setLevel(in.readByte());
        GameState.dirty = in.readBoolean();
        for (int i = 0; i < GameState.slotFlags.length; i++)
        {
            GameState.slotFlags[i] = in.readBoolean();
        }
        for (int i = 0; i < GameState.progress.length; i++)
        {
            GameState.progress[i] = in.readByte();
            GameState.bestTimes[i] = in.readLong();
            GameState.raceWon[i] = in.readBoolean();
            GameState.bestScores[i] = in.readInt();
            GameState.bestGates[i] = in.readByte();
        }
    }

    /**
     * store is null when opening failed, and close errors are dropped so neither caller fails
     * here.
     */
    private static void close(RecordStore store)
    {
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }
}
