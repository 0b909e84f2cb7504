package app.route.ui;

import app.geo.PositionInterpolator;

/**
 * The interpolator type that MarkerAnimator holds; it is the same contract as PositionInterpolator.
 */
public interface PositionEvaluator extends PositionInterpolator {
}
