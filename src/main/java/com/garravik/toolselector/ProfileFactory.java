package com.garravik.toolselector;

import com.garravik.toolselector.profile.Profile;
import com.garravik.toolselector.profile.RuleProfile;
import com.garravik.toolselector.profile.ToolProfile;
import com.garravik.toolselector.profile.range.IntegerRange;
import com.garravik.toolselector.profile.rule.ArgPatternRule;
import com.garravik.toolselector.profile.rule.FileExtensionRule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load methods that construct profiles, tool profiles and rule profiles
 * from properties.
 */
public class ProfileFactory {
	private static final Logger logger = LoggerFactory.getLogger(ProfileFactory.class);
	
	/*
	 * Profile should contain (keys loaded from profile ini):
	 *  profile.tool-priority - list of tool IDs, delimited by whitespace, specifying order to try tools
	 *  toolID.* - the keys of each tool, as below
	 *  
	 */
	/** Key for loading list of, and priority ordering for, tool IDs from profile .ini */
	static final String PROPKEY_PROFILE_TOOL_PRIORITY = "profile.tool-priority"; //$NON-NLS-1$
	

	/*
	 * Tool should contain (keys loaded from profile ini):
	 *   path - path to the executable to run this tool
	 *   args - the argument format for the tool
	 * And optionally contain:
	 *   rules - list of rule profile IDs
	 *   returncodes - map of exit codes to other exit codes
	 */
	/** Key for loading executable path from tool profile .ini */
	static final String PROPKEY_TOOLPROFILE_PATH = "path"; //$NON-NLS-1$
	/** Key for loading arg format from tool profile .ini */
	static final String PROPKEY_TOOLPROFILE_ARGFORMAT = "args"; //$NON-NLS-1$
	/** Key for loading rule profiles from tool profile .ini */
	static final String PROPKEY_TOOLPROFILE_RULES = "rules"; //$NON-NLS-1$
	/** Key for loading return codes from tool profile .ini */
	static final String PROPKEY_TOOLPROFILE_RETURNCODES = "returncodes"; //$NON-NLS-1$
	
	
	/*
	 * Rule should contain (keys loaded from profile ini):
	 *   args - ranges of args which must match the rule for the tool to be selected
	 */
	/** Key for loading arg range from argruleprofile .ini */
	static final String PROPKEY_RULE_ARGRULEPROFILE_ARGS = "args"; //$NON-NLS-1$
	
	/*
	 * ArgPatternRule should contain (keys loaded from profile ini) - in addition to
	 * the above Rule keys:
	 *   pattern - the pattern for the arg to match in order to select the tool
	 */
	/** Key for loading pattern from argpatternruleprofile .ini */
	static final String PROPKEY_RULE_ARGPATTERN_PATTERN = "pattern"; //$NON-NLS-1$
	
	/*
	 * FileExtensionRule should contain (keys loaded from profile ini) - in addition
	 * to the above rule keys:
	 *   extension - the file extension which must match the args to select tool
	 */
	/** Key for loading file extension from fileextension .ini */
	static final String PROPKEY_RULE_FILEEXTENSION_EXTENSION = "extension"; //$NON-NLS-1$
	
	
	/**
	 * Construct and return a Profile from the given properties
	 * 
	 * @param profileID the profile ID to associate with the Profile.
	 * @param profileProps Properties containing the data needed to construct the Profile
	 * @return Profile if successful; null on error
	 */
	public static Profile loadProfile(String profileID, Properties profileProps) {
		logger.info("Creating profile for '" + profileID + "'");
		ArrayList<ToolProfile> toolProfiles;
		
		String toolOrder = profileProps.getProperty(PROPKEY_PROFILE_TOOL_PRIORITY);
		if(toolOrder == null) {
			logger.warn("Unable to load profile '" + profileID + "' - tool priority not specified");
			return null;
		}
		toolOrder = toolOrder.trim();
		if(toolOrder.isEmpty()) {
			logger.warn("Unable to load profile '" + profileID + "' - tool priority list is empty");
			return null;
		}
		
		toolProfiles =  new ArrayList<>();
		// The list is trimmed and split on runs of whitespace, so " a  b " gives "a" then "b", in
		// priority order. Each tool reads its keys under its ID, e.g. "a.path" becomes "path".
		for(String toolID : toolOrder.split("\\s+")) {
			ToolProfile tp = loadToolProfile(toolID, getSubProperties(profileProps, toolID));
			// A tool that fails to load is logged and skipped. The profile is still returned,
			// possibly with no tools.
			if(tp != null) {
				toolProfiles.add(tp);
			}
		}

		return new Profile(profileID, toolProfiles);
	}

	/**
	 * Construct a ToolProfile from the given properties
	 * 
	 * @param toolID
	 * @param toolProps Properties containing the data needed to construct the ToolProfile
	 * @return ToolProfile if successful; null otherwise.
	 */
	public static ToolProfile loadToolProfile(String toolID, Properties toolProps) {
		logger.info("Creating tool profile for '" + toolID + "'");
		
		// get required parameters for this tool profile
		String toolPath = toolProps.getProperty(PROPKEY_TOOLPROFILE_PATH);
		String argFormat = toolProps.getProperty(PROPKEY_TOOLPROFILE_ARGFORMAT);
		// make sure required parameters were found
		if(toolPath == null) {
			logger.warn("Unable to load tool profile for '" + toolID + "' - tool path not specified");
			return null;
		}
		if(argFormat == null) {
			logger.warn("Unable to load tool profile for '" + toolID + "' - tool arguments not specified");
			return null;
		}
		
		// the path is not required to exist
		File path = new File(toolPath).getAbsoluteFile();
		
		// get rule profiles to associate with this tool profile (if any)
		ArrayList<RuleProfile> ruleProfiles;
		String rules = toolProps.getProperty(PROPKEY_TOOLPROFILE_RULES);
		if(rules == null) {
			// no rules given to associate with this tool profile
			ruleProfiles = new ArrayList<>();
		} else {
			// split rules by whitespace, expecting rules are on one line
			String[] ruleIDs = rules.trim().split("\\s");
			// load these rules, and add them to the list we're building
			ruleProfiles = new ArrayList<>();
			RuleProfile rp;
			for(String ruleID : ruleIDs) {
				// Rule keys nest under the tool prefix. Tool "a" with rule "r1" reads
				// "a.rule.r1.type", and the rule receives the keys under "rule.r1.", such as
				// "extension".
				String ruleType = toolProps.getProperty("rule." + ruleID + ".type");
				if(ruleType != null)
					ruleType = ruleType.trim();
				// A bad rule drops only that rule and the tool still loads. A bad return code
				// entry rejects the whole tool.
				if(ruleType == null || ruleType.isEmpty()) {
					logger.warn("Unable to load rule profile for '" + ruleID + "' - rule type not specified");
				} else {
					rp = loadRuleProfile(ruleID, ruleType, getSubProperties(toolProps, "rule." + ruleID));
					if(rp != null)
						ruleProfiles.add(rp);
				}
			}
		}
		
		// get return code translation (if any)
		HashMap<IntegerRange, Integer> returnCodeMap = new HashMap<>();
		String returnCodeStr = toolProps.getProperty(PROPKEY_TOOLPROFILE_RETURNCODES);
		if(returnCodeStr != null) {
			if(returnCodeStr.trim().isEmpty()) {
				logger.warn("Unable to load tool profile for '" + toolID + "' - return code parameter is specified but empty");
				return null;
			}
			// "0>>1, 2..255>>0" maps 0..0 to 1 and 2..255 to 0. "1>>2>>3" and "1>>" do not split
			// into two parts and reject the tool.
			String[] returnCodeStrArr = returnCodeStr.trim().split(",");
			String[] entryStrArr;
			IntegerRange irKey;
			int iVal;
			for(String entryStr : returnCodeStrArr) {
				// each entry MUST look like "n1..n2>>n3"
				entryStrArr = entryStr.trim().split(">>");
				if(entryStrArr.length != 2) {
					logger.warn("Unable to load tool profile for '" + toolID + "' - return code entry '" + entryStr + "' doesn't split with length 2");
					return null;
				}
				try {
					irKey = rangeFromRangeStr(entryStrArr[0].trim());
				} catch(IllegalArgumentException e) {
					logger.warn("Unable to load tool profile for '" + toolID + "' - integer range key cannot be parsed from '" + entryStr + "'", e);
					return null;
				}
				try {
					iVal = Integer.parseInt(entryStrArr[1].trim());
				} catch(NumberFormatException nfe) {
					logger.warn("Unable to load tool profile for '" + toolID + "' - integer range value cannot be parsed from '" + entryStr + "'", nfe);
					return null;
				}
				returnCodeMap.put(irKey, iVal);
			}
		}
		
		// construct and return the ToolProfile
		return new ToolProfile(toolID, path, argFormat, ruleProfiles, returnCodeMap);
	}
	
	/**
	 * The type is compared case-insensitively with each rule class's TYPE. Both types require an
	 * "args" range list. Returns null on a missing key, bad ranges or an unknown type.
	 */
	public static RuleProfile loadRuleProfile(String ruleID, String ruleType, Properties ruleProps) {
		logger.info("Creating rule profile for '" + ruleID + "'");
		
		if(FileExtensionRule.TYPE.equalsIgnoreCase(ruleType)) {
			String extension = ruleProps.getProperty(PROPKEY_RULE_FILEEXTENSION_EXTENSION);
			if(extension == null) {
				logger.warn("Unable to load rule profile for '" + ruleID + "' - file extension not specified");
				return null;
			}
			
			String args = ruleProps.getProperty(PROPKEY_RULE_ARGRULEPROFILE_ARGS);
			ArrayList<IntegerRange> argRanges = argRuleRangesFromParamStr(ruleID, args);
			if(argRanges == null)
				return null;
			
			return new FileExtensionRule(ruleID, extension, argRanges);
			
		} else if(ArgPatternRule.TYPE.equalsIgnoreCase(ruleType)) {
			String pattern = ruleProps.getProperty(PROPKEY_RULE_ARGPATTERN_PATTERN);
			if(pattern == null) {
				logger.warn("Unable to load rule profile for '" + ruleID + "' - arg pattern not specified");
				return null;
			}
			
			String args = ruleProps.getProperty(PROPKEY_RULE_ARGRULEPROFILE_ARGS);
			ArrayList<IntegerRange> argRanges = argRuleRangesFromParamStr(ruleID, args);
			if(argRanges == null)
				return null;
			
			// A malformed pattern makes Pattern.compile throw PatternSyntaxException, which is not
			// caught here and propagates out of profile loading.
			return new ArgPatternRule(ruleID, Pattern.compile(pattern), argRanges);
			
		} else {
			// error: unknown/unsupported rule type
			logger.warn("Unable to load rule profile for '" + ruleID + "' - rule type '" + ruleType + "' is not recognized");
			return null;
		}
	}
	
	/**
	 * Helper method to convert a comma-separated list of integer range Strings into a list of IntegerRange
	 * @param ruleID Rule ID used for logging
	 * @param paramStr String to convert
	 * @return ArrayList of IntegerRange objects; null on failure (warning is logged)
	 */
	static ArrayList<IntegerRange> argRuleRangesFromParamStr(String ruleID, String paramStr) {
		if(paramStr == null) {
			logger.warn("Unable to load rule profile for '" + ruleID + "' - null argument range string");
			return null;
		}
		if(paramStr.trim().isEmpty()) {
			logger.warn("Unable to load rule profile for '" + ruleID + "' - empty argument range string");
			return null;
		}

		ArrayList<IntegerRange> argRanges = new ArrayList<>();
		IntegerRange range;
		// Elements are not trimmed here, but rangeFromRangeStr trims them, so "1, 3..4" gives 1..1
		// and 3..4.
		for(String argRange : paramStr.trim().split(",")) {
			try {
				range = rangeFromRangeStr(argRange);
				argRanges.add(range);
			} catch(IllegalArgumentException e) {
				logger.warn("Unable to load rule profile for '" + ruleID + "'", e);
				return null;
			}
		}
		return argRanges;
	}
	
	/**
	 * Helper method for creating an IntegerRange from a string of the following form:
	 * 'n1..n2' -or- 'n1'
	 * 'n1..n2' specifies a range with min value n1 and max value n2 (inclusive on both ends)
	 * 'n1' is equivalent to 'n1..n1' (represents a range with only one possible value)
	 * @param rangeStr String to convert to IntegerRange
	 * @return IntegerRange for equivalent string
	 * @throws IllegalArgumentException on null or otherwise poorly formatted string
	 */
	static IntegerRange rangeFromRangeStr(String rangeStr) throws IllegalArgumentException {
		if(rangeStr == null)
			throw new IllegalArgumentException("range string is null");
		
		// split at most once on the ".." delimiter
		String[] rangeBounds = rangeStr.trim().split("\\.\\.", 2);
		switch(rangeBounds.length) {
			case 1:
				// string has no ".." delimiter; assume that n1..n1 is desired
				int index = Integer.parseInt(rangeBounds[0]);
				return new IntegerRange(index, index);
			case 2:
				// split at delimiter into array of length 2
				int start = Integer.parseInt(rangeBounds[0]);
				int end = Integer.parseInt(rangeBounds[1]);
				// Equal bounds are allowed, and negative bounds parse, e.g. "-3..-1".
				if(start > end)
					throw new IllegalArgumentException("range start " + start + " is greater than range end " + end);
				return new IntegerRange(start, end);
			case 0:
				throw new IllegalArgumentException("range string is empty");
			default:
				// sanity check
				throw new AssertionError("shouldn't reach this case, since we split with limit 2");
		}
	}
	
	/**
	 * Helper method to retrieve a subset of the properties based on a prefix to all desired property keys.
	 * Keys in the returned {@link Properties} have their prefix removed from them.
	 * 
	 * Explanatory example for base (excluding trailing '.' char):
	 * 
	 * We want to define:
	 * tool.antlr.path=foo
	 * tool.antlr.argformat=bar
	 * 
	 * We want to then load:
	 * path=foo
	 * argformat=bar
	 * 
	 * by using a base of "tool.antlr"
	 * 
	 * @param props the properties to search in
	 * @param base the prefix of the keys to load
	 */
	static Properties getSubProperties(Properties props, String base) {
		// The trailing dot stops base "a" from matching keys such as "ab.path".
		if(!base.endsWith("."))
			base = base + ".";
		
		String key, subkey;
		
		Properties result = new Properties();
		for(Object okey : props.keySet()) {
			// The cast holds for Properties filled by load, whose keys are always strings.
			key = (String) okey;
			// A key equal to the prefix itself would give an empty subkey, so it is skipped.
			if(key.startsWith(base) && !key.equals(base)) {
				subkey = key.substring(base.length());
				result.setProperty(subkey, props.getProperty(key));
			}
		}
		return result;
	}
}
