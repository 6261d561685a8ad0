// Stand-in for ijkplayer (not served, no native player here): the static calls the video screen
// makes around its player. There are no native libraries to load or profile, so they do nothing.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
