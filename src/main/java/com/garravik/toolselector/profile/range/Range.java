package com.garravik.toolselector.profile.range;

/**
 * A range determines a subset of a totally-ordered domain (e.g., integers,
 * strings, etc.) demarcated by two values (inclusively): a range start and a
 * range end.
 * 
 */
public final class Range<T extends Comparable<T>> {
	/**
	 * Compute the intersection of multiple ranges. A <code>null</code> range
	 * is returned if either no ranges are provided, or if there is no
	 * intersection across all input ranges.
	 * 
	 * @param ranges
	 * @return a range that is the intersection of the given ranges, or
	 *         <code>null</code> if no intersection exists, or no ranges are
	 *         given.
	 */
	public static <T extends Comparable<T>> Range<T> intersection(Range<T>... ranges) {
		// A single range is returned as is. Once an intermediate result is null, every later step
		// also yields null.
		if (ranges.length > 0) {
			Range<T> r = ranges[0];
			for (int i=1; i<ranges.length; i++) {
				r = intersection(r, ranges[i]);
			}
			return r;
		} else {
			return null;
		}
	}
	
	/**
	 * Computes the intersection between two ranges.
	 * 
	 * @param r1
	 * @param r2
	 * @return a range that is the intersection of the given ranges, or
	 *         <code>null</code> if no intersection exists.
	 */
	public static <T extends Comparable<T>> Range<T> intersection(Range<T> r1, Range<T> r2) {
		if (r1 != null && r2 != null) {
			// Examples: [1,5] and [4,9] give [4,5]. [1,3] and [5,9] give null, because the larger
			// start exceeds the smaller end.
			T maxStart = r1.start.compareTo(r2.start)>=0 ? r1.start : r2.start;
			T minEnd = r1.end.compareTo(r2.end)<=0 ? r1.end : r2.end;
			if (maxStart.compareTo(minEnd) <= 0) {
				return new Range<T>(maxStart,minEnd);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the minimum range that contains all given ranges.
	 * 
	 * @param ranges
	 * @return the smallest range containing all given ranges, or
	 *         <code>null</code> if no ranges are given.
	 */
	public static <T extends Comparable<T>> Range<T> containing(Range<T>... ranges) {
		// The ranges need not overlap: [1,2] and [8,9] give [1,9], which also covers the gap
		// between them.
		if (ranges.length > 0) {
			T minStart = ranges[0].start;
			T maxEnd = ranges[0].end;
			for (int i=1; i<ranges.length; i++) {
				if (minStart.compareTo(ranges[i].start) > 0) {
					minStart = ranges[i].start;
				}
				if (maxEnd.compareTo(ranges[i].end) < 0) {
					maxEnd = ranges[i].end;
				}
			}
			return new Range<T>(minStart,maxEnd);
		} else {
			return null;
		}
	}

	/**
	 * Start of the range (inclusive).
	 */
	public final T start;
	
	/**
	 * End of the range (inclusive).
	 */
	public final T end;

	/**
	 * Creates a new range using the given start and end. <code>start</code> and
	 * <code>end</code> must not be <code>null</code>, and <code>start</code>
	 * must be comparably equal to or less than <code>end</code> according to
	 * {@link Comparable#compareTo(Object)}.
	 * 
	 * @param start - start value
	 * @param end - end value
	 */
	public Range(T start, T end) {
		// Every range keeps start and end non-null with start <= end, so the other methods compare
		// bounds without null checks.
		if (start == null) {
			throw new IllegalArgumentException("start must be non-null");
		}
		if (end == null) {
			throw new IllegalArgumentException("end must be non-null");
		}
		if (start.compareTo(end) > 0) {
			throw new IllegalArgumentException("start must be before or equal to end");
		}
		
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Indicates whether the given value is within the range (inclusively).
	 * 
	 * @param val
	 * @return <code>true</code> if <code>val</code> is in the range.
	 */
	public boolean contains(T val) {
		// Both ends are inclusive. A null val throws NullPointerException.
		return val.compareTo(start)>=0 && val.compareTo(end)<=0;
	}
	
	/**
	 * Indicates whether the given range is wholly within this range
	 * (inclusively).
	 * 
	 * @param other
	 * @return <code>true</code> if <code>other</code> is contained within this range.
	 */
	public boolean contains(Range<T> other) {
		return start.compareTo(other.start)<=0 && end.compareTo(other.end)>=0;
	}

	/**
	 * Indicates whether the given range shares a value with this range.
	 * 
	 * @param other
	 * @return <code>true</code> if <code>other</code> and this range intersect.
	 */
	public boolean intersects(Range<T> other) {
		// Both ends are inclusive, so [1,3] and [3,5] intersect at 3.
		return (start.compareTo(other.end) <= 0) && (end.compareTo(other.start) >= 0);
	}
	
	@Override
	public String toString() {
		return "["+start+","+end+"]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + end.hashCode();
		result = prime * result + start.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Range other = (Range) obj;
		// Equality uses equals rather than compareTo, so bounds that compare equal but are not
		// equal make different ranges.
		if (!end.equals(other.end))
			return false;
		if (!start.equals(other.start))
			return false;
		return true;
	}
}
