package regions;

/**
 * US states with their own consent purposes file, in the order RouteSelector.buildUrl maps them.
 */
public enum ConsentRegion {
    CALIFORNIA,
    COLORADO,
    CONNECTICUT,
    UTAH,
    VIRGINIA
}
