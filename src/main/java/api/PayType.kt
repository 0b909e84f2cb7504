/*
 * name() returns each constant exactly as written, in lowercase, so renaming one changes the value
 * used.
 */
package api

/** APN wallets (Alipay, WeChat Pay); the names are the gateway's values. */
enum class PayType {
    alipay, wechat
}
