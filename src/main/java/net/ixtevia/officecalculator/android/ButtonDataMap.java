package net.ixtevia.officecalculator.android;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import net.ixtevia.calculator.CalculatorInterface;

/**
 * button data map
 */
public class ButtonDataMap extends BasicButtonDataMap<ButtonData>{
	/**
	 * offset of operation in button data array
	 */
	private final int OPERATION_OFFSET = 0;
	/**
	 * offset of input string in button data array
	 */
	private final int INPUT_STRING_OFFSET = OPERATION_OFFSET + 1;
	/**
	 * offset of button id in button data array
	 */
	private final int BUTTON_ID_OFFSET = INPUT_STRING_OFFSET + 1;
	/**
	 * offset of label string in button data array
	 */
	private final int LABEL_STRING_OFFSET = BUTTON_ID_OFFSET + 1;
	/**
	 * offset of button label string in button data array
	 */
	private final int BUTTON_LABEL_STRING_OFFSET = LABEL_STRING_OFFSET + 1;
	/**
	 * offset of button label drawable in button data array
	 */
	private final int BUTTON_LABEL_DRAWABLE_OFFSET = BUTTON_LABEL_STRING_OFFSET + 1;
	/**
	 * offset of keyboard input in button data array
	 */
	private final int KEYBOARD_INPUT_OFFSET = BUTTON_LABEL_DRAWABLE_OFFSET + 1;
	/**
	 * offset of keycode in button data array
	 */
	private final int KEYCODE_OFFSET = KEYBOARD_INPUT_OFFSET + 1;
	/**
	 * offset of button style in button data array
	 */
	private final int BUTTON_STYLE = KEYCODE_OFFSET + 1;
	/**
	 * offset of button colors in button data array
	 */
	private final int BUTTON_COLORS_OFFSET = BUTTON_STYLE + 1;
	/**
	 * offset of the last entry of one ButtonData object in button data array
	 */
	private final int MAX_OFFSET = BUTTON_COLORS_OFFSET; // 9

	private SparseArray<Integer[]> colorGroupMap = new SparseArray<>();

	/**
	 * create button data map, read resources
	 * @param context context
	 * @param mapId resource id of map
	 */
	public ButtonDataMap(Context context, int mapId) {
		super();

		readResources(context, mapId);
	}

	/**
	 * get color group array or null
	 * @param context context
	 * @param typedArray resource array
	 * @param pos position in array
	 * @return color group array or null
	 */
	private Integer[] getColorGroupFromTypedArray(Context context, TypedArray typedArray, int pos) {
		Integer[] colorGroup = null;
		int resourceId = getResourceIdFromTypedArray(typedArray, pos);
		if (resourceId != 0) {
			colorGroup = colorGroupMap.get(resourceId);
			if (colorGroup == null) { // read color group in cache
				colorGroup = readColorGroup(context, resourceId);
				colorGroupMap.put(resourceId, colorGroup);
			}
		}

		return colorGroup;
	}

	/**
	 * get drawable or null
	 * @param typedArray resource array
	 * @param pos position in array
	 * @return drawable or null
	 */
	private Drawable getDrawableFromTypedArray(TypedArray typedArray, int pos) {
		Drawable drawable = null;
		int resourceId = getResourceIdFromTypedArray(typedArray, pos);
		if (resourceId > 0) {
			try {
				drawable = typedArray.getDrawable(pos);
			} catch (Resources.NotFoundException e) {
				String message =  e.toString() + " line " + (pos + 1);
				throw new Resources.NotFoundException(message);
			}
		}
		return drawable;
	}

	/**
	 * get operation from resource array
	 * @param typedArray resource array
	 * @param pos position in array
	 * @return operation
	 */
	private CalculatorInterface.Operation getOperationFromTypedArray(TypedArray typedArray, int pos) {
		String operationString = getStringFromTypedArray(typedArray, pos);
		try {
			return CalculatorInterface.Operation.valueOf(operationString);
		} catch (IllegalArgumentException e) {
			String message =  e.toString() + " line " + (pos + 1);
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * get resource id or 0 from resource array
	 * @param typedArray resource array
	 * @param pos position in array
	 * @return resource id or 0
	 */
	private int getResourceIdFromTypedArray(TypedArray typedArray, int pos) {
		try {
			return typedArray.getResourceId(pos, 0);
		} catch (Resources.NotFoundException e) {
			String message =  e.toString() + " line " + (pos + 1);
			throw new Resources.NotFoundException(message);
		}
	}

	/**
	 * get string or null from resource array
	 * @param typedArray resource array
	 * @param pos position in array
	 * @return string or null
	 */
	private String getStringFromTypedArray(TypedArray typedArray, int pos) {
		try {
			return typedArray.getString(pos);
		} catch (Resources.NotFoundException e) {
			String message =  e.toString() + " line " + (pos + 1);
			throw new Resources.NotFoundException(message);
		}
	}

	/**
	 * read color group Integer array
	 * @param context context
	 * @param resourceId resource array id
	 * @return color group Integer array
	 */
	private Integer[] readColorGroup(Context context, int resourceId) {
		Resources resources = context.getResources();
		TypedArray colors = resources.obtainTypedArray(resourceId);
		Integer[] colorGroup = new Integer[colors.length()];
		for (int i = 0 ; i < colors.length() ; i++) {
			if (colors.getColor(i, 0) != 0) {
				colorGroup[i] = Integer.valueOf(colors.getColor(i, 0));
			}
		}
		colors.recycle();
		return colorGroup;
	}

	/**
	 * read button data resource array
	 * @param context context
	 * @param resourceId resource array id
	 */
	private void readResources(Context context, int resourceId) {
		Resources resources = context.getResources();
		TypedArray buttonDataArray = resources.obtainTypedArray(resourceId);
		int pos;
		for (pos = 0 ; pos < buttonDataArray.length() ; ) {
			if (pos + MAX_OFFSET >= buttonDataArray.length()) {
				throw new InternalError("Not enough number of entries for button data: " + resourceId +
					" at line: " + (pos + 1) + " expected: " + (pos + MAX_OFFSET) + " actual: " + buttonDataArray.length());
			}
			try {
				// now read resources
				CalculatorInterface.Operation operation =
					getOperationFromTypedArray(buttonDataArray, pos + OPERATION_OFFSET);
				String inputString = getStringFromTypedArray(buttonDataArray, pos + INPUT_STRING_OFFSET);
				int buttonId = getResourceIdFromTypedArray(buttonDataArray, pos + BUTTON_ID_OFFSET);
				String labelString = getStringFromTypedArray(buttonDataArray, pos + LABEL_STRING_OFFSET);
				String buttonLabelString = getStringFromTypedArray(buttonDataArray, pos + BUTTON_LABEL_STRING_OFFSET);
				Drawable buttonLabelDrawable =
					getDrawableFromTypedArray(buttonDataArray, pos + BUTTON_LABEL_DRAWABLE_OFFSET);

				String keyboardInputString = getStringFromTypedArray(buttonDataArray, pos + KEYBOARD_INPUT_OFFSET);
				Character keyboardInput = null;
				if (keyboardInputString != null && keyboardInputString.length() > 0) {
					keyboardInput = Character.valueOf(keyboardInputString.charAt(0));
				} else {
					if (operation == CalculatorInterface.Operation.NUMERIC_INPUT
						|| operation == CalculatorInterface.Operation.NUMERIC_INPUT_COMMAND) {
						if (inputString != null && inputString.length() == 1) {
							keyboardInput = Character.valueOf(inputString.charAt(0));
						}
					}
				}
				String keycodeString = getStringFromTypedArray(buttonDataArray, pos + KEYCODE_OFFSET);
				Integer keycode = null;
				if (keycodeString != null && keycodeString.length() > 0) {
					keycode = Integer.valueOf(keycodeString);
				}
				int style = getResourceIdFromTypedArray(buttonDataArray, pos + BUTTON_STYLE);
				Integer[] colorGroup = getColorGroupFromTypedArray(context, buttonDataArray, pos + BUTTON_COLORS_OFFSET);

				ButtonData buttonData = new ButtonData(
					operation, inputString, buttonId,
					labelString, buttonLabelString, buttonLabelDrawable, style, colorGroup, keyboardInput, keycode);
				put(buttonData);
			} catch (Throwable t) {
				throw new InternalError("Reading button data: " + resourceId + " at line: " + (pos + 1) + " throws exception: " + t);
			}
			pos += MAX_OFFSET + 1;
		}
		buttonDataArray.recycle();
	}
}
