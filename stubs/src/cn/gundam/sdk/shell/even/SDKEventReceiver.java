// Stand-in for the sign-in and payment SDK (not rebuilt): the base of the game's event receivers.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
