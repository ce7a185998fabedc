/*
 * Pairs a resolved activity with a mutable weight so candidates sort heaviest first. Equality and
 * hashing rest on the weight alone, so entries for different activities with equal weights are
 * equal.
 */
package com.mivorio.dev260045.app472730;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable
{
    public WeightedResolveInfo(ActivityChooserModel chooser, ResolveInfo info)
    {
        chooserModel = chooser;
        resolveInfo = info;
    }

    @Override
    public int compareTo(Object another)
    {
        WeightedResolveInfo info = (WeightedResolveInfo) another;
        // For non-negative weights the float bit patterns grow with the value, so other minus this
        // puts heavier first: 2.0 against 1.0 gives 0x3F800000 - 0x40000000, a negative result.
        return Float.floatToIntBits(info.weight) - Float.floatToIntBits(weight);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeightedResolveInfo other = (WeightedResolveInfo) obj;
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder();
        out.append("[");
        out.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value, so a weight of 0.1 shows as
        // 0.100000001490116119384765625.
        out.append("; weight:").append(new BigDecimal(weight));
        out.append("]");
        return out.toString();
    }

    final ActivityChooserModel chooserModel;
    public final ResolveInfo resolveInfo;
    public float weight;

}
