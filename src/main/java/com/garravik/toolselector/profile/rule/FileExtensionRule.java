/*
 * Accepts an argument whose text ends with a fixed extension, checked at each configured argument
 * index.
 */
package com.garravik.toolselector.profile.rule;

import com.garravik.toolselector.profile.range.IntegerRange;

import java.util.Collection;

/**
 * A rule that checks that an argument ends with a particular file extension.
 * 
 *
 */
public class FileExtensionRule extends ArgRuleProfile {
	public static final String TYPE = "file-extension";
	private final String extension;
	
	public FileExtensionRule(String ruleID, String extension, Collection<IntegerRange> argIndices) {
		super(ruleID, argIndices);
		if (extension == null) {
			throw new IllegalArgumentException("extension cannot be null");
		}
		// A leading dot is added when absent, so "c" and ".c" both become ".c", and "abc" does not
		// match.
		this.extension = extension.startsWith(".") ? extension : ("." + extension);
	}
	
	public String getExtension() {
		return extension;
	}
	
	@Override
	public boolean isInputArgPassesRule(String inputArg) {
		// endsWith is case-sensitive, so "MAIN.C" fails against ".c".
		return inputArg.endsWith(extension);
	}

	@Override
	public String getRuleType() {
		return TYPE;
	}
}
