/*
 * Accepts an argument when the pattern matches anywhere inside it. The inherited check applies
 * this test to each argument index in the configured ranges and rejects inputs that are null or
 * too short.
 */
package com.garravik.toolselector.profile.rule;

import com.garravik.toolselector.profile.range.IntegerRange;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Rule that test whether an argument matches a regular expression via
 * {@link java.util.regex.Matcher#find()}.
 * 
 *
 */
public class ArgPatternRule extends ArgRuleProfile {
	public static final String TYPE = "arg-pattern";
	private final Pattern pattern;
	
	public ArgPatternRule(String ruleID, Pattern pattern, Collection<IntegerRange> argIndices) {
		super(ruleID, argIndices);
		if (pattern == null) {
			throw new IllegalArgumentException("pattern cannot be null");
		}
		this.pattern = pattern;
	}
	
	public Pattern getPattern() {
		return pattern;
	}
	
	@Override
	public boolean isInputArgPassesRule(String inputArg) {
		// find() succeeds on any substring hit, so "-O2" matches the pattern "O" unless the
		// pattern is anchored with ^ and $.
		return pattern.matcher(inputArg).find();
	}

	@Override
	public String getRuleType() {
		return TYPE;
	}
}
