// Stand-in for ijkplayer (not served, no native player here): the optional loader of the native
// libraries that IjkMediaPlayer.loadLibrariesOnce takes (the app passes null).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
