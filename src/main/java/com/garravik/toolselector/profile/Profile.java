package com.garravik.toolselector.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * A profile contains an ordered list of tool profiles and determines the
 * first matching tool profile to a set of input command line options.
 * 
 */
public final class Profile {
	private final String profileID;
	private final List<ToolProfile> toolsByPriority;
	
	/**
	 * Constructs a new profile from an ID string and a list of tool profiles.
	 * 
	 * @param profileID - identifying string.
	 * @param toolsByPriority - list of tool profiles (in priority order). Cannot be <code>null</code>.
	 */
	public Profile(String profileID, List<ToolProfile> toolsByPriority) {
		this.profileID = profileID;
		// The list is kept as passed in, so later changes to the caller's list change the order
		// and membership used by getFirstMatchingTool.
		this.toolsByPriority = toolsByPriority;
	}
	
	/**
	 * @return a string identifying this profile (may be <code>null</code>).
	 */
	public String getProfileID() {
		return profileID;
	}
	
	/**
	 * @return a list of tool profiles ordered by priority.
	 */
	public List<ToolProfile> getToolsByPriority() {
		// A copy is returned so callers cannot reorder or edit the stored priority list through
		// it.
		return new ArrayList<ToolProfile>(toolsByPriority);
	}
	
	/**
	 * Determines the highest priority profile in this list that accepts the
	 * given input options. Returns <code>null</code> if no tool is able to
	 * accept the input options.
	 * 
	 * @param inputArgs - program command line options
	 * @return highest priority tool profile that accepts these command line options, or <code>null</code> if there is none.
	 */
	public ToolProfile getFirstMatchingTool(String... inputArgs) {
		// List order decides: the first tool whose rules all pass wins and later tools are never
		// tested. A tool with no rules accepts any input and shadows every tool after it.
		for (ToolProfile tp : toolsByPriority) {
			if (!tp.doInputArgsPassRules(inputArgs)) {
				continue;
			}
			
			return tp;
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "Profile['"+profileID+"']";
	}
}
