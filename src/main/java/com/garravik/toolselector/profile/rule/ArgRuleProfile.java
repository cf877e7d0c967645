/*
 * Runs one per-argument test, supplied by a subclass, over every index in every stored range, and
 * passes only if each indexed argument passes. The constructor rejects a null range list or a null
 * member, so the loop below never sees a null range.
 */
package com.garravik.toolselector.profile.rule;

import com.garravik.toolselector.profile.RuleProfile;
import com.garravik.toolselector.profile.range.IntegerRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A commmon partial implementation of {@link RuleProfile} for matching arguments
 * at a particular list of indices against rules.
 * 
 *
 */
public abstract class ArgRuleProfile extends RuleProfile {
	private final ArrayList<IntegerRange> args;

	public ArgRuleProfile(String ruleID, Collection<IntegerRange> argRanges) {
		super(ruleID);
		if (argRanges == null) {
			throw new IllegalArgumentException("arg range list is null");
		}
		for (IntegerRange ir : argRanges) {
			if (ir == null) {
				throw new IllegalArgumentException("arg range list contains a null member");
			}
		}
			
		this.args = new ArrayList<IntegerRange>(argRanges);
	}
	
	public List<IntegerRange> getArgs() {
		return Collections.unmodifiableList(args);
	}
	
	@Override
	public boolean isInputArgsPassRule(String... inputArgs) {
		if (inputArgs == null) return false;
		
		for (IntegerRange ir : args) {
			for (int i : ir) {
				// An index below zero or past the end fails the rule rather than throwing; ranges
				// [0,2] against two inputs fail at index 2.
				if (i < 0 || i >= inputArgs.length || !isInputArgPassesRule(inputArgs[i])) {
					return false;
				}
			}
		}
		
		// With no ranges stored, any non-null input passes.
		return true;
	}
	
	public abstract boolean isInputArgPassesRule(String inputArg);

}
