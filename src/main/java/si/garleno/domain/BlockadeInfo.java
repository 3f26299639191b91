/*
 * Plain holder for the result of a blockade check: success and general-blockade flags, BigDecimal
 * debt, limit, saldo and due duration, a blocked flag with its message, and an online-check flag.
 * Nothing here computes _blocked from debt and limit; each value is stored exactly as set.
 */
package si.garleno.domain;

import java.math.BigDecimal;

public class BlockadeInfo {
	/**
	 * The booleans default to false, so an instance never filled in reads as not successful and
	 * not blocked.
	 */
	private boolean _success;
	private boolean _generalBlockade;
	/**
	 * The BigDecimal fields default to null rather than zero, so callers must check before doing
	 * arithmetic.
	 */
	private BigDecimal _debt;
	private BigDecimal _limit;

	private BigDecimal _saldo;
	private boolean _blocked;

	private String _blockedMessage;
	private BigDecimal _dueDuration;

	private boolean _onlineCheck;
	
	public boolean is_success() {
		return _success;
	}
	public void set_success(boolean _success) {
		this._success = _success;
	}
	public boolean is_generalBlockade() {
		return _generalBlockade;
	}
	public void set_generalBlockade(boolean _generalBlockade) {
		this._generalBlockade = _generalBlockade;
	}
	public BigDecimal get_debt() {
		return _debt;
	}
	public void set_debt(BigDecimal _debt) {
		this._debt = _debt;
	}
	public BigDecimal get_limit() {
		return _limit;
	}
	public void set_limit(BigDecimal _limit) {
		this._limit = _limit;
	}
	public BigDecimal get_saldo() {
		return _saldo;
	}
	public void set_saldo(BigDecimal _saldo) {
		this._saldo = _saldo;
	}
	public boolean is_blocked() {
		return _blocked;
	}
	public void set_blocked(boolean _blocked) {
		this._blocked = _blocked;
	}
	public String get_blockedMessage() {
		return _blockedMessage;
	}
	public void set_blockedMessage(String _blockedMessage) {
		this._blockedMessage = _blockedMessage;
	}
	public BigDecimal get_dueDuration() {
		return _dueDuration;
	}
	public void set_dueDuration(BigDecimal _dueDuration) {
		this._dueDuration = _dueDuration;
	}
	public boolean is_onlineCheck() {
		return _onlineCheck;
	}
	public void set_onlineCheck(boolean _onlineCheck) {
		this._onlineCheck = _onlineCheck;
	}

}
