/*
 * Immutable value holding a component name, a long time and a float weight, with value-based
 * equality. The String constructor parses the name before delegating to the main constructor.
 * equals and hashCode both compare the float by its bit pattern, so they stay consistent with each
 * other.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
	/**
	 * The activity.
	 */
	public final ComponentName activity;
	/**
	 * The time.
	 */
	public final long time;
	/**
	 * The weight.
	 */
	public final float weight;

	public ComponentTimeWeight(ComponentName activity, long time,
			float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	public ComponentTimeWeight(String activity, long time, float weight) {
		// unflattenFromString returns null for a string without a slash, which leaves activity
		// null; equals and hashCode both handle that case.
		this(ComponentName.unflattenFromString(activity), time,weight);
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		// This folds the 64-bit time into an int by XORing its high and low halves.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ComponentTimeWeight other = (ComponentTimeWeight) obj;
		if (activity == null) {
			if (other.activity != null)
				return false;
		} else if (!activity.equals(other.activity))
			return false;
		if (time != other.time)
			return false;
		// Comparing bits makes NaN equal to NaN and 0.0f unequal to -0.0f, unlike ==.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("; activity:").append(activity);
		sb.append("; time:").append(time);
		// new BigDecimal(float) prints the exact binary value; for example, 0.1f appears as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(weight));
		sb.append("]");
		return sb.toString();
	}
}
