package com.garravik.toolselector.profile;

/**
 * A RuleProfile determines which inputs are accepted by a tool profile.  
 * 
 *
 */
public abstract class RuleProfile {
	private final String ruleID;
	
	/**
	 * Interface method for determining whether a rule profile accepts a set of
	 * input command line options.
	 * 
	 * @param inputArgs
	 * @return <code>true</code> if the inputs pass the rule, <code>false</code> otherwise.
	 */
	public abstract boolean isInputArgsPassRule(String... inputArgs);
	
	/**
	 * Constructs a rule profile
	 * 
	 * @param ruleID identifying string for this rule profile.
	 */
	public RuleProfile(String ruleID) {
		// The ID is not checked and may be null.
		this.ruleID = ruleID;
	}
	
	/**
	 * @return a string identifying this rule profile
	 */
	public String getRuleID() {
		return ruleID;
	}
	
	/**
	 * @return a unique string identifying the type of this rule profile 
	 */
	public abstract String getRuleType();

	@Override
	public String toString() {
		// Only the ID is shown, so rules of different types that share an ID print alike.
		return "RuleProfile['"+ruleID+"']";
	}
}
