// Stand-in for the sign-in and payment SDK (not rebuilt): the order a payment event is about.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
}
