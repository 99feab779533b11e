// Stand-in for the sign-in and payment SDK (not rebuilt): the screen orientation of the game.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE
}
