package com.garravik.toolselector.profile.range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Represents a range of integer-values described by a start and end value.
 * Used to map ranges of return values to values, and to describe spans of
 * command-line arguments to which a rule applies.
 * 
 *
 */
public final class IntegerRange implements Iterable<Integer> {
	/**
	 * Yields every integer from range.start to range.end inclusive, in increasing order.
	 */
	static final class IntegerRangeIterator implements Iterator<Integer> {
		private final Range<Integer> range;
		private Integer next;
		
		IntegerRangeIterator(Range<Integer> range) {
			this.range = range;
			this.next = range.start;
		}
		
		@Override
		public boolean hasNext() {
			return next != null;
		}

		@Override
		public Integer next() {
			if (next != null) {
				Integer rval = next;
				next = next + 1;
				// Once the counter passes end it is cleared, so hasNext turns false right after
				// end is returned.
				if (next.compareTo(range.end)>0) {
					next = null;
				}
				return rval;
			} else {
				throw new NoSuchElementException();
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private final Range<Integer> range;
	
	/**
	 * Create a list of integer ranges that compactly represent a list of integers
	 * 
	 * @param ints - a list of integers
	 * @return a list of IntegerRanges that cover the same integers as <code>ints</code>, compactly represented as a list of ranges
	 */
	public static List<IntegerRange> fromIntegerList(final List<Integer> ints) {
		// An empty input gives an immutable empty list.
		if (ints.size() > 0) {
			final ArrayList<IntegerRange> results = new ArrayList<IntegerRange>();
			final ArrayList<Integer> sortedInts = new ArrayList<Integer>(ints);
			Collections.sort(sortedInts);
			
			// The first value both opens the first range and seeds lastI, so the first pass of the
			// loop only extends it.
			int curStart = sortedInts.get(0);
			int lastI = sortedInts.get(0);
			
			for (final int i : sortedInts) {
				// Duplicates and consecutive values join the current range. Sorted [1,2,2,3,5,7]
				// gives [1,3], [5,5], [7,7].
				if (i <= lastI + 1) {
					lastI = i;
				} else {
					/* add range up to previous int */
					results.add(new IntegerRange(curStart, lastI));
					curStart = i;
					lastI = i;
				}
			}
			// The last open range is never closed inside the loop, so it is added here.
			results.add(new IntegerRange(curStart, lastI));
			
			return results;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Create an integer range denoting all integers in [start,end].
	 * 
	 * @param start - starting integer.
	 * @param end - ending integer. Must be no smaller than <code>start</code>.
	 * @throws IllegalArgumentException if <code>end</code> is smaller than <code>start</code>.
	 */
	public IntegerRange(final Integer start, final Integer end) {
		this(new Range<Integer>(start, end));
	}
	
	/**
	 * Create an integer range from a pre-parsed Range object
	 * @param range
	 */
	public IntegerRange(Range<Integer> range) {
		this.range = range;
	}
	
	/**
	 * An iterator over all integers contained by this range. The size of the range
	 * determines the running-time of this iterator.
	 */
	@Override
	public Iterator<Integer> iterator() {
		// Cost grows with size(): a range with millions of values iterates millions of times.
		return new IntegerRangeIterator(range);
	}
	
	/**
	 * Returns the size of this integer range: the number of integers
	 * that it contains.
	 * 
	 * @return the size (as a long integer) of this range.
	 */
	public long size() {
		// The bounds are widened to long so the full int range gives 4294967296 instead of
		// overflowing int.
		return ((long)range.end) - ((long)range.start) + 1;
	}

	/**
	 * Indicates whether the given integer is within the range
	 * (inclusively).
	 * 
	 * @param val
	 * @return <code>true</code> if <code>val</code> is in the range.
	 */
	public boolean contains(Integer val) {
		return range.contains(val);
	}
	
	/**
	 * Indicates whether the given range is wholly within this range
	 * (inclusively).
	 * 
	 * @param other
	 * @return <code>true</code> if <code>other</code> is contained within this range.
	 */
	public boolean contains(Range<Integer> other) {
		return range.contains(other);
	}

	/**
	 * Indicates whether the given range shares an integer with this range.
	 * 
	 * @param other
	 * @return <code>true</code> if <code>other</code> and this range intersect.
	 */
	public boolean intersects(Range<Integer> other) {
		return range.intersects(other);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality and hash come only from the bounds, so two IntegerRanges with equal bounds are
		// the same key in a return code map.
		result = prime * result + ((range == null) ? 0 : range.hashCode());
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
		IntegerRange other = (IntegerRange) obj;
		if (range == null) {
			if (other.range != null)
				return false;
		} else if (!range.equals(other.range))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "IntegerRange [range=" + range + "]";
	}
}
