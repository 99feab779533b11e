// Stand-in for the sign-in and payment SDK (not rebuilt): thrown when a call gets no activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
