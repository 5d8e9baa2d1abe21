/*
 * Persists progress in two MIDP record stores, each keeping its data in record 1. saveGame
 * serializes the map matrix, player upgrades and, when asked, the level counters into the main
 * store, and GameCanvas's own state into the second. loadGame and loadLevel read these back in the
 * same order. hasLevelSave tracks whether the last successful save or load carried level data.
 * Each method that touches a store opens and closes it within the call and returns false instead
 * of throwing.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager {
    
    /**
     * Map matrix stored as the second item of the main record; loadGame replaces it with the
     * stored one.
     */
    public static int[][] mapData;
    
    /**
     * Set from the leading flag byte: true after saveGame(true) succeeds or after loadGame reads a
     * flag of 1.
     */
    private static boolean hasLevelSave;
    
    public static boolean hasSaveRecord() {
        RecordStore record = null;
        try {
            // Opening with create set to true makes the store if it is absent, so the result is
            // true only when the store already holds a record.
            if ((record = RecordStore.openRecordStore("ZombieBlize", true)) != null && record.getNumRecords() > 0) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (record != null) {
                    record.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }
    
    public static boolean isLevelSaved() {
        return hasLevelSave;
    }
    
    public static boolean saveGame(boolean saveLevel) {
        DataOutputStream os = null;
        ByteArrayOutputStream baos = null;
        RecordStore rs = null;
        DataOutputStream os1 = null;
        RecordStore rs1 = null;
        try {
            if ((rs = RecordStore.openRecordStore("ZombieBlize", true)) == null) {
                System.out.println("============== No Record ==============");
                return false;
            }
            // setRecord needs an existing record, and a new store has none, so a one-byte
            // placeholder is added first; in a new store it gets ID 1.
            if (rs.getNumRecords() <= 0) {
                byte[] temp = new byte[]{0};
                rs.addRecord(temp, 0, temp.length);
            }
            baos = new ByteArrayOutputStream();
            os = new DataOutputStream(baos);
            System.out.println("============== Start Save Game ==============");
            if (saveLevel) {
                System.out.println("Save process");
                // Flag byte 1 tells loadGame that six level ints and a difficulty byte follow the
                // upgrades.
                os.writeByte(1);
            } else {
                System.out.println("Save Level");
                os.writeByte(0);
            }
            GameUtils.writeIntMatrix(mapData, os);
            GameUtils.writeShortArray(Player.upgrades, os);
            if (saveLevel) {
                System.out.println("============== Start Save Level ==============");
                os.writeInt(GameCanvas.levelIndex);
                os.writeInt(GameCanvas.money);
                os.writeInt(GameCanvas.lives);
                os.writeInt(GameCanvas.waveCount);
                os.writeInt(GameCanvas.score);
                os.writeInt(GameCanvas.currentWave);
                os.writeByte(GameCanvas.difficulty);
                // The scene state goes into its own store and is written before the main record,
                // so a failure here leaves the main record and hasLevelSave unchanged.
                if ((rs1 = RecordStore.openRecordStore("ZombieBlize_Game", true)).getNumRecords() <= 0) {
                    byte[] temp2 = new byte[]{0};
                    rs1.addRecord(temp2, 0, temp2.length);
                }
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                os1 = new DataOutputStream(baos2);
                GameCanvas.saveState(os1);
                os1.flush();
                byte[] temp3 = baos2.toByteArray();
                rs1.setRecord(1, temp3, 0, temp3.length);
                System.out.println("============== Save Level Success ==============");
            }
            os.flush();
            byte[] temp = baos.toByteArray();
            rs.setRecord(1, temp, 0, temp.length);
            // Reached only after every record in this call has been written.
            hasLevelSave = saveLevel;
            System.out.println("============== Save Game Success ==============");
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
                if (os1 != null) {
                    os1.close();
                }
                if (rs1 != null) {
                    rs1.closeRecordStore();
                }
            } catch (IOException ex1) {
            } catch (RecordStoreNotOpenException ex) {
            } catch (RecordStoreException ex) {
            }
        }
        return true;
    }
    
    public static boolean loadLevel() {
        DataInputStream is = null;
        RecordStore rs = null;
        try {
            if ((rs = RecordStore.openRecordStore("ZombieBlize_Game", true)) == null || rs.getNumRecords() <= 0) {
                System.out.println("============== No Record ==============");
                return false;
            }
            // GameCanvas.loadState must read exactly the layout that GameCanvas.saveState wrote in
            // saveGame.
            byte[] data = rs.getRecord(1);
            is = new DataInputStream(new ByteArrayInputStream(data));
            System.out.println("----- Load Scense Record -----");
            GameCanvas.loadState(is);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
            }
        }
        return true;
    }
    
    public static boolean loadGame() {
        DataInputStream is = null;
        RecordStore rs = null;
        try {
            if ((rs = RecordStore.openRecordStore("ZombieBlize", true)) == null || rs.getNumRecords() <= 0) {
                System.out.println("============== No Record ==============");
                return false;
            }
            byte[] data = rs.getRecord(1);
            is = new DataInputStream(new ByteArrayInputStream(data));
            System.out.println("============== Start Load Game ==============");
            // Reads must follow saveGame's write order: flag, matrix, upgrades, then the level
            // fields only when the flag is 1.
            hasLevelSave = is.readByte() == 1;
            System.out.println("==  Has uncompleted game ==");
            mapData = GameUtils.readIntMatrix(is);
            Player.upgrades = GameUtils.readShortArray(is);
            if (hasLevelSave) {
                GameCanvas.levelIndex = is.readInt();
                GameCanvas.money = is.readInt();
                GameCanvas.lives = is.readInt();
                GameCanvas.waveCount = is.readInt();
                GameCanvas.score = is.readInt();
                GameCanvas.currentWave = is.readInt();
                GameCanvas.difficulty = is.readByte();
            }
            System.out.println("==============  Load Game Success ==============");
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
            }
        }
        return true;
    }
}
