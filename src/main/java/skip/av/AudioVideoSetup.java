/*
 * Offers a static setUp method whose empty body makes calls no-ops.
 */
package skip.av;

public abstract class AudioVideoSetup {
  public static void setUp() {
  }
}
