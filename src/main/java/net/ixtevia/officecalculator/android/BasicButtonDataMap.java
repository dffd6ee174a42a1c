package net.ixtevia.officecalculator.android;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixtevia.calculator.CalculatorInterface;

public class BasicButtonDataMap<E extends BasicButtonData> {
	protected Map<CalculatorInterface.Operation, E> operation2ButtonDataMap = new HashMap<CalculatorInterface.Operation, E>();
	protected SparseArray<E> buttonId2ButtonDataMap = new SparseArray<E>();
	protected Map<Character, E> keyboardInput2ButtonDataMap = new HashMap<Character, E>();
	protected SparseArray<E> keycode2ButtonDataMap = new SparseArray<E>();
	protected List<E> buttonDataList = new ArrayList<E>();

	protected BasicButtonDataMap() {
	}

	/**
	 * create button data map from list
	 * @param buttonDataList list of button data objects
	 */
	public BasicButtonDataMap(List<E> buttonDataList) {
		for (E buttonData : buttonDataList) {
			put(buttonData);
		}
	}

	/**
	 * get ButtonData for button id
	 * @param buttonId button id
	 * @return ButtonData or null, if not found
	 */
	public E get4ButtonId(int buttonId) {
		return buttonId2ButtonDataMap.get(buttonId);
	}

	/**
	 * get ButtonData for keyboardInput
	 * @param keyboardInput input character of IME keyboard
	 * @return ButtonData or null, if not found
	 */
	public E get4KeyboardInput(Character keyboardInput) {
		return keyboardInput2ButtonDataMap.get(keyboardInput);
	}

	/**
	 * get ButtonData for Keycode
	 * @param keycode KeyEvent keycode
	 * @return ButtonData or null, if not found
	 */
	public E get4Keycode(Integer keycode) {
		return keycode2ButtonDataMap.get(keycode);
	}

	/**
	 * get ButtonData for operation
	 * @param operation operation
	 * @return ButtonData or null, if not found
	 */
	public E get4Operation(CalculatorInterface.Operation operation) {
		return operation2ButtonDataMap.get(operation);
	}

	/**
	 * add buttonData instance to map
	 * @param buttonData buttonData
	 */
	public void put(E buttonData) {
		operation2ButtonDataMap.put(buttonData.getOperation(), buttonData);
		if (buttonData.getButtonId() != 0) {
			buttonId2ButtonDataMap.put(buttonData.getButtonId(), buttonData);
		}
		if (buttonData.getKeyboardInput() != null) {
			keyboardInput2ButtonDataMap.put(buttonData.getKeyboardInput(), buttonData);
		}
		if (buttonData.getKeycode() != null) {
			keycode2ButtonDataMap.put(buttonData.getKeycode(), buttonData);
		}
		buttonDataList.add(buttonData);
	}

	/**
	 * get values (ButtonData)
	 * @return values (ButtonData)
	 */
	public Collection<E> values() {
		return Collections.unmodifiableList(buttonDataList);
	}

}
