package net.ixtevia.calculator;

import java.util.Observable;

public class ParenthesesManagerWithNotification extends Observable {

	ParenthesesManager parenthesesManager = new ParenthesesManager();

	public void incr() {
		parenthesesManager.incr();
		setChanged();
		notifyObservers();
	}

	public void incr(final int amount) {
		parenthesesManager.incr(amount);
		// TODO Actually here only one notification is correct even if we increse by more then one -> refactor so
		// interested observers register for notfications there directly
		setChanged();
		notifyObservers();
	}
	
	public void clear(){
		if(parenthesesManager.nrParentheses==0){
			// no need to notify customer that we have no parentheses after we cleared all
			return;
		}
		parenthesesManager.clear();
		setChanged();
		notifyObservers();
	}

	public void decr() {
		final int nr = parenthesesManager.nrParentheses;
		if (nr <= 0) {
			return;
		}
		parenthesesManager.decr();
		setChanged();
		notifyObservers();
	}

	public int getNr() {
		return parenthesesManager.getNr();
	}
}
