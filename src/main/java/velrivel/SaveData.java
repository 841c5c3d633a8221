/*
 * Keeps the player's progress (coins, per-kind scores and levels, unlock flags) and stores it as
 * one record in the MIDP record store "AngryZombieData". save serializes the fields and either
 * adds the record or overwrites record 1, depending on whether the store is empty. load reads
 * record 1 back in the same field order, or, on an empty store, sets defaults and saves them at
 * once. Every error is swallowed, so a failed load or save leaves the fields as they were.
 */
package velrivel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SaveData {

   /**
    * Set by save just before writeRecord, so it is only meaningful during that call.
    */
   private boolean firstSave;
   boolean[] unlocked = new boolean[8];
   /**
    * Shared loop counter used by serialize and load, so those methods must not run at the same
    * time.
    */
   int index;
   boolean[] levelUnlocked = new boolean[3];
   /**
    * One level per character kind; Shot uses levels[kind] to index a row of its powers table, so
    * each value must stay between 0 and 3.
    */
   int[] levels = new int[9];
   int[] scores = new int[8];
   int coins;
   int unlockedCount;

   /**
    * Layout: coins, unlockedCount, 8 scores and 9 levels as ints, then 3 levelUnlocked and 8
    * unlocked flags as booleans, 87 bytes in all. load reads the same order, so changing either
    * one breaks existing records.
    */
   private byte[] serialize() {
      byte[] bytes = null;
      ByteArrayOutputStream out = null;
      DataOutputStream dos = null;

      try {
         out = new ByteArrayOutputStream();
         dos = new DataOutputStream(out);
         dos.writeInt(coins);
         dos.writeInt(unlockedCount);

         for(index = 0; index < scores.length; ++index) {
            dos.writeInt(scores[index]);
         }

         for(index = 0; index < levels.length; ++index) {
            dos.writeInt(levels[index]);
         }

         for(index = 0; index < levelUnlocked.length; ++index) {
            dos.writeBoolean(levelUnlocked[index]);
         }

         for(index = 0; index < unlocked.length; ++index) {
            dos.writeBoolean(unlocked[index]);
         }

         bytes = out.toByteArray();
      } catch (Exception e) {
         try {
            dos.close();
         } catch (Exception closeError) {}

         try {
            out.close();
         } catch (Exception closeError) {}

         return bytes;
      } finally {
         try {
            dos.close();
         } catch (Exception closeError) {}

         try {
            out.close();
         } catch (Exception closeError) {}

      }

      return bytes;
   }

   /**
    * On a first save the record is appended, which becomes record 1 in an empty store; otherwise
    * record 1 is overwritten. Exceptions are ignored, so a failed write keeps the old record.
    */
   private void writeRecord(RecordStore rs, byte[] bytes, int recordID) {
      try {
         if (firstSave) {
            rs.addRecord(bytes, 0, bytes.length);
         } else {
            rs.setRecord(1, bytes, 0, bytes.length);
         }
      } catch (RecordStoreNotFoundException e) {
      } catch (Exception e) {
      }

   }

   /**
    * The store is created if it is missing, and the record count decides between adding and
    * overwriting before the bytes are written.
    */
   public final void save() {
      try {
         RecordStore rs = RecordStore.openRecordStore("AngryZombieData", true);
         if (rs.getNumRecords() <= 0) {
            firstSave = true;
         } else {
            firstSave = false;
         }

         writeRecord(rs, serialize(), 1);
         rs.closeRecordStore();
      } catch (Exception e) {
      }

   }

   public final void load() {
      try {
         RecordStore rs = RecordStore.openRecordStore("AngryZombieData", true);
         // A fresh store gets defaults: only kinds 0 and 1 unlocked, unlockedCount 1,
         // levelUnlocked[0] on. It is saved at once so the record exists next time.
         if (rs.getNumRecords() <= 0) {
            // The store is closed before save, which opens it again itself.
            rs.closeRecordStore();

            for(index = 0; index < 8; ++index) {
               levels[index] = 0;
               unlocked[index] = false;
               scores[index] = 0;
            }

            levels[0] = 0;
            unlocked[0] = true;
            levels[1] = 0;
            unlocked[1] = true;
            coins = 0;
            unlockedCount = 1;
            levelUnlocked[0] = true;
            levelUnlocked[1] = false;
            levelUnlocked[2] = false;
            // The store is still empty here, so save takes the addRecord path and creates record
            // 1.
            save();
         } else {
            // Fields are read in serialize's order. A short record throws partway through, leaving
            // the fields read so far updated and the rest at their previous values.
            byte[] data = rs.getRecord(1);
            DataInputStream dis = null;

            try {
               dis = new DataInputStream(new ByteArrayInputStream(data));
               coins = dis.readInt();
               unlockedCount = dis.readInt();

               for(index = 0; index < scores.length; ++index) {
                  scores[index] = dis.readInt();
               }

               for(index = 0; index < levels.length; ++index) {
                  levels[index] = dis.readInt();
               }

               for(index = 0; index < levelUnlocked.length; ++index) {
                  levelUnlocked[index] = dis.readBoolean();
               }

               for(index = 0; index < unlocked.length; ++index) {
                  unlocked[index] = dis.readBoolean();
               }
            } catch (Exception e) {
               try {
                  dis.close();
               } catch (Exception closeError) {
               }
            } finally {
               try {
                  dis.close();
               } catch (Exception closeError) {
               }

            }

            rs.closeRecordStore();
         }
      } catch (Exception e) {
      }

   }
}
