// Stand-in for the sign-in and payment SDK (not rebuilt): thrown when a call comes before init.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
