package com.garravik.toolselector.profile;

import com.garravik.toolselector.profile.range.IntegerRange;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tool profile contains meta-data about a particular tool implementation-- 
 * including the location of the tool's executable file on disk,
 * a list of rule profiles that determine which inputs the tool accepts, a
 * program-specific rewriting of the input command line arguments for the
 * tool's specific interface, and a mapping from input integer return values
 * to output integer return values. 
 * 
 */
public final class ToolProfile {
	private final String toolID;
	private final File path;
	private final String argFormat;
	private final HashMap<IntegerRange, Integer> returnCodeMap;
	private final ArrayList<RuleProfile> ruleProfiles;
	
	/**
	 * Constructs a tool profile
	 * 
	 * @param toolID - unique string identifying the tool
	 * @param path - file path to the executable for this tool
	 * @param argFormat - a template of java.text.MessageFormat that will be filled in with the input arguments finally provided to the executable
	 * @param ruleProfiles - list of rules that determine which actual inputs are passable by this tool
	 * @param returnCodeMap - mapping from input return values (grouped by range) to output return values
	 */
	public ToolProfile(String toolID, File path, String argFormat, Collection<RuleProfile> ruleProfiles, Map<IntegerRange, Integer> returnCodeMap) {
		this.toolID = toolID;
		this.path = path;
		// A null format becomes empty. Trimming means a format of only whitespace also has length
		// 0, which makes translateArgs return no arguments.
		this.argFormat = argFormat==null ? "" : argFormat.trim();
		// A null rule list means no rules, so doInputArgsPassRules then accepts every input.
		this.ruleProfiles = ruleProfiles==null ? new ArrayList<RuleProfile>(0) : new ArrayList<RuleProfile>(ruleProfiles);
		// The map is copied, so later changes to the caller's map do not change the return code
		// translation.
		this.returnCodeMap = returnCodeMap==null ? new HashMap<IntegerRange,Integer>(0) : new HashMap<IntegerRange, Integer>(returnCodeMap);
	}
	
	/**
	 * @return a string identifying this tool profile
	 */
	public String getToolID() {
		return toolID;
	}
	
	/**
	 * @return a file path to the tool's executable
	 */
	public File getPath() {
		return path;
	}
	
	/**
	 * MessageFormat of command-line options to the tool in terms of indices of the
	 * caller's command line arguments.
	 * <p>
	 * Example format string:
	 * <code>
	 * {6} --cflags -x {1} {2} {3} {4,subformat} {4,subformat}
	 * </code>
	 * <p>
	 * Note: if you need to surround any subformat elements in a format string
	 * with apostrophe glyphs, then write an apostrophe glyph like "''" in the string.
	 * 
	 * @return a formatting template for the command-line options passed to the tool
	 */
	public String getArgFormat() {
		return argFormat;
	}

	/**
	 * Determines whether the given input options pass every rule of this
	 * tool profile.
	 * 
	 * @param inputArgs - program command line options
	 * @return <code>true</code> if the given input options for a program will pass these rules
	 */
	public boolean doInputArgsPassRules(String... inputArgs) {
		// Rules are checked in list order and checking stops at the first failure. An empty rule
		// list passes.
		for (RuleProfile rf : ruleProfiles) {
			if (!rf.isInputArgsPassRule(inputArgs)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Translates an array of MessageFormat formatted strings using an array of string arguments.
	 * 
	 * @param inputArgs
	 * @return translated array of strings
	 */
	public String[] translateArgs(String... inputArgs) {
		if (argFormat.length() > 0) {
			// The format is split on whitespace before formatting, so each token becomes exactly
			// one output argument. An input value containing spaces stays whole: "-o {0} {1}" with
			// ("a b", "c") gives ["-o", "a b", "c"].
			String[] result = argFormat.trim().split("\\s+");
			for (int i = 0; i < result.length; i++) {
				// The cast passes inputArgs as the argument array itself, not as a single
				// array-valued argument, so {0} is the first input argument.
				result[i] = MessageFormat.format(result[i], (Object[]) inputArgs);
			}
			return result;
		} else {
			return new String[0];
		}
	}

	/**
	 * Converts the input integer value to an output integer value according to
	 * this tool profile. Returns originalCode if no appropriate return value
	 * translation is found.
	 * 
	 * @param originalCode
	 * @return returned result code of this tool profile
	 */
	public int translateReturnCode(int originalCode) {
		// HashMap iteration order is unspecified, so when ranges overlap it is not defined which
		// mapping applies. A key mapped to null is skipped and the search goes on.
		for (IntegerRange ir : returnCodeMap.keySet()) {
			if (ir.contains(originalCode)) {
				Integer mappedCode = returnCodeMap.get(ir); 
				if (mappedCode != null) {
					return mappedCode;
				}
			}
		}
		return originalCode;
	}

	/**
	 * @return mapping from input return values (grouped by range) to output return values
	 */
	public Map<IntegerRange, Integer> getReturnCodeMap() {
		return Collections.unmodifiableMap(returnCodeMap);
	}

	/**
	 * @return an unmodifiable list of rule profiles that this profile uses to determine the compatibility of the tool profile with a set of arguments
	 */
	public List<RuleProfile> getRules() {
		return Collections.unmodifiableList(ruleProfiles);
	}
	
	@Override
	public String toString() {
		return "ToolProfile['"+toolID+"']";
	}
}
