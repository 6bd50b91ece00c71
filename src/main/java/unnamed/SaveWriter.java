package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Collects a save record in memory; toByteArray gives the bytes for the record store.
 */
public final class SaveWriter {
   /**
    * Each write appends; toByteArray returns everything written so far.
    */
   private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
   private DataOutputStream out = new DataOutputStream(this.bytes);

   // A DataOutputStream over a ByteArrayOutputStream never throws, so the catches stay empty.
   public final void writeInt(int v) {
      try {
         this.out.writeInt(v);
      } catch (IOException e) {
      }
   }

   public final void writeBoolean(boolean v) {
      try {
         this.out.writeBoolean(v);
      } catch (IOException e) {
      }
   }

   /**
    * writeUTF writes a 2-byte length first; a string past 65535 encoded bytes throws
    * UTFDataFormatException, caught here.
    */
   public final void writeUTF(String s) {
      try {
         this.out.writeUTF(s);
      } catch (IOException e) {
      }
   }

   public final byte[] toByteArray() {
      return this.bytes.toByteArray();
   }
}
