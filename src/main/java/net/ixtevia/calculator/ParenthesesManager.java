/*
 * Keeps a plain parentheses count. decr stops at zero, while incr and the int constructor accept
 * any value without a bound.
 */
package net.ixtevia.calculator;

public class ParenthesesManager {

	int nrParentheses = 0;
	
	public ParenthesesManager() {
	}
	
	public ParenthesesManager(int nrParentheses) {
		this.nrParentheses = nrParentheses;
	}	
	
	public void clear() {
		nrParentheses = 0;
	}

	public void incr() {
		nrParentheses++;
	}
	
	public void decr()
	{
		if(nrParentheses <= 0)
			return;
		
		nrParentheses--;
	}

	public void incr(int nr) {
		nrParentheses += nr;
	}	
	
	public int getNr() {
		return nrParentheses;
	}
}
