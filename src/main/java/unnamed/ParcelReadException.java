/*
 * Thrown when a parcel's fields can't be read as their headers say.
 */
package unnamed;

import android.os.Parcel;

public final class ParcelReadException extends RuntimeException {
   public ParcelReadException(String message, Parcel parcel) {
      super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
   }
}
