/*
 * Returns a new Android MediaRecorder built with the caller's Context on each call.
 */
package skip.av;

import android.content.Context;
import android.media.MediaRecorder;

public abstract class MediaRecorderFactory {
  public static MediaRecorder createMediaRecorder(Context context) {
    return new MediaRecorder(context);
  }
}
