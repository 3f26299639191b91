/*
 * Wraps an expected OK or FAIL flag as a test whose text, type and expected string follow that
 * flag, and renders a run as OK, FAIL, or a failed lexer test's error message.
 */
package org.antlr.gunit;

public class BooleanTest extends AbstractTest {
	
	private boolean ok;
	
	public BooleanTest(boolean ok) {
		this.ok = ok;
	}
	
	@Override
	public String getText() {
		return ok ? "OK" : "FAIL";
	}

	@Override
	public int getType() {
		return ok ? 16 : 10;
	}

	@Override
	public String getResult(gUnitTestResult testResult) {
		if(testResult.isLexerTest()) {
			if(testResult.isSuccess()) {
				return "OK";
			} else {
				// Marks that the returned string is an error message rather than OK or FAIL.
				hasErrorMsg = true;
				return testResult.getError();
			}
		} else {
			return (testResult.isSuccess() ? "OK" : "FAIL");
		}
	}

	@Override
	public String getExpected() {
		return ok ? "OK" : "FAIL";
	}

}
