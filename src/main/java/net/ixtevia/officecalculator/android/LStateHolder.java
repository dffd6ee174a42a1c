/*
 * Read and write access to a license state with its policy reason, error code and check date.
 */
package net.ixtevia.officecalculator.android;

import java.util.Date;

public interface LStateHolder {

	Date getCheckDate();

	int getErrorCode();

	LManager.LState getLState();

	int getPolicyReason();

	void setLState(LManager.LState lState, int policyReason, int errorCode, Date checkDate);

}
