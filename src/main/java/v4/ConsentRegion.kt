/*
 * NOT_APPLICABLE stays last, so the five states keep ordinals 0 to 4.
 */
package v4

/**
 * The US privacy region. The five states come first, in this order: CmpUtils picks their section
 * adapter by ordinal.
 */
enum class ConsentRegion {
    CALIFORNIA,
    COLORADO,
    CONNECTICUT,
    UTAH,
    VIRGINIA,
    NOT_APPLICABLE,
}
