/*
 * Cubic easing curves that map elapsed time to a value moving from begin to begin + change over
 * the given duration.
 */
package ir.tapsell.plus;

public class CubicEasing implements EasingFunction {
	@Override
	public double easeOutCubic(double time, double begin, double change, double duration) {
		// t runs from -1 to 0, so time equal to duration gives begin + change.
		double t = (time / duration) - 1.0d;
		return begin + (change * ((t * (t * t)) + 1.0d));
	}

	@Override
	public double easeInOutCubic(double time, double begin, double change, double duration) {
		// Time is measured in half-durations. With time 1 and duration 4, currentTime is 0.5,
		// giving begin + change / 16.
		double currentTime = time / (duration / 2.0d);
		if (currentTime < 1.0d) {
			return begin + ((change / 2.0d) * (currentTime * (currentTime * currentTime)));
		}
		currentTime -= 2.0d;
		return begin + ((change / 2.0d) * ((currentTime * (currentTime * currentTime)) + 2.0d));
	}
}
