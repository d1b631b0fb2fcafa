/*
 * Maps the numeric operator codes 1 to 15 to constants. fromCode scans values() in order and
 * returns null for any other code, such as 0 or 16.
 */
package com.cyveria.android;

public enum RuleOperator {	
	
	equals(1),
	doesnotequal(2),
	contains(3),
	doesnotcontain(4),
	Is(5),
	isnot(6),
	inbetween(7),
	equalto(8),
	lessthan(9),
	greaterthan(10),
	True(11),
	False(12),
	waslessthan(13),
	wasgreaterthan(14),
	willoccurwithin(15);
	
	private int code;
	
	RuleOperator(int code) {
		this.code = code;
	}
	
	public static RuleOperator fromCode(int code) {
		RuleOperator[] operators = RuleOperator.values();
		for (RuleOperator operator : operators) {
			if (operator.code == code) {
				return operator;
			}
		}
		return null;
	}
}
