package regions

/** The US privacy region that RouteSelector maps to a state's purposes file: v4.ConsentRegion. */
typealias ConsentRegion = v4.ConsentRegion
